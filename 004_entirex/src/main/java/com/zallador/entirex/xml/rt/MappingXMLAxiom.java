package com.zallador.entirex.xml.rt;

import com.zallador.entirex.trace.Trace;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Mapping between the RPC value tree and a plain XML document held as AXIOM tree, the XML
 * counterpart of {@link MappingSOAP11Axiom} and {@link MappingSOAP12Axiom}.
 */
class MappingXMLAxiom extends Mapping {

	private final OMFactory omFactory = OMAbstractFactory.getOMFactory();

	MappingXMLAxiom(XMLRuntimeRepository repository, ContextInfo context) {
		super(repository, context);
		setMappingType(MAPPING_TYPE_XML_AXIOM);
	}

	/**
	 * The document element is created below a wrapper element named like the type root.
	 */
	@Override
	void initRoot() {
		super.initRoot();
		omValueRoot = omFactory.createOMElement(xmlTypeRoot.getLocalname(),
				omFactory.createOMNamespace(xmlTypeRoot.getUri(), xmlTypeRoot.getPrefix()));
	}

	/**
	 * Maps the document element (belonging to mnSource) and its content.
	 */
	@Override
	void mapChildsFromIDS(MapNode mnSource, OMElement sourceValue) throws XMLException {
		boolean xmlspace = getXmlSpaceValue(sourceValue, isXmlSpaceValuePreserve());
		setValueFromIDS(mnSource, sourceValue.getText(), xmlspace);
		mapChildsFromIDS(mnSource, sourceValue, xmlspace);
	}

	private void mapChildsFromIDS(MapNode mnSource, OMElement sourceValue, boolean xmlspace) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.enterMethod(Trace.M2, 5, 2, 30, "mapChildsFromIDS", "");
		}
		ArrayList<?> vcMapChildren = mnSource.getChildren();
		int iMapChildren = vcMapChildren.size();
		for (int index = 0; index < iMapChildren; index++) {
			MapNode mnChild = (MapNode) vcMapChildren.get(index);
			switch (mnChild.getMapType()) {
			case MapNode.MT_ELEMENT: // element
			case MapNode.MT_ELEMENT_OCCURS: // element occurrence
			{
				OMElement childValue = getItem(sourceValue, mnChild.getQName(),
						mnChild.getMapType() == MapNode.MT_ELEMENT ? 0 : mnChild.getUsedIndex());
				if (childValue != null) {
					boolean elemXmlSpace = getXmlSpaceValue(childValue, xmlspace);
					setValueFromIDS(mnChild, childValue.getText(), elemXmlSpace);
					mapChildsFromIDS(mnChild, childValue, elemXmlSpace);
				}
				break;
			}
			case MapNode.MT_ARRAY: // repeating element
			{
				boolean bFirstChar = mnChild.getName().charAt(0) == C_QUESTIONMARK;
				Iterator<?> children = bFirstChar ? sourceValue.getChildElements()
						: sourceValue.getChildrenWithName(mnChild.getQName());
				indexStack.push(-1);
				int i = 0;
				while (children.hasNext()) {
					OMElement node = (OMElement) children.next();
					indexStack.replaceTopElement(i++);
					boolean elemXmlSpace = getXmlSpaceValue(node, xmlspace);
					setValueFromIDS(mnChild, node.getText(), elemXmlSpace);
					mapChildsFromIDS(mnChild, node, elemXmlSpace);
				}
				indexStack.pop();
				break;
			}
			case MapNode.MT_ATTRIBUTE: // attribute
			{
				String value = sourceValue.getAttributeValue(mnChild.getQName());
				if (value != null && !mnChild.getAttached().isEmpty()) {
					mapRule = mnChild.getMapRule();
					setFromIDS(mnChild.getAttached(), value);
				}
				break;
			}
			case MapNode.MT_CONTEXT: // context: nothing to read
				break;
			default:
				XMLException xmlException = new XMLException(27);
				xmlException.addInformation("Reason", "Illegal map type");
				throw xmlException;
			}
		}
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.leaveMethod(Trace.M2, 5, 2, 30, "mapChildsFromIDS", "");
		}
	}

	private void setValueFromIDS(MapNode mn, String value, boolean xmlspace) throws XMLException {
		ArrayList<MapNode> attached = mn.getAttached();
		if (!attached.isEmpty() && value != null) {
			mapRule = mn.getMapRule();
			setFromIDS(attached, XMLRuntimeMethods.transformValue(value, xmlspace));
		}
	}

	private static boolean getXmlSpaceValue(OMElement element, boolean xmlspace) {
		String value = element.getAttributeValue(XMLRuntimeConstants.QN_XMLSPACE);
		return value == null ? xmlspace : value.equalsIgnoreCase("preserve");
	}

	/**
	 * Sets a value at the target path in the AXIOM tree, creating the missing elements.
	 */
	@Override
	void setToIDS(ArrayList<MapNode> mapNodes, String value) throws XMLException {
		if (XMLRuntimeTrace.bTraceOn) {
			Trace.checkpoint(Trace.CP2, 5, 2, 95, "value=" + value);
		}
		int dim = -1;
		XMLTypeElement typeTreeWalker = xmlTypeRoot;
		OMElement valueTreeWalker = omValueRoot;
		int iArrayList = mapNodes.size();
		for (int j = 0; j < iArrayList; j++) {
			MapNode mn = mapNodes.get(j);
			String mapName = mn.getInternalName();
			int iMapType = mn.getMapType();
			if (iMapType != MapNode.MT_ATTRIBUTE && iMapType != MapNode.MT_CONTEXT) {
				typeTreeWalker = (XMLTypeElement) (mapName.charAt(0) == C_QUESTIONMARK ? typeTreeWalker.getChild(0)
						: typeTreeWalker.getChild(mapName));
				if (typeTreeWalker == null) {
					throw new XMLException(25);
				}
			}
			switch (iMapType) {
			case MapNode.MT_ELEMENT:
				valueTreeWalker = getItem(valueTreeWalker, typeTreeWalker, 0);
				break;
			case MapNode.MT_ELEMENT_OCCURS:
				valueTreeWalker = getItem(valueTreeWalker, typeTreeWalker, mn.getUsedIndex());
				break;
			case MapNode.MT_ARRAY: {
				int ix;
				try {
					ix = indexStack.get(++dim);
				} catch (Exception e) {
					throw new XMLException(25);
				}
				mn.setIndex(ix);
				valueTreeWalker = getItem(valueTreeWalker, typeTreeWalker, ix);
				break;
			}
			case MapNode.MT_ATTRIBUTE: {
				AttributeContainer attTypeContainer = typeTreeWalker.getAttributes();
				Attribute type = attTypeContainer == null ? null : attTypeContainer.getAttribute(mn.getInternalName());
				if (type == null) {
					XMLException xmlException = new XMLException(27);
					xmlException.addInformation("Reason", "Undefined attribute");
					xmlException.addInformation("Attribute", mn.getInternalName());
					throw xmlException;
				}
				value = XMLRuntimeMethods.formatValueToXml(type, value);
				OMAttribute attribute = valueTreeWalker.getAttribute(mn.getQName());
				if (attribute == null) {
					valueTreeWalker.addAttribute(mn.getLocalName(), value,
							type.getUri().length() == 0 ? null : omFactory.createOMNamespace(type.getUri(), type.getPrefix()));
				} else {
					attribute.setAttributeValue(value);
				}
				return;
			}
			case MapNode.MT_CONTEXT:
				contextInfo.setInfo(mapName, value);
				return;
			default:
				XMLException xmlException = new XMLException(27);
				xmlException.addInformation("Reason", "Serious problems in mapping");
				throw xmlException;
			}
		}
		valueTreeWalker.setText(XMLRuntimeMethods.formatValueToXml(typeTreeWalker, value == null ? "" : value));
	}

	/**
	 * The index-th child of the type's name, created with the ones before it if missing.
	 */
	private OMElement getItem(OMElement parent, XMLTypeElement type, int index) {
		OMElement result = getItem(parent, type.getSearchQName(), index);
		if (result == null) {
			Iterator<?> iterator = parent.getChildrenWithName(type.getSearchQName());
			int count = 0;
			while (iterator.hasNext()) {
				iterator.next();
				count++;
			}
			for (int i = count; i <= index; i++) {
				if (type.isGlobalNamespace()) {
					result = omFactory.createOMElement(type.getLocalname(), omFactory.createOMNamespace(type.getUri(), ""), parent);
				} else {
					result = omFactory.createOMElement(type.getQNameWithPrefix(), parent);
				}
			}
		}
		return result;
	}

	private static OMElement getItem(OMElement parent, QName qname, int index) {
		Iterator<?> iterator = parent.getChildrenWithName(qname);
		for (int i = 0; iterator.hasNext(); i++) {
			OMElement element = (OMElement) iterator.next();
			if (i == index) {
				return element;
			}
		}
		return null;
	}
}

package com.zallador.entirex.xml.rt;

import java.util.ArrayList;

import javax.xml.namespace.QName;

/**
 * One node of a map tree. A map tree follows the paths of the source side (the RPC tree when
 * mapping to XML, the XML tree when mapping from XML); a node that is mapped carries the path of
 * the target side as a list of attached map nodes.
 * <p>
 * Paths are written with '/' between the steps. A step is a name, optionally with its namespace
 * in apostrophes ({@code 'uri'name}); {@code name*} is a repeating step (array), {@code *} alone a
 * repeating step over all children by position, {@code name#n} the n-th occurrence of a name,
 * {@code name@attr} an attribute of the element and {@code name@@key} a context value (e.g. fault
 * information) instead of a node.
 */
class MapNode
	extends BaseNodeImpl
{
	static final int MT_ROOT = 0;
	static final int MT_ELEMENT = 1;
	static final int MT_ELEMENT_OCCURS = 2;
	static final int MT_ARRAY = 3;
	static final int MT_ATTRIBUTE = 4;
	static final int MT_CONTEXT = 8;

	private final int mapType;
	private final QName qname;
	private ArrayList<MapNode> attached = new ArrayList<MapNode>(0);
	private int index = 0;
	private MapRule mapRule = null;

	/**
	 * @param mapType the kind of step (see MT_ constants)
	 * @param name the name, {@code 'uri'local}, {@code {uri}local} or {@code local}
	 */
	MapNode(int mapType, String name)
	{
		super();
		this.mapType = mapType;
		String uri = "";
		String local = name;
		if (name != null && name.length() > 1)
		{
			if (name.charAt(0) == '\'')
			{
				int pos = name.indexOf('\'', 1);
				if (pos > 0)
				{
					uri = name.substring(1, pos);
					local = name.substring(pos + 1);
				}
			}
			else if (name.charAt(0) == '{')
			{
				int pos = name.indexOf('}');
				if (pos > 0)
				{
					uri = name.substring(1, pos);
					local = name.substring(pos + 1);
				}
			}
		}
		this.qname = new QName(uri, local == null ? "" : local);
		setName(local == null ? null : XMLNamespaceName.makeInternalName(uri, local));
	}

	int getMapType()
	{
		return mapType;
	}

	String getInternalName()
	{
		return getName();
	}

	String getLocalName()
	{
		return qname.getLocalPart();
	}

	QName getQName()
	{
		return qname;
	}

	/**
	 * The target path of this node, empty if the node is not mapped.
	 */
	ArrayList<MapNode> getAttached()
	{
		return attached;
	}

	/**
	 * Raw list, so that callers can take it as a list of map nodes or of base nodes.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	ArrayList getChildren()
	{
		return super.getChildren();
	}

	/**
	 * The occurrence of an {@code name#n} step, or the index last set for a repeating step.
	 */
	int getUsedIndex()
	{
		return index;
	}

	void setIndex(int index)
	{
		this.index = index;
	}

	MapRule getMapRule()
	{
		return mapRule;
	}

	void setMapRule(MapRule mapRule)
	{
		this.mapRule = mapRule;
	}

	/**
	 * Adds the path to the map tree below root, reusing the steps that exist, and attaches the
	 * target path to the last step.
	 * @return the last step of the path
	 */
	static MapNode addMapNode(MapNode root, String path, String target)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		extractPathTokens(tokens, path);
		MapNode current = root;
		for (String token : tokens)
		{
			MapNode step = createMapNode(token);
			MapNode existing = (MapNode) current.getChild(step.getName());
			if (existing != null && existing.mapType == step.mapType && existing.index == step.index)
			{
				current = existing;
			}
			else
			{
				current = (MapNode) current.addChild(step);
			}
		}
		if (target != null)
		{
			ArrayList<String> targetTokens = new ArrayList<String>();
			extractPathTokens(targetTokens, target);
			ArrayList<MapNode> list = new ArrayList<MapNode>(targetTokens.size());
			for (String token : targetTokens)
			{
				list.add(createMapNode(token));
			}
			current.attached = list;
		}
		return current;
	}

	/**
	 * Splits a path into its steps: at '/' outside apostrophes, and before '@' (an attribute or
	 * context step keeps its '@' or '@@').
	 */
	static void extractPathTokens(ArrayList<String> tokens, String path)
	{
		if (path == null)
		{
			return;
		}
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		int length = path.length();
		for (int i = 0; i < length; i++)
		{
			char c = path.charAt(i);
			if (c == '\'')
			{
				quoted = !quoted;
				token.append(c);
			}
			else if (!quoted && c == '/')
			{
				addToken(tokens, token);
			}
			else if (!quoted && c == '@' && token.length() > 0 && token.charAt(0) != '@')
			{
				addToken(tokens, token);
				token.append(c);
			}
			else
			{
				token.append(c);
			}
		}
		addToken(tokens, token);
	}

	private static void addToken(ArrayList<String> tokens, StringBuilder token)
	{
		if (token.length() > 0)
		{
			tokens.add(token.toString());
			token.setLength(0);
		}
	}

	/**
	 * Creates the map node of one path step.
	 */
	private static MapNode createMapNode(String token)
	{
		MapNode result;
		if (token.startsWith("@@"))
		{
			result = new MapNode(MT_CONTEXT, token.substring(2));
		}
		else if (token.startsWith("@"))
		{
			result = new MapNode(MT_ATTRIBUTE, token.substring(1));
		}
		else if (token.endsWith("*"))
		{
			String name = token.substring(0, token.length() - 1);
			result = new MapNode(MT_ARRAY, name.length() == 0 ? String.valueOf(Mapping.C_QUESTIONMARK) : name);
		}
		else
		{
			int pos = token.lastIndexOf('#');
			if (pos > 0 && token.lastIndexOf('\'') < pos)
			{
				result = new MapNode(MT_ELEMENT_OCCURS, token.substring(0, pos));
				result.index = Integer.parseInt(token.substring(pos + 1));
			}
			else
			{
				result = new MapNode(MT_ELEMENT, token);
			}
		}
		return result;
	}
}

/*
 * Holds shared constants for the XML mapping editor: mapping kinds as codes and names, node
 * property keys, namespaces, direction markers, help and code-generation file names, and a
 * drag-and-drop data flavor for tree nodes. The class cannot be instantiated, and only the flavor
 * is computed when the class loads.
 */
package com.zallador.entirex.xml.me;

import java.awt.datatransfer.DataFlavor;

/**
 * Constant definitions for the XML Mapping Editor
 */
public class XMLConstants {

	// prevent instantiation
	private XMLConstants() {
	}

	/** URI of XML-Parser. */
	public static final String XML_PARSER_URI = "com.jclark.xml.sax.Driver";

	/**
	 * The five mapping codes and the five mapping names below are declared in the same order, from
	 * MapIn through Event.
	 */
	public static final int TMAP_MAP_IN = 1;
	public static final int TMAP_MAP_OUT = 2;
	public static final int TMAP_QUERY = 3;
	public static final int TMAP_DELETE = 4;
	public static final int TMAP_EVENT = 5;

	public static final String TMAP_MAP_IN_STRING = "MapIn";
	public static final String TMAP_MAP_OUT_STRING = "MapOut";
	public static final String TMAP_QUERY_STRING = "Query";
	public static final String TMAP_DELETE_STRING = "Delete";
	public static final String TMAP_EVENT_STRING = "Event";

	public static final String TNODE_OBJECT_ID = "objectID";
	public static final String TNODE_ELEMENT_ID = "elementID";
	public static final String TNODE_ADDITIONAL_INFO = "nodeInfo";
	public static final String TNODE_EXCEPTION_TEXT = "exceptionText";
	public static final String TNODE_PAR = "par";

	/** EntireX Namespace **/
	public static final String XML_NAMESPACE = "http://namespaces.zallador.com/entirex/xml/me";
	public static final String XML_VERSION = "1.0";
	/** Namespace Prefix for Tamino XML */
	public static final String TAMINO_NAMESPACE_PREFIX = "ino";
	/** Namespace URL for Tamino XML */
	public static final String TAMINO_NAMESPACE_URI = "http://namespaces.zallador.com/tamino";

	/** Quote char */
	public static final String QUOTE_CHAR = "\"";
	/** to show the direction of a tree part. */
	public static final char DIR_NONE = ' ';
	/**
	 * Together with the blank DIR_NONE, these make three direction markers, held as single chars
	 * rather than strings.
	 */
	public static final char DIR_INCOMING_XML = 'I';
	public static final char DIR_OUTGOING_XML = 'O';

	public static final String ONLINE_HELP_PROCESSOR = "HH"; // HH for HTMLHelp
	public static final String XMLME_ONLINE_HELP = "ejwhelp.chm";
	public static final String XMLME_ONLINE_HELP_PAGE = "::/map.htm";

	public static final String GENERATED_CLASS_NAME_DUMMY = "My";
	public static final String GENERATED_CLASS_NAME_SUFFIX = "XmlAdapter";

	/**
	 * Both extensions are stored without a leading dot.
	 */
	public static final String GENERATED_CLASS_EXTENSION = "java";
	public static final String COMPILED_CLASS_EXTENSION = "class";

	// DND Xfer
	static Class defaultMutableTreeNodeClass;

	/**
	 * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError, so the lookup
	 * can run inside a static field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * When the class loads, the cache field is still null, so the Swing tree node class is looked
	 * up once and stored. If that class is missing, initialization fails with
	 * NoClassDefFoundError. The flavor uses that class as its representation class, along with the
	 * given human-readable name.
	 */
	public static final DataFlavor DND_TREE_NODE_DATA_FLAVOR = new DataFlavor(
			defaultMutableTreeNodeClass != null ? defaultMutableTreeNodeClass
					: (defaultMutableTreeNodeClass = classForName("javax.swing.tree.DefaultMutableTreeNode")),
			"XML Default Mutable Tree Node");

}

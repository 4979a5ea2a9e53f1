/*
 * Chooses the icon for each cell of a JTree whose nodes are DefaultMutableTreeNode objects, after
 * the default renderer has set the text and colours. The node's user object decides the icon: an
 * RPCProgramTreeNode gets the tree icon, and an RPCParamTreeNode gets the group, array or
 * parameter icon depending on the fields and dimensions of the RPCParam it wraps. The four icons
 * are loaded once per renderer instance from images next to this class, through a class reference
 * cached in a static field.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.RPCParam;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class IDLTreeRenderer
    extends DefaultTreeCellRenderer {
  /**
   * The first initializer to run loads the class by name and stores it in rendererClass; later
   * ones find it non-null and reuse it. getResource looks up each image relative to this class's
   * package.
   */
  private ImageIcon pTreeIcon
      = new ImageIcon( (rendererClass !=
                        null ? rendererClass :
                        (rendererClass = classForName(
        "com.zallador.entirex.xml.me.IDLTreeRenderer"))).
                       getResource(
      "tree12.gif"));
  private ImageIcon pGroupIcon
      = new ImageIcon( (rendererClass !=
                        null ? rendererClass :
                        (rendererClass = classForName(
        "com.zallador.entirex.xml.me.IDLTreeRenderer"))).
                       getResource(
      "group12.gif"));
  private ImageIcon pArrayIcon
      = new ImageIcon( (rendererClass !=
                        null ? rendererClass :
                        (rendererClass = classForName(
        "com.zallador.entirex.xml.me.IDLTreeRenderer"))).
                       getResource(
      "array12.gif"));
  private ImageIcon pParameterIcon
      = new ImageIcon( (rendererClass !=
                        null ? rendererClass :
                        (rendererClass = classForName(
        "com.zallador.entirex.xml.me.IDLTreeRenderer"))).
                       getResource(
      "para12.gif"));
  static Class rendererClass;

    /**
     * Turns a missing class into a NoClassDefFoundError, so the field initializers need no checked
     * exception handling.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean sel, boolean expanded,
                                                boolean leaf, int row,
                                                boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                                       hasFocus);
    // A null value is handled first because the helpers below cast and dereference the node.
    if (value == null) {
      setIcon(pParameterIcon);
    }
    else if (isRoot(value)) {
      setIcon(pTreeIcon);
    }
    else if (isGroup(value)) {
      setIcon(pGroupIcon);
    }
    else if (isArray(value)) {
      setIcon(pArrayIcon);
    }
    else {   // RPCParamTreeNode
      setIcon(pParameterIcon);
    };
    return this;
  }

  protected boolean isArray(Object value) {
    boolean bFound = false;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    if (node.getUserObject() instanceof RPCParamTreeNode) {
      RPCParam t = ( (RPCParamTreeNode) (node.getUserObject())).getNode();
      bFound = t.getNumberOfDimensions() > 0;
    }
    else {
      bFound = true;
    }
    return bFound;
  }

  protected boolean isGroup(Object value) {
    boolean bFound = true;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    if (node.getUserObject() instanceof RPCParamTreeNode) {
      RPCParam t = ( (RPCParamTreeNode) (node.getUserObject())).getNode();
      bFound = (t.fields != null) && (t.fields.size() > 0) &&
          (t.getNumberOfDimensions() == 0);
    }
    return bFound;
  }

  protected boolean isRoot(Object value) {
    boolean bFound = false;
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
    if (node.getUserObject() instanceof RPCProgramTreeNode) {
      bFound = true;
    }
    return bFound;
  }
}

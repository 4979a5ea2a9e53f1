/*
 * Empty visit hooks for element and attribute tree parts, next to a Swing root node that callers
 * can set and a sub node that only subclasses can assign, since it has no setter.
 */
package com.zallador.entirex.xml.me;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class XMLVisitor {
   protected DefaultMutableTreeNode pRoot;
   protected DefaultMutableTreeNode pSubNode;

   public DefaultMutableTreeNode getRoot() {
      return pRoot;
   }
   
   public DefaultMutableTreeNode getSubNode() {
      return pSubNode;
   }
   
   public void setRoot(DefaultMutableTreeNode root) {
      pRoot = root;
   }
   
   public void visitXMLElement(XMLTreePart elem) {}
   public void visitXMLAttribute(XMLTreePart attr) {}
}

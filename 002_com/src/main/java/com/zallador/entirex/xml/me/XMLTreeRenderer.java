package com.zallador.entirex.xml.me;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell renderer for the XML tree.
 *
 */
public class XMLTreeRenderer extends DefaultTreeCellRenderer {
   private ImageIcon pElementIcon;
   private ImageIcon pAttributeIcon;
   private ImageIcon pTaminoMappingPart;

   /**
    * XMLTreeRenderer constructor, loads the icons.
    */
   public XMLTreeRenderer() {
      // Icons are resolved relative to this class's package; a missing resource yields a null URL
      // passed to ImageIcon.
      pElementIcon = new ImageIcon(XMLTreeRenderer.class.getResource("elem12.gif"));
      pAttributeIcon = new ImageIcon(XMLTreeRenderer.class.getResource("attr12.gif"));
      pTaminoMappingPart = new ImageIcon(XMLTreeRenderer.class.getResource("tamino12.gif"));
   }
   /**
    * Sets the icon according to the kind of the tree part shown in the cell.
    *
    * @param tree       <u>JTree</u>
    * @param value      <u>Object</u>
    * @param isSelected <u>boolean</u>
    * @param expanded   <u>boolean</u>
    * @param leaf       <u>boolean</u>
    * @param row        <u>int</u>
    * @param hasFocus   <u>boolean</u>
    * @return           <u>Component</u>
    */
   public Component getTreeCellRendererComponent(JTree tree, Object value,
   boolean isSelected, boolean expanded,
   boolean leaf, int row, boolean hasFocus) {
      // The superclass call sets text, colours and a default icon; the icon is then replaced
      // below, so this call must come first.
      super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

      if (value == null) {
         setIcon(pElementIcon);
      } else {
         // Any non-null value is cast to DefaultMutableTreeNode, so a tree model holding other
         // node types fails here with a ClassCastException.
         Object obj = ((DefaultMutableTreeNode) value).getUserObject();

         if (obj == null) {
            setIcon(pElementIcon);
         } else {
            if (obj instanceof XMLTreePart) {
               XMLTreePart tp = (XMLTreePart) obj;

               if (tp.isElement()) {
                  setIcon(pElementIcon);
               } else if (tp.isAttribute()) {
                  setIcon(pAttributeIcon);
               } else {
                  setIcon(pTaminoMappingPart);
               }
            } else {
               setIcon(pTaminoMappingPart);
            }
         }
      }
      // The renderer returns itself, so the same component is reused for every cell and its state
      // must be fully set on each call.
      return this;
   }
}

/*
 * Lets a Swing file chooser show directories and files whose names end in an idl suffix, in any
 * letter case.
 */
package com.zallador.entirex.xml.me;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class IDLFileFilter extends FileFilter {
   
   public boolean accept(
      File f
  ) {
      if (f.isDirectory()) return true;

      String sName = f.getName().toLowerCase();
      int iDotPos  = sName.lastIndexOf('.');

      // The name needs a dot after its first character and at least three characters after that
      // dot, so "a.id" fails because 1 >= 1.
      if (iDotPos < 1 || iDotPos >= sName.length()-3)
         return false;
      
      String sSuffix = sName.substring(iDotPos+1);
      return sSuffix.equals("idl");
   }
    
   public String getDescription() {
      return "Interface Definition Language (*.idl)";
   }
}

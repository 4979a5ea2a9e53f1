/*
 * Wraps an IDLLibrary so that a combo box lists it by its library name, which toString returns for
 * display.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.IDLLibrary;

public class IDLLibraryComboEntry
{
   private IDLLibrary pLibrary = null;
   public IDLLibraryComboEntry(IDLLibrary pLibrary)
   {
      this.pLibrary = pLibrary;
   }
   public IDLLibrary getIDLLibrary()
   {
      return pLibrary;
   }
   public String toString()
   {
      return pLibrary.getLibName();
   }
}

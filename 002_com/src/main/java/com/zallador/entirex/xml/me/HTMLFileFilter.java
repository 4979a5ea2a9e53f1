/*
 * Lets a Swing file chooser show directories and files ending in .htm or .html, in any letter
 * case.
 */
package com.zallador.entirex.xml.me;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for HTML files.
 */
public class HTMLFileFilter extends FileFilter {

  public HTMLFileFilter() {
  }

  public boolean accept(File f) {
    if (f.isDirectory()) {
      return true;
    }
    String sName = f.getName().toLowerCase();
    int iLastDot = sName.lastIndexOf('.');
    // The dot must not be the first character and must have at least three characters after it.
    // "a.htm" passes (dot at 1, which is less than 2), while "a.h" and ".html" do not.
    if (iLastDot >= 1 && iLastDot < (sName.length() - 3)) {
      String sExt = sName.substring(iLastDot + 1);
      return (sExt.equals("htm") || sExt.equals("html"));
    }
    else {
      return false;
    }
  }

  public String getDescription() {
    return "HyperText Markup Language (*.html)";
  }
}

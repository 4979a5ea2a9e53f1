package com.zallador.entirex.xml.me;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * FileFilter implementation for external DTD files. 
 */
public class DTDFileFilter extends FileFilter {

    /**
     * Indicates whether the given file is accepted or not.
     * @param file extracted filename
     * @return boolean true if file accepted otherwise false
     */
    public boolean accept(File file) {
        // Directories are always accepted so the chooser can still navigate into them.
        if (file.isDirectory()) {
            return true;
            }
        String s = file.getName().toLowerCase();
        int i = s.lastIndexOf('.');
        // The dot must not be first, and at least three characters must follow it. For example,
        // "a.dtd" has i=1 < 5-3=2 and is accepted, while ".dtd" is rejected.
        if (1<=i && i<s.length()-3) {
            // The name was lowercased, so "X.DTD" matches as well.
            return s.substring(i+1).equals("dtd");
            }
        return false;
        }
    
    /**
     * Returns the description of the supported file type.
     * @return the description of the supported file type.
     */
    public String getDescription() {
        return "Document Type Description (*.dtd)";
        }
    }

package com.zallador.entirex.xml.me;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for XML files.
 */
public class XMLFileFilter extends FileFilter {

	/**
	 * Implements the accept() method of the FileFilter
	 * 
	 * @param file
	 * @return boolean
	 */
	public boolean accept(File file) {
		// Directories are always accepted so that the chooser can be navigated.
		if (file.isDirectory()) {
			return true;
		}

		String s = file.getName().toLowerCase();
		// Get last period from filename.
		int i = s.lastIndexOf('.');

		// Requires at least one char before the dot and at least three after it, e.g. "a.xml". A
		// name like ".xml" is rejected.
		if (i >= 1 && i < s.length() - 3) {
			// Find xml files (case insensitive).
			if (s.substring(i + 1).equals("xml")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Implements the getDescription() method of the FileFilter
	 * 
	 * @return A description of the accepted files
	 */
	public String getDescription() {
		return "XML documents (*.xml)";
	}
}

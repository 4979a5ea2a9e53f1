/*
 * Maps a bare file name to a file in the WmEntireX package's resources directory, resolved against
 * the JVM working directory, and opens it for printing or writing. The constructor checks the name
 * first, so every stream this class opens points inside that directory.
 */
package com.zallador.entirex.wmadapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Writer;

/**
 * Creates files within the WmEntireX/resources directory.
 *
 */

public class FileCreator {
	
	private final File file;
	private final String filename;
	private static final String WMENTIREX_RESOURCES_PATH = "packages/WmEntireX/resources";
	private static final String WMENTIREX_RESOURCES_PATH_ALL = "<ISinstance>/packages/WmEntireX/resources/";

	public FileCreator(final String filename, final String mustEndWith) {
		this.filename = filename;
		// A null name fails first; "a.log" with suffix ".log" passes, while "x/a.log", "x\a.log"
		// or "a.txt" throw.
		if (this.filename == null || this.filename.contains("/") || this.filename.contains("\\")
				|| !this.filename.endsWith(mustEndWith))
			throw new IllegalArgumentException("Invalid filename " + this.filename);
		file = new File(WMENTIREX_RESOURCES_PATH, this.filename);
	}
	
	public PrintStream getPrintStream() throws FileNotFoundException {
		try {
			// Creates or truncates the file; it throws FileNotFoundException if the file cannot be
			// opened.
			return new PrintStream(file);
		} catch(FileCreatorException e){
			return null;
		}
	}
	
	public String getFileName() {
		try {
			// Builds a display path from the fixed text, not from the File object.
			return WMENTIREX_RESOURCES_PATH_ALL + filename;
		} catch(FileCreatorException e){
			return null;
		}
	}
	
	public boolean exists() {
		try {
			return file.exists();
		} catch(FileCreatorException e){
			return false;
		}
	}

	public Writer getFileWriter(boolean append) throws IOException {
		try {
			// With append true, writes go to the end of the file; with false, it is truncated.
			return new FileWriter(file, append);
		} catch(FileCreatorException e){
			return null;
		}
	}

}

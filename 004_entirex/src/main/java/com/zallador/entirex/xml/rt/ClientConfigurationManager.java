/*
 * Loads service descriptors from XMM files and merges per-file client configuration into them.
 * newConfiguration walks the pending configuration in tempCC and parses each named XMM file. It
 * then replaces the repository's descriptor for that name with one merged from the mapping's
 * settings. setRepository must come first, since parsing and lookup both go through the
 * repository, and tempCC must be set before newConfiguration.
 */
package com.zallador.entirex.xml.rt;

import com.zallador.entirex.base.EntireXFileLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

public class ClientConfigurationManager {

	private ClassLoader axisServiceClassLoader = null;
	ClientConfiguration currentCC;
	ClientConfiguration tempCC;
	private XMLRuntimeRepository xmlRuntimeRepository;

	ClientConfiguration getCurrentConfiguration() {
		return currentCC;
	}

	void setCurrentConfiguration(ClientConfiguration currentCC) {
		this.currentCC = currentCC;
	}

	ClientConfiguration getTempCC() {
		return tempCC;
	}

	void setTempCC(ClientConfiguration tempCC) {
		this.tempCC = tempCC;
	}

	void setRepository(XMLRuntimeRepository xmlRuntimeRepository) {
		this.xmlRuntimeRepository = xmlRuntimeRepository;
		this.currentCC = xmlRuntimeRepository.getConfiguration();
	}

	/**
	 * Reads a XMM file and returns its service descriptor.
	 * 
	 * @param sXmmFile
	 *            name of the xmm file
	 * @return service descriptor or null
	 */
	private EXXServiceDescriptor readXmmFile(String sXmmFile) {
		EXXServiceDescriptor exxServiceDescriptor = null;
		InputStream inputStream = null;

		// Without a service class loader the file is located by EntireXFileLoader; with one, it is
		// read as a resource under the EntireX/ prefix of that loader. Any failure surfaces as an
		// IllegalArgumentException carrying the cause's text.
		if (axisServiceClassLoader == null) {
			try {
				EntireXFileLoader entirexFileLoader = new EntireXFileLoader(
						sXmmFile);
				inputStream = entirexFileLoader.getFileAsInputStream();

				exxServiceDescriptor = readXmmFile(sXmmFile, inputStream);
			} catch (Exception e) {
				throw new IllegalArgumentException(e.toString());
			} finally {
				if (null != inputStream) {
					try {
						inputStream.close();
					} catch (IOException ioe) {
					}
				}
			}
		} else {
			inputStream = axisServiceClassLoader
					.getResourceAsStream("EntireX/" + sXmmFile);
			exxServiceDescriptor = readXmmFile(sXmmFile, inputStream);

		}
		return exxServiceDescriptor;
	}
	
	private EXXServiceDescriptor readXmmFile(String xmmName, InputStream inputStream) {
		XMMReader xmmReader = null;
		try {
			// This overload closes the stream itself in its finally block, whatever the outcome of
			// the parse.
			xmmReader = new XMMReader(xmmName, xmlRuntimeRepository, false);
			
			xmmReader.parse(inputStream,xmmName);
		} catch (Exception e) {
			throw new IllegalArgumentException(e.toString());
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
				}
			}
		}
		return xmmReader.getEXXServiceDescriptor();
	}

	void newConfiguration() {
		Iterator<Map.Entry<String, MappingDetails>> entries = tempCC.clientConfigurations
				.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, MappingDetails> entry = entries.next();
			// The return value is not used here; the merge works on the descriptor that the
			// repository holds under the file name after parsing.
			readXmmFile(entry.getKey());
			EXXServiceDescriptor esdXMMReader = xmlRuntimeRepository
					.getXmlAdapterToExxServiceDescriptor(entry.getKey());
			EXXServiceDescriptor esdMerge = esdXMMReader.merge(entry.getValue()
					.getConfiguration());
			xmlRuntimeRepository.setXmlAdapterToExxServiceDescriptor(
					entry.getKey(), esdMerge);
		}
	}

	void setAxisServiceClassLoader(ClassLoader classLoader) {
		this.axisServiceClassLoader = classLoader;
	}

}

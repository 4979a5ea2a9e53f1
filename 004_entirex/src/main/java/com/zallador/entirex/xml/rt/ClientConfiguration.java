/*
 * Keeps mapping details keyed by their mapping file name, so adding a second entry with the same
 * file name replaces the first. The iterators run over the map's keys and values directly.
 */
package com.zallador.entirex.xml.rt;

import java.util.HashMap;
import java.util.Iterator;

class ClientConfiguration {
	HashMap<String, MappingDetails> clientConfigurations = new HashMap<String, MappingDetails>();

	void add(MappingDetails mappingDetail) {
		clientConfigurations.put(mappingDetail.getMappingFile(), mappingDetail);
	}

	int size() {
		return clientConfigurations.size();
	}

	Iterator<String> names() {
		return clientConfigurations.keySet().iterator();
	}

	boolean contains(String name) {
		return clientConfigurations.containsKey(name);
	}

	Iterator<MappingDetails> values() {
		return clientConfigurations.values().iterator();
	}

	void remove(String item) {
		clientConfigurations.remove(item);
	}
}

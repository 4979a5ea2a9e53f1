package com.zallador.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Read-only map view of the top level of an IData, in the document's order. A key that occurs
 * more than once shows its first value only.
 */
public class IDataMap extends AbstractMap<String, Object> {

	private final IData data;

	public IDataMap(IData data) {
		this.data = data;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		Set<Map.Entry<String, Object>> entries = new LinkedHashSet<Map.Entry<String, Object>>();
		Set<String> keys = new LinkedHashSet<String>();
		IDataCursor cursor = data.getCursor();
		while (cursor.next()) {
			if (keys.add(cursor.getKey())) {
				entries.add(new SimpleImmutableEntry<String, Object>(cursor.getKey(), cursor.getValue()));
			}
		}
		cursor.destroy();
		return entries;
	}
}

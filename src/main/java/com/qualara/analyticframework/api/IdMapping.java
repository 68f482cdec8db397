/*
 * Maps node ids to items. getIds returns the map's live key set, not a copy.
 */
package com.qualara.analyticframework.api;

import java.util.Map;
import java.util.Set;

/**
 * Items by node id.
 */
public class IdMapping<T> {

	private final Map<String, T> items;

	public IdMapping(Map<String, T> items) {
		this.items = items;
	}

	public T getItem(String id) {
		return items.get(id);
	}

	public Set<String> getIds() {
		return items.keySet();
	}
}

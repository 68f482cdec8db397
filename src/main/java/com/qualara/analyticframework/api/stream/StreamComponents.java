/*
 * Holds a stream's nodes by id and looks them up with getComponentById.
 */
package com.qualara.analyticframework.api.stream;

import java.util.LinkedHashMap;
import java.util.Map;

public class StreamComponents {

	private final Map<String, StreamComponent> components = new LinkedHashMap<String, StreamComponent>();

	public StreamComponents(StreamComponent... components) {
		for (StreamComponent component : components) {
			// Each node is keyed by its own id in argument order. A later node with the same id
			// replaces the earlier one but keeps its position.
			this.components.put(component.getId(), component);
		}
	}

	/**
	 * The node with this id, or null.
	 */
	public StreamComponent getComponentById(String id) {
		return components.get(id);
	}
}

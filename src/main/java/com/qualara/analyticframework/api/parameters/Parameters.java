/*
 * Maps names to values; put returns the same object so that calls chain.
 */
package com.qualara.analyticframework.api.parameters;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Named parameter values, in the order they were put.
 */
public class Parameters {

	private final Map<String, ParamValue> values = new LinkedHashMap<String, ParamValue>();

	/**
	 * Putting a name again replaces its value but keeps the name's first position.
	 */
	public Parameters put(String name, ParamValue value) {
		values.put(name, value);
		return this;
	}

	public ParamValue get(String name) {
		return values.get(name);
	}

	public Set<String> getNames() {
		return values.keySet();
	}
}

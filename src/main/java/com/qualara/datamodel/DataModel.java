package com.qualara.datamodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ordered field names of the records of a channel.
 */
public class DataModel {

	private final List<String> fieldNames;

	public DataModel(String... fieldNames) {
		this.fieldNames = Collections.unmodifiableList(Arrays.asList(fieldNames));
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}
}

package com.qualara.analyticframework.directorrunner.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where a work stands in a run, as parts from the outermost, written joined with "/".
 */
public class ContextPath {

	private final List<String> parts;

	public ContextPath(String firstPart) {
		this(Collections.singletonList(firstPart));
	}

	private ContextPath(List<String> parts) {
		this.parts = parts;
	}

	public ContextPath appendPart(String part) {
		List<String> longer = new ArrayList<String>(parts);
		longer.add(part);
		return new ContextPath(longer);
	}

	@Override
	public String toString() {
		return String.join("/", parts);
	}
}

/*
 * Matches another ListParamType when this element type matches the other's element type, and
 * prints as List[element].
 */
package com.qualara.analyticframework.api.parameters.values.types;

import com.qualara.analyticframework.api.parameters.ParamType;

/**
 * The type of a list whose elements are all of one type.
 */
public class ListParamType implements ParamType {

	private static final long serialVersionUID = 5032189470912358264L;

	private final ParamType elementType;

	public ListParamType(ParamType elementType) {
		this.elementType = elementType;
	}

	@Override
	public boolean match(ParamType other) {
		// Matching recurses through the element types, so List[List[String]] matches only another
		// list of string lists. Any type that is not a list fails.
		return other instanceof ListParamType && elementType.match(((ListParamType) other).elementType);
	}

	@Override
	public String toString() {
		return "List[" + elementType + "]";
	}
}

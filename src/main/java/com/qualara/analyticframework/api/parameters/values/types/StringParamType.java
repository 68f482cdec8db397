/*
 * Any StringParamType instance, subclasses included, matches. Every other type fails, including a
 * list of strings.
 */
package com.qualara.analyticframework.api.parameters.values.types;

import com.qualara.analyticframework.api.parameters.ParamType;

public class StringParamType implements ParamType {

	private static final long serialVersionUID = -3398145962703254880L;

	@Override
	public boolean match(ParamType other) {
		return other instanceof StringParamType;
	}

	@Override
	public String toString() {
		return "String";
	}
}

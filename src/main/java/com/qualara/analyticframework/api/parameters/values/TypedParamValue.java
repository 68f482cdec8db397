/*
 * Base for parameter values that hold one typed object. Subclasses must supply the ParamValue
 * methods for type, presence and raw value.
 */
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamValue;

public abstract class TypedParamValue<T> implements ParamValue {

	private static final long serialVersionUID = 2934875402381675301L;

	private final T value;

	public TypedParamValue(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}
}

/*
 * Wraps a java.util.function.Function as a parameter value that reports a function parameter type.
 */
package com.qualara.analyticframework.api.parameters.values;

import com.qualara.analyticframework.api.parameters.ParamType;
import com.qualara.analyticframework.api.parameters.values.types.FunctionParamType;

import java.util.function.Function;

public class FunctionParamValue extends TypedParamValue<Function>{
	
	private static final long serialVersionUID = -9173569486948522199L;

	public FunctionParamValue(Function function) {
		super(function);
	}

	@Override
	public ParamType getType() {
		// A new FunctionParamType object is created on every call.
		return new FunctionParamType();
	}

	@Override
	public boolean hasValue() {
		// A null function counts as having no value.
		return getValue() != null;
	}

	@Override
	public Function getRawValue() {
		return getValue();
	}

}

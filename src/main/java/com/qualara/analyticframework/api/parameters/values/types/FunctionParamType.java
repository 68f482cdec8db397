package com.qualara.analyticframework.api.parameters.values.types;

import com.qualara.analyticframework.api.parameters.ParamType;

/**
 * 
 * A ParamType representing a function parameter. It matches any other FunctionParamType.
 */
public class FunctionParamType implements ParamType {	
	private static final long serialVersionUID = -7044001477143900769L;

	@Override
	public boolean match(ParamType other) {
		// Any FunctionParamType matches, including subclasses; a null argument fails instanceof
		// and so returns false.
		return other instanceof FunctionParamType;
	}
	
	@Override
	public String toString(){
		return "Function";
	}
}

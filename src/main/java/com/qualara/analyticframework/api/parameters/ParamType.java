package com.qualara.analyticframework.api.parameters;

import java.io.Serializable;

public interface ParamType extends Serializable {
	/**
	 * Whether a value of the other type fits where this type is asked for.
	 */
	boolean match(ParamType other);
}

/*
 * A serializable value that reports its ParamType, whether it holds a value, and its raw object.
 */
package com.qualara.analyticframework.api.parameters;

import java.io.Serializable;

public interface ParamValue extends Serializable {
	ParamType getType();

	boolean hasValue();

	Object getRawValue();
}

package com.qualara.analyticframework.api.parameters;

/**
 * A parameter a component supports: its name, its type and the value it takes when it is not given.
 */
public class ParamDescriptor {

	private final String name;
	private final ParamType type;
	private final ParamValue defaultValue;

	public ParamDescriptor(String name, ParamType type, ParamValue defaultValue) {
		this.name = name;
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	public ParamType getType() {
		return type;
	}

	public ParamValue getDefaultValue() {
		return defaultValue;
	}
}

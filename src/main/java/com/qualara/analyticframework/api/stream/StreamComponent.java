package com.qualara.analyticframework.api.stream;

import com.qualara.analyticframework.api.parameters.Parameters;

/**
 * A node of a stream: the component it runs and the parameters it runs with.
 */
public class StreamComponent {

	private final String id;
	private final String moduleId;
	private final String componentId;
	private final Parameters parameters;
	private final boolean cacheOutput;

	public StreamComponent(String id, String moduleId, String componentId, Parameters parameters, boolean cacheOutput) {
		this.id = id;
		this.moduleId = moduleId;
		this.componentId = componentId;
		this.parameters = parameters;
		this.cacheOutput = cacheOutput;
	}

	public String getId() {
		return id;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getComponentId() {
		return componentId;
	}

	public Parameters getParameters() {
		return parameters;
	}

	/**
	 * Whether the node's records are written to the cache once and read back by every consumer.
	 */
	public boolean cacheOutput() {
		return cacheOutput;
	}
}

package com.qualara.analyticframework.api;

public class ExecutionConfig {

	private final ComponentProvider componentProvider;
	private final String tempLocation;

	/**
	 * @param tempLocation the folder for containers and temporary files, or null for none
	 */
	public ExecutionConfig(ComponentProvider componentProvider, String tempLocation) {
		this.componentProvider = componentProvider;
		this.tempLocation = tempLocation;
	}

	public ComponentProvider getComponentProvider() {
		return componentProvider;
	}

	public String getTempLocation() {
		return tempLocation;
	}
}

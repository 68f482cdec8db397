/*
 * Holds the module id and component id that name a component, with the descriptors of the
 * parameters it supports, and returns each as given.
 */
package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.parameters.ParamDescriptor;

import java.util.Collection;

public class ComponentDescriptor {

	private final String moduleId;
	private final String componentId;
	private final Collection<ParamDescriptor> supportedParameters;

	public ComponentDescriptor(String moduleId, String componentId, Collection<ParamDescriptor> supportedParameters) {
		this.moduleId = moduleId;
		this.componentId = componentId;
		// The collection is stored as passed in, so later changes to the caller's collection show
		// through getSupportedParameters.
		this.supportedParameters = supportedParameters;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getComponentId() {
		return componentId;
	}

	public Collection<ParamDescriptor> getSupportedParameters() {
		return supportedParameters;
	}
}

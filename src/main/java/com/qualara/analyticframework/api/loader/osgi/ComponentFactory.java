package com.qualara.analyticframework.api.loader.osgi;

import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.utilities.classloading.ClassLoadingUtils;

/**
 * Makes new instances of one component class of a bundle; its ids are read from the descriptor of
 * one instance.
 */
public class ComponentFactory {

	private final ClassLoader loader;
	private final String className;
	private final String moduleId;
	private final String componentId;

	public ComponentFactory(ClassLoader loader, String className) {
		this.loader = loader;
		this.className = className;
		ComponentDescriptor descriptor = newInstance().getDescriptor();
		this.moduleId = descriptor.getModuleId();
		this.componentId = descriptor.getComponentId();
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getComponentId() {
		return componentId;
	}

	public AnalyticComponent newInstance() {
		return ClassLoadingUtils.makeInstance(AnalyticComponent.class, loader, className);
	}
}

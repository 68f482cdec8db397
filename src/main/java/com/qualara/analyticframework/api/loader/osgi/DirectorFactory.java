package com.qualara.analyticframework.api.loader.osgi;

import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.utilities.classloading.ClassLoadingUtils;

/**
 * Makes new instances of one director class of a bundle; its ids are read from the descriptor of
 * one instance.
 */
public class DirectorFactory {

	private final ClassLoader loader;
	private final String className;
	private final String moduleId;
	private final String directorId;

	public DirectorFactory(ClassLoader loader, String className) {
		this.loader = loader;
		this.className = className;
		DirectorDescriptor descriptor = newInstance().getDescriptor();
		this.moduleId = descriptor.getModuleId();
		this.directorId = descriptor.getDirectorId();
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getDirectorId() {
		return directorId;
	}

	public ExecutionDirector newInstance() {
		return ClassLoadingUtils.makeInstance(ExecutionDirector.class, loader, className);
	}
}

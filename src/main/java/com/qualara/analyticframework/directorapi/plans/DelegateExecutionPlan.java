/*
 * Holds the parts of a delegation: the module and director ids name the director to run, and the
 * parameters and input container channel are kept as given for it. toString shows only the ids, in
 * the form module:director.
 */
package com.qualara.analyticframework.directorapi.plans;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;

/**
 * Runs another director, found by its ids, with these parameters and input containers.
 */
public class DelegateExecutionPlan implements ExecutionPlan {

	private final String moduleId;
	private final String directorId;
	private final Parameters parameters;
	private final ContainerChannel inputContainers;

	public DelegateExecutionPlan(String moduleId, String directorId, Parameters parameters,
			ContainerChannel inputContainers) {
		this.moduleId = moduleId;
		this.directorId = directorId;
		this.parameters = parameters;
		this.inputContainers = inputContainers;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getDirectorId() {
		return directorId;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public ContainerChannel getInputContainers() {
		return inputContainers;
	}

	@Override
	public String toString() {
		// For example, module m and director d print as DelegateExecutionPlan m:d, with the
		// parameters left out.
		return "DelegateExecutionPlan " + moduleId + ":" + directorId;
	}
}

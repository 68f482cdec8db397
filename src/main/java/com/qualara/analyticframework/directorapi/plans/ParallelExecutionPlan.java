package com.qualara.analyticframework.directorapi.plans;

import java.util.Arrays;
import java.util.List;

/**
 * Plans that run side by side; a nested parallel plan adds its own plans.
 */
public class ParallelExecutionPlan implements ExecutionPlan {

	private final List<ExecutionPlan> plans;

	public ParallelExecutionPlan(ExecutionPlan... plans) {
		this.plans = Arrays.asList(plans);
	}

	public List<ExecutionPlan> plans() {
		return plans;
	}

	@Override
	public String toString() {
		return "ParallelExecutionPlan " + plans;
	}
}

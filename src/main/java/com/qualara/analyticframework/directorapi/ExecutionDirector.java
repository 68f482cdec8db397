package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.datamodel.DataModel;

/**
 * Decides what runs: it is initialised once, asked for its plan on each pass, and makes the pass's
 * results out of what the plan gave.
 */
public interface ExecutionDirector {
	DirectorDescriptor getDescriptor();

	void init(Parameters parameters, DataModel inputDataModel, DirectorExecutionResults data,
			ContainerChannel inputContainers);

	ExecutionPlan getExecutionPlan();

	DirectorExecutionResults postAnalyze(DirectorExecutionResults results);
}

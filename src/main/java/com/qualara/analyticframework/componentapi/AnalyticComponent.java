package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * A component of a stream. It is initialised once, given its inputs, asked for its output through
 * the component types it implements, and released at the end.
 */
public interface AnalyticComponent {
	ComponentDescriptor getDescriptor();

	void init(ComponentContext context, Parameters parameters);

	void setInputData(TraversableBuilder<RecordChannel> inputData);

	void setInputContainers(TraversableBuilder<ContainerChannel> inputContainers);

	void cancel();

	void release();
}

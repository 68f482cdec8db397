package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.pull.ContainerChannel;

/**
 * A director that makes containers; they are added to the results of each pass.
 */
public interface ContainerProducerDirector extends ExecutionDirector {
	ContainerChannel getContainerChannel();
}

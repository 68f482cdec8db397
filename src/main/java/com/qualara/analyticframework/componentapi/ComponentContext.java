package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.MessageService;
import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.api.temp.TempFileService;

/**
 * What a component is given when it is initialised; a service is null when the run has none.
 */
public interface ComponentContext {
	ExecutionContext getExecutionContext();

	ExecutionConfig getExecutionConfig();

	ContainerService getContainerService();

	TempFileService getTempFileService();

	MessageService getMessageService();
}

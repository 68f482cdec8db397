/*
 * Holds the execution context, the configuration, and the container, temp file and message
 * services that a component is given at init, and returns each exactly as it was passed to the
 * constructor. Nothing is checked or copied, so a null argument comes back as null, which
 * ComponentContext treats as the run having no such service.
 */
package com.qualara.analyticframework.impl;

import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.MessageService;
import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.api.temp.TempFileService;
import com.qualara.analyticframework.componentapi.ComponentContext;

public class ComponentContextImpl implements ComponentContext {

	private final ExecutionContext executionContext;
	private final ExecutionConfig executionConfig;
	private final ContainerService containerService;
	private final TempFileService tempFileService;
	private final MessageService messageService;

	/**
	 * Takes the five values in the order their getters appear, and none can be replaced later
	 * because every field is final.
	 */
	public ComponentContextImpl(ExecutionContext executionContext, ExecutionConfig executionConfig,
			ContainerService containerService, TempFileService tempFileService, MessageService messageService) {
		this.executionContext = executionContext;
		this.executionConfig = executionConfig;
		this.containerService = containerService;
		this.tempFileService = tempFileService;
		this.messageService = messageService;
	}

	@Override
	public ExecutionContext getExecutionContext() {
		return executionContext;
	}

	@Override
	public ExecutionConfig getExecutionConfig() {
		return executionConfig;
	}

	@Override
	public ContainerService getContainerService() {
		return containerService;
	}

	@Override
	public TempFileService getTempFileService() {
		return tempFileService;
	}

	@Override
	public MessageService getMessageService() {
		return messageService;
	}
}

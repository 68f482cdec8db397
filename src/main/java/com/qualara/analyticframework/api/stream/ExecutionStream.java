/*
 * Holds everything needed to run a stream, set once at construction, and Example hands it whole to
 * StreamExecutor.newExecutor. Records and containers flow through two separate sets of
 * connections, so a node can be linked for one without the other. Application inputs are keyed by
 * node id. Record inputs are held as builders and container inputs as channels.
 */
package com.qualara.analyticframework.api.stream;

import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * The nodes of a stream, how their data and containers flow, and what the application feeds in by
 * node id. All but the components may be null.
 */
public class ExecutionStream {

	private final StreamComponents components;
	/**
	 * Example builds these with connect(from, to) calls, such as numbers to doubler.
	 */
	private final Connections dataConnections;
	/**
	 * Example passes null here, and also for both application inputs.
	 */
	private final Connections containerConnections;
	/**
	 * Builders rather than traversables, because each build() gives a fresh traversal, so an input
	 * can be read more than once.
	 */
	private final IdMapping<TraversableBuilder<RecordChannel>> applicationInputData;
	private final IdMapping<ContainerChannel> applicationInputContainers;

	public ExecutionStream(StreamComponents components, Connections dataConnections, Connections containerConnections,
			IdMapping<TraversableBuilder<RecordChannel>> applicationInputData,
			IdMapping<ContainerChannel> applicationInputContainers) {
		this.components = components;
		this.dataConnections = dataConnections;
		this.containerConnections = containerConnections;
		this.applicationInputData = applicationInputData;
		this.applicationInputContainers = applicationInputContainers;
	}

	public StreamComponents getComponents() {
		return components;
	}

	public Connections getDataConnections() {
		return dataConnections;
	}

	public Connections getContainerConnections() {
		return containerConnections;
	}

	public IdMapping<TraversableBuilder<RecordChannel>> getApplicationInputData() {
		return applicationInputData;
	}

	public IdMapping<ContainerChannel> getApplicationInputContainers() {
		return applicationInputContainers;
	}
}

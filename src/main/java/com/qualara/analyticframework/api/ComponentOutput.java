package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

/**
 * What one node of a stream gives: its record channels, its container channel and its empty channel,
 * each null when the component does not make it.
 */
public class ComponentOutput {

	private final Traversable<RecordChannel> recordChannels;
	private final ContainerChannel containerChannel;
	private final EmptyChannel emptyChannel;

	public ComponentOutput(Traversable<RecordChannel> recordChannels, ContainerChannel containerChannel,
			EmptyChannel emptyChannel) {
		this.recordChannels = recordChannels;
		this.containerChannel = containerChannel;
		this.emptyChannel = emptyChannel;
	}

	public Traversable<RecordChannel> getRecordChannels() {
		return recordChannels;
	}

	public ContainerChannel getContainerChannel() {
		return containerChannel;
	}

	public EmptyChannel getEmptyChannel() {
		return emptyChannel;
	}
}

/*
 * Makes a stream run by consuming each output in id order: it pulls the empty channel, then reads
 * every record of every record channel, then every container, and throws away what it reads. A
 * canceled flag set by onCancel is checked before each item, so consumption stops at the next
 * record or container once a cancel arrives.
 */
package com.qualara.analyticframework.impl;

import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.listeners.CancelListener;
import com.qualara.analyticframework.api.listeners.CompletionListener;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;

import java.util.Iterator;

/**
 * Pulls every output of a stream to its end, which makes the whole stream run.
 */
public class StreamRunner implements CancelListener {

	private final ExecutionContext context;

	/**
	 * volatile so that a cancel set from another thread is seen by the reading loops without
	 * locking.
	 */
	private volatile boolean canceled = false;

	public StreamRunner(ExecutionContext context) {
		this.context = context;
	}

	/**
	 * Stops once onCancel was called; otherwise tells the context's CompletionListener, if any, that
	 * the run is complete.
	 */
	public void apply(IdMapping<ComponentOutput> outputs) {
		for (String id : outputs.getIds()) {
			ComponentOutput output = outputs.getItem(id);
			if (output.getEmptyChannel() != null && !canceled) {
				output.getEmptyChannel().pull();
			}
			Traversable<RecordChannel> channels = output.getRecordChannels();
			while (channels != null && !canceled && channels.hasNext()) {
				Iterator<Object[]> records = channels.next().getRecordIterator();
				while (!canceled && records.hasNext()) {
					records.next();
				}
			}
			if (output.getContainerChannel() != null) {
				ContainerIterator containers = output.getContainerChannel().getContainerIterator();
				while (!canceled && containers.hasNext()) {
					containers.next();
				}
			}
		}
		// Reached with canceled false only when no cancel came during the loops, so a cancel at
		// any point before this check still suppresses onComplete.
		if (!canceled && context.getExecutionListener() instanceof CompletionListener) {
			((CompletionListener) context.getExecutionListener()).onComplete();
		}
	}

	@Override
	public void onCancel() {
		canceled = true;
	}
}

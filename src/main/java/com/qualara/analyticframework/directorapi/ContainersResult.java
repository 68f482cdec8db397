/*
 * Presents a list of readable containers as a Result of type CONTAINER that can only be read as a
 * container channel named by the result's location. Asking for records or a stream throws
 * UnsupportedOperationException naming that location.
 */
package com.qualara.analyticframework.directorapi;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.utilities.io.IOUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Containers under one name. Only the name and the other fields of Result are serialized, not the
 * containers.
 */
public class ContainersResult extends DirectorExecutionResults.Result {

	/**
	 * Empty by default, so a result made with the no-argument constructor iterates as empty and
	 * closes without a null check.
	 */
	private List<ReadableContainer> containers = new ArrayList<ReadableContainer>();

	public ContainersResult() {
	}

	public ContainersResult(String name, List<ReadableContainer> containers) {
		super(name, ResultType.CONTAINER);
		// Keeps the caller's list itself, so later changes to that list show through the channel.
		this.containers = containers;
	}

	@Override
	public RecordChannel asRecordChannel() {
		throw new UnsupportedOperationException("A container result has no records: " + location);
	}

	@Override
	public ContainerChannel asContainerChannel() {
		return new ContainerChannel() {
			@Override
			public String getName() {
				return location;
			}

			@Override
			public ContainerIterator getContainerIterator() {
				// A new iterator on every call, so the channel can be read more than once.
				final Iterator<ReadableContainer> it = containers.iterator();
				return new ContainerIterator() {
					@Override
					public boolean hasNext() {
						return it.hasNext();
					}

					@Override
					public ReadableContainer next() {
						return it.next();
					}
				};
			}
		};
	}

	@Override
	public InputStream asInputStream() {
		throw new UnsupportedOperationException("A container result has no single stream: " + location);
	}

	@Override
	public void close() {
		IOUtils.close(containers);
	}
}

/*
 * A cursor over ReadableContainers: hasNext tests for another and next returns it.
 */
package com.qualara.analyticframework.api.pull;

import com.qualara.analyticframework.api.container.ReadableContainer;

public interface ContainerIterator {
	boolean hasNext();

	ReadableContainer next();
}

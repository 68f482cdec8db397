/*
 * A named source whose iterator hands out readable containers one by one.
 */
package com.qualara.analyticframework.api.pull;

public interface ContainerChannel {
	String getName();

	ContainerIterator getContainerIterator();
}

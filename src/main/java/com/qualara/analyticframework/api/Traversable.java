/*
 * A one-way cursor: hasNext tests for another item and next returns it.
 */
package com.qualara.analyticframework.api;

public interface Traversable<T> {
	boolean hasNext();

	T next();
}

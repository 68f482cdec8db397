package com.qualara.analyticframework.api;

/**
 * Each build() gives a fresh traversal.
 */
public interface TraversableBuilder<T> {
	Traversable<T> build();
}

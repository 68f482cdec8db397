/*
 * Adapts collections and iterators to the framework's Traversable and TraversableBuilder types,
 * and copies a Traversable into a collection.
 */
package com.qualara.analyticframework.commons;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;

import java.util.Collection;
import java.util.Iterator;

public class AFUtils {

	/**
	 * Each build() traverses the items anew.
	 */
	public static <T> TraversableBuilder<T> toTraversableBuilder(final Collection<T> items) {
		return new TraversableBuilder<T>() {
			@Override
			public Traversable<T> build() {
				// items.iterator() runs on each build, so each traversal starts from the first
				// item.
				return toTraversable(items.iterator());
			}
		};
	}

	public static <T> Traversable<T> toTraversable(final Iterator<T> it) {
		// A thin view over the given iterator: advancing either one advances both, so the result
		// can be traversed only once.
		return new Traversable<T>() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				return it.next();
			}
		};
	}

	/**
	 * Drains the traversable into the collection.
	 */
	public static <T> void addTraversableToCollection(Collection<T> collection, Traversable<T> traversable) {
		while (traversable.hasNext()) {
			collection.add(traversable.next());
		}
	}
}

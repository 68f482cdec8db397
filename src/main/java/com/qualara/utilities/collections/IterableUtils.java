package com.qualara.utilities.collections;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringJoiner;

public class IterableUtils {

	/**
	 * A new mutable set holding the items in order.
	 */
	@SafeVarargs
	public static <T> Set<T> asSet(T... items) {
		return new LinkedHashSet<T>(Arrays.asList(items));
	}

	/**
	 * The items' strings joined with ",".
	 */
	public static String mkString(Iterable<?> items) {
		StringJoiner joiner = new StringJoiner(",");
		for (Object item : items) {
			joiner.add(String.valueOf(item));
		}
		return joiner.toString();
	}
}

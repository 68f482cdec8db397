/*
 * A single method that reports a length as an int.
 */
package com.qualara.utilities.collections;

public interface LengthAware {
	int length();
}

/*
 * A function that takes an A, returns nothing and is run for its effect.
 */
package com.qualara.utilities.functional;

public interface Function1Unit<A> {
	void apply(A a);
}

/*
 * A function of no arguments and no result, run for its effect.
 */
package com.qualara.utilities.functional;

public interface Function0Unit {
	void apply();
}

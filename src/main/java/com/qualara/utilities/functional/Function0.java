/*
 * A function of no arguments that returns an R, as Futures runs.
 */
package com.qualara.utilities.functional;

public interface Function0<R> {
	R apply();
}

/*
 * A function from A to R; DirectorWork uses one to initialise its director.
 */
package com.qualara.utilities.functional;

public interface Function1<A, R> {
	R apply(A a);
}

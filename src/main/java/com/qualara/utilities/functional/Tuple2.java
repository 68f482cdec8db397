/*
 * A pair of two values fixed at construction and read through _1 and _2.
 */
package com.qualara.utilities.functional;

public class Tuple2<A, B> {
	private final A a;
	private final B b;

	public Tuple2(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public A _1() {
		return a;
	}

	public B _2() {
		return b;
	}
}

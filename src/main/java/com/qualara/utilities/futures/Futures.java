/*
 * make wraps an executor, and future submits a no-argument function to it and returns the Future.
 */
package com.qualara.utilities.futures;

import com.qualara.utilities.functional.Function0;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs functions on one executor.
 */
public class Futures {

	private final ExecutorService executor;

	private Futures(ExecutorService executor) {
		this.executor = executor;
	}

	public static Futures make(ExecutorService executor) {
		return new Futures(executor);
	}

	public <T> Future<T> future(Function0<T> f) {
		// f::apply becomes a Callable, so an exception thrown by f surfaces from Future.get as an
		// ExecutionException.
		return executor.submit(f::apply);
	}
}

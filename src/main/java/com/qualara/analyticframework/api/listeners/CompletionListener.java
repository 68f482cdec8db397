/*
 * An ExecutionListener with one callback, onComplete, that takes no arguments.
 */
package com.qualara.analyticframework.api.listeners;

public interface CompletionListener extends ExecutionListener {
	void onComplete();
}

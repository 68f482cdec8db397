/*
 * An ExecutionListener whose one callback receives the Throwable being reported.
 */
package com.qualara.analyticframework.api.listeners;

public interface ErrorListener extends ExecutionListener {
	void onError(Throwable error);
}

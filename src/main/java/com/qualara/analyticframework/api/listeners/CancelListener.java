/*
 * A single callback with no arguments. Unlike its siblings, it does not extend ExecutionListener.
 */
package com.qualara.analyticframework.api.listeners;

public interface CancelListener {
	void onCancel();
}

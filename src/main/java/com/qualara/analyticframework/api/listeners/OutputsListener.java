/*
 * Receives node outputs keyed by node id. It does not extend ExecutionListener.
 */
package com.qualara.analyticframework.api.listeners;

import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.IdMapping;

public interface OutputsListener {
	void onOutputs(IdMapping<ComponentOutput> outputs);
}

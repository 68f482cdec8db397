package com.qualara.analyticframework.api;

import com.qualara.analyticframework.componentapi.AnalyticComponent;

public interface ComponentProvider {
	/**
	 * A new component, or null when none has these ids.
	 */
	AnalyticComponent getComponent(String moduleId, String componentId);

	Iterable<AnalyticComponent> getDeployedComponents();

	void refresh();
}

package com.qualara.analyticframework.api.loader;

import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.directorapi.ExecutionDirector;

/**
 * Registers components and directors by the ids of their descriptors.
 */
public interface AFRegistrar {
	void addComponent(AnalyticComponent component);

	void addDirector(ExecutionDirector director);
}

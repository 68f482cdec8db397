package com.qualara.analyticframework.api;

import com.qualara.analyticframework.directorapi.ExecutionDirector;

public interface DirectorProvider {
	/**
	 * A new director, or null when none has these ids.
	 */
	ExecutionDirector getDirector(String moduleId, String directorId);

	Iterable<ExecutionDirector> getDeployedDirectors();

	void refresh();
}

/*
 * Callbacks through which a director run reports cancellation, failure, success with its results,
 * progress, and messages tagged with the module and entity that sent them.
 */
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;

public interface DirectorExecutionListener {
	void onCancel();

	void onError(Throwable cause);

	void onSuccess(DirectorExecutionResults results);

	/**
	 * @param progress from 0 to 1
	 */
	void onProgress(float progress);

	void onMessage(String moduleId, String entityId, Message message);
}

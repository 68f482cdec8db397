/*
 * Carries the listener a run reports to and hands out helpers. getCacheManager gives a new
 * CacheManager on every call. Container and temp-file managers are built on the given folder, or
 * are null when the folder is null.
 */
package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.container.ContainerManager;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.temp.TempFileManager;
import com.qualara.analyticframework.cache.CacheManager;

public class ExecutionContext {

	private final ExecutionListener executionListener;

	public ExecutionContext(ExecutionListener executionListener) {
		this.executionListener = executionListener;
	}

	public ExecutionListener getExecutionListener() {
		return executionListener;
	}

	public CacheManager getCacheManager(ExecutionConfig config) {
		return new CacheManager();
	}

	public ContainerManager getContainerManager(String folder) {
		return folder != null ? new ContainerManager(folder) : null;
	}

	public TempFileManager getTempFileManager(String folder) {
		return folder != null ? new TempFileManager(folder) : null;
	}
}

package com.qualara.analyticframework.api.temp;

import java.io.File;

/**
 * Gives each component a temporary file service on a folder of its own under one folder.
 */
public class TempFileManager {

	private final String folder;

	public TempFileManager(String folder) {
		this.folder = folder;
	}

	public TempFileService getTempFileService(String moduleId, String componentId) {
		return new TempFileService(new File(folder, moduleId + "_" + componentId));
	}
}

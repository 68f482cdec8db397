/*
 * Creates empty, uniquely named files inside one folder that is fixed when the service is built.
 */
package com.qualara.analyticframework.api.temp;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

public class TempFileService {

	private final File folder;

	public TempFileService(File folder) {
		this.folder = folder;
	}

	/**
	 * A new empty file in this service's folder.
	 */
	public File createTempFile(String suffix) {
		try {
			// Files.createTempFile fails if the folder is missing, so mkdirs first creates it and
			// any parents, and does nothing when it exists.
			folder.mkdirs();
			return Files.createTempFile(folder.toPath(), "tmp", suffix).toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

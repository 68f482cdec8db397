/*
 * createContainer writes each container's bytes to a file of that name in the folder. It records
 * the file and returns a FileContainer that reads the file back. release deletes the recorded
 * files and then the folder. The public methods are synchronized, so threads can share one
 * service.
 */
package com.qualara.analyticframework.api.container;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes containers as files in one folder.
 */
public class ContainerService {

	private final File folder;
	private final List<File> files = new ArrayList<File>();

	public ContainerService(File folder) {
		this.folder = folder;
	}

	public synchronized ReadableContainer createContainer(String name, byte[] content) {
		try {
			// The folder is made on the first container; mkdirs does nothing when the folder
			// already exists.
			folder.mkdirs();
			File file = new File(folder, name);
			// A second container with the same name overwrites the file, and the file is recorded
			// twice.
			Files.write(file.toPath(), content);
			files.add(file);
			return new FileContainer(name, file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	synchronized void release() {
		for (File file : files) {
			file.delete();
		}
		files.clear();
		// File.delete removes only an empty folder, so the folder stays if it holds files that
		// were not made here.
		folder.delete();
	}

	private static class FileContainer implements ReadableContainer {
		private final String name;
		private final File file;
		private InputStream in;

		FileContainer(String name, File file) {
			this.name = name;
			this.file = file;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public InputStream open() {
			try {
				// A second open closes the stream the previous open returned.
				close();
				in = new FileInputStream(file);
				return in;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}

		@Override
		public void close() throws IOException {
			if (in != null) {
				in.close();
				in = null;
			}
		}
	}
}

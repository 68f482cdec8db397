/*
 * Closes one Closeable, or each element of an iterable of them, skipping nulls and logging an
 * IOException as a warning instead of throwing it, so cleanup code can close several resources in
 * a row without nested try blocks.
 */
package com.qualara.utilities.io;

import java.io.Closeable;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IOUtils {

	private static final Logger log = LogManager.getLogger(IOUtils.class);

	/**
	 * Closes a closeable that may be null; a failure is logged, not thrown.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				log.warn("Failed to close " + closeable, e);
			}
		}
	}

	public static void close(Iterable<? extends Closeable> closeables) {
		if (closeables != null) {
			for (Closeable closeable : closeables) {
				close(closeable);
			}
		}
	}
}

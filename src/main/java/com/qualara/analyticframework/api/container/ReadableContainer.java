package com.qualara.analyticframework.api.container;

import java.io.Closeable;
import java.io.InputStream;

/**
 * A named piece of content. close() closes what open() gave.
 */
public interface ReadableContainer extends Closeable {
	String getName();

	InputStream open();
}

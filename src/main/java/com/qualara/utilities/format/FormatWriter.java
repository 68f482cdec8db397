/*
 * One callback that writes to a given writer of type W.
 */
package com.qualara.utilities.format;

public interface FormatWriter<W> {
	void write(W writer);
}

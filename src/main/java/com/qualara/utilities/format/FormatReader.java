/*
 * One callback that reads from a given reader of type R.
 */
package com.qualara.utilities.format;

public interface FormatReader<R> {
	void read(R reader);
}

package com.qualara.analyticframework.api.pull;

import com.qualara.datamodel.DataModel;

import java.util.Iterator;

public interface RecordChannel {
	DataModel getDataModel();

	/**
	 * The records, each holding the values of the data model's fields in order. Each call starts a
	 * new pass where the channel can.
	 */
	Iterator<Object[]> getRecordIterator();
}

package com.qualara.analyticframework.cache;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.datamodel.DataModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the records of channels in memory by name, so that they are read from their source once.
 */
public class CacheManager {

	private final Map<String, List<CachedChannel>> cache = new ConcurrentHashMap<String, List<CachedChannel>>();

	/**
	 * Reads every record of each channel and keeps them under the name.
	 */
	public void writeChannels(String name, Traversable<RecordChannel> channels) {
		List<CachedChannel> cached = new ArrayList<CachedChannel>();
		while (channels.hasNext()) {
			RecordChannel channel = channels.next();
			List<Object[]> records = new ArrayList<Object[]>();
			Iterator<Object[]> it = channel.getRecordIterator();
			while (it.hasNext()) {
				records.add(it.next());
			}
			cached.add(new CachedChannel(channel.getDataModel(), records));
		}
		cache.put(name, cached);
	}

	/**
	 * A new traversal of channels that replay the records kept under the name.
	 */
	public Traversable<RecordChannel> getChannels(String name) {
		return AFUtils.toTraversable(new ArrayList<RecordChannel>(cache.get(name)).iterator());
	}

	public void release() {
		cache.clear();
	}

	private static class CachedChannel implements RecordChannel {
		private final DataModel dataModel;
		private final List<Object[]> records;

		CachedChannel(DataModel dataModel, List<Object[]> records) {
			this.dataModel = dataModel;
			this.records = records;
		}

		@Override
		public DataModel getDataModel() {
			return dataModel;
		}

		@Override
		public Iterator<Object[]> getRecordIterator() {
			return records.iterator();
		}
	}
}

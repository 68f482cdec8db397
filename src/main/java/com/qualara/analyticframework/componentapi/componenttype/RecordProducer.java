/*
 * A component type whose output is a traversal of record channels, each with its own data model
 * and records.
 */
package com.qualara.analyticframework.componentapi.componenttype;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.componentapi.AnalyticComponent;

public interface RecordProducer extends AnalyticComponent {
	Traversable<RecordChannel> getRecordChannels();
}

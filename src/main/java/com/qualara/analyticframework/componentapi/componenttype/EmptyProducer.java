/*
 * A component type whose output is an EmptyChannel, which StreamRunner drives by pulling it.
 */
package com.qualara.analyticframework.componentapi.componenttype;

import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.componentapi.AnalyticComponent;

public interface EmptyProducer extends AnalyticComponent {
	EmptyChannel getEmptyChannel();
}

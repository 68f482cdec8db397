/*
 * A component type whose output is a single container channel, read through getContainerChannel.
 */
package com.qualara.analyticframework.componentapi.componenttype;

import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.componentapi.AnalyticComponent;

public interface ContainerProducer extends AnalyticComponent {
	ContainerChannel getContainerChannel();
}

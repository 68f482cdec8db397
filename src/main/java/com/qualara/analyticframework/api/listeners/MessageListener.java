/*
 * An ExecutionListener that receives a message together with the module and component ids it comes
 * with.
 */
package com.qualara.analyticframework.api.listeners;

import com.qualara.analyticframework.api.Message;

public interface MessageListener extends ExecutionListener {
	void onMessage(String moduleId, String componentId, Message message);
}

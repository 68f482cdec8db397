/*
 * Hands one message on; what happens to it depends on the implementation.
 */
package com.qualara.analyticframework.api;

public interface MessageService {
	void sendMessage(Message message);
}

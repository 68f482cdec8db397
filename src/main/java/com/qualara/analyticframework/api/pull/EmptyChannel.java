package com.qualara.analyticframework.api.pull;

/**
 * The output of a component that makes neither records nor containers: pulling it makes the
 * component do its work.
 */
public interface EmptyChannel {
	void pull();
}

package com.qualara.analyticframework.api.pull;

/**
 * Marks an application record channel whose records are cached, so that it is read only once.
 */
public interface Cacheable {
}

package com.qualara.analyticframework.api.listeners;

/**
 * Marker of the listeners an ExecutionContext may carry.
 */
public interface ExecutionListener {
}

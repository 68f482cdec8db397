package com.qualara.analyticframework.directorapi.plans;

/**
 * A plan of map and reduce streams, for an engine that runs them.
 */
public interface MapReduceExecutionPlan extends ExecutionPlan {
}

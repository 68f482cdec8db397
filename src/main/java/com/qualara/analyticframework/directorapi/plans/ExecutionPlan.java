package com.qualara.analyticframework.directorapi.plans;

/**
 * What a director asks to run on a pass. The runner knows the parallel and delegate plans; every
 * other plan goes to the caller's engine.
 */
public interface ExecutionPlan {
}

package com.qualara.analyticframework.directorapi;

/**
 * A director whose plan runs pass after pass until it is finished.
 */
public interface IterativeExecutionDirector extends ExecutionDirector {
	int getNumIterationsHint();

	boolean finished();
}

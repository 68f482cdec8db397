package com.qualara.analyticframework.directorrunner.state;

import com.qualara.analyticframework.directorapi.DirectorExecutionResults;

import java.util.HashMap;
import java.util.Map;

/**
 * The passes of one run: how many have run, and the results of each.
 */
public class DirectorRunnerState {

	private int iterationCount = 0;
	private final Map<Integer, DirectorExecutionResults> iterationResults = new HashMap<Integer, DirectorExecutionResults>();

	public int getIterationCount() {
		return iterationCount;
	}

	public void incrementIterationCount() {
		iterationCount++;
	}

	public void putIterationResults(int pass, DirectorExecutionResults results) {
		iterationResults.put(pass, results);
	}

	/**
	 * The results of the pass, or null.
	 */
	public DirectorExecutionResults getIterationResults(int pass) {
		return iterationResults.get(pass);
	}
}

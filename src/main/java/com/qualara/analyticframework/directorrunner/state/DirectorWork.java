package com.qualara.analyticframework.directorrunner.state;

import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.DirectorExecutionListener;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.functional.Function1;

import java.util.ArrayList;
import java.util.List;

/**
 * A director with what it runs on: its parameters and inputs, the listener of the run, and where the
 * work stands in the run. Built by {@link Builder}; afterwards only the initialised flag changes, and
 * the plan, which a work with none set asks its director for once and keeps.
 */
public class DirectorWork {

	private ExecutionDirector director;
	private ExecutionPlan executionPlan;
	private DataModel inputDataModel;
	private ContainerChannel inputContainers;
	private DirectorExecutionResults data;
	private Parameters parameters;
	private DirectorExecutionListener executionListener;
	private ContextPath contextPath;
	private int iterationNum;
	private int numIterations;
	private volatile boolean directorInitialized;

	private DirectorWork() {
	}

	private DirectorWork(DirectorWork other) {
		this.director = other.director;
		this.executionPlan = other.executionPlan;
		this.inputDataModel = other.inputDataModel;
		this.inputContainers = other.inputContainers;
		this.data = other.data;
		this.parameters = other.parameters;
		this.executionListener = other.executionListener;
		this.contextPath = other.contextPath;
		this.iterationNum = other.iterationNum;
		this.numIterations = other.numIterations;
		this.directorInitialized = other.directorInitialized;
	}

	public ExecutionDirector getDirector() {
		return director;
	}

	/**
	 * The plan set on this work, else the director's plan, asked for on the first call and kept.
	 */
	public ExecutionPlan getExecutionPlan() {
		if (executionPlan == null) {
			executionPlan = director.getExecutionPlan();
		}
		return executionPlan;
	}

	public DataModel getInputDataModel() {
		return inputDataModel;
	}

	public ContainerChannel getInputContainers() {
		return inputContainers;
	}

	public DirectorExecutionResults getData() {
		return data;
	}

	public Parameters getParameters() {
		return parameters;
	}

	public DirectorExecutionListener getExecutionListener() {
		return executionListener;
	}

	public ContextPath getContextPath() {
		return contextPath;
	}

	public int iterationNum() {
		return iterationNum;
	}

	public int numIterations() {
		return numIterations;
	}

	/**
	 * The results of this work's data whose location is the name, or null if there are none.
	 */
	public DirectorExecutionResults dataByName(String name) {
		List<Result> named = new ArrayList<Result>();
		if (data != null) {
			for (Result result : data) {
				if (result != null && name.equals(result.getLocation())) {
					named.add(result);
				}
			}
		}
		return named.isEmpty() ? null : new DirectorExecutionResults(named);
	}

	/**
	 * Applies the initialiser to the director and keeps its answer.
	 */
	public void initialize(Function1<ExecutionDirector, Boolean> initializer) {
		directorInitialized = initializer.apply(director);
	}

	public boolean isDirectorInitialized() {
		return directorInitialized;
	}

	public static class Builder {

		private final DirectorWork work;

		public Builder() {
			work = new DirectorWork();
		}

		/**
		 * Starts from a copy of the other work, its initialised flag included.
		 */
		public Builder(DirectorWork other) {
			work = new DirectorWork(other);
		}

		public Builder setDirector(ExecutionDirector director) {
			work.director = director;
			return this;
		}

		public Builder setExecutionPlan(ExecutionPlan executionPlan) {
			work.executionPlan = executionPlan;
			return this;
		}

		public Builder setInputDataModel(DataModel inputDataModel) {
			work.inputDataModel = inputDataModel;
			return this;
		}

		public Builder setInputContainers(ContainerChannel inputContainers) {
			work.inputContainers = inputContainers;
			return this;
		}

		public Builder setData(DirectorExecutionResults data) {
			work.data = data;
			return this;
		}

		public Builder setParameters(Parameters parameters) {
			work.parameters = parameters;
			return this;
		}

		public Builder setExecutionListener(DirectorExecutionListener executionListener) {
			work.executionListener = executionListener;
			return this;
		}

		public Builder setContextPath(ContextPath contextPath) {
			work.contextPath = contextPath;
			return this;
		}

		public Builder setIterationNum(int iterationNum) {
			work.iterationNum = iterationNum;
			return this;
		}

		public Builder setNumIteration(int numIterations) {
			work.numIterations = numIterations;
			return this;
		}

		public DirectorWork build() {
			return new DirectorWork(work);
		}
	}
}

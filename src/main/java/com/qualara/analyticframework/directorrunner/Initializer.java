package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.directorrunner.state.DirectorWork;

public class Initializer {

	/**
	 * Initialises the work's director with the work's parameters, input data model, data and input
	 * containers.
	 */
	public static void initialize(DirectorWork work) {
		work.getDirector().init(work.getParameters(), work.getInputDataModel(), work.getData(),
				work.getInputContainers());
	}
}

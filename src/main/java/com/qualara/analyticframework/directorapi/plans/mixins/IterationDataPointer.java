package com.qualara.analyticframework.directorapi.plans.mixins;

/**
 * A plan that names the data it reads: external data by name, or the results of an earlier pass.
 */
public interface IterationDataPointer {

	Source[] readDataFromInputs();

	public interface Source {
	}

	public static class ExternalSource implements Source {
		private final String name;

		public ExternalSource(String name) {
			this.name = name;
		}

		public String get() {
			return name;
		}
	}

	public static class IterationSource implements Source {
		private final int pass;

		public IterationSource(int pass) {
			this.pass = pass;
		}

		public int get() {
			return pass;
		}
	}
}

/*
 * Small component, director, channel and result classes with public fields and counters, so a test
 * can put them in a provider, run the framework and then read what each one was given and how
 * often it was called. Part keeps whatever init and the input setters pass in. Maker, Changer,
 * Sink and ContainerMaker build on it to produce records, transform them, consume records and
 * containers, or create a container. The static helpers write manifest-only jars and drain results
 * and channels into plain lists for assertions.
 */
package com.qualara.analyticframework;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.listeners.CancelListener;
import com.qualara.analyticframework.api.parameters.ParamDescriptor;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.types.ListParamType;
import com.qualara.analyticframework.api.parameters.values.types.StringParamType;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.ContainerProducer;
import com.qualara.analyticframework.componentapi.componenttype.EmptyProducer;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.datamodel.DataModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * The small components, directors, channels and values that the tests share.
 */
public class TestParts {

	/** Writes a jar that holds only a manifest with these main attributes. */
	public static File jar(File file, String... headers) throws IOException {
		// The headers come in name, value pairs: "A", "1", "B", "2" gives two main attributes. An
		// odd count makes the last headers[i + 1] throw ArrayIndexOutOfBoundsException.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		for (int i = 0; i < headers.length; i += 2) {
			manifest.getMainAttributes().putValue(headers[i], headers[i + 1]);
		}
		// The stream is closed at once, so the jar gets the manifest entry and no other entries.
		new JarOutputStream(new FileOutputStream(file), manifest).close();
		return file;
	}

	/**
	 * Keeps each result's location in the order the results are iterated.
	 */
	public static List<String> locations(DirectorExecutionResults results) {
		List<String> locations = new ArrayList<String>();
		results.forEach(r -> locations.add(r.getLocation()));
		return locations;
	}

	/**
	 * Walks every channel and every record, keeping only field 0; for a Maker's channel this gives
	 * 1, 2, 3.
	 */
	public static List<Object> values(Traversable<RecordChannel> channels) {
		List<Object> values = new ArrayList<Object>();
		while (channels.hasNext()) {
			for (Iterator<Object[]> it = channels.next().getRecordIterator(); it.hasNext();) {
				values.add(it.next()[0]);
			}
		}
		return values;
	}

	/** Records of one field; counts its passes and cancels. */
	public static class ListChannel implements RecordChannel, CancelListener {
		/**
		 * Public so a test can add records after construction, as the cached and Named cases do.
		 */
		public final List<Object[]> records = new ArrayList<Object[]>();
		/**
		 * reads goes up on each getRecordIterator call, so one full pass over the records counts
		 * as one read; cancels counts onCancel calls.
		 */
		public int reads, cancels;

		public ListChannel(Object... values) {
			for (Object value : values) {
				records.add(new Object[] { value });
			}
		}

		@Override
		public DataModel getDataModel() {
			// A new model named "n" on every call; Named overrides this to use its location.
			return new DataModel("n");
		}

		@Override
		public Iterator<Object[]> getRecordIterator() {
			reads++;
			return records.iterator();
		}

		@Override
		public void onCancel() {
			cancels++;
		}
	}

	/** Hands out the instances it holds, by component id. */
	public static class Provider implements ComponentProvider {
		/**
		 * Keyed by component id alone: a second component with the same id replaces the first, and
		 * getComponent ignores moduleId.
		 */
		public final Map<String, AnalyticComponent> components = new HashMap<String, AnalyticComponent>();

		public Provider(AnalyticComponent... components) {
			for (AnalyticComponent component : components) {
				// Each descriptor is built here, so Part's module and id must already be set when
				// the Provider is created.
				this.components.put(component.getDescriptor().getComponentId(), component);
			}
		}

		@Override
		public AnalyticComponent getComponent(String moduleId, String componentId) {
			return components.get(componentId);
		}

		@Override
		public Iterable<AnalyticComponent> getDeployedComponents() {
			// The map's own values view, so components added to the map later also show up.
			return components.values();
		}

		@Override
		public void refresh() {
		}
	}

	/**
	 * Base for the test components. It stores the context, parameters and input builders the
	 * framework hands over, and counts init, cancel and release so tests can check each lifecycle
	 * call happened the expected number of times.
	 */
	public abstract static class Part implements AnalyticComponent {
		public final String id;
		/**
		 * Subclasses may change this in their constructor; getDescriptor reads it on each call.
		 */
		protected String module = "test";
		public Parameters params;
		public ComponentContext context;
		public TraversableBuilder<RecordChannel> inputData;
		public TraversableBuilder<ContainerChannel> inputContainers;
		public int inits, cancels, releases;

		protected Part(String id) {
			this.id = id;
		}

		@Override
		public ComponentDescriptor getDescriptor() {
			// Declares no parameters, so validation has no defaults to fill for plain parts.
			return new ComponentDescriptor(module, id, Collections.<ParamDescriptor>emptyList());
		}

		@Override
		public void init(ComponentContext context, Parameters params) {
			this.context = context;
			this.params = params;
			inits++;
		}

		@Override
		public void setInputData(TraversableBuilder<RecordChannel> inputData) {
			this.inputData = inputData;
		}

		@Override
		public void setInputContainers(TraversableBuilder<ContainerChannel> inputContainers) {
			this.inputContainers = inputContainers;
		}

		@Override
		public void cancel() {
			cancels++;
		}

		@Override
		public void release() {
			releases++;
		}
	}

	/** Makes the records 1, 2, 3. */
	public static class Maker extends Part implements RecordProducer {
		/**
		 * One channel for the life of the Maker, so its reads counter adds up over every
		 * getRecordChannels call.
		 */
		public final ListChannel channel = new ListChannel(1, 2, 3);

		public Maker(String id) {
			super(id);
		}

		@Override
		public Traversable<RecordChannel> getRecordChannels() {
			return AFUtils.toTraversable(Collections.<RecordChannel>singletonList(channel).iterator());
		}
	}

	/** Multiplies every record it reads by ten; takes a list of strings "label". */
	public static class Changer extends Part implements RecordProducer {
		public Changer(String id) {
			super(id);
		}

		@Override
		public ComponentDescriptor getDescriptor() {
			// Declares "label" as a list of strings, with an empty list as the default that
			// validation puts in place when no value is given.
			return new ComponentDescriptor("test", id,
					List.of(new ParamDescriptor("label", new ListParamType(new StringParamType()), new ListParamValue())));
		}

		@Override
		public Traversable<RecordChannel> getRecordChannels() {
			// Drains all input at once when asked. inputData must already be set, and each
			// record's first field must be an Integer: 1, 2, 3 becomes 10, 20, 30, and a null
			// field fails on unboxing.
			ListChannel out = new ListChannel();
			for (Object value : values(inputData.build())) {
				out.records.add(new Object[] { (Integer) value * 10 });
			}
			return AFUtils.toTraversable(Collections.<RecordChannel>singletonList(out).iterator());
		}
	}

	/** Reads its record and container inputs when pulled. */
	public static class Sink extends Part implements EmptyProducer {
		/**
		 * Each pull appends, so pulling twice records the input twice.
		 */
		public List<Object> values = new ArrayList<Object>();
		public List<String> containers = new ArrayList<String>();

		public Sink(String id) {
			super(id);
		}

		@Override
		public EmptyChannel getEmptyChannel() {
			return new EmptyChannel() {
				@Override
				public void pull() {
					// Either input may never be set when the stream gives this node no connection
					// of that kind.
					if (inputData != null) {
						values.addAll(values(inputData.build()));
					}
					if (inputContainers != null) {
						for (Traversable<ContainerChannel> t = inputContainers.build(); t.hasNext();) {
							for (ContainerIterator it = t.next().getContainerIterator(); it.hasNext();) {
								containers.add(it.next().getName());
							}
						}
					}
				}
			};
		}
	}

	/** Makes one container "doc" through the container service of its context. */
	public static class ContainerMaker extends Part implements ContainerProducer {
		public ContainerMaker(String id) {
			super(id);
		}

		@Override
		public ContainerChannel getContainerChannel() {
			// Uses the context from init, so init must run first; the channel takes the component
			// id as its name and holds one container "doc" with one byte.
			return channel(id, context.getContainerService().createContainer("doc", new byte[] { 1 }));
		}
	}

	public static ContainerChannel channel(String name, ReadableContainer... containers) {
		// Wraps the containers in a ContainersResult under the given name and hands back its
		// container view.
		return new ContainersResult(name, List.of(containers)).asContainerChannel();
	}

	/** A data result named by its location, whose records have a model of that name. */
	public static class Named extends DirectorExecutionResults.Result {
		/**
		 * No-argument form, alongside the one that takes a location.
		 */
		public Named() {
		}

		public Named(String location) {
			super(location);
		}

		@Override
		public RecordChannel asRecordChannel() {
			// An empty channel whose model is named after this result's location, so a test can
			// tell results apart by model name.
			return new ListChannel() {
				@Override
				public DataModel getDataModel() {
					return new DataModel(location);
				}
			};
		}

		@Override
		public ContainerChannel asContainerChannel() {
			// Only the record view is given; the container and stream views return null.
			return null;
		}

		@Override
		public InputStream asInputStream() {
			return null;
		}

		@Override
		public void close() {
		}
	}

	/** A plan the engine of the tests runs: its results are one Named result of that name. */
	public static class Plan implements ExecutionPlan {
		/**
		 * Name the plan runs under.
		 */
		public final String name;

		public Plan(String name) {
			this.name = name;
		}
	}

	/** Runs the plan it is given and adds "post" to the results. */
	public static class Director implements ExecutionDirector {
		/**
		 * The four init arguments of each call, in call order.
		 */
		public final List<Object[]> inits = new ArrayList<Object[]>();
		/**
		 * Public so a test can hand out a different plan.
		 */
		public ExecutionPlan plan = new Plan("p");
		/**
		 * Counts getExecutionPlan calls.
		 */
		public int asked;

		@Override
		public DirectorDescriptor getDescriptor() {
			// The id is the runtime simple class name, so a subclass such as JarDir gets its own
			// id.
			return new DirectorDescriptor("test", getClass().getSimpleName());
		}

		@Override
		public void init(Parameters parameters, DataModel inputDataModel, DirectorExecutionResults data,
				ContainerChannel inputContainers) {
			inits.add(new Object[] { parameters, inputDataModel, data, inputContainers });
		}

		@Override
		public ExecutionPlan getExecutionPlan() {
			asked++;
			return plan;
		}

		@Override
		public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
			// Null passes through unchanged; otherwise the given results go together with one more
			// Named result at location "post".
			return results == null ? null : new DirectorExecutionResults(results, new Named("post"));
		}
	}
}

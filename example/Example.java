/*
 * Registers two components written here with a jar provider and runs a stream in which numbers
 * feeds doubler, then prints doubler's records. It then runs the same stream again through a
 * DirectorRunner, with StreamDirector supplying the plan. The runner's callback executes the
 * plan's stream with runStream and turns each node's output into a RecordsResult, whose records
 * are printed. All records share MODEL, which has one field. records() reads only field 0, and
 * channel() builds one-field records, so values pass between nodes as single objects.
 */
import com.qualara.analyticframework.api.ComponentOutput;
import com.qualara.analyticframework.api.ExecutionConfig;
import com.qualara.analyticframework.api.ExecutionContext;
import com.qualara.analyticframework.api.IdMapping;
import com.qualara.analyticframework.api.StreamExecutor;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.TraversableBuilder;
import com.qualara.analyticframework.api.loader.JarComponentProvider;
import com.qualara.analyticframework.api.parameters.ParamDescriptor;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Connections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.api.stream.StreamComponents;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.DirectorRunner;
import com.qualara.analyticframework.directorrunner.state.ContextPath;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Runs a stream of two components of its own, then a director of its own whose plan is that stream.
 */
public class Example {

	static final DataModel MODEL = new DataModel("n");

	public static void main(String[] args) {
		JarComponentProvider provider = new JarComponentProvider(new File("example"));
		provider.addComponent(new Numbers());
		provider.addComponent(new Doubler());

		IdMapping<ComponentOutput> outputs = runStream(provider, stream());
		// If the engine feeds numbers' channel to doubler, doubler reads 1, 2, 3 and this prints
		// [2, 4, 6].
		System.out.println("stream output of node doubler: " + records(outputs.getItem("doubler").getRecordChannels()));

		// The pool of two threads stays alive until shutDown below, which runs only after every
		// result has been printed.
		DirectorRunner runner = new DirectorRunner(Executors.newFixedThreadPool(2), provider);
		DirectorWork work = new DirectorWork.Builder().setDirector(new StreamDirector()).setParameters(new Parameters())
				.setContextPath(new ContextPath("example")).build();
		DirectorExecutionResults results = runner.run(work, w -> {
			// The cast holds because StreamDirector.getExecutionPlan always returns a StreamPlan.
			IdMapping<ComponentOutput> out = runStream(provider, ((StreamPlan) w.getExecutionPlan()).stream);
			List<DirectorExecutionResults.Result> list = new ArrayList<>();
			for (String id : out.getIds()) {
				// Each node id becomes the result's location, and its records are reduced to their
				// first field.
				list.add(new RecordsResult(id, records(out.getItem(id).getRecordChannels())));
			}
			return new DirectorExecutionResults(list);
		});
		for (DirectorExecutionResults.Result result : results) {
			// The result is wrapped as a one-channel traversable so that records() can read it
			// like a node's output.
			System.out.println("director result " + result.getLocation() + ": " + records(
					AFUtils.toTraversable(Collections.singletonList(result.asRecordChannel()).iterator())));
		}
		runner.shutDown();
	}

	/**
	 * Builds a new stream on every call. Both nodes use module "example", take no parameters and
	 * are not cached. The stream has no container connections and no application inputs.
	 */
	static ExecutionStream stream() {
		Connections data = new Connections().connect("numbers", "doubler").connect("doubler", "application");
		return new ExecutionStream(new StreamComponents(new StreamComponent("numbers", "example", "numbers", null, false),
				new StreamComponent("doubler", "example", "doubler", null, false)), data, null, null, null);
	}

	static IdMapping<ComponentOutput> runStream(JarComponentProvider provider, ExecutionStream stream) {
		// With no listener and no temp folder, ExecutionContext hands out no container or
		// temp-file manager, because both getters return null for a null folder.
		StreamExecutor executor = StreamExecutor.newExecutor(stream, new ExecutionContext(null),
				new ExecutionConfig(provider, null));
		executor.execute();
		return executor.getOutputs();
	}

	/**
	 * Walks the traversable through all of its channels and collects field 0 of every record. It
	 * returns an empty list when there are no channels.
	 */
	static List<Object> records(Traversable<RecordChannel> channels) {
		List<Object> values = new ArrayList<>();
		while (channels.hasNext()) {
			for (Iterator<Object[]> it = channels.next().getRecordIterator(); it.hasNext();) {
				values.add(it.next()[0]);
			}
		}
		return values;
	}

	static RecordChannel channel(List<Object> values) {
		// The list is read again on each getRecordIterator call, so every call starts a full new
		// pass, and an empty list gives an empty iterator.
		return new RecordChannel() {
			@Override
			public DataModel getDataModel() {
				return MODEL;
			}

			@Override
			public Iterator<Object[]> getRecordIterator() {
				List<Object[]> records = new ArrayList<>();
				values.forEach(v -> records.add(new Object[] { v }));
				return records.iterator();
			}
		};
	}

	/** A component with nothing but its ids. */
	public abstract static class Base implements RecordProducer {
		/**
		 * Used as the component id in the descriptor, so it must match the componentId of the
		 * StreamComponent that names this node.
		 */
		final String id;
		/**
		 * Stays null until setInputData is called, and Doubler reads it in getRecordChannels.
		 */
		TraversableBuilder<RecordChannel> input;

		Base(String id) {
			this.id = id;
		}

		public ComponentDescriptor getDescriptor() {
			return new ComponentDescriptor("example", id, Collections.<ParamDescriptor>emptyList());
		}

		public void init(ComponentContext context, Parameters parameters) {
		}

		public void setInputData(TraversableBuilder<RecordChannel> input) {
			this.input = input;
		}

		public void setInputContainers(TraversableBuilder<ContainerChannel> input) {
		}

		public void cancel() {
		}

		public void release() {
		}

		/**
		 * Wraps a single channel over the values.
		 */
		Traversable<RecordChannel> output(List<Object> values) {
			return AFUtils.toTraversable(Collections.singletonList(channel(values)).iterator());
		}
	}

	/** Makes records from the values it holds. */
	public static class Numbers extends Base {
		public Numbers() {
			super("numbers");
		}

		public Traversable<RecordChannel> getRecordChannels() {
			// Always gives the same three records, with no input read.
			return output(List.of(1, 2, 3));
		}
	}

	/** Doubles every record it reads. */
	public static class Doubler extends Base {
		public Doubler() {
			super("doubler");
		}

		public Traversable<RecordChannel> getRecordChannels() {
			List<Object> doubled = new ArrayList<>();
			// build() gives a fresh traversal. Each value is cast to Integer, so for example 3
			// becomes 6, and a non-Integer value throws ClassCastException.
			records(input.build()).forEach(v -> doubled.add((Integer) v * 2));
			return output(doubled);
		}
	}

	/**
	 * Carries the stream from the director to the runner's callback.
	 */
	static class StreamPlan implements ExecutionPlan {
		final ExecutionStream stream;

		StreamPlan(ExecutionStream stream) {
			this.stream = stream;
		}
	}

	/** Plans the stream above and keeps what the engine made of it. */
	static class StreamDirector implements ExecutionDirector {
		public DirectorDescriptor getDescriptor() {
			return new DirectorDescriptor("example", "stream-director");
		}

		public void init(Parameters parameters, DataModel model, DirectorExecutionResults data, ContainerChannel in) {
		}

		public ExecutionPlan getExecutionPlan() {
			return new StreamPlan(stream());
		}

		public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
			// Returns the results unchanged.
			return results;
		}
	}

	/** The records of one output node. */
	public static class RecordsResult extends DirectorExecutionResults.Result {
		List<Object> values = new ArrayList<>();

		/**
		 * Leaves values empty, so the channel yields no records.
		 */
		public RecordsResult() {
		}

		RecordsResult(String location, List<Object> values) {
			super(location);
			this.values = values;
		}

		/**
		 * Each call returns a new channel over the same list.
		 */
		public RecordChannel asRecordChannel() {
			return channel(values);
		}

		public ContainerChannel asContainerChannel() {
			// Results of this kind offer records only, with no container or byte form.
			return null;
		}

		public InputStream asInputStream() {
			return null;
		}

		public void close() {
		}
	}
}

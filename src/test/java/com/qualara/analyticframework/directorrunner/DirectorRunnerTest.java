/*
 * Tests DirectorRunner, which runs a director's execution plans through an engine function it is
 * handed, on a pool of two threads. The engine stub records every DirectorWork it receives in seen
 * and returns one result named after the plan and pass. The listener records progress values and
 * cancels in heard, and the tests compare result names through locations. The cases cover a single
 * plan, an iterative director whose plans point at earlier passes, nested parallel plans with
 * failure and cancel, delegation to a director found by name, a container producer, and
 * aggregating and serialising results.
 */
package com.qualara.analyticframework.directorrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.TestParts;
import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.api.loader.JarComponentProvider;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.ContainerProducerDirector;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.DelegateExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.ParallelExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.IterationDataPointer;
import com.qualara.analyticframework.directorrunner.state.ContextPath;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.utilities.functional.Function1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DirectorRunnerTest extends TestParts {

	@TempDir
	File temp;

	/**
	 * Synchronized lists, because the engine and listener may be called from the pool's threads
	 * while the test thread reads them.
	 */
	final List<DirectorWork> seen = Collections.synchronizedList(new ArrayList<DirectorWork>());
	final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());
	/**
	 * JUnit builds a new instance for each test, so every test gets its own runner, and shutDown
	 * releases its threads afterwards.
	 */
	DirectorRunner runner = new DirectorRunner(Executors.newFixedThreadPool(2), new JarComponentProvider(temp));

	/** Gives one result named after the plan and the pass. */
	final Function1<DirectorWork, DirectorExecutionResults> engine = w -> {
		seen.add(w);
		// The result name joins the plan name and the pass number, so plan "q" on pass 2 yields
		// "q2".
		return new DirectorExecutionResults(new Named(((Plan) w.getExecutionPlan()).name + w.iterationNum()));
	};

	/**
	 * Only cancel and progress are recorded; the tests never inspect errors, successes or messages
	 * through this listener.
	 */
	final DirectorExecutionListener listener = new DirectorExecutionListener() {
		@Override
		public void onCancel() {
			heard.add("cancel");
		}

		@Override
		public void onError(Throwable cause) {
		}

		@Override
		public void onSuccess(DirectorExecutionResults results) {
		}

		@Override
		public void onProgress(float progress) {
			heard.add(progress);
		}

		@Override
		public void onMessage(String moduleId, String entityId, Message message) {
		}
	};

	@AfterEach
	void shutDown() {
		runner.shutDown();
	}

	/**
	 * Every work starts at context path "run"; works derived from it extend this path, as "run/1"
	 * for the second pass.
	 */
	DirectorWork work(Director director, DirectorExecutionResults data) {
		return new DirectorWork.Builder().setDirector(director).setParameters(new Parameters()).setData(data)
				.setExecutionListener(listener).setContextPath(new ContextPath("run")).build();
	}

	@Test
	public void aDirectorRunsItsPlanThroughTheEngine() {
		Director director = new Director();
		DirectorExecutionResults data = new DirectorExecutionResults(new Named("in"));
		DirectorWork work = work(director, data);

		// "p0" is the engine's result for plan "p" on pass 0, and "post" is added after it when
		// the runner calls postAnalyze.
		assertEquals(List.of("p0", "post"), locations(runner.run(work, engine)));
		assertEquals(1, director.inits.size());
		assertEquals(1, director.asked);
		// init is expected once, with the work's own Parameters as its first argument and its data
		// as its third.
		assertSame(work.getParameters(), director.inits.get(0)[0]);
		assertSame(data, director.inits.get(0)[2]);
	}

	/**
	 * A plan named "q" that tells the runner which inputs to feed in, through the sources given to
	 * its constructor.
	 */
	static class PointerPlan extends Plan implements IterationDataPointer {
		final Source[] sources;

		PointerPlan(Source... sources) {
			super("q");
			this.sources = sources;
		}

		@Override
		public Source[] readDataFromInputs() {
			return sources;
		}
	}

	/** Three passes; from the second on, its plan reads "in" and the results of the pass before. */
	static class Passes extends Director implements IterativeExecutionDirector {
		/**
		 * Counts postAnalyze calls; finished turns true after the third, which ends the run.
		 */
		int passes;

		@Override
		public int getNumIterationsHint() {
			return 3;
		}

		@Override
		public boolean finished() {
			return passes == 3;
		}

		@Override
		public ExecutionPlan getExecutionPlan() {
			// super is called on every request so the base director still counts it; the test
			// expects asked to reach 3.
			ExecutionPlan first = super.getExecutionPlan();
			// Pass 0 uses the base plan, and each later pass reads the external "in" plus the
			// previous pass, so pass 2 reads IterationSource(1).
			return passes == 0 ? first : new PointerPlan(new IterationDataPointer.ExternalSource("in"),
					new IterationDataPointer.IterationSource(passes - 1));
		}

		@Override
		public DirectorExecutionResults postAnalyze(DirectorExecutionResults results) {
			// Incremented before super so that finished already sees 3 once the third pass's
			// results come back.
			passes++;
			return super.postAnalyze(results);
		}
	}

	@Test
	public void anIterativeDirectorRunsPassesUntilFinishedOrCancelled() {
		Passes director = new Passes();
		DirectorExecutionResults out = runner.run(work(director, new DirectorExecutionResults(new Named("in"))), engine);

		// Only the last pass, "q2", and the final "post" appear in the output, though the engine
		// ran three times.
		assertEquals(List.of("q2", "post"), locations(out));
		assertEquals(1, director.inits.size());
		assertEquals(3, director.asked);
		assertEquals(3, seen.size());
		DirectorWork second = seen.get(1);
		assertEquals("run/1", second.getContextPath().toString());
		// The second pass sees the external "in" together with the first pass's output "p0" and
		// "post", and its input data model holds only the field p0.
		assertEquals(List.of("in", "p0", "post"), locations(second.getData()));
		assertEquals(0, second.dataByName("p0").iterator().next().getIteration());
		assertEquals(List.of("p0"), second.getInputDataModel().getFieldNames());

		Passes cancelled = new Passes();
		// cancel is called during the first pass, so that pass still completes its postAnalyze but
		// no second pass starts.
		runner.run(work(cancelled, null), w -> {
			runner.cancel();
			return engine.apply(w);
		});
		assertEquals(1, cancelled.passes);
	}

	@Test
	public void aParallelPlanRunsEveryLeaf() {
		Director director = new Director();
		// A nested tree of three leaves: a, then b and c in an inner parallel plan.
		director.plan = new ParallelExecutionPlan(new Plan("a"), new ParallelExecutionPlan(new Plan("b"), new Plan("c")));
		DirectorExecutionResults out = runner.run(work(director, null), w -> {
			w.getExecutionListener().onProgress(1f);
			return engine.apply(w);
		});

		List<String> locations = locations(out);
		// Seven entries but only four distinct names, so some names, such as "post", appear more
		// than once.
		assertEquals(7, locations.size());
		assertEquals(Set.of("a0", "b0", "c0", "post"), Set.copyOf(locations));
		float mean = 0;
		// Takes the largest progress heard; each leaf reports 1, and the listener must hear that
		// value at some point.
		for (Object progress : heard) {
			mean = Math.max(mean, (Float) progress);
		}
		assertEquals(1f, mean);

		RuntimeException boom = new RuntimeException("boom");
		// A failure in leaf "b" must come out of run as the very same exception object, not
		// wrapped.
		assertSame(boom, assertThrows(RuntimeException.class, () -> runner.run(work(director, null), w -> {
			if (((Plan) w.getExecutionPlan()).name.equals("b")) {
				throw boom;
			}
			return engine.apply(w);
		})));

		heard.clear();
		// Every leaf reports a cancel, yet the test expects an empty result and exactly one
		// "cancel", with no progress, heard by the outer listener.
		DirectorExecutionResults cancelled = runner.run(work(director, null), w -> {
			w.getExecutionListener().onCancel();
			return engine.apply(w);
		});
		assertEquals(List.of(), locations(cancelled));
		assertEquals(List.of("cancel"), heard);
	}

	/**
	 * Public and static so it can be registered with the provider and later found under the name
	 * "Delegated".
	 */
	public static class Delegated extends Director {
	}

	@Test
	public void aDelegatePlanRunsTheNamedDirector() {
		((JarComponentProvider) runner.getPluginProvider()).addDirector(new Delegated());
		Parameters params = new Parameters();
		Director director = new Director();
		director.plan = new DelegateExecutionPlan("test", "Delegated", params, null);

		// The delegated director's "p0" and "post" come first, then the outer director's own
		// "post".
		assertEquals(List.of("p0", "post", "post"), locations(runner.run(work(director, null), engine)));
		assertTrue(seen.get(0).getDirector() instanceof Delegated);
		assertSame(params, seen.get(0).getParameters());
		// The delegate's context path nests under the outer pass and is named from the plan's two
		// names, as "test_Delegated".
		assertEquals("run/0/test_Delegated/0", seen.get(0).getContextPath().toString());

		// A name that no registered director has makes run throw.
		director.plan = new DelegateExecutionPlan("test", "Nobody", params, null);
		assertThrows(RuntimeException.class, () -> runner.run(work(director, null), engine));
	}

	/**
	 * Hands the runner a channel of containers to put into the results.
	 */
	static class Producer extends Director implements ContainerProducerDirector {
		final ContainerChannel channel;

		Producer(ContainerChannel channel) {
			this.channel = channel;
		}

		@Override
		public ContainerChannel getContainerChannel() {
			return channel;
		}
	}

	@Test
	public void aContainerProducerAddsItsContainersFirst() {
		// One container named "d" with empty content, on a channel named "docs".
		ContainerChannel docs = channel("docs", new ContainerService(temp).createContainer("d", new byte[0]));
		DirectorExecutionResults out = runner.run(work(new Producer(docs), null),
				w -> new DirectorExecutionResults(new Named("x"), new ContainersResult("docs", List.of())));

		// Only one "docs" entry is expected, and it comes first; it is the producer's channel
		// holding "d", not the engine's empty one.
		assertEquals(List.of("docs", "x", "post"), locations(out));
		Result first = out.iterator().next();
		assertEquals(Result.ResultType.CONTAINER, first.getType());
		assertEquals("d", first.asContainerChannel().getContainerIterator().next().getName());
	}

	@Test
	public void resultsAggregateAndReadBackWhatWasWritten() throws Exception {
		Named a = new Named("a");
		// aggregate joins the results in order and keeps duplicates, so the shared a appears
		// twice.
		DirectorExecutionResults results = DirectorExecutionResults.aggregate(
				List.of(new DirectorExecutionResults(a, new Named("b")), new DirectorExecutionResults(a)));
		assertEquals(List.of("a", "b", "a"), locations(results));

		// Set before serialising to check that the iteration number and the intermediate flag
		// survive the round trip.
		a.setIteration(2).setIntermediateResult(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new DirectorExecutionResults(a, new ContainersResult("c", List.of())));
		}
		// Standard Java serialisation round trip, through a byte array.
		DirectorExecutionResults read = (DirectorExecutionResults) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(List.of("a", "c"), locations(read));
		Iterator<Result> back = read.iterator();
		Result first = back.next();
		// The read-back data result must equal a and keep both its iteration and its flag, and the
		// container result must keep its type.
		assertEquals(a, first);
		assertEquals(2, first.getIteration());
		assertTrue(first.isIntermediateResult());
		assertEquals(Result.ResultType.DATA, first.getType());
		assertEquals(Result.ResultType.CONTAINER, back.next().getType());
	}
}

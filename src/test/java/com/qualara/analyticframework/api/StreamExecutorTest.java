/*
 * Runs small streams of TestParts components through StreamExecutor and checks what reaches each
 * consumer, which events the context's listener hears, and how often components and channels are
 * initialised, read, cancelled and released. Streams are built from node ids joined by data or
 * container Connections; "application" as a target exposes a node's output through getOutputs.
 * Optional IdMapping inputs feed application data or containers to a node. Each test builds its
 * own executor from a Provider holding the given instances, so a node whose component is missing
 * from the provider exercises the failure paths.
 */
package com.qualara.analyticframework.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.TestParts;
import com.qualara.analyticframework.api.container.ContainerService;
import com.qualara.analyticframework.api.exceptions.AFException;
import com.qualara.analyticframework.api.listeners.CompletionListener;
import com.qualara.analyticframework.api.listeners.ErrorListener;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.FunctionParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.pull.Cacheable;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Connections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.api.stream.StreamComponents;
import com.qualara.analyticframework.cache.CacheManager;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.i18n.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StreamExecutorTest extends TestParts {

	@TempDir
	File temp;

	/** Hears everything a run tells its context's listener. */
	static class Heard implements CompletionListener, ErrorListener, MessageListener {
		/**
		 * Synchronised because the async runs report from another thread.
		 */
		final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());
		/**
		 * Released by the first completion or error, so async tests can wait for the end of a run.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		@Override
		public void onComplete() {
			events.add("complete");
			done.countDown();
		}

		@Override
		public void onError(Throwable error) {
			events.add(error);
			done.countDown();
		}

		@Override
		public void onMessage(String moduleId, String componentId, Message message) {
			// Recorded as "module:component SEVERITY", for example "test:b ERROR".
			events.add(moduleId + ":" + componentId + " " + message.getSeverity());
		}
	}

	static StreamComponent node(String id, Parameters params, boolean cache) {
		// The node id doubles as the component id in module "test", which the Provider looks up.
		return new StreamComponent(id, "test", id, params, cache);
	}

	static StreamComponent node(String id) {
		return node(id, null, false);
	}

	static ExecutionStream stream(Connections data, Connections containers, StreamComponent... nodes) {
		// The two trailing nulls mean no application data and no application containers.
		return new ExecutionStream(new StreamComponents(nodes), data, containers, null, null);
	}

	static IdMapping<TraversableBuilder<RecordChannel>> appData(RecordChannel channel) {
		// Feeds the one channel to node "s" as application input.
		return new IdMapping<TraversableBuilder<RecordChannel>>(Map.of("s", AFUtils.toTraversableBuilder(List.of(channel))));
	}

	StreamExecutor executor(ExecutionStream stream, Heard heard, AnalyticComponent... components) {
		// The working folder is the test's temporary directory, where created containers are
		// written.
		return StreamExecutor.newExecutor(stream, new ExecutionContext(heard),
				new ExecutionConfig(new Provider(components), temp.getPath()));
	}

	@Test
	public void runsAChainOfComponentsAndReleasesThemOnTerminate() {
		Maker a = new Maker("a");
		Changer b = new Changer("b");
		Sink c = new Sink("c");
		Heard heard = new Heard();
		// b feeds both c and the application, so its records can be read both from c and from
		// getOutputs.
		Connections con = new Connections().connect("a", "b").connect("b", "c").connect("b", "application");
		StreamExecutor ex = executor(stream(con, null, node("a"), node("b"), node("c")), heard, a, b, c);

		ex.execute();

		// Maker's 1, 2, 3 passes through Changer as 10, 20, 30.
		assertEquals(List.of(10, 20, 30), c.values);
		assertEquals(List.of("complete"), heard.events);
		assertEquals(List.of(10, 20, 30), values(ex.getOutputs().getItem("b").getRecordChannels()));
		ex.terminate();
		// terminate is expected to release each component exactly once, after a single init.
		for (Part part : List.<Part>of(a, b, c)) {
			assertEquals(1, part.inits);
			assertEquals(1, part.releases);
		}
		assertTrue(ex.terminated());
	}

	@Test
	public void cachedOutputIsReadOnceForEveryConsumer() {
		Maker a = new Maker("a");
		Sink b = new Sink("b"), c = new Sink("c"), s = new Sink("s");
		// Marker interface only: an application channel that implements Cacheable is expected to
		// be cached.
		class Cached extends ListChannel implements Cacheable {
		}
		Cached app = new Cached();
		app.records.add(new Object[] { 7 });
		List<String> written = new ArrayList<String>();
		// A null listener, so this run reports to no one; only the cache writes are observed.
		ExecutionContext context = new ExecutionContext(null) {
			@Override
			public CacheManager getCacheManager(ExecutionConfig config) {
				// Records the name of each channel set the cache writes, then writes it as usual.
				return new CacheManager() {
					@Override
					public void writeChannels(String name, Traversable<RecordChannel> channels) {
						written.add(name);
						super.writeChannels(name, channels);
					}
				};
			}
		};
		Connections con = new Connections().connect("a", "b").connect("a", "c").connect("s", "application");
		ExecutionStream stream = new ExecutionStream(
				new StreamComponents(node("a", null, true), node("b"), node("c"), node("s")), con, null, appData(app), null);

		StreamExecutor.newExecutor(stream, context, new ExecutionConfig(new Provider(a, b, c, s), null)).execute();

		// Expected order: first the application input of s, under "app-" plus the node id, then
		// the output of node a, which was marked for caching.
		assertEquals(List.of("app-s", "a"), written);
		assertEquals(List.of(1, 2, 3), b.values);
		assertEquals(List.of(1, 2, 3), c.values);
		// Two consumers, but a's channel is read only once because they share the cached copy.
		assertEquals(1, a.channel.reads);
		assertEquals(List.of(7), s.values);
		assertEquals(1, app.reads);
	}

	@Test
	public void parametersAreValidatedBeforeInit() {
		Changer b = new Changer("b");
		Heard heard = new Heard();
		Connections con = new Connections().connect("a", "b");
		executor(stream(con, null, node("a"), node("b")), heard, new Maker("a"), b).execute();
		// No value was given, so the validator is expected to supply the declared empty list.
		assertEquals(new ListParamValue(), b.params.get("label"));
		assertEquals(List.of("complete"), heard.events);

		Changer wrong = new Changer("b");
		Parameters params = new Parameters().put("label", new FunctionParamValue(Function.identity()));
		// A function value for a list-of-strings parameter: the test expects an ERROR message and
		// yet a completed run.
		executor(stream(con, null, node("a"), node("b", params, false)), heard, new Maker("a"), wrong).execute();
		assertEquals(List.of("complete", "test:b ERROR", "complete"), heard.events);
		// The wrong value still reaches the component, unchanged.
		assertEquals(params.get("label"), wrong.params.get("label"));

		Sink unnamed = new Sink("b") {
			@Override
			public ComponentDescriptor getDescriptor() {
				// context is set only by init, so the descriptor is normal before init and null
				// after it.
				return context == null ? super.getDescriptor() : null;
			}

			@Override
			public EmptyChannel getEmptyChannel() {
				context.getMessageService().sendMessage(new Message(Message.Severity.INFO, "hi"));
				return super.getEmptyChannel();
			}
		};
		executor(stream(con, null, node("a"), node("b")), heard, new Maker("a"), unnamed).execute();
		// Index three follows the three earlier events; a null descriptor is reported as
		// "null:null".
		assertEquals("null:null INFO", heard.events.get(3));
	}

	static void refused(String name, ExecutionStream stream, ExecutionContext context, ExecutionConfig config) {
		// Expects an IllegalArgumentException whose message starts with the non-null text and
		// names the offending parameter.
		String message = assertThrows(IllegalArgumentException.class,
				() -> StreamExecutor.newExecutor(stream, context, config)).getMessage();
		assertTrue(message.startsWith(Messages.PARAMETER_NON_NULL) && message.contains(name), message);
	}

	@Test
	public void nullArgumentsAreRefused() {
		ExecutionContext context = new ExecutionContext(null);
		ExecutionConfig config = new ExecutionConfig(null, null);
		refused("stream", null, context, config);
		refused("context", stream(null, null), null, config);
		refused("config", stream(null, null), context, null);
	}

	String failure(Connections data, Connections containers, StreamComponent[] nodes, AnalyticComponent... parts) {
		Heard heard = new Heard();
		// The run must both throw and report the same exception to the listener once, with no
		// other event.
		AFException e = assertThrows(AFException.class,
				() -> executor(stream(data, containers, nodes), heard, parts).execute());
		assertEquals(List.<Object>of(e), heard.events);
		return e.getLocMsg().getKey();
	}

	@Test
	public void brokenStreamsFailWithTheirMessage() {
		StreamComponent[] abc = { node("a"), node("b"), node("c") };
		Connections ab = new Connections().connect("a", "b");
		// A connection to a node that does not exist.
		assertEquals(Messages.AEQAF0003E, failure(ab.connect("b", "ghost"), null, abc, new Maker("a"), new Changer("b")));
		// Node b has no component in the provider.
		assertEquals(Messages.AEQAF0006E, failure(ab, null, abc, new Maker("a")));
		// Sinks produce no records, yet a sends data to b.
		assertEquals(Messages.AEQAF0004E, failure(ab, null, abc, new Sink("a"), new Sink("b")));
		// A Maker has no container output to connect.
		assertEquals(Messages.AEQAF0005E, failure(null, ab, abc, new Maker("a"), new Sink("b")));
		// b feeds a back, closing a cycle.
		Connections cycle = ab.connect("b", "a").connect("b", "c");
		assertEquals(Messages.AEQAF0105E, failure(cycle, null, abc, new Maker("a"), new Changer("b"), new Sink("c")));

		Sink d = new Sink("d");
		// d receives records through both b and c.
		Connections diamond = ab.connect("a", "c").connect("b", "d").connect("c", "d");
		executor(stream(diamond, null, node("a"), node("b"), node("c"), node("d")), new Heard(), new Maker("a"),
				new Changer("b"), new Changer("c"), d).execute();
		// Six values: 10, 20, 30 arrive once by each path, b's first.
		assertEquals(List.of(10, 20, 30, 10, 20, 30), d.values);
	}

	@Test
	public void containersReachTheirConsumer() {
		Sink s = new Sink("s");
		ContainerChannel app = channel("app",
				new ContainerService(temp).createContainer("app-doc", new byte[] { 2 }));
		// m sends its container to s, and the application container is mapped to s as well.
		ExecutionStream stream = new ExecutionStream(new StreamComponents(node("m"), node("s")), null,
				new Connections().connect("m", "s"), null, new IdMapping<ContainerChannel>(Map.of("s", app)));
		StreamExecutor ex = executor(stream, new Heard(), new ContainerMaker("m"), s);
		ex.executeAndTerminate();
		// The application container arrives before the one m created.
		assertEquals(List.of("app-doc", "doc"), s.containers);
		// After executeAndTerminate, m's container file is expected to be gone from its folder.
		assertFalse(new File(new File(temp, "m"), "doc").exists());
	}

	@Test
	public void runsAsynchronously() throws Exception {
		Sink c = new Sink("c");
		Connections con = new Connections().connect("a", "c");
		CountDownLatch called = new CountDownLatch(1);
		executor(stream(con, null, node("a"), node("c")), new Heard(), new Maker("a"), c)
				.executeAsync(() -> called.countDown());
		assertTrue(called.await(10, TimeUnit.SECONDS));
		assertEquals(List.of(1, 2, 3), c.values);

		Heard heard = new Heard();
		List<Object> outputs = new ArrayList<Object>();
		// getOutputsAsync hands the outputs to the consumer, and completion then reaches the
		// listener.
		executor(stream(con.connect("a", "application"), null, node("a"), node("c")), heard, new Maker("a"),
				new Sink("c")).getOutputsAsync(o -> outputs.addAll(values(o.getItem("a").getRecordChannels())));
		assertTrue(heard.done.await(10, TimeUnit.SECONDS));
		assertEquals(List.of(1, 2, 3), outputs);
		assertEquals(List.of("complete"), heard.events);

		Heard failed = new Heard();
		// Sink c is missing from the provider, so the run fails and the error reaches the
		// listener.
		executor(stream(con, null, node("a"), node("c")), failed, new Maker("a")).getOutputsAsync(o -> {
		});
		assertTrue(failed.done.await(10, TimeUnit.SECONDS));
		assertTrue(failed.events.get(0) instanceof AFException);
	}

	@Test
	public void cancelStopsTheRunUntilTerminated() {
		StreamExecutor[] ex = new StreamExecutor[1];
		CompletableFuture<?>[] cancel = new CompletableFuture<?>[1];
		// Two latches that force the order: cancel has reached a before s finishes init, and a's
		// cancel returns only after s has handed out its channel.
		CompletableFuture<Void> cancelling = new CompletableFuture<Void>(), added = new CompletableFuture<Void>();
		ListChannel app = new ListChannel(1);
		Maker a = new Maker("a") {
			@Override
			public void cancel() {
				super.cancel();
				cancelling.complete(null);
				// Holds the cancelling thread inside a.cancel until s.getEmptyChannel has run.
				added.join();
			}
		};
		Changer b = new Changer("b");
		// s starts cancel on another thread and inits on while a is cancelled.
		Sink s = new Sink("s") {
			@Override
			public void init(ComponentContext context, Parameters params) {
				// ex[0] is read here, after it was assigned, and the cancel runs on another
				// thread.
				cancel[0] = CompletableFuture.runAsync(ex[0]::cancel);
				// Blocks until the cancelling thread has entered a.cancel.
				cancelling.join();
			}

			@Override
			public EmptyChannel getEmptyChannel() {
				added.complete(null);
				return super.getEmptyChannel();
			}
		};
		Heard heard = new Heard();
		ExecutionStream stream = new ExecutionStream(new StreamComponents(node("a"), node("b"), node("s")),
				new Connections().connect("a", "b").connect("b", "s"), null, appData(app), null);
		ex[0] = executor(stream, heard, a, b, s);

		ex[0].execute();
		cancel[0].join();

		// A cancelled run reports neither completion nor error.
		assertEquals(Collections.emptyList(), heard.events);
		assertEquals(1, a.cancels);
		assertEquals(1, b.cancels);
		// The application channel is told of the cancel as well.
		assertEquals(1, app.cancels);
		ex[0].terminate();
		// After terminate, a second cancel is expected to reach the application channel again but
		// not the component.
		ex[0].cancel();
		assertEquals(1, a.cancels);
		assertEquals(2, app.cancels);
		assertTrue(ex[0].terminated());
	}
}

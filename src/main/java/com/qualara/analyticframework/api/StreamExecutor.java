/*
 * Runs an execution stream, a graph of component nodes linked by data and container connections.
 * getOutputs starts at every output node and calls getOutput, which walks upstream recursively. On
 * the way it loads each component from the config's component provider, validates its parameters,
 * inits it once, hands it its input channels once, and wraps whatever channels it produces.
 * execute passes the resolved outputs to a StreamRunner, and the async variants do the same work
 * on a new thread. When a cache manager exists, cachingState records which outputs were written to
 * it so later lookups read the cache. terminate releases components and managers, while cancel
 * forwards to the runner, the initialized components and any cancelable application channels.
 */
package com.qualara.analyticframework.api;

import com.qualara.analyticframework.api.container.ContainerManager;
import com.qualara.analyticframework.api.exceptions.AFException;
import com.qualara.analyticframework.api.listeners.CancelListener;
import com.qualara.analyticframework.api.listeners.CompletionListener;
import com.qualara.analyticframework.api.listeners.ErrorListener;
import com.qualara.analyticframework.api.listeners.ExecutionListener;
import com.qualara.analyticframework.api.listeners.MessageListener;
import com.qualara.analyticframework.api.listeners.OutputsListener;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.Cacheable;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.EmptyChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.stream.Connections;
import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.api.stream.StreamComponent;
import com.qualara.analyticframework.api.temp.TempFileManager;
import com.qualara.analyticframework.cache.CacheManager;
import com.qualara.analyticframework.commons.AFUtils;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.componenttype.ContainerProducer;
import com.qualara.analyticframework.componentapi.componenttype.EmptyProducer;
import com.qualara.analyticframework.componentapi.componenttype.RecordProducer;
import com.qualara.analyticframework.i18n.Messages;
import com.qualara.analyticframework.impl.ComponentContextImpl;
import com.qualara.analyticframework.impl.ProxyBuilder;
import com.qualara.analyticframework.impl.StreamRunner;
import com.qualara.utilities.functional.Function0Unit;
import com.qualara.utilities.i18n.LocException;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StreamExecutor {

	private static final Logger log = LogManager.getLogger(StreamExecutor.class);

	/**
	 * The graph being executed; node ids from its component list key every map and set below.
	 */
	private ExecutionStream stream;

	private ExecutionContext context;

	/**
	 * Ids of nodes whose component init has run; terminate releases and cancel cancels exactly
	 * these ids.
	 */
	private Set<String> initted;

	/**
	 * Ids of the components (and application channels) whose output has already been saved to the cache.
	 */
	private Set<String> cachingState;

	private ExecutionConfig config;

	private CacheManager cacheManager;

	/**
	 * Components keyed by stream node id (sc.getId()), so each node is looked up from the provider
	 * once and reused by later getOutput, cancel and terminate calls.
	 */
	private Map<String, AnalyticComponent> loadedComponents;

	/**
	 * Node ids that already received input record channels (or container channels, below), so
	 * repeated getOutput calls for one node never set its inputs twice.
	 */
	private Set<String> setRecordInputs;
	private Set<String> setContainerInputs;

	private ContainerManager containerManager;
	private TempFileManager tempFileManager;

	/**
	 * Application input channels that implement CancelListener; they are notified by cancel and by
	 * terminate.
	 */
	private List<CancelListener> internalCancelListeners;

	/**
	 * Volatile because cancel may read it from a thread other than the one running execute.
	 */
	private volatile StreamRunner runner;

	/**
	 * Set at the very end of terminate; once true, cancel does nothing.
	 */
	private volatile boolean terminated = false;

	private StreamExecutor(ExecutionStream stream, ExecutionContext context, ExecutionConfig config) {
		// initted, loadedComponents and internalCancelListeners are read by cancel, which may run on
		// another thread while execute still adds to them.
		this.initted = new CopyOnWriteArraySet<String>();
		this.loadedComponents = new ConcurrentHashMap<String, AnalyticComponent>();
		this.cachingState = new LinkedHashSet<String>();
		this.setRecordInputs = new LinkedHashSet<String>();
		this.setContainerInputs = new LinkedHashSet<String>();
		this.internalCancelListeners = new CopyOnWriteArrayList<CancelListener>();

		this.stream = stream;
		this.context = context;
		this.config = config;
		// May be null, in which case every caching path is skipped: cacheOutput returns false and
		// application channels are used as built.
		this.cacheManager = context.getCacheManager(config);
		// Both managers are null-checked when a component context is built, and the container
		// manager again when it is released.
		this.containerManager = context.getContainerManager(config.getTempLocation());
		this.tempFileManager = context.getTempFileManager(config.getTempLocation());
		this.runner = new StreamRunner(context);
	}

	/**
	 * Checks config, then context, then stream; the first null one raises IllegalArgumentException
	 * with a localized message naming that parameter, so a half-built executor is never returned.
	 */
	public static StreamExecutor newExecutor(ExecutionStream stream, ExecutionContext context, ExecutionConfig config) {
		if (config == null) {
			LocMsg lm = new LocMsg(Messages.PARAMETER_NON_NULL, "config");
			String localizedMsg = lm.getLocalizedMessage(Locale.getDefault());

			throw new IllegalArgumentException(localizedMsg);
		}

		if (context == null) {
			LocMsg lm = new LocMsg(Messages.PARAMETER_NON_NULL, "context");
			String localizedMsg = lm.getLocalizedMessage(Locale.getDefault());

			throw new IllegalArgumentException(localizedMsg);
		}

		if (stream == null) {
			LocMsg lm = new LocMsg(Messages.PARAMETER_NON_NULL, "stream");
			String localizedMsg = lm.getLocalizedMessage(Locale.getDefault());

			throw new IllegalArgumentException(localizedMsg);
		}

		return new StreamExecutor(stream, context, config);
	}

	/**
	 * Looks the node id up in loadedComponents and asks the provider by module and component id
	 * only on a miss. A provider null is logged and raised as AEQAF0006E carrying
	 * "module:component".
	 */
	private AnalyticComponent getComponent(StreamComponent sc) {
		String moduleId = sc.getModuleId();
		String componentId = sc.getComponentId();
		String key = sc.getId();

		AnalyticComponent analyticComponent = loadedComponents.get(key);
		if (analyticComponent == null) {
			// load the component
			AnalyticComponent component = config.getComponentProvider().getComponent(moduleId, componentId);
			if (component == null) {
				if (log.isEnabled(Level.ERROR))
					log.error("Component " + moduleId + ":" + componentId + " was not found");
				throw new AFException(Messages.AEQAF0006E, moduleId + ":" + componentId);
			}
			loadedComponents.put(key, component);
		}
		return loadedComponents.get(key);
	}

	/**
	 * The component of the stream node with this id; AEQAF0003E when the stream has no such node.
	 */
	private AnalyticComponent getComponent(String id) {
		StreamComponent sc = stream.getComponents().getComponentById(id);
		if (sc == null) {
			throw new AFException(new LocMsg(Messages.AEQAF0003E, id));
		}
		return getComponent(sc);
	}

	/**
	 * Collects output node ids from both connection sets and resolves each through getOutput, data
	 * nodes first. LocException passes through unchanged; any other exception is wrapped in
	 * AEQAF0000E.
	 */
	public IdMapping<ComponentOutput> getOutputs() {

		try {

			Map<String, ComponentOutput> outputs = new LinkedHashMap<String, ComponentOutput>();

			Set<String> dataOutNodes = new LinkedHashSet<String>();
			Set<String> containerOutNodes = new LinkedHashSet<String>();

			// we need to iterate over both the data and the containers connections
			Connections dCon = stream.getDataConnections();
			if (dCon != null) {
				dataOutNodes.addAll(dCon.getOutputNodes());
			}

			Connections cCon = stream.getContainerConnections();
			if (cCon != null) {
				containerOutNodes.addAll(cCon.getOutputNodes());
			}

			if (log.isEnabled(Level.DEBUG)) {
				log.debug("Get outputs from " + dataOutNodes.size() + " nodes");
			}

			for (String id : dataOutNodes) {
				ComponentOutput co = getOutput(id);
				if (co != null) {
					outputs.put(id, co);
				}
			}

			// getOutput() may had already been called for the node
			for (String id : containerOutNodes) {

				// A node that is both a data and a container output was already resolved in the
				// first loop and keeps its full output.
				if (!outputs.containsKey(id)) {

					ComponentOutput co = getOutput(id);

					// we need to convert the output to "container only", as the main
					// output is
					// the data output
					if (!dataOutNodes.contains(id)) {
						// A node wired only through container connections loses its record
						// channels: a component producing records and containers becomes
						// ComponentOutput(null, containers, empty).
						co = new ComponentOutput(null, co.getContainerChannel(), co.getEmptyChannel());
					}

					if (co != null) {
						outputs.put(id, co);
					}
				}
			}

			return new IdMapping<ComponentOutput>(outputs);
		} catch (LocException e) {
			throw e;
		} catch (Exception e) {
			throw new AFException(new LocMsg(Messages.AEQAF0000E), e);
		}

	}

	/**
	 * terminate runs even when execute throws; the exception still propagates once cleanup is
	 * done.
	 */
	public void executeAndTerminate() {
		try {
			execute();
		} finally {
			terminate();
		}
	}

	/**
	 * Resolves all outputs, then hands them to the runner. A non-localized failure is wrapped in
	 * AEQAF0000E, and every RuntimeException is reported to the execution listener when it
	 * implements ErrorListener, then rethrown.
	 */
	public void execute() {

		try {
			try {
				runner.apply(getOutputs());
			} catch (LocException e) {
				throw e;
			} catch (Exception e) {
				throw new AFException(new LocMsg(Messages.AEQAF0000E), e);
			}
		} catch (RuntimeException e) {
			ExecutionListener executionListener = context.getExecutionListener();
			if (executionListener instanceof ErrorListener) {
				ErrorListener errorListener = (ErrorListener) executionListener;
				errorListener.onError(e);
			}
			throw e;
		}
	}

	/**
	 * Runs execute on a new thread. The callback f, which may be null, runs in finally whether
	 * execute succeeded or threw; a failure then ends the thread after being reported by execute.
	 */
	public void executeAsync(Function0Unit f) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					execute();
				} finally {
					if (f != null) {
						f.apply();
					}
				}
			}
		}, "StreamExecutor-executeAsync");
		t.start();
	}

	/**
	 * Resolves outputs on a new thread and hands them to the listener. onComplete fires right
	 * after onOutputs returns, and a RuntimeException goes to an ErrorListener, if present, before
	 * ending the thread.
	 */
	public void getOutputsAsync(final OutputsListener listener) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				ExecutionListener executionListener = context.getExecutionListener();
				try {
					IdMapping<ComponentOutput> outputs = getOutputs();
					listener.onOutputs(outputs);

					if (executionListener instanceof CompletionListener) {
						CompletionListener completionListener = (CompletionListener)executionListener;
						completionListener.onComplete();
					}
				} catch (RuntimeException e) {
					if (executionListener instanceof ErrorListener) {
						ErrorListener errorListener = (ErrorListener) executionListener;
						errorListener.onError(e);
					}
					throw e;
				}
			}
		}, "StreamExecutor-getOutputsAsync");
		t.start();
	}

	/**
	 * Each top-level lookup gets a fresh path set, so ids left in it after a thrown cycle error
	 * never affect the next request.
	 */
	private ComponentOutput getOutput(String id) {
		Set<String> nodesInputsNotResolved = new LinkedHashSet<String>();
		return getOutput(id, nodesInputsNotResolved);
	}

	/**
	 * Depth-first resolution: the id stays in unresolvedInputs while its upstream is resolved.
	 * Meeting it again means the path loops: for A fed by B and B fed by A, getOutput(A) adds A,
	 * resolves B, reaches A again and throws AEQAF0105E.
	 */
	private ComponentOutput getOutput(String id, Set<String> unresolvedInputs) {

		if (unresolvedInputs.contains(id)) {
			throw new AFException(new LocMsg(Messages.AEQAF0105E, id, id));
		}

		unresolvedInputs.add(id);

		StreamComponent comp = stream.getComponents().getComponentById(id);


		if (log.isEnabled(Level.DEBUG)) {
			log.debug("Get component " + id + " output.");
		}

		if (comp != null) {
			AnalyticComponent analyticComponent = getComponent(comp);

			// validation of the parameters
			ParamsValidator validator = ParamsValidatorService.get().getValidator();

			ComponentDescriptor descriptor = analyticComponent.getDescriptor();
			Parameters params = comp.getParameters();

			if (descriptor != null) {
				ParamsValidator.ValidationResult result = validator.validateParams(comp.getModuleId() + ":" + comp.getComponentId(),
						params, descriptor.getSupportedParameters());
				params = result.getParameters();

				// Send messages
				MessageService msgService = getMessageService(analyticComponent);
				if (msgService != null) {
					Collection<Message> messages = result.getMessages();
					for (Message msg : messages) {
						msgService.sendMessage(msg);
					}
				}
			}

			// Application-supplied record inputs for this node, routed through the cache when a
			// cache manager exists.
			List<RecordChannel> inputRecordChannels =
				resolveApplicationChannels(id, stream.getApplicationInputData());

			List<ContainerChannel> inputContainerChannels =
				getChannels(stream.getApplicationInputContainers(), id);
			/**
			 * Determine the direct inputs for the component. Resolve by returning the output of the component
			 */
			if (!cachingState.contains(id)) {
				// Once this node's record output is cached, its upstream is not walked again; the
				// inputs set earlier stay in place.
				resolveDataChannels(id, inputRecordChannels, unresolvedInputs);
				resolveContainerChannels(id, inputContainerChannels, unresolvedInputs);
			}

			if (!initted.contains(id)) {
				if (log.isEnabled(Level.DEBUG)) {
					log.debug("Init analytic component " + id);
				}
				// Init happens once per node, with the validated parameters and a context whose
				// container, temp file and message services may each be null.
				analyticComponent.init(new ComponentContextImpl(context, config, containerManager != null
						? containerManager.getContainerService(comp) : null, tempFileManager != null ? tempFileManager
						.getTempFileService(comp.getModuleId(), comp.getComponentId()) : null,
						getMessageService(analyticComponent)), params);
				initted.add(id);
			}

			// hand the input record channels to the component only once
			if (!inputRecordChannels.isEmpty() && !setRecordInputs.contains(id)) {
				if (log.isEnabled(Level.DEBUG)) {
					log.debug("Component " + id + " gets " + inputRecordChannels.size() + " input RecordChannel(s)");
				}
				analyticComponent.setInputData(AFUtils.toTraversableBuilder(inputRecordChannels));
				setRecordInputs.add(id);
			}

			// hand the input container channels to the component only once
			if (!inputContainerChannels.isEmpty() && !setContainerInputs.contains(id)) {
				if (log.isEnabled(Level.DEBUG)) {
					log.debug("Component " + id + " gets " + inputContainerChannels.size() + " input ContainerChannel(s)");
				}
				analyticComponent.setInputContainers(AFUtils.toTraversableBuilder(inputContainerChannels));
				setContainerInputs.add(id);
			}

			// Each output stays null unless the component implements the matching producer type;
			// one component may implement several.
			Traversable<RecordChannel> outRecords = null;
			ContainerChannel outContainers = null;
			EmptyChannel emptyChannel = null;

			if (analyticComponent instanceof RecordProducer) {
				if (log.isEnabled(Level.DEBUG)) {
					log.debug("Get output record channel for: " + analyticComponent.getClass());
				}
				outRecords = ProxyBuilder.makeRecordChannel(((RecordProducer) analyticComponent).getRecordChannels());
			}

			if (analyticComponent instanceof ContainerProducer) {
				if (log.isEnabled(Level.DEBUG)) {
					log.debug("Get output container channel for: " + analyticComponent.getClass());
				}
				ContainerChannel outputContainerChannel = ((ContainerProducer) analyticComponent).getContainerChannel();
				outContainers = ProxyBuilder.makeContainerChannel(outputContainerChannel);

			}

			if (analyticComponent instanceof EmptyProducer) {
				if (log.isEnabled(Level.DEBUG)) {
					log.debug("Component " + id + " is a EmptyProducer");
				}
				emptyChannel = ((EmptyProducer) analyticComponent).getEmptyChannel();
			}

			// Removing the id before returning lets a shared producer be reached twice without a
			// false cycle: if D is fed by B and C, both fed by A, resolving B adds and removes A,
			// so C can add it again.
			unresolvedInputs.remove(id);
			return new ComponentOutput(outRecords, outContainers, emptyChannel);
		}
		throw new AFException(new LocMsg(Messages.AEQAF0003E, id));
	}

	/**
	 * With a cache manager, channels are split: Cacheable ones are written once under "app-<id>"
	 * and read back on every call, others are passed directly, so the result lists direct channels
	 * first, then cached ones. Without a cache manager, all built channels are used as they are.
	 */
	private List<RecordChannel> resolveApplicationChannels(String id,
			IdMapping<TraversableBuilder<RecordChannel>> appData) {

		List<RecordChannel> inputRecordChannels = new ArrayList<RecordChannel>();
		if (cacheManager != null && appData != null) {

			TraversableBuilder<RecordChannel> item = appData.getItem(id);
			if (item != null) {

				// The prefix keeps application entries apart from component outputs, which use the
				// bare node id: node "n1" caches its application input as "app-n1".
				String name = "app-" + id;
				Traversable<RecordChannel> cacheChannels = null;
				Set<RecordChannel> cacheables = new LinkedHashSet<RecordChannel>();

				// 1. separate the cacheable channels from the "static" ones
				Traversable<RecordChannel> tr = item.build();

				while (tr.hasNext()) {
					RecordChannel recordChannel = tr.next();
					// Only this cache branch registers cancelable application channels.
					if (recordChannel instanceof CancelListener) {
						internalCancelListeners.add((CancelListener) recordChannel);
					}
					if (recordChannel instanceof Cacheable) {
						cacheables.add(recordChannel);
					} else {
						inputRecordChannels.add(recordChannel);
					}
				}

				if (!cacheables.isEmpty()) {

					// 2. write the requested channels to the cache
					if (!cachingState.contains(name)) {
						if (log.isEnabled(Level.DEBUG)) {
							log.debug("Caching application channel " + name);
						}

						Iterator<RecordChannel> iterChannels = cacheables.iterator();
						cacheManager.writeChannels(name, AFUtils.toTraversable(iterChannels));
						cachingState.add(name);
					}

					// 3. get a traversable channel from the cache and add it to the input to the next component
					// in the pipe
					cacheChannels = cacheManager.getChannels(name);
					while (cacheChannels.hasNext()) {
						inputRecordChannels.add(cacheChannels.next());
					}
				}
			}
		} else if (appData != null) {

			TraversableBuilder<RecordChannel> node = appData.getItem(id);
			if (node != null) {
				AFUtils.addTraversableToCollection(inputRecordChannels, node.build());
			}

		}

		return inputRecordChannels;
	}

	/**
	 * Returns null unless the execution listener is a MessageListener; each call builds a new
	 * service bound to the given component.
	 */
	private MessageService getMessageService(final AnalyticComponent analyticComponent) {

		ExecutionListener executionListener = context.getExecutionListener();
		if (executionListener instanceof MessageListener) {
			final MessageListener messageListener = (MessageListener) executionListener;

			return new MessageService() {
				@Override
				public void sendMessage(Message message) {
					// The descriptor is read when the message is sent, not when the service is
					// created. Without one, the ids are null.
					ComponentDescriptor descriptor = analyticComponent.getDescriptor();
					String moduleId = descriptor != null ? descriptor.getModuleId() : null;
					String compId = descriptor != null ? descriptor.getComponentId() : null;

					messageListener.onMessage(moduleId, compId, message);
				}
			};
		}
		return null;
	}

	/**
	 * Every data input must be a RecordProducer, else AEQAF0004E. A cached input is read from the
	 * cache; otherwise its output is resolved recursively. An input flagged to cache is written
	 * once, read back and marked, so later consumers of that producer read the cache instead.
	 */
	private void resolveDataChannels(String id, List<RecordChannel> inputRecordChannels, Set<String> unresolvedInputs) {

		Connections dataConnections = stream.getDataConnections();
		Set<String> dataInputs = dataConnections != null ? dataConnections.getInputs(id) : null;

		if (dataInputs != null) {
			for (String inputId : dataInputs) {

				AnalyticComponent inputComponent = getComponent(inputId);
				if (!(inputComponent instanceof RecordProducer)) {
					throw new AFException(new LocMsg(Messages.AEQAF0004E, inputId));
				}

				if (cachingState.contains(inputId)) {
					// cacheManager is non-null here, since ids enter cachingState only through
					// branches that require it.
					Traversable<RecordChannel> ch = cacheManager.getChannels(inputId);
					AFUtils.addTraversableToCollection(inputRecordChannels, ch);
				} else {

					ComponentOutput out = getOutput(inputId, unresolvedInputs);

					// if the out contains a RecordChannel (the component contains both a RecordChannel and a
					// ContainerChannel)..
					Traversable<RecordChannel> recordChannel = out.getRecordChannels();
					if (recordChannel != null) {

						// if the current component requests its upstream components' output to be cached..
						if (cacheOutput(inputId)) {
							// The producer's traversal is written to the cache and the consumer
							// receives the cached copy read back from it.
							cacheManager.writeChannels(inputId, recordChannel);
							AFUtils.addTraversableToCollection(inputRecordChannels, cacheManager.getChannels(inputId));

							cachingState.add(inputId);
						} else {
							AFUtils.addTraversableToCollection(inputRecordChannels, recordChannel);
						}
					}
				}
			}
		}
	}

	/**
	 * Method which gets the upstream components/their output and adds it to the list of container channels
	 *
	 * @param inputContainerChannels
	 */
	private void resolveContainerChannels(String id, List<ContainerChannel> inputContainerChannels,
			Set<String> unresolvedInputs) {

		// Every container input must be a ContainerProducer, else AEQAF0005E; container outputs
		// are never cached and are appended after the application container channel.
		Connections containerConnections = stream.getContainerConnections();

		if (containerConnections != null) {
			Set<String> containerInputs = containerConnections.getInputs(id);
			if (containerInputs != null) {
				for (String inputId : containerInputs) {

					AnalyticComponent inputComponent = getComponent(inputId);
					if (!(inputComponent instanceof ContainerProducer)) {
						throw new AFException(new LocMsg(Messages.AEQAF0005E, inputId));
					}

					ComponentOutput out = getOutput(inputId, unresolvedInputs);

					ContainerChannel containerChannel = out.getContainerChannel();
					if (containerChannel != null) {
						inputContainerChannels.add(containerChannel);
					}
				}
			}
		}
	}

	/**
	 * Returns a new mutable list holding the one mapped item, or an empty one, never null, because
	 * callers append to it.
	 */
	private <T> List<T> getChannels(IdMapping<T> appChannels, String id) {
		if (appChannels != null) {
			T t = appChannels.getItem(id);
			if (t != null) {
				List<T> list = new ArrayList<T>();
				list.add(t);
				return list;
			}
		}
		return new ArrayList<T>();
	}

	/**
	 * True only with a cache manager and the node's own flag; sc is non-null here because
	 * getComponent(inputId) already raised AEQAF0003E for unknown ids.
	 */
	private boolean cacheOutput(String id) {
		StreamComponent sc = stream.getComponents().getComponentById(id);
		return cacheManager != null && sc.cacheOutput();
	}

	public void terminate() {
		// Shares the lock with cancel, so the two never interleave, though execute itself does not
		// take this lock.
		synchronized (this) {
			for (String id : initted) {
				try {
					AnalyticComponent component = getComponent(stream.getComponents().getComponentById(id));
					// A failing release is logged and the loop continues, so one component cannot
					// block the others from being released.
					component.release();
				} catch (Exception e) {
					if (log.isEnabled(Level.ERROR)) {
						log.error("Failed in releasing " + id + " component", e);
					}
				}
			}

			// The sets are cleared only after the release loop, which iterates initted and
			// resolves components through loadedComponents.
			initted.clear();
			loadedComponents.clear();
			cachingState.clear();
			setRecordInputs.clear();
			setContainerInputs.clear();
			// Application channels are cancelled before the listener list is cleared, so they are
			// notified exactly once here.
			cancelInternals(); // call to cancel the application cacheables
			internalCancelListeners.clear();

			if (cacheManager != null) {
				try {
					cacheManager.release();
				} catch (Exception e) {
					if (log.isEnabled(Level.ERROR)) {
						log.error("Failed in releasing cacheManager " + cacheManager, e);
					}
				}
			}

			if (containerManager != null) {
				try {
					containerManager.release();
				} catch (Exception e) {
					if (log.isEnabled(Level.ERROR)) {
						log.error("Failed in releasing container manager" + containerManager, e);
					}
				}
			}

			// Set last, so cancel keeps working during terminate's cleanup once it gets the lock.
			terminated = true;
		}
	}

	public boolean terminated() {
		return terminated;
	}

	/**
	 * Stops the runner, then each initialized component, logging and skipping failures, then the
	 * cancelable application channels. initted is copy-on-write, so the loop sees a snapshot even
	 * while execute adds ids.
	 */
	public void cancel() {
		synchronized(this) {
			if (!terminated) {
				if (runner != null) {
					runner.onCancel();
				}

				for (String id : initted) {
					try {
						getComponent(stream.getComponents().getComponentById(id)).cancel();
					} catch (Exception e) {
						if (log.isEnabled(Level.ERROR)) {
							log.error("Failed in canceling " + id + " component", e);
						}
					}
				}

				cancelInternals();
			}
		}
	}

	/**
	 * An exception from one listener propagates and the remaining listeners are not notified.
	 */
	private void cancelInternals() {
		for (CancelListener cancel : internalCancelListeners) {
			cancel.onCancel();
		}
	}
}

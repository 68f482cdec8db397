/*
 * Runs a director's work one pass at a time. Each pass stamps the work with an iteration number
 * and a context-path segment, then pulls in any input data the plan points to. It then dispatches
 * on plan type: parallel plans fan out on the executor and wait on a latch, delegate plans resolve
 * another director and run it recursively, and other plans go to the caller's function f. Each
 * pass's post-analyzed results are stored in a per-run state so later passes can read them, then
 * merged with container output and closed. Passes repeat until an iterative director reports
 * finished or cancel has been called.
 */
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.ContainerIterator;
import com.qualara.analyticframework.directorapi.ContainerProducerDirector;
import com.qualara.analyticframework.directorapi.ContainersResult;
import com.qualara.analyticframework.directorapi.DirectorDescriptor;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults.Result;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.IterativeExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.DelegateExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.ParallelExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.IterationDataPointer;
import com.qualara.analyticframework.directorrunner.state.DirectorRunnerState;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.datamodel.DataModel;
import com.qualara.utilities.functional.Function0;
import com.qualara.utilities.functional.Function1;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.futures.Futures;
import com.qualara.utilities.io.IOUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DirectorRunner {

  private static final Logger log = LogManager.getLogger(DirectorRunner.class);
  /**
   * Shared with the futures helper built in the constructor; shutDown stops it for both.
   */
  protected ExecutorService ctx;
  private Futures futures;
  private PluginProvider pluginProvider;
  
  /**
   * Volatile so a cancel from another thread is seen by the loop condition. The flag is read only
   * after a pass completes, so a pass already running is not interrupted.
   */
  private volatile boolean canceled = false;
  

	public DirectorRunner(ExecutorService ctx, PluginProvider pluginProvider) {
		this.ctx = ctx;
		this.pluginProvider = pluginProvider;
		this.futures = Futures.make(ctx);
	}

	public void cancel() {
	  this.canceled = true;
	}

	public PluginProvider getPluginProvider() {
	  return this.pluginProvider;
	}
	
  public void shutDown() {
    ctx.shutdown();
  }
  
  /**
   * A work already marked initialized is left alone, so repeated runs of the same work initialize
   * it once.
   */
  private void initializeDirector(DirectorWork iteration) {
    if (!iteration.isDirectorInitialized()) {
      iteration.initialize(new Function1<ExecutionDirector,Boolean>() {
        @Override
        public Boolean apply(ExecutionDirector arg) {
          Initializer.initialize(iteration);
          return true;
        }
      });
    }
  }
  
  
  /**
   * The finish check applies, so an iterative director keeps looping until it reports finished.
   */
  public DirectorExecutionResults run(DirectorWork iteration, Function1<DirectorWork,DirectorExecutionResults> f) {
    return run(iteration, f, false);
  }
  
	/**
	 * A fresh runner state per call means stored iteration results never cross calls. With
	 * ignoreFinishCheck true the loop makes exactly one pass. Only the last pass's results are
	 * returned.
	 */
	private DirectorExecutionResults run(DirectorWork iteration,
	    Function1<DirectorWork,DirectorExecutionResults> f, boolean ignoreFinishCheck) {

	  DirectorRunnerState runnerState = new DirectorRunnerState();
		initializeDirector(iteration);

		DirectorExecutionResults results = null;
		do {

      // The work is always decorated from the original iteration, so each pass adds a single
      // segment to the original context path rather than stacking onto the previous pass's path.
      DirectorWork it = decorateIteration(iteration, runnerState);
      
			ExecutionPlan itExecPlan = it.getExecutionPlan();
			ExecutionDirector dir = it.getDirector();
			DirectorDescriptor descriptor = dir.getDescriptor();
			if (log.isEnabled(Level.DEBUG)) {
				log.debug("Exec iteration " + it.iterationNum() + " : " + itExecPlan + ", " + descriptor.getModuleId() + ":" + descriptor.getDirectorId());
			}
			
			
			results = runExecutionPlan(it, runnerState, f);
			
			runnerState.incrementIterationCount();
			
		} while (!(ignoreFinishCheck || canceled || done(iteration.getDirector())));

		return results;
	}

  private DirectorWork decorateIteration(DirectorWork it, DirectorRunnerState runnerState) {
    // The count is 0 before the first pass and rises by one after each, so the passes are numbered
    // 0, 1, 2 and so on.
    int finalCount = runnerState.getIterationCount();
    // This value is informational for the work and the log; the loop stops on finished(), not on
    // reaching this number.
    int maxIterations = maxIterations(it.getDirector());
    if (log.isEnabled(Level.DEBUG)) {
      log.debug("Running iteration " + runnerState.getIterationCount() + " / " + maxIterations);
    }
    
    return new DirectorWork.Builder(it)
      .setIterationNum(finalCount)
      .setNumIteration(maxIterations)
      .setContextPath(it.getContextPath().appendPart(String.valueOf(finalCount)))
      .build();
  }


  private DirectorExecutionResults runExecutionPlan(DirectorWork it, DirectorRunnerState runnerState,
      Function1<DirectorWork,DirectorExecutionResults> f) {
    ExecutionPlan p = it.getExecutionPlan();
    ExecutionDirector director = it.getDirector();
    DirectorExecutionResults results = null;
    
    DirectorWork toRun = it;
    
    // Only plans implementing IterationDataPointer get their data replaced; other plans run with
    // the work's data unchanged.
    if (p instanceof IterationDataPointer) {
      IterationDataPointer idp =  (IterationDataPointer) p;
      IterationDataPointer.Source []inputs = idp.readDataFromInputs();
      if (inputs != null) {
        DataModel inputDM = toRun.getInputDataModel();
        List<DirectorExecutionResults> directorInputs = new ArrayList<DirectorExecutionResults>();
        // Each matching source adds its results to the aggregate. The input data model comes from
        // the last matching source that holds a DATA result, and otherwise falls back to the
        // work's own model.
        for (IterationDataPointer.Source s : inputs) {
          if (s instanceof IterationDataPointer.ExternalSource) {
            IterationDataPointer.ExternalSource es = (IterationDataPointer.ExternalSource) s;
            String dataSourceName = es.get();
            // A name with no data on the work is skipped without any log.
            DirectorExecutionResults data = toRun.dataByName(dataSourceName);
            if (data != null) {
              inputDM = dmFromResults(data);
              inputDM = inputDM == null ? toRun.getInputDataModel() : inputDM;
              directorInputs.add(data);
            }
          } else if (s instanceof IterationDataPointer.IterationSource) {
            IterationDataPointer.IterationSource is = (IterationDataPointer.IterationSource) s;
            // Refers to results stored by an earlier pass of this same run. A number that has not
            // been stored yet returns null and is skipped.
            int iterationNum = is.get();
            DirectorExecutionResults iterationResults = runnerState.getIterationResults(iterationNum);
            if (iterationResults != null) {
              inputDM = dmFromResults(iterationResults);
              inputDM = inputDM == null ? toRun.getInputDataModel() : inputDM; // fallback
              // Before aggregation, each result is marked with the pass it came from.
              for (Iterator<Result> resIt = iterationResults.iterator(); resIt.hasNext(); ) {
                resIt.next().setIteration(iterationNum);
              }
              directorInputs.add(iterationResults);
            }
          }
        }
        // This runs even when no source matched, and the work's data is then replaced by the
        // aggregate of an empty list.
        toRun = new DirectorWork.Builder(toRun)
          .setData(DirectorExecutionResults.aggregate(directorInputs))
          .setInputDataModel(inputDM)
          .build();
      }
    }
      
    if (p instanceof ParallelExecutionPlan) {
      if (log.isEnabled(Level.DEBUG)) {
        log.debug("$$ Director " + director + " run execution plan as parallel plan " + p);
      }
      results = runParallelPlan(toRun, f);
    } else if (p instanceof DelegateExecutionPlan) {
      if (log.isEnabled(Level.DEBUG)) {
        log.debug("$$ Director " + director + " run delegate execution with plan " + p);
      }
      results = runDelegateExecutionPlan(toRun, f);
    } else {
      if (log.isEnabled(Level.DEBUG)) {
        log.debug("$$ Director " + director + " run execution with plan " + p);
      }
      
      results = f.apply(toRun);
    }
    
    // postAnalyze sees the raw results, before container output is merged in.
    results = director.postAnalyze(results);
    
    // The count has not been incremented yet, so the key equals the iterationNum this pass was
    // given. For example, pass 2 is stored under 2, which matches an IterationSource pointing at
    // 2.
    runnerState.putIterationResults(runnerState.getIterationCount(), results);

    results = postProcessExecutionDirector(director, results);
    
    IOUtils.close(results);
    if (log.isEnabled(Level.DEBUG)) {
      log.debug("$$ Director " + director + " done execution plan " + p);
    }
    return results;
  }
  
  
  /**
   * Returns the data model of the first DATA result's record channel, or null when there is no
   * DATA result or the iterator is null.
   */
  private DataModel dmFromResults(DirectorExecutionResults data) {
    for (Iterator<Result> it = data.iterator(); (it != null && it.hasNext()); ) {
      Result res = it.next();
      if(res.getType() == DirectorExecutionResults.Result.ResultType.DATA) {
        return res.asRecordChannel().getDataModel();
      }
    }
    return null;
  }

  /**
   * For a container producer with a channel, this gathers every container from the channel into
   * one ContainersResult named after the channel and merges it in. Otherwise the results are
   * wrapped in a new object, which is empty when the results are null. With DEBUG enabled, each
   * container is opened and closed only to log its name.
   */
  private DirectorExecutionResults postProcessExecutionDirector(ExecutionDirector director, DirectorExecutionResults results) {
    if (director instanceof ContainerProducerDirector) {
      ContainerProducerDirector containerproducerDir = (ContainerProducerDirector) director;
      ContainerChannel channel = containerproducerDir.getContainerChannel();
      List<ReadableContainer> outputContainers = new ArrayList<ReadableContainer>();
      if (channel != null) {
        ContainerIterator it = channel.getContainerIterator();
        while (it.hasNext()) {
          ReadableContainer oContainer = it.next();
          if (log.isEnabled(Level.DEBUG)) {
            oContainer.open();
            log.debug("Container: " + oContainer.getName());
            IOUtils.close(oContainer);
          }
          outputContainers.add(oContainer);
        }
        ContainersResult containerResults = new ContainersResult(channel.getName(), outputContainers);
        results = results != null ? addContainerResults(results, containerResults) : new DirectorExecutionResults(containerResults);
        return results;
      }
    }
    return results != null ? new DirectorExecutionResults(results) : new DirectorExecutionResults(); 
  }

  /**
   * The container result goes first. An existing CONTAINER result with the same channel name is
   * dropped with a warning, and all other entries keep their order, null entries included.
   */
  private DirectorExecutionResults addContainerResults(DirectorExecutionResults results,
      ContainersResult containerResults) {
    List<Result> ret = new ArrayList<Result>();
    Iterator<Result> it = results.iterator();
    ret.add(containerResults);
    while (it.hasNext()) {
      Result r = it.next();
      if (r != null && r.getType().equals(Result.ResultType.CONTAINER)) {
        ContainerChannel rc = r.asContainerChannel();
        if (rc.getName().equals(containerResults.asContainerChannel().getName())) {
          if (log.isEnabled(Level.WARN)) {
            log.warn("Container result overwrite " + rc.getName());
          }
          continue;
        }
      }
      ret.add(r);
    }
    return new DirectorExecutionResults(ret);
  }

  /**
   * Nested parallel plans are flattened depth first, so [A, [B, C], D] yields A, B, C, D, and each
   * one runs as a separate item.
   */
  private static Collection<ExecutionPlan> flatten(ParallelExecutionPlan p) {
    List<ExecutionPlan> l = new ArrayList<ExecutionPlan>();
    for (ExecutionPlan e : p.plans()) {
      if (e instanceof ParallelExecutionPlan) {
        l.addAll(flatten((ParallelExecutionPlan) e));
      } else {
        l.add(e);
      }
    }
    return l;
  }
  
	private DirectorExecutionResults runParallelPlan(
			DirectorWork it, Function1<DirectorWork,DirectorExecutionResults> f) {

		ParallelExecutionPlan par = (ParallelExecutionPlan)it.getExecutionPlan();
		ParallelPlanPrep prep = new ParallelPlanPrep();
		DirectorExecutionResults results = null;
		
		Collection<ExecutionPlan> parallelPlans = flatten(par);
		int size = parallelPlans.size();
		
		if (log.isEnabled(Level.INFO)) {
			log.info("Parallel plan size " + size);
		}
		
		// One count per flattened item; each item's listener counts down once on success, error or
		// cancel.
		final CountDownLatch latch = new CountDownLatch(size);

		Collection<DirectorWork> built = prep.build(it, parallelPlans, new Function1Unit<Tuple2<ExecutionPlan,Integer>>() {
			@Override
			public void apply(Tuple2<ExecutionPlan,Integer> tpl) {
			  latch.countDown();
				if (log.isEnabled(Level.INFO)) {
					log.info("Parallel plan item " + tpl._1() + " finished for execution plan " + tpl._2() + ". Notification received. Remained: " + latch.getCount());
				}
			}
		});
		
		// Each item runs on the executor as a single pass, with the finish check ignored. The
		// outcome goes to the item's own listener from ParallelPlanPrep, which records it and
		// counts down the latch.
		for (final DirectorWork i : built) {
			futures.future(new Function0<Void>() {
				@Override
				public Void apply() {
					if (log.isEnabled(Level.INFO)) {
						log.info("Run a new iteration from parallel plan. It num: : " + i.iterationNum() + " from max iterations : " + i.numIterations());
					}
					try {
						DirectorExecutionResults iterationResults = DirectorRunner.this.run(i, f, true);
					  i.getExecutionListener().onSuccess(iterationResults);
					} catch(Exception e) {
						if (log.isEnabled(Level.INFO)) {
							log.info("Iteration " + i.iterationNum() + " failed with  ", e);
						}
					  i.getExecutionListener().onError(e);
					} finally {
						if (log.isEnabled(Level.INFO)) {
							log.info("Exit apply iteration from parralel plan. It num: : " + i.iterationNum() + " from max iterations : " + i.numIterations() + " Remained: " + latch.getCount());
						}
					}
					return null;
				}
			});
		}
		
    // Blocks until every item has reported, unless the waiting thread is interrupted.
    await(latch);
    
    if (log.isEnabled(Level.DEBUG)) {
      log.debug("$$ Done waiting latch ");
    }
		
    // Cancel is checked before error, and results stay null on cancel. A runtime error is rethrown
    // as is, and any other throwable is wrapped in a RuntimeException.
    if (prep.isCanceled()) {
      it.getExecutionListener().onCancel();
    } else if (prep.isError()) {
      Throwable t = prep.error();
      if (t instanceof RuntimeException) {
        throw (RuntimeException)t;
			}
      throw new RuntimeException(t);
		} else {
		  results = prep.results();
		}
		
		return results;
	}
	
	/**
	 * Any exception is logged and rethrown, so the caller sees the failure. That includes the
	 * failure when resolveDelegate yields null for an unknown director.
	 */
	private DirectorExecutionResults runDelegateExecutionPlan(DirectorWork di, Function1<DirectorWork,DirectorExecutionResults> f) {

		DelegateExecutionPlan deleg = (DelegateExecutionPlan)di.getExecutionPlan();
		// The resolved work may be null for an unknown director, and it is passed to run
		// unchanged.
		DirectorWork delegateIteration = new DelegatePlanResolver(pluginProvider).resolveDelegate(di, deleg);

		// run delegate iteration
		DirectorExecutionResults data = null;
		try {
		  data = run(delegateIteration, f);
		} catch (Exception e) {
			if (log.isEnabled(Level.ERROR)) {
				log.error("RuntimeException on running iteration " + di.iterationNum(), e);
			}
			throw e;
		} finally {
			if (log.isEnabled(Level.INFO)) {
				log.info("Exit apply iteration from delegate plan.");
			}
		}

		return data;
	}
	
	/**
	 * An interrupt ends the wait early and is not rethrown.
	 */
	private static void await(CountDownLatch latch) {
    try {
      latch.await();
    } catch (InterruptedException e) { }
  }

  /**
   * An iterative director's hint, otherwise 1.
   */
  private static int maxIterations(ExecutionDirector director) {
	  return isIterative(director) ?
	      ((IterativeExecutionDirector)director).getNumIterationsHint() :
	      1;
	}
	
	private static boolean isIterative(ExecutionDirector dir) {
	  return dir instanceof IterativeExecutionDirector;
	}
	
	private static boolean done(ExecutionDirector director) {
	  return isIterative(director) ?
	      ((IterativeExecutionDirector)director).finished() :
	      true;
	}

}

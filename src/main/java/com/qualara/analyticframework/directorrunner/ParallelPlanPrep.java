/*
 * Turns a list of plans into one work item per plan and collects their outcomes through per-item
 * listeners. build must be called before any item runs, because it sizes the progress array and
 * creates the listeners. Each listener records a success result in a concurrent queue, or sets the
 * error or cancel field, and then signals doneSig with its plan and index. Progress from items is
 * combined into one figure for the parent listener, and messages pass straight to it. Once every
 * item has signalled, results, isCanceled and isError describe the overall outcome.
 */
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.api.Message;
import com.qualara.analyticframework.directorapi.DirectorExecutionResults;
import com.qualara.analyticframework.directorapi.plans.ExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.utilities.functional.Function1Unit;
import com.qualara.utilities.functional.Tuple2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParallelPlanPrep {

  private static final Logger log = LogManager.getLogger(ParallelPlanPrep.class);
  
	/**
	 * One slot per item, indexed by the item's position in the plan list.
	 */
	private volatile float[] progs = null;
	/**
	 * Highest sum already reported; read and written only inside the synchronized notifyProgress.
	 */
	private float oldProg = 0f;
	/**
	 * Safe for concurrent adds, since items succeed on their own executor threads.
	 */
	private volatile ConcurrentLinkedQueue<DirectorExecutionResults> parResults = new ConcurrentLinkedQueue<DirectorExecutionResults>();
	private volatile boolean canceled;
	/**
	 * If several items fail, only the last error written is kept.
	 */
	private volatile Throwable error;
	
	public ParallelPlanPrep() {
	}
	
	public DirectorExecutionResults results() {
		return DirectorExecutionResults.aggregate(parResults);
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public boolean isError() {
		return error != null;
	}
	
	public Throwable error() {
		return error;
	}
	
	public Collection<DirectorWork> build(DirectorWork runnerData, Collection<ExecutionPlan> plan,
	    final Function1Unit<Tuple2<ExecutionPlan,Integer>> doneSig) {

	  // Replaces the array on each call, so progress is only tracked for the most recent build.
	  progs = new float[plan.size()];
	  
	  List<DirectorWork> its = new ArrayList<DirectorWork>();
		int idx = 0;
		for (final ExecutionPlan e : plan) {
			final int fidx = idx;
			DirectorExecutionListener listener = new DirectorExecutionListener() {
				@Override
				public void onCancel() {
					canceled = true;
					doneSig.apply(new Tuple2<ExecutionPlan,Integer>(e, fidx));
				}
				@Override
				public void onError(Throwable cause) {
					error = cause;
					doneSig.apply(new Tuple2<ExecutionPlan,Integer>(e, fidx));
				}
				@Override
				public void onSuccess(DirectorExecutionResults result) {
	        if (log.isEnabled(Level.DEBUG)) {
	          log.debug("Got parallel result: " + result);
	        }
					parResults.add(result);
					doneSig.apply(new Tuple2<ExecutionPlan,Integer>(e, fidx));
				}
				@Override
				public void onProgress(float progress) {
			    progs[fidx] = progress;
			    notifyProgress(runnerData);
				}
        @Override
        public void onMessage(String moduleId, String entityId, Message message) {
          runnerData.getExecutionListener().onMessage(moduleId, entityId, message);
        }
			};
			// Each item copies the parent work but gets its own plan, index, item count, listener
			// and index-numbered context-path segment.
			its.add(new DirectorWork.Builder(runnerData)
			    .setNumIteration(plan.size())
			    .setIterationNum(fidx)
			    .setExecutionListener(listener)
			    .setExecutionPlan(e)
			    .setContextPath(runnerData.getContextPath().appendPart(String.valueOf(idx)))
			    .build());
			idx++;
		}
		return its;
	}
	
	/**
	 * Reports the mean of item progress, and only when the sum rises. For example, items at 0.5,
	 * 1.0 and 0 sum to 1.5 and report 0.5. A falling sum reports nothing. Synchronized, as items
	 * report from their own threads.
	 */
	private synchronized void notifyProgress(DirectorWork it) {
	  float sum = 0;
	  for (float f : progs) {
	    sum += f;
    }
	  if (sum > oldProg) {
	    oldProg = sum;
	    it.getExecutionListener().onProgress(sum / progs.length);
	  }
	}
	
}

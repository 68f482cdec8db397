/*
 * Declares a map-reduce execution plan that also carries the local-only marker and supplies eight
 * execution streams, one map and one reduce stream for each of four stages. The implementing plan
 * builds and returns each stream, and the runner that executes the plan consumes them.
 */
package com.qualara.analyticframework.directorapi.plans.ta;

import com.qualara.analyticframework.api.stream.ExecutionStream;
import com.qualara.analyticframework.directorapi.plans.MapReduceExecutionPlan;
import com.qualara.analyticframework.directorapi.plans.mixins.LocalOnly;

public interface TextAnalyticsPlan extends MapReduceExecutionPlan, LocalOnly {

  public ExecutionStream getWordNormalizerMapStream();
  
  public ExecutionStream getWordNormalizerReducerStream();

  public ExecutionStream getGroupingMapStream();
  
  public ExecutionStream getGroupingReduceStream();

  public ExecutionStream getGroupingStep2MapStream();
  
  public ExecutionStream getGroupingStep2ReduceStream();

  public ExecutionStream getGroupingStep3MapStream();
  
  public ExecutionStream getGroupingStep3ReduceStream();

}

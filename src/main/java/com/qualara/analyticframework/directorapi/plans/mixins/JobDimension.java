/*
 * Exposes mapper, reducer and thread count hints; the thread hint defaults to null.
 */
package com.qualara.analyticframework.directorapi.plans.mixins;

public interface JobDimension {

  public Integer getNumMappersHint();
  
  public Integer getNumReducersHint();
  
  public default Integer getNumThreadsHint() { return null; }
  
}

/*
 * Turns a delegate plan into a new unit of work for another director, which is looked up by module
 * id and director id. The new work keeps the caller's input data model, data and execution
 * listener. It takes its input containers and parameters from the delegate plan. Its context path
 * gains one segment made of the module id and director id joined by an underscore. The new work is
 * initialized at once through its initialize callback, so it is ready to run when returned.
 */
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorapi.plans.DelegateExecutionPlan;
import com.qualara.analyticframework.directorrunner.state.DirectorWork;
import com.qualara.utilities.functional.Function1;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DelegatePlanResolver {
  private static final Logger log = LogManager.getLogger(DelegatePlanResolver.class);
  private DirectorProvider provider;

  public DelegatePlanResolver(DirectorProvider provider) {
    this.provider = provider;
  }

  /**
   * Returns null when the provider has no director for the ids, and logs a warning in that case if
   * WARN is enabled. A non-null result has already been initialized.
   */
  public DirectorWork resolveDelegate(DirectorWork it, DelegateExecutionPlan delegate) {
    String moduleId = delegate.getModuleId();
    String directorId = delegate.getDirectorId();
    ContainerChannel inputContainers = delegate.getInputContainers();
    Parameters parameters = delegate.getParameters();
    ExecutionDirector director = provider.getDirector(moduleId, directorId);
    DirectorWork iter = null;
    if (director != null) {
      iter = new DirectorWork.Builder()
          .setDirector(director)
              .setInputDataModel(it.getInputDataModel())
          .setInputContainers(inputContainers)
          .setData(it.getData())
          .setParameters(parameters)
          .setExecutionListener(it.getExecutionListener())
          .setContextPath(it.getContextPath().appendPart(moduleId + "_" + directorId))
          .build();
      {
        // The anonymous class can only capture an effectively final variable, so iter is copied
        // into constIter before being captured.
        final DirectorWork constIter = iter; 
        constIter.initialize(new Function1<ExecutionDirector,Boolean>() {
          @Override
          public Boolean apply(ExecutionDirector arg) {
            Initializer.initialize(constIter);
            return true;
          }
        });
      }
    } else if (log.isEnabled(Level.WARN)) {
      log.warn("Unknown director: " + moduleId + ":" + directorId);
    }
    return iter;
  }

  
}

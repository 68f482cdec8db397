/*
 * One type that supplies both components and directors by joining the two provider interfaces.
 */
package com.qualara.analyticframework.directorrunner;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;

public interface PluginProvider extends ComponentProvider, DirectorProvider {
}

/*
 * Keeps registries of analytic components and execution directors keyed by "moduleId:id". Entries
 * arrive through addComponent and addDirector, and on a lookup miss through the subclass's tryLoad
 * hooks. A lookup never hands out the registered object itself; it builds a fresh instance of that
 * object's class through the class's own loader. Both maps are static, so every subclass and
 * instance shares one registry.
 */
package com.qualara.analyticframework.api.loader;

import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.analyticframework.directorrunner.PluginProvider;
import com.qualara.utilities.classloading.ClassLoadingUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ProviderBase implements PluginProvider, AFRegistrar{
	
	protected static final Logger log = LogManager.getLogger(JarComponentProvider.class);
	/**
	 * Holds one prototype per key; getComponent instantiates its class and never returns the
	 * object itself.
	 */
	protected static Map<String, AnalyticComponent> id2Class = new ConcurrentHashMap<>();
	protected static Map<String, ExecutionDirector> id2DirClass = new ConcurrentHashMap<>();
	
	protected abstract void tryLoadComponents(String moduleId);
	protected abstract void tryLoadDirectors(String moduleId);
	
	@Override
	public AnalyticComponent getComponent(String moduleId, String componentId) {
		// The key is the two ids joined with ":": module "m1" and component "c" give "m1:c", apart
		// from module "m" and component "1c". addComponent builds its key the same way.
		String key = moduleId+":"+componentId;
		AnalyticComponent cached = id2Class.get(key);
		if(cached != null){
			Class<? extends AnalyticComponent> cls = cached.getClass();
			// A hit returns a new instance on each call, made from the cached object's class name
			// and loader, so callers never share the registered prototype.
			return ClassLoadingUtils.makeInstance(AnalyticComponent.class, cls.getClassLoader(), cls.getName());
		}else{
			// On a miss the subclass hook gets one chance to register the module. If the key then
			// exists, the recursive call takes the cache branch; otherwise the result is null.
			tryLoadComponents(moduleId);
			if(id2Class.containsKey(key)){
				return getComponent(moduleId, componentId);
			}
			return null;
		}
	}
	
	@Override
	public ExecutionDirector getDirector(String moduleId, String directorId) {
		String key = moduleId+":"+directorId;
		ExecutionDirector cached = id2DirClass.get(key);
		if(cached != null){
			Class<? extends ExecutionDirector> cls = cached.getClass();
			return ClassLoadingUtils.makeInstance(ExecutionDirector.class, cls.getClassLoader(), cls.getName());
		}else{
			tryLoadDirectors(moduleId);
			if(id2DirClass.containsKey(key)){
				return getDirector(moduleId, directorId);
			}
			return null;
		}
	}
	
	@Override
	public Iterable<AnalyticComponent> getDeployedComponents() {
		// Returns the map's live values view, so later additions show up in it; these are the
		// registered prototypes, not fresh instances.
		return id2Class.values();
	}
	
	@Override
	public Iterable<ExecutionDirector> getDeployedDirectors() {
		return id2DirClass.values();
	}
	
	@Override
	public void refresh(){
		
	}
	
	@Override
	public void addComponent(AnalyticComponent component) {
		// A later component with the same module and component ids replaces the earlier one.
		id2Class.put(component.getDescriptor().getModuleId()+":"+component.getDescriptor().getComponentId(), component);
	}
	
	@Override
	public void addDirector(ExecutionDirector director) {
		id2DirClass.put(director.getDescriptor().getModuleId()+":"+director.getDescriptor().getDirectorId(), director);
	}
}

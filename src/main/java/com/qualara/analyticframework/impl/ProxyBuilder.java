/*
 * Wraps record and container channels in dynamic proxies whose handler sets the thread's context
 * class loader to the loader of the wrapped object's class around each call, then puts the
 * previous loader back. makeRecordChannel wraps each channel only as next() returns it, while
 * makeContainerChannel wraps at once; both return null for null.
 */
package com.qualara.analyticframework.impl;

import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.pull.ContainerChannel;
import com.qualara.analyticframework.api.pull.RecordChannel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps the channels of components, which may come from jars and bundles, so that every call to
 * them runs with the thread's context class loader set to the loader of the channel's class.
 */
public class ProxyBuilder {

	public static Traversable<RecordChannel> makeRecordChannel(final Traversable<RecordChannel> channels) {
		if (channels == null) {
			return null;
		}
		return new Traversable<RecordChannel>() {
			@Override
			public boolean hasNext() {
				return channels.hasNext();
			}

			@Override
			public RecordChannel next() {
				return wrap(RecordChannel.class, channels.next());
			}
		};
	}

	public static ContainerChannel makeContainerChannel(ContainerChannel channel) {
		return channel != null ? wrap(ContainerChannel.class, channel) : null;
	}

	private static <T> T wrap(Class<T> type, final T target) {
		final ClassLoader loader = target.getClass().getClassLoader();
		Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
		// Collects the interfaces of the class and every superclass, so the proxy implements all
		// of them and not only the requested type.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			interfaces.addAll(Arrays.asList(c.getInterfaces()));
		}
		return type.cast(Proxy.newProxyInstance(loader, interfaces.toArray(new Class<?>[0]), new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Thread thread = Thread.currentThread();
				ClassLoader previous = thread.getContextClassLoader();
				thread.setContextClassLoader(loader);
				try {
					return method.invoke(target, args);
				} catch (InvocationTargetException e) {
					// Rethrows the target's own exception instead of the reflective wrapper, so
					// callers see what an unwrapped call would throw.
					throw e.getCause();
				} finally {
					// Restored in finally, so an exception from the target never leaves the
					// wrapped object's loader set on the thread.
					thread.setContextClassLoader(previous);
				}
			}
		}));
	}
}

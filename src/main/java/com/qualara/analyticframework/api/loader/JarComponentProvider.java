/*
 * For a module id, each load hook reads one manifest header from the module's jar and builds a
 * class loader over that jar. It then instantiates each listed class and registers it through
 * addComponent or addDirector. A missing jar, manifest or header gives no names, so no loader is
 * built and nothing is added.
 */
package com.qualara.analyticframework.api.loader;

import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.directorapi.ExecutionDirector;
import com.qualara.utilities.classloading.ClassLoadingUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Loads a module from the jar &lt;folder&gt;/&lt;moduleId&gt;.jar: its manifest names the component
 * classes in AF-Component-Class and the director classes in AF-Director-Class, comma-separated.
 */
public class JarComponentProvider extends ProviderBase {

	private final File folder;

	public JarComponentProvider(File folder) {
		this.folder = folder;
	}

	@Override
	protected void tryLoadComponents(String moduleId) {
		List<String> classNames = classNames(moduleId, "AF-Component-Class");
		// The loader is built only when there are names. Each hook builds its own loader, so a
		// module's components and directors are loaded by different class loaders.
		ClassLoader loader = classNames.isEmpty() ? null : loaderOf(moduleId);
		for (String className : classNames) {
			addComponent(ClassLoadingUtils.makeInstance(AnalyticComponent.class, loader, className));
		}
	}

	@Override
	protected void tryLoadDirectors(String moduleId) {
		List<String> classNames = classNames(moduleId, "AF-Director-Class");
		ClassLoader loader = classNames.isEmpty() ? null : loaderOf(moduleId);
		for (String className : classNames) {
			addDirector(ClassLoadingUtils.makeInstance(ExecutionDirector.class, loader, className));
		}
	}

	private File jarOf(String moduleId) {
		return new File(folder, moduleId + ".jar");
	}

	private ClassLoader loaderOf(String moduleId) {
		try {
			// The parent is this class's loader, so with the usual parent-first lookup the
			// framework types the provider already sees are shared with the module classes.
			return new URLClassLoader(new URL[] { jarOf(moduleId).toURI().toURL() }, getClass().getClassLoader());
		} catch (IOException e) {
			// The URL conversion can only fail with MalformedURLException, an IOException, which
			// is rethrown unchecked with the module id.
			throw new IllegalStateException("Cannot load module " + moduleId, e);
		}
	}

	/**
	 * The class names in the manifest header of the module's jar; none when there is no such jar.
	 */
	private List<String> classNames(String moduleId, String header) {
		List<String> names = new ArrayList<String>();
		File jar = jarOf(moduleId);
		if (jar.isFile()) {
			try (JarFile jarFile = new JarFile(jar)) {
				Manifest manifest = jarFile.getManifest();
				String value = manifest != null ? manifest.getMainAttributes().getValue(header) : null;
				if (value != null) {
					// A header of "a.B, c.D" gives the names a.B and c.D, with surrounding spaces
					// trimmed.
					for (String name : value.split(",")) {
						names.add(name.trim());
					}
				}
			} catch (IOException e) {
				// The failure is logged, not thrown, and the names gathered before it are
				// returned.
				log.error("Cannot read the module jar " + jar, e);
			}
		}
		return names;
	}
}

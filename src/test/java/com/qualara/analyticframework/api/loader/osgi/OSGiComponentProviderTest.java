/*
 * Starts an embedded Felix framework, installs a manifest-only bundle whose activator publishes
 * the listed component and director classes as OSGi services, and checks OSGiComponentProvider
 * against them. The system packages setting exports the loader package from the test classpath, so
 * the bundle's imports and the Activator class resolve there. The test expects service properties
 * that carry module and ids, a new instance per lookup, exact matching even for an id full of
 * filter characters, and lookups that return null once the bundle stops. The framework is stopped
 * in a finally block whatever happens.
 */
package com.qualara.analyticframework.api.loader.osgi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.TestParts;
import com.qualara.analyticframework.componentapi.AnalyticComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

public class OSGiComponentProviderTest extends TestParts {

	public static class Activator extends ComponentActivator {
	}

	public static class BundleComp extends Part {
		public BundleComp() {
			super("BundleComp");
		}
	}

	public static class OddComp extends Part {
		public OddComp() {
			// Parentheses and an asterisk are special in OSGi filter strings, so this id shows
			// whether lookups escape them.
			super("a(b)*");
		}
	}

	public static class BundleDir extends Director {
	}

	@TempDir
	File temp;

	@Test
	public void aBundlePublishesItsComponentsAndDirectors() throws Exception {
		Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, new File(temp, "cache").getPath(),
				Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.qualara.analyticframework.api.loader.osgi"));
		felix.start();
		try {
			BundleContext context = felix.getBundleContext();
			File jar = jar(new File(temp, "bundle.jar"), "Bundle-ManifestVersion", "2",
					"Bundle-SymbolicName", "test.bundle", "Bundle-Activator", Activator.class.getName(),
					"Import-Package", "org.osgi.framework, com.qualara.analyticframework.api.loader.osgi",
					"AF-Component-Class", BundleComp.class.getName() + ", " + OddComp.class.getName(),
					"AF-Director-Class", BundleDir.class.getName());
			Bundle bundle = context.installBundle(jar.toURI().toString());
			bundle.start();

			ServiceReference<ComponentFactory> ref = context
					.getServiceReferences(ComponentFactory.class, "(componentId=BundleComp)").iterator().next();
			assertEquals("test", ref.getProperty("moduleId"));
			assertEquals(1, context.getServiceReferences(DirectorFactory.class, "(directorId=BundleDir)").size());

			OSGiComponentProvider provider = new OSGiComponentProvider(context);
			AnalyticComponent component = provider.getComponent("test", "BundleComp");
			assertTrue(component instanceof BundleComp);
			assertNotSame(component, provider.getComponent("test", "BundleComp"));
			assertTrue(provider.getComponent("test", "a(b)*") instanceof OddComp);
			assertTrue(provider.getDirector("test", "BundleDir") instanceof BundleDir);
			// "a(b)" must not match "a(b)*", so the id is matched exactly rather than as a
			// pattern.
			assertNull(provider.getComponent("test", "a(b)"));
			List<Object> deployed = new ArrayList<Object>();
			provider.getDeployedComponents().forEach(c -> deployed.add(c.getClass()));
			provider.getDeployedDirectors().forEach(d -> deployed.add(d.getClass()));
			assertEquals(Set.of(BundleComp.class, OddComp.class, BundleDir.class), Set.copyOf(deployed));

			bundle.stop();
			// Stopping the bundle withdraws its services, so lookups give null again.
			assertNull(provider.getComponent("test", "BundleComp"));
			assertNull(provider.getDirector("test", "BundleDir"));
		} finally {
			felix.stop();
			// Waits up to ten seconds for the framework to finish stopping.
			felix.waitForStop(10000);
		}
	}
}

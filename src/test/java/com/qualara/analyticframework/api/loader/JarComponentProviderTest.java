/*
 * Checks JarComponentProvider against a folder of jars and against directly registered components.
 * The first test writes a manifest-only jar naming a component class and a director class that are
 * already on the test classpath. It expects lookups by module and id to load them, each lookup to
 * return a new instance, unknown ids or modules to give null, and the deployed lists to include
 * both classes. The second test registers two components whose module and id strings would collide
 * if simply joined.
 */
package com.qualara.analyticframework.api.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.TestParts;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.directorapi.ExecutionDirector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JarComponentProviderTest extends TestParts {

	public static class JarComp extends Part {
		public JarComp() {
			super("JarComp");
		}
	}

	public static class JarDir extends Director {
	}

	public static class M1C extends Part {
		public M1C() {
			super("c");
			// Module "m1" and id "c".
			module = "m1";
		}
	}

	public static class M1c extends Part {
		public M1c() {
			super("1c");
			// Module "m" and id "1c"; joined without a separator both pairs read "m1c".
			module = "m";
		}
	}

	@TempDir
	File folder;

	@Test
	public void loadsAModuleFromItsJarOnTheFirstMiss() throws Exception {
		jar(new File(folder, "test.jar"), "AF-Component-Class", JarComp.class.getName(),
				"AF-Director-Class", " " + JarDir.class.getName());
		JarComponentProvider provider = new JarComponentProvider(folder);

		AnalyticComponent component = provider.getComponent("test", "JarComp");
		assertTrue(component instanceof JarComp);
		// A fresh instance on each lookup, not a shared one.
		assertNotSame(component, provider.getComponent("test", "JarComp"));
		ExecutionDirector director = provider.getDirector("test", "JarDir");
		assertTrue(director instanceof JarDir);
		assertNotSame(director, provider.getDirector("test", "JarDir"));
		assertNull(provider.getComponent("test", "Unknown"));
		assertNull(provider.getDirector("nomodule", "JarDir"));

		List<Class<?>> deployed = new ArrayList<Class<?>>();
		provider.getDeployedComponents().forEach(c -> deployed.add(c.getClass()));
		provider.getDeployedDirectors().forEach(d -> deployed.add(d.getClass()));
		assertTrue(deployed.contains(JarComp.class) && deployed.contains(JarDir.class), deployed.toString());
	}

	@Test
	public void registeredIdsAreKeptApart() {
		JarComponentProvider provider = new JarComponentProvider(folder);
		provider.addComponent(new M1C());
		provider.addComponent(new M1c());

		assertEquals(M1C.class, provider.getComponent("m1", "c").getClass());
		assertEquals(M1c.class, provider.getComponent("m", "1c").getClass());
	}
}

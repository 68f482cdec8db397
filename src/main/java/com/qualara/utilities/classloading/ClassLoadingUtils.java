package com.qualara.utilities.classloading;

public class ClassLoadingUtils {

	/**
	 * Loads the class through the loader and creates it with its no-argument constructor.
	 */
	public static <T> T makeInstance(Class<T> type, ClassLoader loader, String className) {
		try {
			return type.cast(Class.forName(className, true, loader).getDeclaredConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
			throw new IllegalStateException("Cannot create an instance of " + className, e);
		}
	}
}

package ui;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

/**
 * Looks up resources and classes through the thread context class loader,
 * this class's loader and the caller's loader. The loader methods are
 * looked up by reflection.
 */

public class ResourceFinder {
	/**
	 * One shared instance; it has no state.
	 */
	private static Enumeration emptyEnumeration = new EmptyEnumeration();
	private static Class threadClass;
	/**
	 * Reflected methods are looked up once and cached in these fields.
	 */
	private static Method getContextLoaderMethod = null;
	private static Method getParentMethod = null;
	private static Class classLoaderClass;
	private static Method getResourcesMethod = null;
	/** Finds a resource through the context class loader, then this
	  * class's loader, the caller's loader and the system class loader.
	  * @param name is a resource name in the JDK location-style notation.
	  * @param caller class whose loader is tried after the context loader
	  * and this class's loader.
	  *	@return the URL of the resource. Null is returned if nothing could be found.
	  * 
	  * @see java.net.URL
	  * @see ClassLoader#getSystemResource(String) 
	  * */
	public static URL findResource(String name, Class caller) {
		// caller must not be null. Order: context loader, this class's loader, caller's loader,
		// system resources.
		URL url = null;
		ClassLoader loader = null;
		try {
			loadThreadClass();
			findContextLoaderMethod(threadClass);
			if (getContextLoaderMethod != null) {
				// retrieves context loader using Reflection API
				loader = (ClassLoader)getContextLoaderMethod.invoke(
						Thread.currentThread(), new Object[0]);
				url = loader.getResource(name);
			}
		} catch (Throwable t) {}
		if (url == null) {
			loader = ResourceFinder.class.getClassLoader();
			url = loader.getResource(name);
		}
		if (url == null) {
			loader = caller.getClassLoader();
			url = loader.getResource(name);
		}
		if (url == null) {
			loader = ResourceFinder.class.getClassLoader();
			url = loader.getSystemResource(name);
		}
		return url;
	}

	private static void loadThreadClass() throws ClassNotFoundException {
		if (threadClass == null) {
			threadClass = Class.forName("java.lang.Thread");
		}
	}

	private static Method findContextLoaderMethod(Class threadClass) {
		if (getContextLoaderMethod == null) {
			// Takes the first public method named getContextClassLoader with no parameters.
			Method methods[] = threadClass.getMethods();
			for (int index = 0; index < 
				methods.length; index++) {
				if (methods[index]
						.getName().equals(
					"getContextClassLoader")
					&& methods[index]
							.getParameterTypes().length == 0) {
					getContextLoaderMethod = methods[index];
					break;
				}
			}
		}
		return getContextLoaderMethod;
	}
    
	private static Method findGetParentMethod(Class classLoaderClass) {
		if (getParentMethod == null) {
			Method methods[] = classLoaderClass.getMethods();
			for (int index = 0; index < 
				methods.length; index++) {
				if (methods[index]
						.getName().equals(
					"getParent")
					&& methods[index]
							.getParameterTypes().length == 0) {
					getParentMethod = methods[index];
					break;
				}
			}
		}
		return getParentMethod;
	}
	private static void loadClassLoaderClass()
			throws ClassNotFoundException {
		if (classLoaderClass == null) {
			classLoaderClass = Class.forName("java.lang.ClassLoader");
		}
	}
	private static Method findGetResourcesMethod(Class classLoaderClass) {
		if (getResourcesMethod == null) {
			// Matches getResources with one parameter, the resource name.
			Method methods[] = classLoaderClass.getMethods();
			for (int index = 0; index < 
				methods.length; index++) {
				if (methods[index]
						.getName().equals(
					"getResources")
					&& methods[index]
							.getParameterTypes().length == 1) {
					getResourcesMethod = methods[index];
					break;
				}
			}
		}
		return getResourcesMethod;
	}
	/** Opens a stream to the requested resource. Returns null if the
	  * resource is not found or could not be opened.
	  * */
	public static InputStream openResourceStream(
			String name, Class caller) {
		URL url = findResource(name, caller);
		try {
			// A missing resource or a failed open both give null.
			return url != null ? url.openStream() : null;
		} catch (IOException ioe) {}
		return null;
	}
	private static ClassLoader contextLoaderOf(Thread caller) {
		ClassLoader loader = null;
		try {
			loadThreadClass();
			findContextLoaderMethod(threadClass);
			if (getContextLoaderMethod != null) {
				loader = (ClassLoader)getContextLoaderMethod.invoke(
						caller, new Object[0]);
			}
		} catch (Throwable t) {}
		return loader;
	}

	private static Enumeration resourcesOf(ClassLoader loader, String name) {
		Enumeration urls = emptyEnumeration;
		try {
			loadClassLoaderClass();
			findGetResourcesMethod(classLoaderClass);
			if (getResourcesMethod != null) {
				urls = (Enumeration) getResourcesMethod.invoke(
						loader, new Object[] {name});
			}
		} catch (Throwable t) {}
		return urls;
	}
	/** Finds all URLs of the resource through the context class loader.
	 * If that gives no result, this class's loader and then the caller's
	 * loader are tried.
	 * @param name is a resource name in the JDK location-style notation.
	 * @param caller class whose loader is tried last.
	 * @return an enumeration of the resource URLs, empty if nothing could be found.
	 *
	 * @see java.net.URL
	 * */
	public static Enumeration findResources(String name, Class caller) {
		Enumeration urls = emptyEnumeration;
		// Without a context loader, or when it finds nothing, this class's loader and then the
		// caller's are asked.
		ClassLoader loader = contextLoaderOf(Thread.currentThread());
		if (loader != null) {
			urls = resourcesOf(loader, name);
		}
		if (!urls.hasMoreElements()) {
			loader = ResourceFinder.class.getClassLoader();
			urls = resourcesOf(loader, name);
			if (!urls.hasMoreElements()) {
				loader = caller.getClassLoader();
				urls = resourcesOf(loader, name);
			}
		}
		return urls;
	}

	private String resolveName(String name) {
		if (name == null) {
			return name;
		}
		if (!name.startsWith("/")) {
			Class c = ResourceFinder.class;
			while (c.isArray()) {
				c = c.getComponentType();
			}
			String baseName = c.getName();
			int index = baseName.lastIndexOf('.');
			if (index != -1) {
				name = baseName.substring(0, index).replace('.',
						'/')
						+ "/" + name;
			}
		} else {
			name = name.substring(1);
		}
		return name;
	}

	/**
	 * Loads a class through the context class loader, Class.forName,
	 * this class's loader or the caller's loader.
	 *
	 * @param name  java class name
	 * @param caller the caller class to use to locate the class.
	 * @throws  java.lang.ClassNotFoundException
	 */
	public static Class loadClassFrom(
			String name, Class caller) throws ClassNotFoundException {
		try {
			// context class loader, else the caller's loader
			ClassLoader loader = caller.getClassLoader();
			try {
				loadThreadClass();
				findContextLoaderMethod(threadClass);
				// gets the current loader
				if (getContextLoaderMethod != null) {
					loader = (ClassLoader)getContextLoaderMethod.invoke(
							Thread.currentThread(), new Object[0]);
				}
			} catch (Throwable t) {}
			walkParents(loader);
			// ClassNotFoundException moves on to the next way of loading; other exceptions are
			// passed to the caller.
			return loader.loadClass(name);
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e2) {
				try {
					// get self context
					ClassLoader loader = ResourceFinder.class.getClassLoader();
					walkParents(loader);
					return ResourceFinder.class
							.getClassLoader().loadClass(name);
				} catch (ClassNotFoundException e3) {
					// caller's loader
					ClassLoader loader = caller.getClassLoader();
					walkParents(loader);
					// If this last loader fails too, its ClassNotFoundException goes to the
					// caller.
					return caller.getClassLoader().loadClass(name);
				}
			}
		}
	}

	public static void initLoaders() {
		// Starts with this class's loader; the context loader replaces it when available.
		ClassLoader loader = ResourceFinder.class.getClassLoader();
		try {
			loadThreadClass();
			findContextLoaderMethod(threadClass);
			// gets the current loader
			if (getContextLoaderMethod != null) {
				loader = (ClassLoader)getContextLoaderMethod.invoke(
						Thread.currentThread(), new Object[0]);
			}
		} catch (Throwable t) {}
		walkParents(loader);
	}

	public static void walkParents(ClassLoader loader) {
		// Stops at a null loader, which ends the walk up the parent chain.
		if (loader == null) {
			return;
		}
		ClassLoader parent = null;
		try {
			loadClassLoaderClass();
			findGetParentMethod(classLoaderClass);
			if (getParentMethod != null) {
				parent = (ClassLoader) getParentMethod.invoke(
						loader, new Object[0]);
			}
		} catch (Throwable t) {}
		if (parent != null) {
			walkParents(parent);
		}
	}
} // end of locator class;

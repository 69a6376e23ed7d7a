package ui;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

/** Finds resources such as XUL files relative to a resource class and
	through the class loaders known to ResourceFinder. */
public class ResourceLoader {
	// class relative to which resources are looked up
	public static Class resourceClass = ResourceLoader.class;
	/**
	 * Static methods only; no instances.
	 */
	private ResourceLoader() {}

	/** Opens the named resource in the "xul" folder and parses it with the
		given thinlet.
		@param xmlFactory thinlet used to parse the resource
		@param filename is the local name of the resource using '/' notation
			for separation of the subdirectories.
		@return the parsed object. Throws an IOException if the resource
			could not be found or parsed.
			*/
	public static Object parseResource(ThinletHelper xmlFactory,String filename) throws IOException {
		// Resources of this method are always looked up in the "xul" folder.
		final URLConnection connection = openResource("xul", filename);
		final InputStream  in = connection.getInputStream();
		try {
			return xmlFactory.parse(in);
		} catch (IOException e) {
			e.printStackTrace();
			// The error is printed and rethrown, so callers still see the failure.
			throw e;
		}				
	}

	/** Finds the resource with the given folder and local name.
		@param resourceType - a local subdir the resource has to be sought at.
		If it is null or empty, the filename is used as is.
		@param filename is the local filename using '/' notation separating
		subdirs.
		@return a URLConnection to the resource. Throws an IOException if the
		filename is missing or the resource could not be found. */
	public static URLConnection openResource(String resourceType,String filename) throws IOException {
		 try {
			// Null and empty names both fail with an IOException before any lookup.
			if (filename == null) {
				throw new IOException ("The filename is " +
						"a required field!");
			}
			if (filename.length() == 0) {
				throw new IOException ("The filename is " +
						"a required field!");
			}
			String resourceLocation = "";
			String systemLocalResourceName;
			if (resourceType != null) {
				// With "xul" and "main.xml" the name becomes "xul/main.xml"; a null or empty type
				// leaves the name as is.
				systemLocalResourceName = resourceType.length() != 0 
					? resourceType + "/" + filename : filename;
			} else {
				systemLocalResourceName = filename;
			}
			// A relative name is resolved against the package of resourceClass.
			URL structuredLocalURL = resourceClass.getResource(systemLocalResourceName);
			if (structuredLocalURL==null) {		
				structuredLocalURL=resourceClass.getClass().getResource(systemLocalResourceName);
			}
			if (structuredLocalURL==null) {		
				// A leading "/" makes the name absolute, from the root of the class path.
				structuredLocalURL=resourceClass.getClass()
					.getResource("/" + systemLocalResourceName);
			}
			if (structuredLocalURL==null) {		
				structuredLocalURL=resourceClass.getResource("/" + systemLocalResourceName);
			}
			if (structuredLocalURL==null) {		
				// After the class-relative lookups, the class loaders known to ResourceFinder are
				// tried, first with the plain name.
				Enumeration newLocations = ResourceFinder.findResources(
						systemLocalResourceName,
						ResourceLoader.class);
				while (newLocations.hasMoreElements()) {
					// The first non-null URL wins; later URLs for the same name are ignored.
					structuredLocalURL = (URL)newLocations.nextElement();
					if (structuredLocalURL != null) {
						break;
					}
				}
				if (structuredLocalURL==null) {		
					newLocations = ResourceFinder
						.findResources("/" 
								+ systemLocalResourceName,
							ResourceLoader.class);
					while (newLocations.hasMoreElements()) {
						structuredLocalURL = (URL)newLocations.nextElement();
						if (structuredLocalURL != null) {
							break;
						}
					}
				}
			}
			// FileNotFoundException carries only the local name, not the folder.
			if (structuredLocalURL==null) {
				throw new FileNotFoundException(filename);
			}
			return structuredLocalURL.openConnection();
		 } catch (NullPointerException e) {
				e.printStackTrace();
				throw new IOException("Failed to find '" + filename + "' !");
		}
	}

} // ResourceLoader class end;

package util;

import java.io.File;
import java.io.IOException;

/**
 * The one place the program creates and lists local files.
 */
public class FileCreator {

	/** The parent folder of file, or null at a root. */
	public static File getParent(File file) {
		return file.getAbsoluteFile().getParentFile();
	}

	/** The children of dir; an empty array when dir cannot be listed. */
	public static File[] listFiles(File dir) {
		File[] files = dir.listFiles();
		return files == null ? new File[0] : files;
	}

	public static File[] listRoots() {
		return File.listRoots();
	}

	/** The folder that holds file; a root is its own location. */
	public static File locationOf(File file) {
		File parent = getParent(file);
		return parent == null ? file.getAbsoluteFile() : parent;
	}

	public static boolean isHidden(File file) {
		return file.isHidden();
	}

	/** Creates file empty, with its missing parent folders. */
	public static boolean createFile(File file) throws IOException {
		File parent = getParent(file);
		if (parent != null) {
			parent.mkdirs();
		}
		return file.createNewFile();
	}
}

package com.evveno.util;

import com.evveno.redbird.remote.RemoteFileEntry;

import java.io.File;
import java.util.Comparator;

/**
 * Orders tree nodes by name, ignoring case. mode 0 compares path Strings, 1 Files by name,
 * 2 RemoteFileEntry objects by file name.
 */
public class TreeNodeComparator implements Comparator {
	private final boolean ascending;
	private final int mode;

	public TreeNodeComparator(boolean ascending, int mode) {
		this.ascending = ascending;
		this.mode = mode;
	}

	public int compare(Object o1, Object o2) {
		int result = nameOf(o1).compareToIgnoreCase(nameOf(o2));
		return ascending ? result : -result;
	}

	private String nameOf(Object o) {
		String name;
		if (mode == 1) {
			name = ((File) o).getName();
		} else if (mode == 2) {
			name = ((RemoteFileEntry) o).getFileName();
		} else {
			name = (String) o;
		}
		return name == null ? "" : name;
	}
}

package util;

import java.util.ArrayList;

/**
 * The one string splitter.
 */
public class StringSplitter {

	/**
	 * Splits s at each occurrence of delim, dropping empty pieces, so "" and "/" give an empty
	 * array and "/home/user" gives "home", "user". A positive limit caps the number of pieces;
	 * the last one then holds the rest of s. Zero or less means no cap.
	 */
	public static String[] split(String s, String delim, int limit) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(delim, start);
			if (end < 0 || (limit > 0 && parts.size() == limit - 1)) {
				end = s.length();
			}
			if (end > start) {
				parts.add(s.substring(start, end));
			}
			start = end + delim.length();
		}
		return parts.toArray(new String[0]);
	}
}

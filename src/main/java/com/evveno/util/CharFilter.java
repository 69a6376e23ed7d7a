package com.evveno.util;

/** Character filtering for names typed by the user. */
public class CharFilter {

	/** Returns s without any of the characters listed in chars; null gives null. */
	public static String strip(String s, String chars) {
		if (s == null || chars == null)
			return s;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (chars.indexOf(c) == -1)
				out.append(c);
		}
		return out.toString();
	}
}

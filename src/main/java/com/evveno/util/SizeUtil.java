package com.evveno.util;

import java.util.Locale;

/**
 * Byte sizes as text ("900 B", "1.5 KB", "3.2 MB"), parsed back for sorting, plus the transfer
 * rate and remaining-time texts of the transfer tables.
 */
public class SizeUtil {

	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String formatSize(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
	}

	/** The byte count of a formatSize text; a plain number counts as bytes, anything else 0. */
	public static double parseSize(String text) {
		String s = text.trim().toUpperCase(Locale.US);
		double factor = 1;
		for (int i = UNITS.length - 1; i >= 0; i--) {
			if (s.endsWith(UNITS[i])) {
				s = s.substring(0, s.length() - UNITS[i].length()).trim();
				factor = Math.pow(1024, i);
				break;
			}
		}
		try {
			return Double.parseDouble(s.replace(",", "")) * factor;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** bytes moved in ms milliseconds, per second, e.g. "1.5 KB/s". */
	public static String formatRate(long bytes, long ms) {
		return formatSize(ms <= 0 ? 0 : bytes * 1000 / ms) + "/s";
	}

	/** The time still needed at the rate so far, "h:mm:ss"; "--:--:--" before any progress. */
	public static String remainingTime(long total, long done, long ms) {
		if (done <= 0 || ms <= 0) {
			return "--:--:--";
		}
		long left = Math.max(0, (long) ((double) (total - done) * ms / done / 1000));
		return String.format(Locale.US, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60);
	}
}

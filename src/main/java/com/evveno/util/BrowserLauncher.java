package com.evveno.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

/**
 * Opens a web page in the system browser: java.awt.Desktop where it can browse, else xdg-open.
 */
public class BrowserLauncher {

	public static void openURL(String url) {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
			} else {
				new ProcessBuilder("xdg-open", url).start();
			}
		} catch (Exception e) {
			System.err.println("Cannot open " + url + ": " + e);
		}
	}
}

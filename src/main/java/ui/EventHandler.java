package ui;

import java.awt.AWTEvent;

/** Handler called for an AWT event on a thinlet component. */
public interface EventHandler {
	/**
	 * handledControl, target and handler are passed as plain objects.
	 */
	void onEvent(final AWTEvent e, final Object handledControl,
			final Object target, final Object handler);
}

import ui.ResourceLoader;

import com.evveno.redbird.SCPClient;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

/** Applet that creates the SCPClient component in a background thread
	and shows it in place of a loading label. */
public class LoaderApplet extends Applet implements Runnable {
	// the client component shown by the applet
	private transient SCPClient client;
	private transient Image offscreen;

	/** Start creating and running app in separate thread */
	public void init() {
		// The loading label stays visible until run() replaces it with the client or with an error
		// label.
		setBackground(Color.white);
		setForeground(Color.darkGray);
		setLayout(new BorderLayout());
		add(new Label("Loading...", Label.CENTER), BorderLayout.CENTER);
		// Creating the client in its own thread lets init() return at once, so the browser can
		// show the label.
		new Thread(this).start();
	}

	/** Creates the client, shows its splash screen and puts it into the applet.
		On failure the error is shown in a label instead. */
	public void run() {
		try {
			// Must be set before the client is created, so resources are then looked up relative
			// to this applet's class.
			ResourceLoader.resourceClass = LoaderApplet.class;
			client = new SCPClient(true);
			client.showSplashScreen();
			removeAll();
			add(client, BorderLayout.CENTER);
		} catch (Throwable e) {
			e.printStackTrace();
			removeAll();
			add(new Label(e.getClass().getName() + " "
					+ e.getMessage(), Label.CENTER), BorderLayout.CENTER);
		}
		// Components were swapped after the applet was shown, so layout and painting are requested
		// again.
		doLayout();
		repaint();
	}

	/**
	 * Dropping the buffer makes paint() create a new one at the current size.
	 */
	public void doLayout() {
		super.doLayout();
		if (offscreen != null) {
			offscreen.flush();
			offscreen = null;
		}
	}

	/**
	 * Releases the buffer while the applet is stopped; paint() creates it again when needed.
	 */
	public void stop() {
		if (offscreen != null) {
			offscreen.flush();
			offscreen = null;
		}
	}

	/** AWT painting without flickering */
	public void update(Graphics g) {
		// Skips the default background clear, so the buffer is drawn over the old frame without
		// flicker.
		paint(g);
	}
	public void paint(Graphics g) {
		if (offscreen == null) {
			Dimension d = getSize();
			offscreen = createImage(d.width, d.height);
		}
		Graphics bufgr = offscreen.getGraphics();
		// Only the damaged area is repainted into the buffer; the rest keeps its earlier content.
		bufgr.setClip(g.getClipBounds());
		super.paint(bufgr);
		bufgr.dispose();
		g.drawImage(offscreen, 0, 0, this);
	}

	public void destroy() {
		if (client != null) {
			client.destroy();
		}
	}

} // applet class end;

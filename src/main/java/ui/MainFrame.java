package ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Enumeration;

/** Frame that shows a thinlet component centered on the screen,
	with an optional icon and double-buffered painting.
	Closing the window exits the application if the thinlet agrees.
	*/
public class MainFrame extends Frame implements WindowListener {
	private transient Image offscreen;
	private transient ThinletHelper view;
	
	/** Creates a frame holding the given thinlet.
		The frame is sized to the given content width and height (limited to
		the screen size) and centered on the screen. The icon is looked up
		by iconFileName. */
	public MainFrame(String title, ThinletHelper thinlet, int frameWidth, int frameHeight, String iconFileName) {
		// pack() creates the native peer, so getInsets() gives the real border sizes below.
		super(title);
		view = thinlet;
		add(view, BorderLayout.CENTER);
		addWindowListener(this);
        pack();
		Insets insets = getInsets();
		// The requested size is for the content, so the frame borders are added. 800 wide with
		// 4-pixel borders gives 808.
		int preferredWidth = frameWidth + (insets.left + insets.right);
		int preferredHeight = frameHeight + (insets.top + insets.bottom);
		Dimension screen = getToolkit().getScreenSize();
		// Limited to the screen size and then centered: an 808 wide frame on a 1024 wide screen
		// starts at x = 108.
		int width = Math.min(preferredWidth, screen.width);
		int height = Math.min(preferredHeight, screen.height);
		setBounds((screen.width - width) / 2, (screen.height - height) / 2, width, height);
		setVisible(true);
		// file icon -> image
		Enumeration resources = ResourceFinder.findResources(
				iconFileName,getClass());
		URL url = null;
		if (resources.hasMoreElements()) {
			url = (URL) resources.nextElement();
		}
		Image image;
		if (url == null) {
			image = view.getIcon(iconFileName, true);
		} else {
			image = view.getIcon(
					url.toExternalForm(), true);
			// When loading by URL gives no image, the plain name is tried again.
			if (image == null) {
				image = view.getIcon(iconFileName, true);
			}
		}
		if (image != null) {
			setIconImage(image);
			// The image is flushed once it has been handed to the frame.
			image.flush();
		}
	}
	/** Drops the offscreen buffer so that it is recreated at the new size,
		then lays out the frame. */
	public void doLayout() {
		if (offscreen != null) {
			offscreen.flush();
			offscreen = null;
		}
		super.doLayout();
	}
	/** AWT painting without flickering */
	public void paint(Graphics g) {
		// Created after layout at the current size; doLayout drops it on resize.
		if (offscreen == null) {
			Dimension d = getSize();
			offscreen = createImage(d.width, d.height);
		}
		Graphics bufgr = offscreen.getGraphics();
		// Only the damaged area is repainted into the buffer.
		bufgr.setClip(g.getClipBounds());
		super.paint(bufgr);
		bufgr.dispose();
		g.drawImage(offscreen, 0, 0, this);
	}
	public void update(Graphics g) {
		// Skips the default background clear to avoid flicker.
		paint(g);
	}
	/** Implementation of WindowListener method. */
	public void windowActivated(WindowEvent e) {
	}

	/** Implementation of WindowListener method. */
	public void windowClosed(WindowEvent e) {
	}

	/** Implementation of WindowListener method. */
	public void windowClosing(WindowEvent event) {
		// The application exits only if the thinlet agrees to close; otherwise the frame stays
		// visible.
		if (view.destroy()) {
			System.exit(0);
		}
		setVisible(true);
	}

	/** Implementation of WindowListener method. */
	public void windowDeactivated(WindowEvent e) {
	}

	/** Implementation of WindowListener method. */
	public void windowDeiconified(WindowEvent e) {
	}

	/** Implementation of WindowListener method. */
	public void windowIconified(WindowEvent e) {
	}

	/** Implementation of WindowListener method. */
	public void windowOpened(WindowEvent e) {
	}
} // MainFrame class end;

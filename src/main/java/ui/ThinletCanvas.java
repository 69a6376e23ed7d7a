package ui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;

/** Component that draws into the area of a thinlet widget and delegates
   cursor and repaint calls to the thinlet. */
public class ThinletCanvas extends Component {
	// thinlet widget this component draws into
	private Object rootElement;
	/**
	 * setRoot and setToolkit must both be called before any other method runs.
	 */
	private ThinletHelper toolkit;
	
	void setRoot(Object root) {
		rootElement = root;
	}
	void setToolkit(ThinletHelper thinlet) {
		toolkit = thinlet;
	}
	
	public Graphics getGraphics() {
		// Graphics of the whole thinlet, moved below to the widget's position.
		Graphics g = toolkit.getGraphics();
		Object c = rootElement;
		int x = 0, y = 0;
		// Adds up the bounds offsets of the widget and all its parents to get its position inside
		// the thinlet.
		while (c != null) {
			Rectangle bounds = toolkit.getRectangle(c, "bounds");
			// A widget or parent without bounds has no position yet, so no graphics are returned.
			if (bounds ==null)
				return null;
			x += bounds.x;
			y += bounds.y;
			c = toolkit.getParent(c);
		}
		// clip to the widget's own bounds
		Rectangle bounds = toolkit.getRectangle(rootElement, "bounds");
		g.translate(x, y);
		// Drawing is limited to the widget's own width and height.
		g.clipRect(0, 0, bounds.width, bounds.height);
		return g;
	}
   /** Cursor calls are delegated to the thinlet */
	public void setCursor(Cursor cursor) {
		toolkit.setCursor(cursor);
	}
	public Cursor getCursor() {
		return toolkit.getCursor();
	}
	/** Repaints the widget through the thinlet */
	public void repaint() {
		toolkit.repaint(rootElement);
	}
}   // end of class

/*
 * Patches Thinlet in two steps: when the class loads, it appends properties to Thinlet's private
 * dtd table and resolves reflective handles to private methods. processEvent offers each mouse
 * event to processExtensionMouse first, and only unconsumed events reach Thinlet. After that,
 * mouse and key events and GUI_EVENT events go to the registered EventHandlers along with
 * Thinlet's mouseinside, insidepart and focusowner. Every overridden setter runs updateProgress,
 * so a progress cell keeps its bar icon up to date.
 */
package ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import thinlet.Thinlet;

/**
 * The Thinlet every window of the program is drawn by. Adds what the program calls that
 * Thinlet 2005-03-28 lacks: event listeners, a user-picked cursor, a tenth colour, access to
 * Thinlet's private rectangle/scroll/invoke members (by reflection) and the widget properties
 * header action/resizable, column selected, table rowHeight, cell progressEnabled/value/valueStr
 * and dialog close.
 */
public class ThinletHelper extends Thinlet {
	/** Id of the events that carry a UI call to the listeners (GUIAWTEvent). */
	private static final int GUI_EVENT = 500000;

	/**
	 * These handles are resolved once, at class load. If a name or signature is missing, the
	 * IllegalStateException aborts class initialization.
	 */
	private static final Method GET = method("get", Object.class, Object.class);
	private static final Method SET = method("set", Object.class, Object.class, Object.class);
	private static final Method GET_RECTANGLE = method("getRectangle", Object.class, String.class);
	private static final Method SCROLL_TO_VISIBLE = method("scrollToVisible", Object.class,
			int.class, int.class, int.class, int.class);
	private static final Method INVOKE = method("invoke", Object.class, Object.class, String.class);
	private static final Method VALIDATE = method("validate", Object.class);

	static {
		// Extension properties in Thinlet's widget table: {type, name, update, default}
		addProperties("header", new Object[][] { { "method", "action" },
				{ "boolean", "resizable", "paint", Boolean.FALSE } });
		addProperties("column", new Object[][] { { "boolean", "selected", "paint", Boolean.FALSE } });
		addProperties("table", new Object[][] { { "integer", "rowHeight", "validate", Integer.valueOf(0) } });
		addProperties("cell", new Object[][] { { "boolean", "progressEnabled", "paint", Boolean.FALSE },
				{ "integer", "value", "paint", Integer.valueOf(0) }, { "string", "valueStr", "paint", null } });
		addProperties("dialog", new Object[][] { { "method", "close" } });
	}

	/**
	 * processEvent works on a toArray snapshot, so a handler may add or remove listeners while an
	 * event is being dispatched.
	 */
	private final Vector listeners = new Vector();
	/**
	 * While this is non-null, setCursor ignores every request.
	 */
	private Cursor userPickedCursor;
	/** column being resized by a header drag, and its left edge in thinlet coordinates */
	private Object resizedColumn;
	/**
	 * Once a drag starts, the column's new width is e.getX() minus this value.
	 */
	private int resizedColumnLeft;

	/**
	 * Only methods that Thinlet itself declares are found. setAccessible lets the private ones be
	 * called.
	 */
	private static Method method(String name, Class... types) {
		try {
			Method m = Thinlet.class.getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * dtd is read in steps of three, with the class name at i and its property array at i+2. New
	 * rows go after the existing ones, so a class with 2 properties that gets 1 more ends up with
	 * 3. Running this twice would add the rows twice.
	 */
	private static void addProperties(String className, Object[][] added) {
		try {
			Field f = Thinlet.class.getDeclaredField("dtd");
			f.setAccessible(true);
			Object[] dtd = (Object[]) f.get(null);
			for (int i = 0; i < dtd.length; i += 3) {
				if (className.equals(dtd[i])) {
					Object[][] old = (Object[][]) dtd[i + 2];
					int n = (old == null) ? 0 : old.length;
					Object[][] all = new Object[n + added.length][];
					if (n > 0) {
						System.arraycopy(old, 0, all, 0, n);
					}
					System.arraycopy(added, 0, all, n, added.length);
					dtd[i + 2] = all;
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * If Thinlet throws, runtime exceptions and errors come out unchanged. Checked exceptions are
	 * wrapped in an IllegalStateException.
	 */
	private static Object call(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) throw (RuntimeException) t;
			if (t instanceof Error) throw (Error) t;
			throw new IllegalStateException(t);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Each call looks the field up again, and the value is read after Thinlet has updated it.
	 */
	private Object field(String name) {
		try {
			Field f = Thinlet.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(this);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Thinlet's nine colours plus the tenth, the control colour. */
	public void setColors(int background, int text, int textbackground, int border, int disable,
			int hover, int press, int focus, int select, int control) {
		// The nine standard colours go through Thinlet's own method. The control colour is then
		// written straight into c_ctrl, and repaint shows the result.
		setColors(background, text, textbackground, border, disable, hover, press, focus, select);
		try {
			Field f = Thinlet.class.getDeclaredField("c_ctrl");
			f.setAccessible(true);
			f.set(this, new Color(control));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		repaint();
	}

	public void addThinletEventListener(EventHandler listener) {
		// null and repeated handlers are skipped, so each handler gets each event once.
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeThinletEventListener(EventHandler listener) {
		listeners.removeElement(listener);
	}

	/** A cursor that stays, whatever Thinlet or the handlers set, until released with null. */
	public void setUserPickedCursor(Cursor cursor) {
		// Clearing the field first lets the overridden setCursor pass the new cursor through.
		// Passing null puts the default cursor back and leaves the field null.
		userPickedCursor = null;
		setCursor(cursor != null ? cursor : Cursor.getDefaultCursor());
		userPickedCursor = cursor;
	}

	public void setCursor(Cursor cursor) {
		// While a picked cursor is held, every other request is dropped, including Thinlet's own.
		if (userPickedCursor == null) {
			super.setCursor(cursor);
		}
	}

	public boolean setFocus(Object component) {
		return requestFocus(component);
	}

	public Rectangle getRectangle(Object component, String key) {
		return (Rectangle) call(GET_RECTANGLE, this, component, key);
	}

	public void scrollToVisible(Object component, int x, int y, int width, int height) {
		call(SCROLL_TO_VISIBLE, this, component, x, y, width, height);
	}

	public boolean invoke(Object component, Object part, String event) {
		return ((Boolean) call(INVOKE, this, component, part, event)).booleanValue();
	}

	/** Headers select one column (the last one clicked); other widgets as in Thinlet. */
	public int getSelectedIndex(Object component) {
		// A header's selection is the first column whose added selected property is true. If none
		// is selected, the result is -1.
		if (getClass(component) != "header") {
			return super.getSelectedIndex(component);
		}
		Object[] columns = getItems(component);
		for (int i = 0; i < columns.length; i++) {
			if (getBoolean(columns[i], "selected")) {
				return i;
			}
		}
		return -1;
	}

	public Object getSelectedItem(Object component) {
		if (getClass(component) != "header") {
			return super.getSelectedItem(component);
		}
		int i = getSelectedIndex(component);
		return (i == -1) ? null : getItem(component, i);
	}

	public void setBoolean(Object component, String key, boolean value) {
		super.setBoolean(component, key, value);
		// All three setters end here, so any change to one of a cell's progress properties redraws
		// its bar.
		updateProgress(component, key);
	}

	public void setInteger(Object component, String key, int value) {
		super.setInteger(component, key, value);
		updateProgress(component, key);
	}

	public void setString(Object component, String key, String value) {
		super.setString(component, key, value);
		updateProgress(component, key);
	}

	/** A progress cell shows its value and text as a bar image. */
	private void updateProgress(Object component, String key) {
		// Nothing happens unless progressEnabled is true. Switching it off leaves the last bar
		// icon in place. For example, setInteger(cell, "value", 40) sets the icon to
		// createBarImage(40, valueStr).
		if (getClass(component) == "cell"
				&& ("progressEnabled".equals(key) || "value".equals(key) || "valueStr".equals(key))
				&& getBoolean(component, "progressEnabled")) {
			setIcon(component, "icon", BarImageFactory.createBarImage(
					getInteger(component, "value"), getString(component, "valueStr")));
		}
	}

	protected void processEvent(AWTEvent e) {
		int id = e.getID();
		// GUI_EVENT events skip Thinlet and go straight to the listeners.
		if (id != GUI_EVENT) {
			if (!(e instanceof MouseEvent) || !processExtensionMouse((MouseEvent) e)) {
				super.processEvent(e);
			}
			// Only mouse ids from MOUSE_CLICKED through MOUSE_DRAGGED, plus KEY_TYPED and
			// KEY_PRESSED, reach the listeners. Wheel, key-release and focus events stop here.
			if (!((id >= MouseEvent.MOUSE_CLICKED && id <= MouseEvent.MOUSE_DRAGGED) || id == KeyEvent.KEY_TYPED || id == KeyEvent.KEY_PRESSED)) {
				return;
			}
		}
		Object[] all = listeners.toArray();
		for (int i = 0; i < all.length; i++) {
			((EventHandler) all[i]).onEvent(e, field("mouseinside"), field("insidepart"), field("focusowner"));
		}
	}

	/** Header clicks, header column resizing and the dialog close button. */
	private boolean processExtensionMouse(MouseEvent e) {
		int id = e.getID();
		// During a resize, each drag sets the width to at least 10 and a release ends the resize.
		// With a left of 100, a drag to x 85 gives width 10. Other ids fall through.
		if (resizedColumn != null) {
			if (id == MouseEvent.MOUSE_DRAGGED) {
				setInteger(resizedColumn, "width", Math.max(10, e.getX() - resizedColumnLeft));
				// The table is the column's grandparent. Validating it lays out the new column
				// widths.
				Object table = getParent(getParent(resizedColumn));
				call(VALIDATE, this, table);
				return true;
			}
			if (id == MouseEvent.MOUSE_RELEASED) {
				resizedColumn = null;
				return true;
			}
		}
		if (id != MouseEvent.MOUSE_PRESSED) {
			return false;
		}
		// This runs before Thinlet handles the press, so these fields still hold what Thinlet
		// recorded for the previous mouse event.
		Object inside = field("mouseinside");
		Object part = field("insidepart");
		if (inside == null) {
			return false;
		}
		Rectangle bounds = getRectangle(inside, "bounds");
		int x = e.getX(), y = e.getY();
		// Subtracting the bounds of each ancestor and then of the component itself turns window
		// coordinates into the component's own coordinates.
		for (Object c = getParent(inside); c != null; c = getParent(c)) {
			Rectangle r = getRectangle(c, "bounds");
			if (r != null) {
				x -= r.x;
				y -= r.y;
			}
		}
		x -= bounds.x;
		y -= bounds.y;
		if (getClass(inside) == "dialog" && "header" == part && getBoolean(inside, "closable")) {
			// The close button is a square of title height minus 2, placed 3 pixels from the top
			// and right edges. With a title height of 20 and a width of 300, the square spans x
			// 279 to 296 and y 3 to 20.
			int size = getInternal(inside, ":titleheight") - 2;
			int left = bounds.width - size - 3;
			if (x >= left && x < left + size && y >= 3 && y < 3 + size) {
				invoke(inside, null, "close");
				return true;
			}
			return false;
		}
		if (getClass(inside) != "table") {
			return false;
		}
		Object header = get(inside, "header");
		Rectangle port = getRectangle(inside, ":port");
		Rectangle view = getRectangle(inside, ":view");
		int[] widths = (int[]) get(inside, ":widths");
		// Only presses in the header strip above the port and right of its left edge count.
		if (header == null || port == null || widths == null || y >= port.y || x < port.x) {
			return false;
		}
		// The first column starts at port.x shifted by the horizontal scroll. With port.x 1 and
		// view.x 50, left is -49.
		int left = port.x - (view != null ? view.x : 0);
		Object[] columns = getItems(header);
		for (int i = 0; i < columns.length && i < widths.length; i++) {
			int right = left + widths[i];
			// A press within 3 pixels of a column's right edge starts a resize. This test comes
			// before the sort test, so a press just inside an edge resizes rather than sorts. The
			// stored left edge is in event coordinates: for x 120, left 100 and e.getX() 320, it
			// is 300.
			if (getBoolean(header, "resizable") && Math.abs(x - right) <= 3) {
				resizedColumn = columns[i];
				resizedColumnLeft = e.getX() - (x - left);
				return true;
			}
			if (x < right) {
				sortColumn(header, columns, i);
				return true;
			}
			left = right;
		}
		return false;
	}

	/** Selects the clicked column, turns its sort ascending (descending when clicked again)
	 * and calls the header's action. */
	private void sortColumn(Object header, Object[] columns, int index) {
		Object column = columns[index];
		// This has to be read before the loop below changes selected.
		boolean again = getBoolean(column, "selected");
		for (int i = 0; i < columns.length; i++) {
			setBoolean(columns[i], "selected", i == index);
			if (i != index) {
				// Thinlet's raw set, called with a null target as a static method, clears the
				// other columns' sort.
				call(SET, null, columns[i], "sort", null); // no arrow
			}
		}
		// A selected column showing ascent turns to descent. Every other press gives ascent,
		// including the first press on a column that was left descending.
		setChoice(column, "sort", (again && "ascent".equals(getChoice(column, "sort"))) ? "descent" : "ascent");
		repaint(getParent(header));
		// This runs the method bound to the action property added in the static block.
		invoke(header, null, "action");
	}

	private static Object get(Object component, Object key) {
		return call(GET, null, component, key);
	}

	private static int getInternal(Object component, String key) {
		Object value = get(component, key);
		// A key that is missing reads as 0.
		return (value == null) ? 0 : ((Integer) value).intValue();
	}
}

/*
 * Wraps a deferred GUI call as an AWT event: the event holds the name of a method and its argument
 * array. The static factories build one event per setter or tree operation, boxing primitive
 * arguments so everything fits in an Object array. The order of each array is the order in which
 * the receiver must unpack the arguments, and the array is stored as passed.
 */
package com.evveno.redbird;

import java.awt.AWTEvent;
import java.awt.Image;

/**
 * An AWT event carrying the name of a GUI method to call and the
 * parameters to call it with.
 */
public class GUIAWTEvent
	extends AWTEvent
{
	/**
	 * Default event id used by the three-argument constructor; it lies above
	 * AWTEvent.RESERVED_ID_MAX, in the range AWT leaves for user-defined events.
	 */
	public static final int GUIAWT = 500000;
	String		methodToCall;
	Object[]	parameters;
	
	public GUIAWTEvent(Object source, String methodToCall, Object[] parameters) {
		this(source, GUIAWT, methodToCall, parameters);
	}
	
	/**
	 * Lets a caller pick another id while keeping the same method name and arguments.
	 */
	public GUIAWTEvent(Object source, int id, String methodToCall, Object[] parameters) {
		super(source, id);
		this.methodToCall = methodToCall;
		this.parameters = parameters;
	}
	
	public String getMethodToCall() {
		return methodToCall;
	}
	
	public Object[] getParameters() {
		return parameters;
	}
	
	public static GUIAWTEvent createSetInteger(SCPClient client, Object node, String prop, int value) {
		return new GUIAWTEvent(client, "setInteger", new Object[] { node, prop, new Integer(value) });
	}

	public static GUIAWTEvent createSetString(SCPClient client, Object node, String prop, String val) {
		return new GUIAWTEvent(client, "setString", new Object[] { node, prop, val });
	}

	public static GUIAWTEvent createSetBoolean(SCPClient client, Object node, String prop, boolean val) {
		return new GUIAWTEvent(client, "setBoolean", new Object[] { node, prop, new Boolean(val) });
	}

	public static GUIAWTEvent createSetIcon(SCPClient client, Object node, String prop, Image val) {
		return new GUIAWTEvent(client, "setIcon", new Object[] { node, prop, val });
	}

	public static GUIAWTEvent createSetMethod(SCPClient client, Object node, String action, String method, Object target, Object base) {
		return new GUIAWTEvent(client, "setMethod", new Object[] { node, action, method, target, base });
	}

	public static GUIAWTEvent createRemoveAll(SCPClient client, Object node) {
		return new GUIAWTEvent(client, "removeAll", new Object[] { node });
	}

	public static GUIAWTEvent createRemove(SCPClient client, Object node) {
		return new GUIAWTEvent(client, "remove", new Object[] { node });
	}

	public static GUIAWTEvent createAdd(SCPClient client, Object parent, Object child) {
		return new GUIAWTEvent(client, "add", new Object[] { parent, child });
	}

	/**
	 * Packs the node followed by the rectangle as four boxed integers, in x, y, width, height
	 * order.
	 */
	public static GUIAWTEvent createScrollToVisible(SCPClient client, Object node, int x, int y, int w, int h) {
		return new GUIAWTEvent(client, "scrollToVisible", new Object[] { node, new Integer(x), new Integer(y), new Integer(w), new Integer(h) });
	}
}

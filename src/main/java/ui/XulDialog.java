package ui;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Generic dialog based on a XUL resource parsed by a thinlet.
 * Subclasses look up their components and set their action handlers.
 */

public abstract class XulDialog {
	// Thinlet dialog
	protected Object dialog;
	// thinlet object  
	protected ThinletHelper thinlet;
	// keeps the dialog object after closing
	protected boolean maintain;
	// registered handlers
	private Vector handlers;
	// dialog XUL resource file
	public String xul;
	// dialog internal name
	private String dialogName;
    
	
	/** Creates new dialog based on XUL resource */
	public XulDialog(ThinletHelper thinlet, 
			boolean maintain, 
			String xmlResource,
			String  dialogName
			) {
		this.thinlet = thinlet;
		this.maintain = maintain;
		this.xul = xmlResource;
		this.dialogName = dialogName;
		// Handlers are kept in registration order.
		handlers = new Vector();	
	}

	/** Closes generic Thinlet dialog component */
	public void close() {
		if (thinlet != null) {
			// Removed from the thinlet even when it is maintained.
			thinlet.remove(dialog);
			if (!maintain && dialog != null) {
				// When maintain is false, the next show() parses the XUL resource again.
				dialog=null;
			}
			thinlet.repaint();
		}
	}
	
	/** registers callback method */
	public void register(Method method) {
		if (method != null) {
			// A null method is ignored.
			handlers.addElement(method);
		}
	}
	/** Shows generic dialog component */
	public void show() throws IOException {
		// The resource is parsed only while no dialog object exists.
		if (dialog == null) {
			dialog = ResourceLoader.parseResource(thinlet, xul);
			thinlet.add(dialog);
			if (dialogName != null && dialogName.length() > 0) {
				thinlet.setString(dialog, "name",dialogName);
			} else {
				// An empty or null dialog name fails with an IOException; the dialog is taken off
				// again and the subclass hooks are not called.
				thinlet.remove(dialog);
				dialog = null;
				throw new  IOException("The dialog name is required!)");
			}
			// initializes internal UI requirements
			lookUpXMLCompNodes();
			// associates callback methods
			setActionHandlers();
		}
	} 
	
	/** looks up the XML components references for DOM-dependent behavior */
	public abstract void lookUpXMLCompNodes() ;
    
	/** looks up the UI components to be added for listening the users events 
	* triggered by the Thinlet events */
	public abstract void setActionHandlers() ;
    /** Returns the dialog name. */
	protected String getDialogName() {
		return this.dialogName;
	}
	
	/** unregisters callback method */
	public boolean unregister(Method method) {
		boolean ok = false;
		// Only the first equal entry is removed; returns false if none matched.
		for (int i = 0; i < handlers.size(); i++) {
			if (handlers.elementAt(i).equals(method)) {
				handlers.removeElementAt(i);
				ok = true;
				break;
			}
		}
		return ok;
	}
	/** dialog update in case the model has been updated by the time the 
	* dialog is being shown. Invokes all registered callback methods */
	public void update() {
		invokeHandlers("update");
	}

	private void invokeHandlers(String methodname) {
		if (!handlers.isEmpty()) {
			for (Enumeration e = handlers.elements(); 
				e.hasMoreElements();) {
				Method method = (Method) e.nextElement();
				try {
					// Each handler is invoked on the thinlet. A failure is printed and the
					// remaining handlers still run.
					method.invoke(thinlet, new Class[0]);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			}
		}
	}
} // end of class XulDialog;

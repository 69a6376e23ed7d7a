/*
 * Runs file-pane actions for the local side on a worker thread. The action code and arguments are
 * given at construction, and run() calls the handler for that code. Each handler sets the static
 * running flag, delegates to the matching method on the client cast to SCPClient, shows an
 * ErrorDialog if that call throws, and clears the flags. While running is TRUE, run() skips the
 * action. The wait cursor is shown at the start of run() and cleared in its finally block on every
 * path.
 */
package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;
import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;
import ui.ThinletHelper;

import java.awt.Cursor;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LocalCMDProcessWorker  extends SwingWorker {

	/**
	 * A single factory shared by every worker instance and handed to the SwingWorker superclass in
	 * the constructor.
	 */
	private final static ThreadFactory workerGroup = new SimpleThreadFactory();

	/**
	 * Selects the handler in run(): codes 1 to 17 each map to one handler, and any other value
	 * does nothing but set and clear the cursor.
	 */
	int action = 0;
	/**
	 * Argument shapes are checked by run(), not here: codes 1 to 4 need two Strings, code 5 needs
	 * one String, and code 15 needs one non-null element.
	 */
	Object[] args = null;
	Object payload = null;

	ThinletHelper client = null;

	/**
	 * Static, so the flags are shared by all workers. processing starts TRUE and is only ever set
	 * to FALSE, by markIdle(); running is TRUE from markRunning() until markIdle().
	 */
	public static transient Boolean processing = Boolean.TRUE;
	public static transient Boolean running = Boolean.FALSE;

	int flags = 0;

	/**
	 * The arguments are stored without checks, so a malformed args array is only dropped later,
	 * when run() executes.
	 */
	public LocalCMDProcessWorker(ThinletHelper client, int action, Object[] args) {
		super(workerGroup, 0L);

		this.client = client;
		this.action = action;
		this.args = args;
	}

	/**
	 * run() is overridden below and never calls this method, so the empty string returned here
	 * carries no result.
	 */
	protected Object construct() {

		return "";
	}

	// Runs the requested local action unless another one is still running
	public void run() {

		// The finally block clears the cursor even when the action is skipped because running is
		// TRUE, or when args fail the shape check. For example, action 1 with args {"tree"} has
		// length 1, so no handler runs but the cursor is still reset.
		try {

			((SCPClient)client).setLocalCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if ((action == 1) && !running) {
				// Single click local tree

				if ((args != null) && (args.length == 2) && (args[0] instanceof String) && (args[1] instanceof String)) {
					selectActionLocalTree((String) args[0], (String) args[1]);
				}
				return;
			} else if ((action == 2) && !running) {
				// Double click local tree

				if ((args != null) && (args.length == 2) && (args[0] instanceof String) && (args[1] instanceof String)) {
					doubleClickLocalTree((String) args[0], (String) args[1]);
				}

				return;
			} else if ((action == 3) && !running) {
				// local tree expand

				if ((args != null) && (args.length == 2) && (args[0] instanceof String) && (args[1] instanceof String)) {
					expandLocalTree((String) args[0], (String) args[1]);
				}
				return;
			} else if ((action == 4) && !running) {
				// local tree collapse

				if ((args != null) && (args.length == 2) && (args[0] instanceof String) && (args[1] instanceof String)) {
					collapseLocalTree((String) args[0], (String) args[1]);
				}
				return;
			} else if ((action == 5) && !running) {

				// Select View

				if ((args != null) && (args.length == 1) && (args[0] instanceof String)) {
					viewLocalSelect((String) args[0]);
				}
				return;
			} else if ((action == 6) && !running) {
				backLocalAction();
				return;
			} else if ((action == 7) && !running) {
				forwardLocalAction();
				return;
			} else if ((action == 8) && !running) {
				// Local Tree UP/parent

				upDirLocalAction();
				return;
			} else if ((action == 9) && !running) {
				// Local Tree refresh

				refreshDirLocalAction();
				return;
			} else if ((action == 10) && !running) {
				// Go home

				gotoHomeDirLocalAction();
				return;
			} else if ((action == 11) && !running) {
				fileDeleteLocalAction();
				return;
			} else if ((action == 12) && !running) {
				filePropertiesLocalAction();
				return;
			} else if ((action == 13) && !running) {
				gotoLocalPath();
				return;
			} else if ((action == 14) && !running) {
				doubleClickLocalTable();
				return;
			} else if ((action == 15) && !running) {

				// instanceof Object is false only for null, so this check only rejects a null
				// column argument.
				if ((args != null) && (args.length == 1) && (args[0] instanceof Object)) {
					sortActionLocal(args[0]);
				}
				return;
			} else if ((action == 16) && !running) {
				filterLocalTable();
				return;
			} else if ((action == 17) && !running) {

				// Unlike the other branches this one has no return, but it reaches the same
				// finally block.
				showConnectionStatusDialog();
			}
		} finally {
			((SCPClient)client).setLocalCursor(null);
		}
	}

	/**
	 * Polls running every 10 ms. count runs from 0 through 4000, so it waits at most 4001 sleeps,
	 * about 40 seconds, before giving up. Interrupts are swallowed, and the wait cursor is set
	 * whether or not the flag cleared.
	 */
	private void waitForIdle() {
		int count = 0;

		do {
			if (!running) {
				break;
			}

			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		} while (++count <= 4000);

		((SCPClient)client).setLocalCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	protected void finished() {
	}

	// Synchronized method used ONLY to set one shared variable across threads
	private static synchronized void markRunning() {
		running = Boolean.TRUE;
	}

	// Synchronized method used ONLY to reset the shared flags across threads
	private static synchronized void markIdle() {
		processing = Boolean.FALSE;
		running = Boolean.FALSE;

	}

	/**
	 * The trace goes to standard error first. The dialog shows the exception message when it is
	 * non-empty; for a null or empty message it shows the full stack trace text instead.
	 */
	private void showErrorDialog(String errorHeading, Throwable e) throws IOException {
		e.printStackTrace();

		StringWriter stringWriter = new StringWriter();
		e.printStackTrace(new PrintWriter(stringWriter));

		ErrorDialog ed = null;

		if ((e.getMessage() != null) && (e.getMessage().length() != 0)) {
			ed = new ErrorDialog(client, errorHeading, e.getMessage());
		} else {

			ed = new ErrorDialog(client, errorHeading, stringWriter.toString());

		}

		ed.show();
	}
	
	public void selectActionLocalTree(String component, String value) {

		markRunning();
		
		// The inner catch turns any failure of the client call into a dialog. The outer catch logs
		// anything thrown while building or showing that dialog. The finally block guarantees
		// markIdle(), so a failure never leaves running stuck at TRUE and blocking later actions.
		try {
		
			try {

				((SCPClient)client).selectActionLocalTree0(component, value);
			
			} catch (Throwable e) {
				showErrorDialog("Local folder tree navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void doubleClickLocalTree(String component, String value) {
	
		markRunning();
		
		try {
		
			try {

				((SCPClient)client).doubleClickLocalTree0(component, value);
			
			} catch (Throwable e) {
				showErrorDialog("Local folder tree navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void expandLocalTree(String component, String value) {
		
		markRunning();
		
		try {
		
			try {

				((SCPClient)client).expandLocalTree0(component, value);
			
			} catch (Throwable e) {
				showErrorDialog("Local folder tree navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void collapseLocalTree(String component, String value) {
		
		markRunning();
		
		try {
		
			try {

				((SCPClient)client).collapseLocalTree0(component, value);
			
			} catch (Throwable e) {
				showErrorDialog("Local folder tree navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void viewLocalSelect(String typeView) {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).viewLocalSelect0(typeView);
			
			} catch (Throwable e) {
				showErrorDialog("Local folder view change failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	/**
	 * Same pattern as the tree handlers: set running, delegate, show the error dialog on failure,
	 * reset in finally.
	 */
	public void backLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).backLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local back navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void upDirLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).upDirLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local up folder navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void forwardLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).forwardLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local forward navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void refreshDirLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).refreshDirLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local refresh folder failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}

	}
	
	public void gotoHomeDirLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).gotoHomeDirLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local go to home directory failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}

	}
	
	/**
	 * A failed delete surfaces as a dialog built from the exception, and the flags are still reset
	 * afterward.
	 */
	public void fileDeleteLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).fileDeleteLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local file delete failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void filePropertiesLocalAction() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).filePropertiesLocalAction0();
			
			} catch (Throwable e) {
				showErrorDialog("Local file properties failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void gotoLocalPath() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).gotoLocalPath0();
			
			} catch (Throwable e) {
				showErrorDialog("Local go to path navigation failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	public void doubleClickLocalTable() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).doubleClickLocalTable0();
			
			} catch (Throwable e) {
				showErrorDialog("Local table double click failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	/**
	 * The method lock belongs to this worker instance only, so it does not serialize separate
	 * workers. run() relies on the static running flag for that.
	 */
	public synchronized void sortActionLocal(Object column) {
		
		markRunning();
		
		try {
		
			try {

				((SCPClient)client).sortAction(column);
			
			} catch (Throwable e) {
				showErrorDialog("Local table sort failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	/**
	 * Synchronized on the instance like sortActionLocal, with the same running and idle bracket.
	 */
	public synchronized void filterLocalTable() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).filterLocalTable0();
			
			} catch (Throwable e) {
				showErrorDialog("Local table filter failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	}
	
	/**
	 * Also reachable from run() with action 17, which needs no arguments.
	 */
	public synchronized void showConnectionStatusDialog() {

		markRunning();
		
		try {
		
			try {

				((SCPClient)client).showConnectionStatusDialog0();
			
			} catch (Throwable e) {
				showErrorDialog("Show Connection Status failed", e);
			}
		
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			markIdle();
		}
	
	} 

}

/*
 * Routes UI events from a Thinlet-style toolkit to an SCP client window that has a local and a
 * remote file pane. onEvent dispatches on the event ID. Posted GUIAWTEvent calls are replayed onto
 * the ThinletHelper, mouse motion sets the cursor for the pane under the pointer and records the
 * event on the client, clicks on the connection-type label open a status dialog, and key presses
 * become toolbar actions. getPaneSide finds the pane by walking up the component tree and reading
 * "local" or "remote" name prefixes. Most shortcuts fire only when the matching toolbar control
 * reports enabled.
 */
package com.evveno.redbird;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import ui.EventHandler;
import ui.ThinletHelper;

class ClientInputHandler implements EventHandler {
	
	/**
	 * Used both to read component properties and, cast to SCPClient, to run actions, so the helper
	 * passed in must be an SCPClient or those casts throw ClassCastException.
	 */
	ThinletHelper ui;
	/**
	 * Passed to SCPClient's static getters to fetch the toolbar buttons, tables, trees and filter
	 * fields whose state or focus the shortcuts use.
	 */
	private final SCPClient client;

	public ClientInputHandler(SCPClient client, ThinletHelper ui) {
		this.client = client;
		this.ui = ui;
	}
	
    /**
     * Backspace and Delete use this so that, in a text field, password field or text area, they
     * keep editing text instead of going up a directory or deleting files.
     */
    private boolean isTextInput(Object component) {
        if ((component != null) && (ui.getClass(component).equals("textfield") || ui.getClass(component).equals(
            "passwordfield") || ui.getClass(component).equals("textarea")))
        {
            return true;
        }

        return false;
    }
    
    /**
     * Checks the component itself and then each parent until the root, so a focus owner anywhere
     * inside a dialog counts; the Alt shortcuts use it to avoid opening connect or disconnect
     * actions over an open dialog.
     */
    private boolean isInDialog(Object component) {

        while (component != null) {
            if (ui.getClass(component).equals("dialog")) {
                return true;
            }
            component = ui.getParent(component);
        }

        return false;
    }
    
	/**
	 * True only for a click (500) on a component named connTypeLabel, any case, that has an icon.
	 * For a popup, the name and icon of the part inside it are used.
	 */
	private boolean isConnTypeLabel(int id, Object component, Object insidePart) {
		if (component == null || id != MouseEvent.MOUSE_CLICKED) {
			return false;
		}

		String name = null;
		
		// Stays false when the name does not match, when the icon is null, or for a popup with no
		// inside part.
		boolean result = false;

		if (ui.getClass(component) != ":popup") {
			name = ui.getString(component, "name");
			if ((name != null) && name.equalsIgnoreCase("connTypeLabel")) {
				result = (ui.getIcon(component, "icon") != null);
			}
		} else if (insidePart != null) {
			name = ui.getString(insidePart, "name");
			if ((name != null) && name.equalsIgnoreCase("connTypeLabel")) {
				result = (ui.getIcon(insidePart, "icon") != null);
			}	
		}
		
		return result;
	}
	
	/**
	 * Returns 1 for the remote pane, 2 for the local pane and 0 when no ancestor decides. Unnamed,
	 * empty-named and combolist components defer to their parent. For example, an unnamed cell
	 * inside a panel named "localFiles" resolves to 2 after one step up.
	 */
	private int getPaneSide(Object component, Object insidePart) {

		if (component == null) {
			return 0;
		}

		String name = null;

		// A combolist with no parent leaves name null, so the null branch asks for the parent
		// again, gets null, and the method returns 0.
		if (ui.getClass(component) == ":combolist") {
			Object parent = ui.getParent(component);

			if (parent != null) {
				return getPaneSide(parent, insidePart);
			}
		} else if (ui.getClass(component) != ":popup") {
			name = ui.getString(component, "name");
		} else if (insidePart != null) {
			// The same insidePart is passed up the recursion, so every popup on the way reads the
			// name of that one inside part.
			name = ui.getString(insidePart, "name");
		}
		
		if (name == null) {
			Object parent = ui.getParent(component);

			if (parent != null) {
				return getPaneSide(parent, insidePart);
			}
		}
		else if (name.length() == 0) {
			Object parent = ui.getParent(component);

			if (parent != null) {
				return getPaneSide(parent, insidePart);
			}
		}
		else if(name.equals("remoteLocalStatusPaneSplit")) {
			Object parent = ui.getParent(component);

			if (parent != null) {
				return getPaneSide(parent, insidePart);
			}
		}
		else {
		
			if (name.startsWith("local")) {
				return 2;
			} else if (name.startsWith("remote")) {
				return 1;
			} else {
				Object parent = ui.getParent(component);

				if (parent != null) {
					return getPaneSide(parent, insidePart);
				}
			}
		}

		return 0;
	}

	/**
	 * Handles one event per call; the branches are mutually exclusive by event ID, and KEY_TYPED
	 * events are classified but then fall through without any action.
	 */
	public void onEvent(AWTEvent e, Object component, Object insidePart, Object focusOwner) {
		
		int id = e.getID();

		// Runs a UI call that was posted as a GUIAWTEvent
		if (id == GUIAWTEvent.GUIAWT) {

			GUIAWTEvent thinletEvent = (GUIAWTEvent) e;
			String methodToCall = thinletEvent.getMethodToCall();
			Object[] param = thinletEvent.getParameters();

			// Parameters are read by position and cast to the types each ThinletHelper method
			// takes, so a poster must supply them in that order; an unknown method name does
			// nothing.
			if (methodToCall.equals("add")) {
				ui.add(param[0], param[1]);
			} else if (methodToCall.equals("removeAll")) {
				ui.removeAll(param[0]);
			} else if (methodToCall.equals("remove")) {
				ui.remove(param[0]);
			} else if (methodToCall.equals("setInteger")) {
				ui.setInteger(param[0], (String) param[1], (Integer) param[2]);
			} else if (methodToCall.equals("setMethod")) {
				ui.setMethod(param[0], (String) param[1], (String) param[2], param[3], param[4]);
			} else if (methodToCall.equals("setBoolean")) {
				ui.setBoolean(param[0], (String) param[1], (Boolean) param[2]);
			} else if (methodToCall.equals("setString")) {
				ui.setString(param[0], (String) param[1], (String) param[2]);
			} else if (methodToCall.equals("setIcon")) {
				ui.setIcon(param[0], (String) param[1], (Image) param[2]);
			} else if (methodToCall.equals("scrollToVisible")) {
				ui.scrollToVisible(param[0], (Integer) param[1], (Integer) param[2], (Integer) param[3],
					(Integer) param[4]);
			}
		}
		else if (id == MouseEvent.MOUSE_ENTERED
				|| id == MouseEvent.MOUSE_MOVED
				|| id == MouseEvent.MOUSE_EXITED
				|| id == MouseEvent.MOUSE_PRESSED
				|| id == MouseEvent.MOUSE_DRAGGED
				|| id == MouseEvent.MOUSE_RELEASED) {

			MouseEvent event = (MouseEvent) e;

			if (component != null) {
				// 1 and 2 take the pane's own cursor from the client; 0 only clears a leftover
				// wait cursor.
				int paneSide = getPaneSide(component, insidePart);
				
			    Cursor paneCursor = null;
	
				if (paneSide == 1) { // Remote
					paneCursor = ((SCPClient) ui).getRemoteCursor();
					// With no pane cursor set, only a wait cursor is reset to the default; any
					// other cursor the helper shows is left as it is.
					if(paneCursor == null) {
						Cursor thinCursor = ui.getCursor();
						if(thinCursor.getType() == Cursor.WAIT_CURSOR) {
							ui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
					else {
						ui.setCursor(paneCursor);
					}
				}
				else if (paneSide == 2) { // Local
					paneCursor = ((SCPClient) ui).getLocalCursor();
					if(paneCursor == null) {
						Cursor thinCursor = ui.getCursor();
						if(thinCursor.getType() == Cursor.WAIT_CURSOR) {
							ui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
						}
					}
					else {
						ui.setCursor(paneCursor);
					}
				}
				else {
					// Outside both panes the wait cursor is kept while the inside part is the "modal"
					// marker.
					Cursor thinCursor = ui.getCursor();
					if(thinCursor.getType() == Cursor.WAIT_CURSOR && insidePart != "modal") {
						ui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}
			
			// Recorded for each of the six mouse IDs above, even when no component is under the
			// pointer.
			SCPClient.setLastMouseEvent(client, event);
		}
		else if (id == MouseEvent.MOUSE_CLICKED) {
			MouseEvent event = (MouseEvent) e;

			if (component != null ) {
				
			    // isConnTypeLabel checks the ID again, which is always MOUSE_CLICKED here, and
			    // also requires a name match and an icon.
			    if(isConnTypeLabel(id, component, insidePart)) {
			    	((SCPClient) ui).showConnectionStatusDialog();
			    }
			}
		}
		else if (id == KeyEvent.KEY_PRESSED || id == KeyEvent.KEY_TYPED) {

			KeyEvent event = (KeyEvent) e;

			char keyChar = event.getKeyChar();

			boolean keyActionEvent = false;

			// Marks non-printing keys: control characters below 0x20, the range 0x7F to 0x9F,
			// 0xFFFF (the undefined char that a press of F5 or an arrow key carries), and anything
			// typed with Ctrl. For example, Ctrl+H gives true, while a plain 'a' gives false.
			if (!(keyChar > 0x1F && (keyChar < 0x7F || keyChar > 0x9F) && keyChar < 0xFFFF
				&& !event.isControlDown()))
			{
				keyActionEvent = true;
			}

			int keyCode = 0;

			// For printable keys without Ctrl, keyCode stays 0 and matches none of the VK branches
			// below, so only the keyChar branches can act on them.
			if (keyActionEvent) {
				keyCode = event.getKeyCode();
			}
			// KEY PRESSED ......................................
			if (id == KeyEvent.KEY_PRESSED && focusOwner != null ) {

				String name = null;

				// For a popup, the name of the part inside it stands in for the focus owner's
				// name.
				if (ui.getClass(focusOwner) != ":popup") {
					name = ui.getString(focusOwner, "name");
				} else if (insidePart != null) {
					name = ui.getString(insidePart, "name");
				}

				// An empty name matches neither prefix and none of the exact names, so
				// pane-specific shortcuts do nothing while focus is outside both panes.
				if (name == null) {
					name = "";
				}

				// Refreshes the pane named by the focus owner's prefix, and only while that pane's
				// refresh button is enabled.
				if (keyCode == java.awt.event.KeyEvent.VK_F5) {
					if (name.startsWith("local")) {
						if (ui.getBoolean(SCPClient.getLocalTBRefresh(client), "enabled")) {
							((SCPClient) ui).refreshDirLocalAction();
						}
					} else if (name.startsWith("remote")) {
						if (ui.getBoolean(SCPClient.getRemoteTBRefresh(client), "enabled")) {
							((SCPClient) ui).refreshDirRemoteAction();
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_F1) {
					try {
						((SCPClient) ui).launchHelpAction();
					} catch (IOException e1) {
						// A failure to launch help is printed and does not stop event handling.
						e1.printStackTrace();
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_BACK_SPACE) {
					if (keyActionEvent && !isTextInput(focusOwner)) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBUp(client), "enabled")) {
								((SCPClient) ui).upDirLocalAction();
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBUp(client), "enabled")) {
								((SCPClient) ui).upDirRemoteAction();
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_DELETE) {
					if (keyActionEvent && !isTextInput(focusOwner)) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBFileDelete(client), "enabled")) {
								((SCPClient) ui).fileDeleteLocalAction();
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBFileDelete(client), "enabled")) {
								((SCPClient) ui).fileDeleteRemoteAction();
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_RIGHT) {
					// Alt+Right and Alt+Left move forward and back in the focused pane's history,
					// gated on the pane's forward or back button.
					if (keyActionEvent && event.isAltDown()) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBForward(client), "enabled")) {
								((SCPClient) ui).forwardLocalAction();
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBForward(client), "enabled")) {
								((SCPClient) ui).forwardRemoteAction();
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_LEFT) {
					if (keyActionEvent && event.isAltDown()) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBBack(client), "enabled")) {
								((SCPClient) ui).backLocalAction();
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBBack(client), "enabled")) {
								((SCPClient) ui).backRemoteAction();
							}
						}
					}
				} else if (keyChar == 'c') { // Alt-C
					if (event.isAltDown()) {
						if (ui.getBoolean(SCPClient.getTbbConnect(client), "enabled")) {							
							if (!isInDialog(focusOwner)) {
								((SCPClient) ui).loadConnectDialog();
							}
						}
					}
				} else if (keyChar == 'd') { // Alt-D
					if (event.isAltDown()) {
						if (ui.getBoolean(SCPClient.getTbbDisConnect(client), "enabled")) {
							if (!isInDialog(focusOwner)) {
								((SCPClient) ui).doDisconnect();
							}
						}
					}
				} else if (keyChar == 'q') { // Alt-Q
					if (event.isAltDown()) {
						if (ui.getBoolean(SCPClient.getTbbQuickConnect(client), "enabled")) {
							if (!isInDialog(focusOwner)) {
								((SCPClient) ui).loadConnectionSessionPropertiesDialog();
							}
						}
					}
				} else if (keyChar == 'r') { // Alt-R
					if (event.isAltDown()) {
						if (ui.getBoolean(SCPClient.getTbbReConnect(client), "enabled")) {
							if (!isInDialog(focusOwner)) {
								((SCPClient) ui).doConnection();
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_H) {
					// Ctrl+H goes to the home directory of the focused pane.
					if (keyActionEvent && event.isControlDown()) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBHome(client), "enabled")) {
								((SCPClient) ui).gotoHomeDirLocalAction();
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBHome(client), "enabled")) {
								((SCPClient) ui).gotoHomeDirRemoteAction();
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_R) {
					if (keyActionEvent && event.isControlDown()) {
						// Ctrl+R focuses the remote table when both home and search are enabled,
						// or only the tree when home alone is enabled; with home disabled nothing
						// happens. The focused pane does not matter.
						boolean searchEnabled = ui.getBoolean(SCPClient.getRemoteTBSearch(client), "enabled");
						boolean homeEnabled = ui.getBoolean(SCPClient.getRemoteTBHome(client), "enabled");

						if (homeEnabled && searchEnabled) {
							SCPClient.requestFocusRemoteTable((SCPClient) ui, SCPClient.getRemoteTable(client));
						} else if (homeEnabled) {
							SCPClient.requestFocusRemoteTree((SCPClient) ui, SCPClient.getRemoteDirTree(client));
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_L) {

					if (keyActionEvent && event.isControlDown()) {
						// Ctrl+L does the same for the local table and tree.
						boolean searchEnabled = ui.getBoolean(SCPClient.getLocalTBSearch(client), "enabled");
						boolean homeEnabled = ui.getBoolean(SCPClient.getLocalTBHome(client), "enabled");

						if (homeEnabled && searchEnabled) {
							SCPClient.requestFocusLocalTable((SCPClient) ui, SCPClient.getLocalTable(client));
						} else if (homeEnabled) {
							SCPClient.requestFocusLocalTree((SCPClient) ui, SCPClient.getLocalDirTree(client));
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_N) {
					// Ctrl+N creates a folder in the focused pane; Ctrl+F below moves focus to
					// that pane's filter field.
					if (keyActionEvent && event.isControlDown()) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBNewFolder(client), "enabled")) {
								((SCPClient) ui).newFolderLocalAction();
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBNewFolder(client), "enabled")) {
								((SCPClient) ui).newFolderRemoteAction();
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_F) {
					if (keyActionEvent && event.isControlDown()) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBSearch(client), "enabled")) {
								SCPClient.requestFocusLocalFilter((SCPClient) ui, SCPClient.getLocalFilterField(client));
							}
						} else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBSearch(client), "enabled")) {
								SCPClient.requestFocusRemoteFilter((SCPClient) ui, SCPClient.getRemoteFilterField(client));
							}
						}
					}
				}
				else if (keyCode == java.awt.event.KeyEvent.VK_ENTER) {
					// Enter on any button runs that button's action; otherwise the exact name of
					// the focused field or table picks the path, filter or open action.
					if(ui.getClass(focusOwner).equals("button")) {
						ui.invoke(focusOwner, null, "action");
					}
					else if(name.equals("localDirTextfeild")) {
						((SCPClient) ui).gotoLocalPath();
					}
					else if(name.equals("localTextfeildSearch")) {
						((SCPClient) ui).filterLocalTable();
					}
					else if(name.equals("remoteDirTextfeild")) {
						((SCPClient) ui).gotoRemotePath();
					}
					else if(name.equals("remoteTextfeildSearch")) {
						((SCPClient) ui).filterRemoteTable();
					}
					else if(name.equals("remoteTable")) {
						((SCPClient) ui).doubleClickRemoteTable();
					}
					else if(name.equals("localTable")) {
						((SCPClient) ui).doubleClickLocalTable();
					}
				}
				else if (keyCode == java.awt.event.KeyEvent.VK_C) {
					// Reaching here needs keyActionEvent, which in practice means Ctrl is held. In
					// the four named text fields the method returns, so Ctrl+C copies text there
					// instead of copying files.
					if (keyActionEvent) {
						if(name.equals("localDirTextfeild")) {
							return;
						}
						else if(name.equals("localTextfeildSearch")) {
							return;
						}
						else if(name.equals("remoteDirTextfeild")) {
							return;
						}
						else if(name.equals("remoteTextfeildSearch")) {
							return;
						}
						else {
							// The copy runs by invoking the toolbar button's own action, so it
							// behaves as if that button were clicked.
							if (name.startsWith("local")) {
								if (ui.getBoolean(SCPClient.getLocalTBFileCopy(client), "enabled")) {
									ui.invoke(SCPClient.getLocalTBFileCopy(client), null, "action");
								}
							}
							else if (name.startsWith("remote")) {
								if (ui.getBoolean(SCPClient.getRemoteTBFileCopy(client), "enabled")) {
									ui.invoke(SCPClient.getRemoteTBFileCopy(client), null, "action");
								}
							}
						}
					}
				}
				else if (keyCode == java.awt.event.KeyEvent.VK_M) {
					// Ctrl+M moves files through the pane's move button. Unlike copy, it has no
					// text-field exception.
					if (keyActionEvent) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBFileMove(client), "enabled")) {
								ui.invoke(SCPClient.getLocalTBFileMove(client), null, "action");
							}
						}
						else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBFileMove(client), "enabled")) {
								ui.invoke(SCPClient.getRemoteTBFileMove(client), null, "action");
							}
						}
					}
				} else if (keyCode == java.awt.event.KeyEvent.VK_P) {
					// Ctrl+P opens file properties through the focused pane's properties button.
					if (keyActionEvent) {
						if (name.startsWith("local")) {
							if (ui.getBoolean(SCPClient.getLocalTBFileProperties(client), "enabled")) {
								ui.invoke(SCPClient.getLocalTBFileProperties(client), null, "action");
							}
						}
						else if (name.startsWith("remote")) {
							if (ui.getBoolean(SCPClient.getRemoteTBFileProperties(client), "enabled")) {
								ui.invoke(SCPClient.getRemoteTBFileProperties(client), null, "action");
							}
						}
					}
				}
			}
		}		
	}	
}

/*
 * Handles key presses in the connection dialog. It keeps only KEY_PRESSED events whose focus owner
 * the owner dialog claims, then maps Enter, Delete and Alt+c, Alt+n and Alt+p to dialog actions.
 * The owner reference supplies the ownership check and the button lookups, while connectionDialog
 * supplies the thinlet and closeOK. Each action goes through its button's "enabled" flag, so a
 * shortcut never does more than a click could.
 */
package com.evveno.redbird;

import ui.EventHandler;
import ui.ThinletHelper;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

/**
 * Secondary Key Listener including functionality to press the enter key to move onto
 * a connection.
 */

class ConnectionDialogKeyListener implements EventHandler {
    ConnectionDialog connectionDialog;
    private final ConnectionDialog owner;

    public ConnectionDialogKeyListener(ConnectionDialog owner, ConnectionDialog connectionDialog) {
        this.owner = owner;
        this.connectionDialog = connectionDialog;
    }

    public void onEvent(AWTEvent evt, Object component, Object insidePart, Object focusOwner) {
        int type = evt.getID();
        if (type != KeyEvent.KEY_TYPED && type != KeyEvent.KEY_PRESSED) return;

        KeyEvent kevt = (KeyEvent) evt;
        char keyChar = kevt.getKeyChar();
        int keyCode = 0;
        // Only control characters or control-modified keys carry a key code.
        boolean control = false;
        // keyChar 0xFFFF is KeyEvent.CHAR_UNDEFINED, which presses of non-character keys report.
        // Enter has char 0x0A, which is at most 0x1F, so its key code VK_ENTER is kept. A plain
        // 'c' has char 0x63 and no Ctrl, so keyCode stays 0.
        if ((keyChar <= 0x1F || keyChar >= 0x7F && keyChar <= 0x9F || keyChar >= 0xFFFF) || kevt.isControlDown())
            control = true;

        if (control) keyCode = kevt.getKeyCode();

        // KEY_TYPED events stop here, so the same keystroke never fires its action twice.
        if (type != KeyEvent.KEY_PRESSED) return;
        if (focusOwner == null) return;

        // Lets see which item owns this key event..

        if (!owner.doWeOwnEvent(focusOwner)) return;

        // If we got to this point then we definitly own this event..
        String source_name = null;
        connectionDialog.getThinlet();
        // A ":popup" focus owner takes its name from insidePart, anything else from focusOwner. A null
        // name becomes "".
        if (ThinletHelper.getClass(focusOwner) == ":popup") {
            if (insidePart != null)
                source_name = connectionDialog.getThinlet().getString(insidePart, "name");
        } else {
            source_name = connectionDialog.getThinlet().getString(focusOwner, "name");
        }

        if (source_name == null) source_name = "";

        // Printable keys pressed without Ctrl have keyCode 0 and land in default, where only their
        // char is examined.
        switch (keyCode) {
            // We got an enter key press.
            case KeyEvent.VK_ENTER:
                // On the tree connect, on a button invoke its action.
                connectionDialog.getThinlet();
                // On the tree, Enter acts as the OK button but only while that button is enabled,
                // so a state where OK is disabled cannot be bypassed.
                if (ThinletHelper.getClass(focusOwner).equals("tree")) {
                    if (connectionDialog.getThinlet().getBoolean(ConnectionDialog.getOkButton(owner), "enabled"))
                        connectionDialog.closeOK();
                } else {
                    connectionDialog.getThinlet();
                    if (ThinletHelper.getClass(focusOwner).equals("button")) {
                        // Invoking the focused button's "action" makes Enter behave like a click
                        // on it.
                        connectionDialog.getThinlet().invoke(focusOwner, null, "action");
                    }
                }
                break;
            case KeyEvent.VK_DELETE:
                if (type == KeyEvent.KEY_PRESSED) {
                    System.out.println("Delete");
                    // Delete triggers the delete-session button's action only when that button is
                    // enabled.
                    if (connectionDialog.getThinlet().getBoolean(ConnectionDialog.getDeleteSessionButton(owner), "enabled"))
                        connectionDialog.getThinlet().invoke(ConnectionDialog.getDeleteSessionButton(owner), null, "action");
                }
                break;
            default:
                // Alt shortcuts.
                if (keyChar == 'c') {
                    // The char alone is not enough: Alt must be held, so typing these letters into
                    // fields does nothing here.
                    if (kevt.isAltDown()) {
                        System.out.println("Alt+c");
                        // Alt+c follows the same rule as Enter on the tree and closes with OK only
                        // when OK is enabled.
                        if (connectionDialog.getThinlet().getBoolean(ConnectionDialog.getOkButton(owner), "enabled"))
                            connectionDialog.closeOK();
                    }
                } else if (keyChar == 'n') {
                    if (kevt.isAltDown()) {
                        System.out.println("Alt+n");
                        // Alt+n and Alt+p each invoke their button's action only if that button is
                        // enabled.
                        if (connectionDialog.getThinlet().getBoolean(ConnectionDialog.getNewSessionButton(owner), "enabled"))
                            connectionDialog.getThinlet().invoke(ConnectionDialog.getNewSessionButton(owner), null, "action");
                    }
                } else if (keyChar == 'p') {
                    if (kevt.isAltDown()) {
                        System.out.println("Alt+p");
                        if (connectionDialog.getThinlet().getBoolean(ConnectionDialog.getSessionPropertiesButton(owner), "enabled"))
                            connectionDialog.getThinlet().invoke(ConnectionDialog.getSessionPropertiesButton(owner), null, "action");
                    }
                }
                break;
        }
        ;

    }

}

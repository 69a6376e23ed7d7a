package com.evveno.redbird;

import ui.EventHandler;
import ui.ThinletHelper;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

class SessionPropertiesKeyListener implements EventHandler {
    ConnectionSessionPropertiesDialog sessionDialog;
    private final ConnectionSessionPropertiesDialog owner;

    public SessionPropertiesKeyListener(ConnectionSessionPropertiesDialog owner, ConnectionSessionPropertiesDialog sessionDialog) {
        this.owner = owner;
        this.sessionDialog = sessionDialog;
    }

    /**
     * Acts only on a typed space for a component owned by owner. On tbl_cipher or tbl_mac it runs
     * the same code as a double click on that table. Other names do nothing.
     */
    public void onEvent(AWTEvent evt, Object component, Object insidePart, Object focusOwner) {
        int type = evt.getID();
        if (type != KeyEvent.KEY_TYPED && type != KeyEvent.KEY_PRESSED) return;

        // What key are we handling
        KeyEvent kevt = (KeyEvent) evt;
        char keyChar = kevt.getKeyChar();

        // Bail unless it is a typed key.
        if (type != KeyEvent.KEY_TYPED) return; // Only handle typed keys.
        if (focusOwner == null) return; // Nothing to handle without a target component.
        if ((keyChar != ' ')) return; // Bail if its not " "
        // Bind To our owner if not we know nothing...
        if (!owner.doWeOwnEvent(focusOwner)) return;

        // Fish out the name of the Event source. We have worked out its a ''space''.
        String source_name = null;
        sessionDialog.getThinlet();
        // A ":popup" focus owner takes its name from insidePart, anything else from focusOwner. A null
        // name becomes "" so the equals checks cannot throw.
        if (ThinletHelper.getClass(focusOwner) == ":popup") {
            if (insidePart != null)
                source_name = sessionDialog.getThinlet().getString(insidePart, "name");  // Get name of the event source.
        } else {
            source_name = sessionDialog.getThinlet().getString(focusOwner, "name");  // Get name of the event source.
        }
        if (source_name == null) source_name = ""; // just in case.

        // Work out what to do.
        if (source_name.equals("tbl_cipher")) {
            sessionDialog.doubleClickCipherTbl();
        } else if (source_name.equals("tbl_mac")) {
            sessionDialog.doubleClickMacTbl();
        }

    }
}

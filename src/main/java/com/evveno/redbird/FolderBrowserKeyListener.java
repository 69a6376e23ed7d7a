package com.evveno.redbird;

import ui.EventHandler;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

class FolderBrowserKeyListener implements EventHandler {
    FolderBrowserDialog browser;
    private final FolderBrowserDialog owner;

    public FolderBrowserKeyListener(FolderBrowserDialog owner, FolderBrowserDialog browser) {
        this.owner = owner;
        this.browser = browser;
    }

    /**
     * Acts only on KEY_PRESSED events for components owned by owner. Enter in
     * folderBrowserDirTextfeild calls gotoPath; all other keys are ignored.
     */
    public void onEvent(AWTEvent evt, Object component, Object insidePart, Object focusOwner) {
        int type = evt.getID();
        if (type != KeyEvent.KEY_TYPED && type != KeyEvent.KEY_PRESSED) return;

        KeyEvent kevt = (KeyEvent) evt;
        char keyChar = kevt.getKeyChar();
        int keyCode = 0;
        // Only control characters or control-modified keys carry a key code.
        boolean control = (keyChar <= 0x1F || keyChar >= 0x7F && keyChar <= 0x9F || keyChar >= 0xFFFF) || kevt.isControlDown();
        // Printable keys without Ctrl leave keyCode at 0 and match no case. Enter's char is below
        // 0x20, so it gets its key code.
        if (control) keyCode = kevt.getKeyCode();

        if (type != KeyEvent.KEY_PRESSED) return;
        if (focusOwner == null) return;

        // Lets see which item owns this key event..

        if (!owner.doWeOwnEvent(focusOwner)) return;

        // If we got to this point then we definitly own this event..
        String source_name = null;

        // A ":popup" focus owner takes its name from insidePart, anything else from focusOwner. A null
        // name becomes "" so the equals check cannot throw.
        if (browser.getThinlet().getClass(focusOwner) == ":popup") {
            if (insidePart != null)
                source_name = browser.getThinlet().getString(insidePart, "name");
        } else {
            source_name = browser.getThinlet().getString(focusOwner, "name");
        }

        if (source_name == null) source_name = "";

        // If we made it here then we should be able to now handle the key event.

        switch (keyCode) {
            case KeyEvent.VK_ENTER:
                if (source_name.equals("folderBrowserDirTextfeild")) {
                    browser.gotoPath();
                }
                break;
            default:
        };

    }

}

package com.evveno.redbird;

import ui.ThinletHelper;
import ui.XulDialog;

/**
 * Base class for the SCP client's Thinlet dialogs
 */
public abstract class SCPThinDialog extends XulDialog {
    
    //
    // Helpers
    protected boolean doWeOwnEvent(final Object component) {
        // Returns true only when the enclosing dialog's name matches this dialog's name, ignoring
        // case. A null name gives false.
        boolean owner = false;
        String name = "";

        Object enclosingDialog = component;
        // Find dialog
        while (true) {
                // Walks up the parents until it reaches a component of class "dialog". The start
                // component must lie inside one.
                if (thinlet.getClass(enclosingDialog)=="dialog")
                    break;
                enclosingDialog = thinlet.getParent(enclosingDialog);
        }
        //
        // Do we own the current event? Check our name ...
        name = thinlet.getString(enclosingDialog, "name");
        if (name!=null) {
            if (name.equalsIgnoreCase(this.getDialogName()))
                owner = true;
        }
        return owner;
    }
    
    /**
     * Constructor
     * @param parent
     */
    public SCPThinDialog(ThinletHelper parent, boolean wait, String xml, String name) {
        super(parent, wait, xml, name);
    }

}

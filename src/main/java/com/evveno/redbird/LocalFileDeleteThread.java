/*
 * Deletes each path listed by the owning confirmation dialog on a background thread, one at a
 * time. A path refused with a SecurityException raises an error dialog naming it, and the loop
 * goes on to the next path. The clean-up dialog's doCleanUpGUI runs in finally, so the GUI is
 * reset even if the loop throws.
 */
package com.evveno.redbird;

import java.io.File;
import java.io.IOException;

class LocalFileDeleteThread extends Thread {
    private ConfirmFileDeleteLocalDialog cleanupDialog = null;
    private final ConfirmFileDeleteLocalDialog ownerDialog;
    
    public LocalFileDeleteThread(final ConfirmFileDeleteLocalDialog ownerDialog, final ConfirmFileDeleteLocalDialog cleanupDialog) {
        super();
        this.ownerDialog = ownerDialog;
        this.cleanupDialog = cleanupDialog;
    }

    public void run() {
        try {
            // Delete selected items one by one
            for (int i=0; i<ConfirmFileDeleteLocalDialog.getFiles(ownerDialog).length; i++) {
                try {
                    // The array is fetched again on every pass, so the loop bound and the path
                    // both follow whatever the owner dialog returns at that moment.
                    ConfirmFileDeleteLocalDialog.deletePath(new File(ConfirmFileDeleteLocalDialog.getFiles(ownerDialog)[i]));
                } catch (SecurityException e) {
                    try {
                        new ErrorDialog(ConfirmFileDeleteLocalDialog.getThinlet(ownerDialog), "Local file delete failed", "Permission denied! \n\nName: "+ConfirmFileDeleteLocalDialog.getFiles(ownerDialog)[i]).show();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } finally {
            this.cleanupDialog.doCleanUpGUI();
        }
    }
}

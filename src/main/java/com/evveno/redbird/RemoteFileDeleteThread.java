package com.evveno.redbird;

import java.io.IOException;

/**
 * An auxillary class via which to run the remote file delete process.
 */
class RemoteFileDeleteThread extends Thread {
    private final ConfirmFileDeleteRemoteDialog owner; // The owner object
    private ConfirmFileDeleteRemoteDialog cleanupDialog; // The object onto which to run the cleanup code.

    public RemoteFileDeleteThread(ConfirmFileDeleteRemoteDialog owner,
                                  ConfirmFileDeleteRemoteDialog cleanupDialog) {
        this.owner = owner;
        this.cleanupDialog = cleanupDialog;
    }

    /**
     * doCleanUpGUI on cleanupDialog runs whether the delete succeeds or fails. Only IOException
     * gets an error dialog.
     */
    public void run() {
        try {
            ((SCPClient) ConfirmFileDeleteRemoteDialog.getThinlet(owner)).remoteDeleteFile(ConfirmFileDeleteRemoteDialog.getFiles(owner));
        } catch (IOException ioe) {
            // If the error dialog cannot be shown, the failure is only printed.
            try {
                // Present an error Dialog
                (new ErrorDialog(ConfirmFileDeleteRemoteDialog.getThinlet(owner),"Remote file delete failed",ioe.getMessage())).show();
            } catch (IOException xp) {
                // Dump the stack trace to the console.
                xp.printStackTrace();
            }
        } finally {
            // Leave the cleanup dialog to do the cleanup.
            cleanupDialog.doCleanUpGUI();
        }
    }

}

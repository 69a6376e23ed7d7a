/*
 * Adds up the sizes of the given remote entries in the background for a properties dialog. After a
 * one-second pause it tints the dialog's fields, sums each entry through the dialog, stops early
 * once cancelled, then writes the total and restores the original colour.
 */
package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;

import com.evveno.redbird.remote.RemoteFileEntry;

import java.awt.Color;

public class RemoteFileSizeWorker extends SwingWorker {
    private RemoteFileEntry[] files;
    private FilePropsRemoteDialog dialog = null;
    private boolean cancelled = false;
    private long totalSize = 0;
    private static final Color highlightColor = Color.RED;
    
    public RemoteFileSizeWorker(RemoteFileEntry[] files, FilePropsRemoteDialog dialog) {
        this.files = files;
        this.dialog = dialog;
    }
    
    @Override
    protected Object construct() throws InterruptedException {
        // An interrupt during this pause makes construct exit before any colour change, so the
        // fields are never tinted.
        Thread.currentThread().sleep(1000);
        Color originalColor = dialog.updateFieldColors(highlightColor);
        for (int i=0; i<files.length; i++) {
            // The cancel flag is read only after each entry, so an entry in progress finishes and
            // its size is still counted.
            this.totalSize += dialog.sumRemoteDirectory(files[i].getFileName());
            if (this.cancelled)
                break;
        }
        // Set the last Total
        dialog.updateFileSizeCalc(totalSize);
        // Set the background color back
        dialog.updateFieldColors(originalColor);
        return "DONE";
    }
    
    /**
     * Sets the flag and interrupts the worker through SwingWorker; it returns true in every case.
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled = true;
        super.interrupt();
        return true;
    }

    @Override
    protected void finished() {
        // Nothing to do
    }
}

/*
 * Every 500 ms while the SCPClient host reports a connection, queues the same
 * TransferStatusCleanupTask on the Swing event thread. The loop ends and returns null at the first
 * check that finds the host disconnected.
 */
package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.misc.SwingWorker;

import ui.ThinletHelper;

import javax.swing.SwingUtilities;

public class TransferStatusWorker extends SwingWorker {
    private ThinletHelper thinlet;
    /**
     * One task instance is reused on every tick and is given this worker.
     */
    Runnable refreshTask = new TransferStatusCleanupTask(this);
    
    /**
     * Constructor
     * @param parent
     */
    public TransferStatusWorker(final ThinletHelper parent) {
        super();
        this.thinlet = parent;
    }
    
    @Override
    protected Object construct() throws InterruptedException  {
        do {
            Thread.currentThread().sleep(500);
            if (!(((SCPClient)this.thinlet).isConnected()))
                break;
            SwingUtilities.invokeLater(refreshTask);
        } while (true);
        return null;
    }
    
    @Override
    protected void finished() {
        // Nothing to do.
    }

    /**
     * @return the thinlet
     */
    static ThinletHelper getThinlet(TransferStatusWorker ref) {
        return ref.thinlet;
    }
}

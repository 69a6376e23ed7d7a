/*
 * Adapts a RemoteCMDProcessWorker to Runnable; run() executes the worker's command on whichever
 * thread calls it.
 */
package com.evveno.redbird;

public class SCPCMDProcessWorkerRunnable implements Runnable { 
    private RemoteCMDProcessWorker worker = null;

    public SCPCMDProcessWorkerRunnable(RemoteCMDProcessWorker worker) {
        super();
        this.worker = worker;
    }
    
    @Override
    public void run() {
        this.worker.run();
    }
}

package com.evveno.redbird;

import lib.swing.concurrent.worker.pool.thread.ThreadFactoryBase;

/**
 * A Simple threadfactory for the traditional multithreaded model. No thread pool, a new
 * thread for each request.
 */
class DirectThreadFactory implements ThreadFactoryBase {
    /**
     * Same as SimpleThreadFactory: a fresh, unstarted Thread per call, never pooled.
     */
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}

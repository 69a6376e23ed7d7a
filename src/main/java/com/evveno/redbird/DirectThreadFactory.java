package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

/**
 * A Simple threadfactory for the traditional multithreaded model. No thread pool, a new
 * thread for each request.
 */
class DirectThreadFactory implements ThreadFactory {
    /**
     * Same as SimpleThreadFactory: a fresh, unstarted Thread per call, never pooled.
     */
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}

package com.evveno.redbird;

import EDU.oswego.cs.dl.util.concurrent.ThreadFactory;

/**
 * A Simple threadfactory for the traditional multithreaded model. No thread pool, a new
 * thread for each request.
 * @see DirectThreadFactory
 */
class SimpleThreadFactory implements ThreadFactory {

    /**
     * Returns a new, unstarted Thread for each call. Threads are never reused.
     */
    public Thread newThread(Runnable r) {
        return new Thread(r);
    }
}

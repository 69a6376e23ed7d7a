package com.evveno.redbird;

import b.a.a.a.a.a.bx;

/**
 * A Simple threadfactory for the traditional multithreaded model. No thread pool, a new
 * thread for each request.
 */
class DirectThreadFactory implements bx {
    /**
     * Same as SimpleThreadFactory: a fresh, unstarted Thread per call, never pooled.
     */
    public Thread a(Runnable r) {
        return new Thread(r);
    }
}

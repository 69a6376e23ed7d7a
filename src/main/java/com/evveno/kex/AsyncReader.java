package com.evveno.kex;

/**
 * A reading loop run on its own thread by AsyncRunner.
 */
abstract class AsyncReader {

    /** Reads and handles one unit; false ends the loop. */
    protected abstract boolean readOnce() throws Exception;

    /** Called once when readOnce throws. */
    protected abstract void onError(Throwable t);

    static void process(AsyncReader target) {
        try {
            while (target.readOnce()) {
                // next unit
            }
        } catch (Throwable t) {
            target.onError(t);
        }
    }
}

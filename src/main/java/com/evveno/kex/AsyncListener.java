package com.evveno.kex;

/**
 * Told when an asynchronous operation on a FileHandle ends (0 = end of file).
 */
public interface AsyncListener {

    void onAsyncEvent(int event);
}

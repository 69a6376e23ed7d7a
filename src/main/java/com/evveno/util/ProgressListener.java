/*
 * A callback that receives a byte count through progress.
 */
package com.evveno.util;

public interface ProgressListener
{
    public void progress(long n_bytes);
}

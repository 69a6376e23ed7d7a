/*
 * Declares the progress contract for a transfer: start, stop and reset control one measurement,
 * while the getters report file, error and retry counts, speeds, percent done and timestamps.
 */
package com.evveno.redbird.remote;

import java.sql.Timestamp;

public interface TransferProgress
{
	public void start();
	public void stop();
	public void reset();
    public int getFileCount();
    public double getSpeed();
	public int getErrorCount();
	public int getRetryCount();
    public Timestamp getStartTime();
	public Timestamp getEndTime();
    public Timestamp getLastUpdate();
    public Timestamp getPausedTime();
    public double getPercentDone();
    public double getAverageSpeed();
}

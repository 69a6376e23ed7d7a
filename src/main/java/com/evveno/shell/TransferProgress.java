package com.evveno.shell;

import com.evveno.redbird.remote.TransferJob;

import java.sql.Timestamp;

/**
 * Progress of one TransferJob: each copied block adds to job.transferred and to the offset, the
 * running byte count that a batch carries from one child job to the next.
 */
public class TransferProgress implements com.evveno.redbird.remote.TransferProgress {

  private final TransferJob job;
  private int offset = 0;
  private int files = 0;
  private int errors = 0;
  private long endTime = 0;

  public TransferProgress(TransferJob job) {
    this.job = job;
  }

  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  /** Counts n more bytes copied. */
  public void add(long n) {
    offset += (int) n;
    job.transferred += n;
    job.lastUpdateTime = System.currentTimeMillis();
  }

  /** Counts a finished file. */
  public void fileDone() {
    files++;
  }

  public void error() {
    errors++;
  }

  public void start() {
    job.startTime = System.currentTimeMillis();
    job.lastUpdateTime = job.startTime;
    job.status = TransferJob.STATUS_RUNNING;
  }

  public void stop() {
    endTime = System.currentTimeMillis();
  }

  public void reset() {
    offset = 0;
    files = 0;
    errors = 0;
    job.transferred = 0;
  }

  public int getFileCount() {
    return files;
  }

  public double getSpeed() {
    return getAverageSpeed();
  }

  public int getErrorCount() {
    return errors;
  }

  public int getRetryCount() {
    return 0;
  }

  public Timestamp getStartTime() {
    return job.startTime == 0 ? null : new Timestamp(job.startTime);
  }

  public Timestamp getEndTime() {
    return endTime == 0 ? null : new Timestamp(endTime);
  }

  public Timestamp getLastUpdate() {
    return job.lastUpdateTime == 0 ? null : new Timestamp(job.lastUpdateTime);
  }

  public Timestamp getPausedTime() {
    return null;
  }

  public double getPercentDone() {
    return job.size <= 0 ? 0 : 100.0 * job.transferred / job.size;
  }

  /** Bytes per second since the start. */
  public double getAverageSpeed() {
    long ms = (endTime != 0 ? endTime : System.currentTimeMillis()) - job.startTime;
    return job.startTime == 0 || ms <= 0 ? 0 : job.transferred * 1000.0 / ms;
  }
}

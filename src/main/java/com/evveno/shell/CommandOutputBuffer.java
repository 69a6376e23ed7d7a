package com.evveno.shell;

import java.io.ByteArrayOutputStream;

/**
 * Collects a shell command's output until the echoed end marker arrives. Carriage returns from a
 * pty are dropped; anything on standard error marks the output as an error. Where standard error
 * comes apart (errorEnd), the reply also waits for the end marker on it.
 */
public class CommandOutputBuffer implements OutputListener {

  private static final byte[] END = (RemoteFileOperations.END_MARKER + "\n").getBytes();

  /** How long takeBytes waits for the end marker, in milliseconds. */
  public long timeout = 120000;

  /** Set when each command also echoes the end marker to standard error (SSH-2, no pty). */
  boolean errorEnd = false;

  private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
  private final ByteArrayOutputStream errors = new ByteArrayOutputStream();
  private boolean errorEnded = false;
  private boolean error = false;
  private boolean closed = false;
  private String closeReason = null;
  private Thread owner = null;

  /**
   * Waits while another thread has a command out (a pane worker and a transfer share the one
   * shell), so each reads its own reply; the turn ends with clear().
   */
  synchronized void claim() throws java.io.InterruptedIOException {
    while (owner != null && owner != Thread.currentThread() && !closed) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new java.io.InterruptedIOException();
      }
    }
    owner = Thread.currentThread();
  }

  public synchronized void onOutput(byte[] data, int off, int len, boolean isError) {
    ByteArrayOutputStream to = isError && errorEnd ? errors : buffer;
    for (int i = off; i < off + len; i++) {
      if (data[i] != '\r') {
        to.write(data[i]);
      }
    }
    int at = to == errors ? endAt(errors.toByteArray()) : -1;
    if (at >= 0) {
      // the command's error text goes to the reply, the marker and anything after it do not
      buffer.write(errors.toByteArray(), 0, at);
      error |= at > 0;
      errors.reset();
      errorEnded = true;
    }
    error |= isError && !errorEnd;
    notifyAll();
  }

  public synchronized void onClose(String reason) {
    closed = true;
    closeReason = reason == null ? "Connection closed by the server" : reason;
    notifyAll();
  }

  /** The output up to the end marker, or null when it did not come in time (server busy). */
  public synchronized byte[] takeBytes() {
    long deadline = System.currentTimeMillis() + timeout;
    while (!complete() && !closed) {
      long wait = deadline - System.currentTimeMillis();
      if (wait <= 0) {
        return null;
      }
      try {
        wait(wait);
      } catch (InterruptedException e) {
        return null;
      }
    }
    return complete() ? buffer.toByteArray() : null;
  }

  private boolean complete() {
    return (errorEnded || !errorEnd) && endAt(buffer.toByteArray()) >= 0;
  }

  /** Where the last end marker in b starts, or -1. */
  private static int endAt(byte[] b) {
    outer:
    for (int i = b.length - END.length; i >= 0; i--) {
      for (int j = 0; j < END.length; j++) {
        if (b[i + j] != END[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  public synchronized boolean hasError() {
    return error;
  }

  public synchronized void clear() {
    if (owner != null && owner != Thread.currentThread()) {
      return;
    }
    buffer.reset();
    error = false;
    errorEnded = false;
    owner = null;
    notifyAll();
  }

  /** Why the session ended, or null while it runs. */
  public synchronized String getCloseReason() {
    return closed ? closeReason : null;
  }
}

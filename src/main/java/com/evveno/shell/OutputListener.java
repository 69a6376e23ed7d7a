package com.evveno.shell;

/**
 * Receives what the remote shell prints, and the end of the session.
 */
public interface OutputListener {

  /** Output of the remote command; isError for its standard error. */
  public void onOutput(byte[] data, int off, int len, boolean isError);

  /** The session ended; reason is null for a normal exit. */
  public void onClose(String reason);
}

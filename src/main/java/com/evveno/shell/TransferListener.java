package com.evveno.shell;

/**
 * Told about the stages of a transfer session. DialogPrompter and TransferWatcher implement it.
 */
public interface TransferListener {

  public void onTransferStart(SshSession t);

  public void onTransferEnd(SshSession t);

  public void onTransferProgress(SshSession t);

  public void onTransferComplete(SshSession t);

  /** disconnected is true when the connection itself was lost. */
  public void onTransferError(SshSession t, boolean disconnected);

  public void onMessage(String message);
}

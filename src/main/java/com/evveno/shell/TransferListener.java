package com.evveno.shell;

/**
 * Told about the stages of a transfer session. DialogPrompter and TransferWatcher implement it.
 */
public interface TransferListener {

  public void onTransferStart(SshSession session);

  public void onTransferEnd(SshSession session);

  public void onTransferProgress(SshSession session);

  public void onTransferComplete(SshSession session);

  /** disconnected is true when the connection itself was lost. */
  public void onTransferError(SshSession session, boolean disconnected);

  public void onMessage(String message);
}

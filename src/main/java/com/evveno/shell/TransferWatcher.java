package com.evveno.shell;

/**
 * Registers itself as the watcher of a transfer's protocol and marks the transfer as
 * disconnected when the connection is lost, so the caller can report it after cleaning up.
 */
public class TransferWatcher implements TransferListener {

  private final Object transfer;

  public TransferWatcher(Object transfer) {
    this.transfer = transfer;
    if (transfer instanceof FileTransfer && ((FileTransfer) transfer).protocol != null) {
      ((FileTransfer) transfer).protocol.watcher = this;
    }
  }

  public void onTransferError(SshSession session, boolean disconnected) {
    if (disconnected && transfer instanceof FileTransfer) {
      ((FileTransfer) transfer).disconnected = true;
    }
  }

  public void onTransferStart(SshSession session) {
  }

  public void onTransferEnd(SshSession session) {
  }

  public void onTransferProgress(SshSession session) {
  }

  public void onTransferComplete(SshSession session) {
  }

  public void onMessage(String message) {
  }
}

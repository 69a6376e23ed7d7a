package com.evveno.transfer;

import java.io.IOException;

/**
 * Defines the interface to a service capable of transferring files,
 * notifying registered listeners of its progress.
 */
public interface TransferService {

  /**
   * Registers the given listener.
   */
  public void addListener(TransferListener listener);

  /**
   * Uploads the given files to the given path.  
   */
  public void uploadFiles(String[] uploads, String path, boolean print) throws IOException;

  /**
   * Downloads the given files from the given path.  
   */
  public void downloadFiles(String path, String[] downloads, boolean print) throws IOException;

  /**
   * Cancel any current operations managed by the transfer service.  
   */
  public void cancel();
}

package com.evveno.transfer;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Defines the interface to a transfer session.
 */
public interface TransferSession {
	
  /**
   * Checks if resource exists.
   */
  public boolean exists( String resource );
  
  /**
   * Checks if the session is connected.
   */
  public boolean isConnected();
  
  /**
   * Disconnects the session.
   */
  public void disconnect();
  
  /**
   * Sets output stream.
   */
  public void setOutputStream(OutputStream out);
  
  /**
   * Sets whether the session is in binary mode.
   */
  public void setBinaryMode(boolean binaryMode);
  
  /**
   * Returns an <code>OutputStream</code> of the session.
   */
  public OutputStream openOutput();
  
  /**
   * Returns an <code>InputStream</code> of the session.
   */
  public InputStream openInput();
}

package com.evveno.shell;

/**
 * Where a session connects to, and the copy buffer size.
 */
public interface HostSettings {

  public String getHost();

  public int getPort();

  public int getBufferSize();
}

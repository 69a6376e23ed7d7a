package com.evveno.shell;

/**
 * The host, port and prompter (a DialogPrompter) of one connection, with the buffer size SCP copies use.
 */
public class TransferConfig implements HostSettings {

  private final String host;
  private final int port;
  public final TransferListener prompter;
  public int bufferSize = 32768;

  public TransferConfig(String host, int port, TransferListener prompter) {
    this.host = host;
    this.port = port;
    this.prompter = prompter;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public int getBufferSize() {
    return bufferSize > 0 ? bufferSize : 32768;
  }
}

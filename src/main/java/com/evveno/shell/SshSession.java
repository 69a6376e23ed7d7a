package com.evveno.shell;

import java.io.IOException;

/**
 * A logged-in shell session: the protocol connects and logs in when this is built; the shell
 * (on a pty when enabled) starts with the first command. Output goes to the OutputListener.
 */
public class SshSession {

  private final TransferProtocol protocol;
  private final HostSettings conf;
  private OutputListener outputListener = null;
  private boolean ptyEnabled = false;
  private boolean started = false;
  private boolean running = true;

  public SshSession(TransferProtocol protocol, HostSettings conf) throws IOException {
    this.protocol = protocol;
    this.conf = conf;
    protocol.connect(conf);
  }

  public void setOutputListener(OutputListener listener) {
    this.outputListener = listener;
  }

  public void setPtyEnabled(boolean enabled) {
    this.ptyEnabled = enabled;
  }

  /**
   * Sends a command line to the shell, starting the shell first if needed. The caller then holds
   * the shell until it clears the output buffer, so no other thread's command comes between.
   */
  public void sendCommand(String cmd) throws IOException {
    ((CommandOutputBuffer) outputListener).claim();
    TransferProtocol.Channel ch = protocol.channel;
    if (ch == null || !running) {
      throw new IOException("Not connected");
    }
    if (!started) {
      started = true;
      ch.output = outputListener;
      if (ptyEnabled) {
        ch.requestPty("dumb", 512, 24);
      }
      ch.startShell();
    }
    if (protocol instanceof ScpV2Protocol) {
      // no pty on SSH-2: standard error comes apart and may lag, so it gets its own end marker
      ((CommandOutputBuffer) outputListener).errorEnd = true;
      cmd += "echo \"" + RemoteFileOperations.END_MARKER + "\" >&2\n";
    }
    byte[] b = cmd.getBytes();
    ch.write(b, 0, b.length);
  }

  public void setTimeout(long timeout) {
    protocol.setTimeout(timeout);
  }

  /** Setting false closes the session. */
  public void setRunning(boolean running) {
    this.running = running;
    if (!running && protocol.channel != null) {
      protocol.channel.close();
    }
  }

  public boolean isConnected() {
    return running && protocol.channel != null && protocol.channel.isOpen();
  }

  public String getServerName() {
    return protocol.getServerName();
  }

  public String getCipherName() {
    return protocol.getCipherName();
  }

  public String getCompression() {
    return protocol.getCompression();
  }

  public String getHostKeyAlgorithm() {
    return protocol.getHostKeyAlgorithm();
  }
}

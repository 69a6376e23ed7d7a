package com.evveno.shell;

import com.evveno.kex.BaseSshException;
import com.evveno.kex.HostConfig;
import com.evveno.kex.Prompter;
import com.evveno.kex.Session;
import com.evveno.kex.SessionProperties;
import com.evveno.util.ArcFourRandom;
import com.evveno.util.Diagnostics;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The shell and SCP session over SSH-2: the kex Session (key exchange, host key check through
 * the prompter, password login), then one session channel running the shell or a command.
 */
public class ScpV2Protocol extends TransferProtocol {

  private final String user;
  private final String password;
  private final String host;
  private Session session = null;

  public ScpV2Protocol(String user, String password, String host) {
    this.user = user;
    this.password = password;
    this.host = host;
  }

  public Channel connect(HostSettings conf) throws IOException {
    Socket socket = new Socket();
    socket.connect(new InetSocketAddress(conf.getHost() != null ? conf.getHost() : host, conf.getPort()), 30000);
    try {
      session = new Session(socket, new SessionProperties(), null, new ArcFourRandom(), new Diagnostics(7));
      Prompter ui = listener instanceof Prompter ? (Prompter) listener : null;
      HostConfig login = new HostConfig(session, user, password, conf.getHost(), ui, null);
      channel = new V2Channel(login.getChannel());
      channel.readTimeout = timeout;
      return channel;
    } catch (BaseSshException e) {
      socket.close();
      throw new IOException(e.getMessage(), e);
    } catch (IOException e) {
      socket.close();
      throw e;
    }
  }

  public String getServerName() {
    return session == null ? null : session.getServerName();
  }

  public String getCipherName() {
    return session == null ? null : session.getTransmitterCipher();
  }

  public String getCompression() {
    return session == null ? null : session.getTransmitterCompression();
  }

  public String getHostKeyAlgorithm() {
    return session == null ? null : session.getHostKeyAlgorithm();
  }

  /** A session channel of the SSH-2 connection; two threads copy its output and error output. */
  class V2Channel extends Channel {
    private final com.evveno.kex.Channel ch;

    V2Channel(com.evveno.kex.Channel ch) {
      this.ch = ch;
    }

    public void requestPty(String term, int cols, int rows) throws IOException {
      // The shell runs without a pty on SSH-2; the markers work without one.
    }

    public void startShell() throws IOException {
      start("shell", null);
    }

    public void exec(String command) throws IOException {
      start("exec", command);
    }

    private void start(String type, String arg) throws IOException {
      if (!ch.sendRequest(type, arg)) {
        throw new IOException("The server refused to start " + (arg != null ? arg : type));
      }
      final Thread err = new Thread("SSH-2 error output " + host) {
        public void run() {
          copy(ch.getErrorStream(), true);
        }
      };
      Thread out = new Thread("SSH-2 output " + host) {
        public void run() {
          copy(ch.getInputStream(), false);
          try {
            err.join();
          } catch (InterruptedException e) {
            // end now
          }
          Integer status = ch.getExitStatus();
          exitStatus = status == null ? -1 : status.intValue();
          String reason = session.isConnected() || !isOpen() ? null : session.getDisconnectMessage();
          session.disconnect("Session ended");
          ended(reason);
          ScpV2Protocol.this.ended(reason);
        }
      };
      err.setDaemon(true);
      err.start();
      out.setDaemon(true);
      out.start();
    }

    /**
     * Copies the output or the error output until it ends. Their order is not kept; a shell
     * command's reply waits for the end marker on both (SshSession).
     */
    private void copy(InputStream in, boolean isError) {
      byte[] buf = new byte[16384];
      try {
        int n;
        while ((n = in.read(buf, 0, buf.length)) >= 0) {
          received(buf, 0, n, isError);
        }
      } catch (IOException e) {
        // the channel closed
      }
    }

    public void write(byte[] b, int off, int len) throws IOException {
      ch.write(b, off, len);
    }

    public void sendEof() throws IOException {
      ch.sendEof();
    }

    public void close() {
      ch.close();
      session.disconnect("Closed by the user");
      ended(null);
    }
  }
}

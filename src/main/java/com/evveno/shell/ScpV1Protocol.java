/*
 * Opens a TCP connection, does the SSH-1 handshake and password login through Ssh1Transport, then
 * hands out a V1Channel for the one session. connect runs the login and closes the socket when it
 * fails. The channel's exec or startShell starts a daemon reader thread that forwards output
 * packets until the exit status arrives, then closes the socket and reports the end to both the
 * channel and the protocol. Writes go out as stdin packets from the caller's thread, so the
 * transport is shared by the reader thread and callers.
 */
package com.evveno.shell;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * SSH protocol 1.5 client: version exchange, the server's host and server RSA keys, a random
 * session key sent encrypted under both, the chosen cipher (blowfish, 3des, des, idea, arcfour),
 * password login, then one session: a shell (optionally on a pty) or a command such as scp.
 */
public class ScpV1Protocol extends TransferProtocol {

  private final String user;
  private final String password;
  private final String cipher;
  private final String host;
  private String serverName = null;
  private Socket socket = null;
  private Ssh1Transport transport = null;

  public ScpV1Protocol(String user, String password, String cipher, String host) {
    this.user = user;
    this.password = password;
    // Defaults to 3des when no cipher is named; getCipherName reports this value.
    this.cipher = cipher == null ? "3des" : cipher;
    this.host = host;
  }

  public Channel connect(HostSettings conf) throws IOException {
    socket = new Socket();
    // The host from the settings wins, and the constructor's host is the fallback; the connect
    // timeout is 30 seconds, and no-delay keeps small packets from waiting to be batched.
    socket.connect(new InetSocketAddress(conf.getHost() != null ? conf.getHost() : host, conf.getPort()), 30000);
    socket.setTcpNoDelay(true);
    try {
      // A failed login closes the socket before rethrowing, so a refused password leaves no open
      // connection; AuthException passes through unchanged.
      login();
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    // channel and timeout are inherited from TransferProtocol; the timeout is copied into the new
    // channel here.
    channel = new V1Channel();
    channel.readTimeout = timeout;
    return channel;
  }

  private void login() throws IOException {
    InputStream in = socket.getInputStream();
    // The server sends its version line first; only 1.x is accepted, and our version line goes out
    // after it.
    serverName = readLine(in);
    if (!serverName.startsWith("SSH-1.")) {
      throw new IOException("Server does not speak SSH-1: " + serverName);
    }
    socket.getOutputStream().write("SSH-1.5-RedBird\n".getBytes("ISO-8859-1"));
    transport = new Ssh1Transport(in, socket.getOutputStream());

    // The field order is the cookie, the server key (bits, e, n), the host key (bits, e, n), the
    // protocol flags, then the cipher and auth masks; the bit counts and flags are read and
    // dropped.
    Ssh1Transport.Packet keys = transport.expect(Ssh1Transport.SMSG_PUBLIC_KEY);
    byte[] cookie = keys.readBytes(8);
    keys.readInt();
    BigInteger serverE = keys.readMpInt();
    BigInteger serverN = keys.readMpInt();
    keys.readInt();
    BigInteger hostE = keys.readMpInt();
    BigInteger hostN = keys.readMpInt();
    keys.readInt();
    int ciphers = keys.readInt();
    int auths = keys.readInt();

    int cipherType = Ssh1Transport.cipherNumber(cipher);
    // Each mask has bit n set for cipher or method n, so cipher number 3 needs (ciphers & 8) != 0;
    // a number of 0 or less is refused as unknown.
    if (cipherType <= 0 || (ciphers & (1 << cipherType)) == 0) {
      throw new IOException("The server does not support the cipher " + cipher);
    }
    if ((auths & (1 << Ssh1Transport.AUTH_PASSWORD)) == 0) {
      throw new AuthException("The server does not accept password authentication");
    }

    // 32 random session key bytes, of which only the first 16 are XORed with the session id, as
    // SSH-1 requires.
    byte[] sessionKey = new byte[32];
    new SecureRandom().nextBytes(sessionKey);
    byte[] sessionId = Ssh1Transport.sessionId(hostN, serverN, cookie);
    byte[] xored = sessionKey.clone();
    for (int i = 0; i < 16; i++) {
      xored[i] ^= sessionId[i];
    }
    // Encrypted first with the smaller key, then with the larger.
    boolean serverSmaller = serverN.compareTo(hostN) < 0;
    BigInteger inner = transport.rsaEncrypt(xored, serverSmaller ? serverE : hostE, serverSmaller ? serverN : hostN);
    // The inner result is turned back into unsigned bytes to become the message for the second
    // encryption.
    BigInteger outer = transport.rsaEncrypt(Ssh1Transport.unsigned(inner), serverSmaller ? hostE : serverE, serverSmaller ? hostN : serverN);
    // Echoes the server's cookie, then sends protocol flags of 0.
    transport.send(Ssh1Transport.CMSG_SESSION_KEY, new Ssh1Transport.Builder().writeByte(cipherType)
        .writeRaw(cookie).writeMpInt(outer).writeInt(0).toByteArray());
    // Packets are encrypted from here on, so the SMSG_SUCCESS expected next is the first one read
    // through the cipher.
    transport.setCipher(cipherType, sessionKey, true);
    transport.expect(Ssh1Transport.SMSG_SUCCESS);

    transport.send(Ssh1Transport.CMSG_USER, new Ssh1Transport.Builder().writeString(user).toByteArray());
    // A success reply to the user name means no password is needed; otherwise the password is
    // sent, with null sent as an empty string.
    if (transport.receive().type == Ssh1Transport.SMSG_SUCCESS) {
      return;
    }
    transport.send(Ssh1Transport.CMSG_AUTH_PASSWORD,
        new Ssh1Transport.Builder().writeString(password == null ? "" : password).toByteArray());
    if (transport.receive().type != Ssh1Transport.SMSG_SUCCESS) {
      throw new AuthException("Permission denied for " + user);
    }
  }

  /**
   * Reads byte by byte and drops carriage returns; it fails at end of stream or past 256
   * characters, so a server that never sends a newline cannot grow the line without end.
   */
  private static String readLine(InputStream in) throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = in.read()) != '\n') {
      if (c < 0 || sb.length() > 255) {
        throw new IOException("Connection closed during version exchange");
      }
      if (c != '\r') {
        sb.append((char) c);
      }
    }
    return sb.toString();
  }

  public String getServerName() {
    return serverName;
  }

  public String getCipherName() {
    return cipher;
  }

  public String getCompression() {
    return "none";
  }

  public String getHostKeyAlgorithm() {
    return "ssh-rsa1";
  }

  /** The one session of an SSH-1 connection. */
  class V1Channel extends Channel {

    public void requestPty(String term, int cols, int rows) throws IOException {
      // SSH-1 order: the terminal name, rows before columns, pixel sizes 0, and an empty mode list
      // ended by the single 0 byte.
      transport.send(Ssh1Transport.CMSG_REQUEST_PTY, new Ssh1Transport.Builder().writeString(term)
          .writeInt(rows).writeInt(cols).writeInt(0).writeInt(0).writeByte(0).toByteArray());
      // Reads its reply directly, so it only works before startShell or exec start the reader
      // thread, which would otherwise take the reply.
      if (transport.receive().type != Ssh1Transport.SMSG_SUCCESS) {
        throw new IOException("The server refused the pty");
      }
    }

    public void startShell() throws IOException {
      transport.send(Ssh1Transport.CMSG_EXEC_SHELL, new byte[0]);
      // From here on every incoming packet belongs to the reader thread.
      startReader();
    }

    public void exec(String command) throws IOException {
      transport.send(Ssh1Transport.CMSG_EXEC_CMD, new Ssh1Transport.Builder().writeString(command).toByteArray());
      startReader();
    }

    public void write(byte[] b, int off, int len) throws IOException {
      // Copies the slice into its own array; each call becomes one stdin packet carrying a
      // length-prefixed string.
      byte[] data = new byte[len];
      System.arraycopy(b, off, data, 0, len);
      transport.send(Ssh1Transport.CMSG_STDIN_DATA, new Ssh1Transport.Builder().writeString(data).toByteArray());
    }

    public void sendEof() throws IOException {
      // Ends standard input; FileTransfer.startUpload sends this before waiting for the remote scp
      // to finish.
      transport.send(Ssh1Transport.CMSG_EOF, new byte[0]);
    }

    public void close() {
      try {
        socket.close();
      } catch (IOException e) {
      }
      // An error on close is ignored, and the end is reported with a null reason.
      ended(null);
    }

    private void startReader() {
      Thread t = new Thread("SSH-1 reader " + host) {
        public void run() {
          String reason = null;
          try {
            while (true) {
              Ssh1Transport.Packet p = transport.receive();
              // Both output types carry a length-prefixed string, with the flag marking standard
              // error; other packet types are read and ignored.
              if (p.type == Ssh1Transport.SMSG_STDOUT_DATA || p.type == Ssh1Transport.SMSG_STDERR_DATA) {
                byte[] data = p.readStringBytes();
                received(data, 0, data.length, p.type == Ssh1Transport.SMSG_STDERR_DATA);
              } else if (p.type == Ssh1Transport.SMSG_EXITSTATUS) {
                // The exit status ends the loop, after the confirmation SSH-1 expects once the
                // status is received.
                exitStatus = p.readInt();
                transport.send(Ssh1Transport.CMSG_EXIT_CONFIRMATION, new byte[0]);
                break;
              }
            }
          } catch (IOException e) {
            // An I/O error while the channel still counts as open becomes the end reason;
            // otherwise the end is reported with a null reason.
            reason = isOpen() ? e.getMessage() : null;
          }
          // The socket is closed on both ways out of the loop, then the end goes to the channel
          // first and the protocol second.
          try {
            socket.close();
          } catch (IOException e) {
          }
          ended(reason);
          ScpV1Protocol.this.ended(reason);
        }
      };
      // A daemon thread, so a reader blocked on a silent server does not keep the JVM running.
      t.setDaemon(true);
      t.start();
    }
  }
}

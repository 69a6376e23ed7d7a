package com.evveno.shell;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * One login to a server (SSH-1 or SSH-2) that carries one session channel: a shell or a command.
 */
public abstract class TransferProtocol {

  /** The listing mode RemoteFileOperations keeps with the protocol. */
  public int listMode = 0;

  /** The open session, null before connect and after close. */
  public Channel channel = null;

  /** Told about messages from the server (the prompter). */
  public TransferListener listener = null;

  /** Told when the connection is lost (a TransferWatcher). */
  public TransferListener watcher = null;

  protected long timeout = 0;

  /** The prompter (a DialogPrompter) hears the server's messages. */
  public void setPrompter(TransferListener prompter) {
    this.listener = prompter;
  }

  /** Read timeout in milliseconds; 0 waits for ever. */
  public void setTimeout(long timeout) {
    this.timeout = timeout;
  }

  /** Connects, logs in and opens the session channel. A refused login throws AuthException. */
  public abstract Channel connect(HostSettings conf) throws IOException;

  public abstract String getServerName();

  public abstract String getCipherName();

  public abstract String getCompression();

  public abstract String getHostKeyAlgorithm();

  /** Tells the watcher and the listener that the session ended. */
  protected void ended(String reason) {
    if (watcher != null && reason != null) {
      watcher.onTransferError(null, true);
    }
    if (listener != null && reason != null) {
      listener.onMessage(reason);
    }
  }

  /**
   * A session channel. Output goes to the OutputListener when one is set, otherwise it is queued
   * for read(); standard error is then dropped.
   */
  public abstract static class Channel {
    public OutputListener output = null;
    public int exitStatus = -1;
    private final ByteArrayOutputStream queue = new ByteArrayOutputStream();
    private boolean closed = false;
    private String closeReason = null;
    long readTimeout = 0;

    public abstract void requestPty(String term, int cols, int rows) throws IOException;

    public abstract void startShell() throws IOException;

    public abstract void exec(String command) throws IOException;

    public abstract void write(byte[] b, int off, int len) throws IOException;

    public abstract void sendEof() throws IOException;

    /** Closes the channel and its connection. */
    public abstract void close();

    public synchronized boolean isOpen() {
      return !closed;
    }

    /** Called by the reader with the remote side's output. */
    protected synchronized void received(byte[] b, int off, int len, boolean isError) {
      if (output != null) {
        output.onOutput(b, off, len, isError);
      } else if (!isError) {
        queue.write(b, off, len);
      }
      notifyAll();
    }

    /** Called once when the session ends; reason null for a normal end. */
    protected void ended(String reason) {
      OutputListener out;
      synchronized (this) {
        if (closed) {
          return;
        }
        closed = true;
        closeReason = reason;
        out = output;
        notifyAll();
      }
      if (out != null) {
        out.onClose(reason);
      }
    }

    /** Blocking read of queued output; -1 once the channel ended and the queue is empty. */
    public synchronized int read(byte[] b, int off, int len) throws IOException {
      long deadline = readTimeout > 0 ? System.currentTimeMillis() + readTimeout : 0;
      while (queue.size() == 0 && !closed) {
        long wait = deadline == 0 ? 0 : deadline - System.currentTimeMillis();
        if (deadline != 0 && wait <= 0) {
          throw new InterruptedIOException("Read timed out");
        }
        try {
          wait(wait);
        } catch (InterruptedException e) {
          throw new InterruptedIOException();
        }
      }
      if (queue.size() == 0) {
        if (closeReason != null) {
          throw new IOException(closeReason);
        }
        return -1;
      }
      byte[] all = queue.toByteArray();
      int n = Math.min(len, all.length);
      System.arraycopy(all, 0, b, off, n);
      queue.reset();
      queue.write(all, n, all.length - n);
      return n;
    }

    public InputStream getInputStream() {
      return new InputStream() {
        public int read() throws IOException {
          byte[] one = new byte[1];
          return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
          return Channel.this.read(b, off, len);
        }
      };
    }

    public OutputStream getOutputStream() {
      return new OutputStream() {
        public void write(int b) throws IOException {
          Channel.this.write(new byte[] {(byte) b}, 0, 1);
        }

        public void write(byte[] b, int off, int len) throws IOException {
          Channel.this.write(b, off, len);
        }
      };
    }
  }
}

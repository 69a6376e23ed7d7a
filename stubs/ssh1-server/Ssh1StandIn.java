/*
 * STAND-IN, NOT A REAL SERVER: a small SSH protocol 1.5 server for testing Red Bird's
 * "SCP (SSH 1)" sessions on machines that have no SSH-1 server. Written from what the client
 * (com.evveno.shell.ScpV1Protocol) needs: RSA host and server keys, the session key encrypted under
 * both, the ciphers idea, des, 3des, arcfour and blowfish, password login for one configured
 * user, and one session per connection: the shell or a command (such as "scp -t"/"scp -f") run as
 * a real local process in the given folder. A pty request is accepted, but the shell runs on
 * pipes so that its standard error stays apart (SSH-1 STDERR_DATA). Listens on 127.0.0.1 only.
 *
 * Packet and cipher code comes from the project (com.evveno.shell.Ssh1Transport), so run it with
 * the compiled classes on the class path:
 *   java -cp target/classes stubs/ssh1-server/Ssh1StandIn.java PORT USER PASSWORD FOLDER [SHELL]
 * PORT 0 picks a free port; the chosen port is printed as "PORT n". SHELL defaults to /bin/sh.
 */

import com.evveno.shell.Ssh1Transport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;

public class Ssh1StandIn {

  static String user, password, shell;
  static File folder;
  static KeyPair hostKey, serverKey;

  public static void main(String[] args) throws Exception {
    user = args[1];
    password = args[2];
    folder = new File(args[3]).getAbsoluteFile();
    shell = args.length > 4 ? args[4] : "/bin/sh";
    KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
    gen.initialize(1024);
    hostKey = gen.generateKeyPair();
    gen.initialize(768);
    serverKey = gen.generateKeyPair();
    ServerSocket ss = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
    System.out.println("PORT " + ss.getLocalPort());
    System.out.flush();
    while (true) {
      final Socket s = ss.accept();
      new Thread(() -> {
        try {
          serve(s);
        } catch (java.io.EOFException e) {
          // the client closed the connection
        } catch (Exception e) {
          System.err.println("stand-in: " + e);
        } finally {
          try {
            s.close();
          } catch (IOException e) {
          }
        }
      }).start();
    }
  }

  /** Inverse of Ssh1Transport.rsaEncrypt (PKCS#1 type 2) with the private exponent. */
  static byte[] rsaDecrypt(BigInteger c, BigInteger d, BigInteger n) throws IOException {
    byte[] m = Ssh1Transport.unsigned(c.modPow(d, n));
    // m lacks the leading zero byte, so it starts with the 2.
    if (m[0] != 2) {
      throw new IOException("Bad RSA padding");
    }
    int i = 1;
    while (i < m.length && m[i] != 0) {
      i++;
    }
    return Arrays.copyOfRange(m, i + 1, m.length);
  }

  static byte[] bytesOf(Ssh1Transport.Builder b) {
    return b.toByteArray();
  }

  static void serve(Socket s) throws Exception {
    InputStream in = s.getInputStream();
    OutputStream out = s.getOutputStream();
    out.write("SSH-1.5-RedBirdStandIn\n".getBytes());
    out.flush();
    int c;
    while ((c = in.read()) != '\n') {
      if (c < 0) {
        return;
      }
    }
    Ssh1Transport t = new Ssh1Transport(in, out);
    RSAPublicKey sp = (RSAPublicKey) serverKey.getPublic(), hp = (RSAPublicKey) hostKey.getPublic();
    byte[] cookie = new byte[8];
    new SecureRandom().nextBytes(cookie);
    int ciphers = (1 << 1) | (1 << 2) | (1 << 3) | (1 << 5) | (1 << 6);
    t.send(Ssh1Transport.SMSG_PUBLIC_KEY, bytesOf(new Ssh1Transport.Builder().writeRaw(cookie)
        .writeInt(sp.getModulus().bitLength()).writeMpInt(sp.getPublicExponent()).writeMpInt(sp.getModulus())
        .writeInt(hp.getModulus().bitLength()).writeMpInt(hp.getPublicExponent()).writeMpInt(hp.getModulus())
        .writeInt(0).writeInt(ciphers).writeInt(1 << Ssh1Transport.AUTH_PASSWORD)));

    Ssh1Transport.Packet p = t.expect(Ssh1Transport.CMSG_SESSION_KEY);
    int cipher = p.readBytes(1)[0] & 0xff;
    if (!Arrays.equals(cookie, p.readBytes(8)) || (ciphers & (1 << cipher)) == 0) {
      throw new IOException("bad cookie or cipher");
    }
    BigInteger k = p.readMpInt();
    // The larger key encrypted last, so it decrypts first.
    RSAPrivateKey small = (RSAPrivateKey) serverKey.getPrivate(), large = (RSAPrivateKey) hostKey.getPrivate();
    byte[] inner = rsaDecrypt(k, large.getPrivateExponent(), large.getModulus());
    byte[] key = rsaDecrypt(new BigInteger(1, inner), small.getPrivateExponent(), small.getModulus());
    byte[] id = Ssh1Transport.sessionId(hp.getModulus(), sp.getModulus(), cookie);
    for (int i = 0; i < 16; i++) {
      key[i] ^= id[i];
    }
    t.setCipher(cipher, key, false);
    t.send(Ssh1Transport.SMSG_SUCCESS, new byte[0]);

    String name = t.expect(Ssh1Transport.CMSG_USER).readString();
    t.send(Ssh1Transport.SMSG_FAILURE, new byte[0]);
    while (true) {
      p = t.receive();
      if (p.type == Ssh1Transport.CMSG_AUTH_PASSWORD && name.equals(user) && p.readString().equals(password)) {
        t.send(Ssh1Transport.SMSG_SUCCESS, new byte[0]);
        break;
      }
      t.send(Ssh1Transport.SMSG_FAILURE, new byte[0]);
    }

    ProcessBuilder pb;
    while (true) {
      p = t.receive();
      if (p.type == Ssh1Transport.CMSG_REQUEST_PTY) {
        t.send(Ssh1Transport.SMSG_SUCCESS, new byte[0]);
      } else if (p.type == Ssh1Transport.CMSG_EXEC_SHELL) {
        pb = new ProcessBuilder(shell);
        break;
      } else if (p.type == Ssh1Transport.CMSG_EXEC_CMD) {
        pb = new ProcessBuilder("/bin/sh", "-c", p.readString());
        break;
      } else {
        t.send(Ssh1Transport.SMSG_FAILURE, new byte[0]);
      }
    }
    pb.directory(folder);
    pb.environment().put("HOME", folder.getPath());
    pb.environment().put("USER", user);
    Process proc = pb.start();
    Thread waiter = new Thread(() -> {
      try {
        pump(t, proc);
        t.send(Ssh1Transport.SMSG_EXITSTATUS, bytesOf(new Ssh1Transport.Builder().writeInt(proc.waitFor())));
      } catch (Exception e) {
        proc.destroy();
      }
    });
    waiter.start();
    OutputStream stdin = proc.getOutputStream();
    try {
      while (true) {
        p = t.receive();
        if (p.type == Ssh1Transport.CMSG_STDIN_DATA) {
          stdin.write(p.readStringBytes());
          stdin.flush();
        } else if (p.type == Ssh1Transport.CMSG_EOF) {
          stdin.close();
        } else if (p.type == Ssh1Transport.CMSG_EXIT_CONFIRMATION) {
          break;
        }
      }
    } finally {
      proc.destroy();
    }
  }

  /**
   * Sends what the process prints until both its outputs end. One thread polls both pipes,
   * standard error first, so an error printed before later output is sent before it.
   */
  static void pump(Ssh1Transport t, Process proc) throws IOException, InterruptedException {
    InputStream out = proc.getInputStream(), err = proc.getErrorStream();
    boolean outOpen = true, errOpen = true;
    while (outOpen || errOpen) {
      boolean idle = true;
      if (errOpen && (err.available() > 0 || !proc.isAlive())) {
        errOpen = forward(t, err, Ssh1Transport.SMSG_STDERR_DATA);
        idle = false;
      } else if (outOpen && (out.available() > 0 || !proc.isAlive())) {
        outOpen = forward(t, out, Ssh1Transport.SMSG_STDOUT_DATA);
        idle = false;
      }
      if (idle) {
        Thread.sleep(2);
      }
    }
  }

  /** Sends one chunk; false at the end of the stream. */
  static boolean forward(Ssh1Transport t, InputStream from, int type) throws IOException {
    byte[] buf = new byte[16384];
    int n = from.read(buf);
    if (n > 0) {
      t.send(type, bytesOf(new Ssh1Transport.Builder().writeString(Arrays.copyOf(buf, n))));
    }
    return n >= 0;
  }
}

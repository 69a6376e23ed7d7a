package com.evveno.shell;

import com.evveno.cipher.IdeaEngine;
import com.evveno.cipher.Rc4Engine;
import com.evveno.cipher.TripleDesEngine;
import com.evveno.crypto.spi.CipherSpi;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.zip.CRC32;

/**
 * SSH protocol 1.5 binary packets: length, 1-8 bytes of padding, type, data and CRC-32, the part
 * after the length encrypted with the session cipher. Also the mp-int coding, the session id and
 * the PKCS#1 type 2 RSA wrapping of the session key. Used by ScpV1Protocol and by the SSH-1
 * server stand-in in stubs/.
 */
public class Ssh1Transport {

  public static final int MSG_DISCONNECT = 1, SMSG_PUBLIC_KEY = 2, CMSG_SESSION_KEY = 3, CMSG_USER = 4,
      CMSG_AUTH_PASSWORD = 9, CMSG_REQUEST_PTY = 10, CMSG_EXEC_SHELL = 12, CMSG_EXEC_CMD = 13,
      SMSG_SUCCESS = 14, SMSG_FAILURE = 15, CMSG_STDIN_DATA = 16, SMSG_STDOUT_DATA = 17,
      SMSG_STDERR_DATA = 18, CMSG_EOF = 19, SMSG_EXITSTATUS = 20, MSG_IGNORE = 32,
      CMSG_EXIT_CONFIRMATION = 33, MSG_DEBUG = 36;

  public static final int AUTH_PASSWORD = 3;

  /** Cipher numbers of the protocol; 4 (TSS) is not offered. */
  public static final String[] CIPHER_NAMES = {"none", "idea", "des", "3des", null, "arcfour", "blowfish"};

  private final DataInputStream in;
  private final OutputStream out;
  private final SecureRandom random = new SecureRandom();
  private Ssh1Cipher sendCipher = null;
  private Ssh1Cipher receiveCipher = null;

  public Ssh1Transport(InputStream in, OutputStream out) {
    this.in = new DataInputStream(in);
    this.out = out;
  }

  /** The cipher number for a name such as "3des" or "blowfish-cbc", or -1. */
  public static int cipherNumber(String name) {
    if (name == null) {
      return -1;
    }
    name = name.toLowerCase();
    for (int i = 0; i < CIPHER_NAMES.length; i++) {
      if (CIPHER_NAMES[i] != null && (name.equals(CIPHER_NAMES[i]) || name.startsWith(CIPHER_NAMES[i] + "-"))) {
        return i;
      }
    }
    return -1;
  }

  /** Starts encryption in both directions with the 32-byte session key. */
  public void setCipher(int type, byte[] key, boolean client) throws IOException {
    sendCipher = createCipher(type, key, client, true);
    receiveCipher = createCipher(type, key, !client, false);
  }

  /** One direction's cipher, zero IVs; forClient is the direction client to server. */
  private static Ssh1Cipher createCipher(int type, byte[] key, boolean forClient, boolean encrypt) throws IOException {
    try {
      switch (type) {
        case 0:
          return null;
        case 1:
          return spi(new IdeaEngine(), encrypt, "CFB", copy(key, 0, 16));
        case 2:
          return spi(new TripleDesEngine(), encrypt, "CBC", des(key, 0));
        case 3: {
          // Three DES-CBC passes (encrypt, decrypt, encrypt), each with its own IV.
          Ssh1Cipher c1 = spi(new TripleDesEngine(), encrypt, "CBC", des(key, 0));
          Ssh1Cipher c2 = spi(new TripleDesEngine(), !encrypt, "CBC", des(key, 8));
          Ssh1Cipher c3 = spi(new TripleDesEngine(), encrypt, "CBC", des(key, 16));
          Ssh1Cipher first = encrypt ? c1 : c3, last = encrypt ? c3 : c1;
          return (b, off, len) -> {
            first.update(b, off, len);
            c2.update(b, off, len);
            last.update(b, off, len);
          };
        }
        case 5:
          // The first 16 bytes key the server to client direction, the rest the other one.
          return spi(new Rc4Engine(), encrypt, null, copy(key, forClient ? 16 : 0, 16));
        case 6: {
          // JDK Blowfish-CBC with the whole key; SSH-1 reads each 32-bit word little-endian.
          javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("Blowfish/CBC/NoPadding");
          c.init(encrypt ? javax.crypto.Cipher.ENCRYPT_MODE : javax.crypto.Cipher.DECRYPT_MODE,
              new javax.crypto.spec.SecretKeySpec(key, "Blowfish"), new javax.crypto.spec.IvParameterSpec(new byte[8]));
          return (b, off, len) -> {
            swap(b, off, len);
            System.arraycopy(c.update(b, off, len), 0, b, off, len);
            swap(b, off, len);
          };
        }
        default:
          throw new IOException("Unsupported SSH-1 cipher " + type);
      }
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException("Cannot start cipher " + type + ": " + e, e);
    }
  }

  private static Ssh1Cipher spi(CipherSpi c, boolean encrypt, String mode, byte[] key) throws Exception {
    c.init(encrypt, mode, key, null);
    return (b, off, len) -> c.update(b, off, len, b, off);
  }

  /** The 8-byte DES key at off as K|K|K: TripleDesEngine keyed so is plain DES. */
  private static byte[] des(byte[] key, int off) {
    byte[] kkk = new byte[24];
    for (int i = 0; i < 3; i++) {
      System.arraycopy(key, off, kkk, i * 8, 8);
    }
    return kkk;
  }

  private static void swap(byte[] b, int off, int len) {
    for (int i = off; i < off + len; i += 4) {
      byte t = b[i];
      b[i] = b[i + 3];
      b[i + 3] = t;
      t = b[i + 1];
      b[i + 1] = b[i + 2];
      b[i + 2] = t;
    }
  }

  private static byte[] copy(byte[] b, int off, int len) {
    byte[] r = new byte[len];
    System.arraycopy(b, off, r, 0, len);
    return r;
  }

  public synchronized void send(int type, byte[] data) throws IOException {
    int len = data.length + 5;
    int padLen = 8 - (len % 8);
    byte[] buf = new byte[4 + padLen + len];
    writeInt(buf, 0, len);
    if (sendCipher != null) {
      byte[] pad = new byte[padLen];
      random.nextBytes(pad);
      System.arraycopy(pad, 0, buf, 4, padLen);
    }
    buf[4 + padLen] = (byte) type;
    System.arraycopy(data, 0, buf, 5 + padLen, data.length);
    CRC32 crc = new CRC32();
    crc.update(buf, 4, padLen + 1 + data.length);
    writeInt(buf, buf.length - 4, (int) crc.getValue());
    if (sendCipher != null) {
      sendCipher.update(buf, 4, buf.length - 4);
    }
    out.write(buf);
    out.flush();
  }

  /** Reads the next packet, skipping IGNORE and DEBUG. */
  public Packet receive() throws IOException {
    while (true) {
      int len = in.readInt();
      if (len < 5 || len > 256 * 1024) {
        throw new IOException("Bad SSH-1 packet length " + len);
      }
      int padLen = 8 - (len % 8);
      byte[] buf = new byte[padLen + len];
      in.readFully(buf);
      if (receiveCipher != null) {
        receiveCipher.update(buf, 0, buf.length);
      }
      CRC32 crc = new CRC32();
      crc.update(buf, 0, buf.length - 4);
      if ((int) crc.getValue() != readInt(buf, buf.length - 4)) {
        throw new IOException("SSH-1 packet CRC mismatch (wrong cipher or key?)");
      }
      Packet p = new Packet(buf[padLen] & 0xff, buf, padLen + 1, len - 5);
      if (p.type == MSG_IGNORE || p.type == MSG_DEBUG) {
        continue;
      }
      if (p.type == MSG_DISCONNECT) {
        throw new IOException("Disconnected: " + p.readString());
      }
      return p;
    }
  }

  /** Receives a packet and fails unless it has the expected type. */
  public Packet expect(int type) throws IOException {
    Packet p = receive();
    if (p.type != type) {
      throw new IOException("Unexpected SSH-1 message " + p.type + " (wanted " + type + ")");
    }
    return p;
  }

  static void writeInt(byte[] b, int off, int v) {
    b[off] = (byte) (v >>> 24);
    b[off + 1] = (byte) (v >>> 16);
    b[off + 2] = (byte) (v >>> 8);
    b[off + 3] = (byte) v;
  }

  static int readInt(byte[] b, int off) {
    return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
  }

  /** The magnitude of a positive number without a sign byte. */
  public static byte[] unsigned(BigInteger v) {
    byte[] b = v.toByteArray();
    if (b.length > 1 && b[0] == 0) {
      return copy(b, 1, b.length - 1);
    }
    return b;
  }

  /** session_id = MD5(host modulus, server modulus, cookie). */
  public static byte[] sessionId(BigInteger hostN, BigInteger serverN, byte[] cookie) throws IOException {
    try {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(unsigned(hostN));
      md5.update(unsigned(serverN));
      md5.update(cookie);
      return md5.digest();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IOException(e);
    }
  }

  /** RSA with PKCS#1 type 2 padding: 0, 2, non-zero random bytes, 0, data. */
  public BigInteger rsaEncrypt(byte[] data, BigInteger e, BigInteger n) throws IOException {
    int k = (n.bitLength() + 7) / 8;
    if (data.length > k - 11) {
      throw new IOException("RSA key too small");
    }
    byte[] block = new byte[k];
    block[1] = 2;
    for (int i = 2; i < k - data.length - 1; i++) {
      do {
        block[i] = (byte) random.nextInt(256);
      } while (block[i] == 0);
    }
    System.arraycopy(data, 0, block, k - data.length, data.length);
    return new BigInteger(1, block).modPow(e, n);
  }

  /** A received packet, read front to back. */
  public static class Packet {
    public final int type;
    private final byte[] buf;
    private int pos;
    private final int end;

    Packet(int type, byte[] buf, int off, int len) {
      this.type = type;
      this.buf = buf;
      this.pos = off;
      this.end = off + len;
    }

    private void need(int n) throws IOException {
      if (pos + n > end) {
        throw new IOException("SSH-1 packet too short");
      }
    }

    public int readInt() throws IOException {
      need(4);
      int v = Ssh1Transport.readInt(buf, pos);
      pos += 4;
      return v;
    }

    public byte[] readBytes(int n) throws IOException {
      need(n);
      byte[] r = copy(buf, pos, n);
      pos += n;
      return r;
    }

    public byte[] readStringBytes() throws IOException {
      return readBytes(readInt());
    }

    public String readString() throws IOException {
      return new String(readStringBytes(), "ISO-8859-1");
    }

    public BigInteger readMpInt() throws IOException {
      need(2);
      int bits = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff);
      pos += 2;
      return new BigInteger(1, readBytes((bits + 7) / 8));
    }
  }

  /** Builds a packet's data. */
  public static class Builder extends ByteArrayOutputStream {
    public Builder writeInt(int v) {
      write(v >>> 24);
      write(v >>> 16);
      write(v >>> 8);
      write(v);
      return this;
    }

    public Builder writeByte(int v) {
      write(v);
      return this;
    }

    public Builder writeRaw(byte[] b) {
      write(b, 0, b.length);
      return this;
    }

    public Builder writeString(byte[] b) {
      return writeInt(b.length).writeRaw(b);
    }

    public Builder writeString(String s) {
      try {
        return writeString(s.getBytes("ISO-8859-1"));
      } catch (java.io.UnsupportedEncodingException e) {
        throw new IllegalStateException(e);
      }
    }

    public Builder writeMpInt(BigInteger v) {
      int bits = v.bitLength();
      write(bits >>> 8);
      write(bits);
      byte[] b = unsigned(v);
      if (bits == 0) {
        return this;
      }
      return writeRaw(b);
    }
  }

  /** In-place packet cipher of one direction with its own chaining state. */
  interface Ssh1Cipher {
    void update(byte[] b, int off, int len);
  }
}

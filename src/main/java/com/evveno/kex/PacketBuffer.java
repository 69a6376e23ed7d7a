/*
 * Writes append at offset + length and grow the array on demand, while reads advance readPos on
 * their own, so one object can be filled and then parsed. All integers are big-endian, and each
 * read method mirrors its write form, so values come back in the order they were written. The
 * wrapping constructor reads the caller's array in place, within offset and length.
 */
package com.evveno.kex;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Growable byte buffer in the SSH wire encoding (RFC 4251 section 5): byte, boolean, uint32,
 * string and mpint. The write(...) and writeBytes forms write an SSH string (length first).
 */
public class PacketBuffer {

    protected byte[] buffer;
    /**
     * Data starts at offset; each write lands at offset + length.
     */
    protected int offset;
    protected int length;
    /**
     * readPos is an absolute index into buffer, not one counted from offset.
     */
    protected int readPos;

    public PacketBuffer(int capacity) {
        // A floor of 16 bytes keeps tiny or zero capacities usable.
        buffer = new byte[Math.max(capacity, 16)];
    }

    /** Wraps received bytes for reading. */
    public PacketBuffer(byte[] data, int off, int len) {
        buffer = data;
        offset = off;
        length = len;
        readPos = off;
    }

    public byte[] getBuffer() { return buffer; }

    public int getOffset() { return offset; }

    public int getLength() { return length; }

    public byte[] toByteArray() {
        byte[] b = new byte[length];
        System.arraycopy(buffer, offset, b, 0, length);
        return b;
    }

    private void ensure(int n) {
        // Grows to double the size or to the need plus 64, whichever is larger: a 16-byte array
        // that must hold 40 bytes becomes 104.
        if (offset + length + n > buffer.length) {
            byte[] nb = new byte[Math.max(buffer.length * 2, offset + length + n + 64)];
            System.arraycopy(buffer, 0, nb, 0, offset + length);
            buffer = nb;
        }
    }

    public void writeByte(int b) {
        ensure(1);
        buffer[offset + length++] = (byte) b;
    }

    public void writeBoolean(boolean b) {
        writeByte(b ? 1 : 0);
    }

    public void writeInt(int v) {
        ensure(4);
        int p = offset + length;
        buffer[p] = (byte) (v >>> 24);
        buffer[p + 1] = (byte) (v >>> 16);
        buffer[p + 2] = (byte) (v >>> 8);
        buffer[p + 3] = (byte) v;
        length += 4;
    }

    public void writeLong(long v) {
        writeInt((int) (v >>> 32));
        writeInt((int) v);
    }

    /** Raw bytes, no length. */
    public void writeRaw(byte[] b, int off, int len) {
        ensure(len);
        System.arraycopy(b, off, buffer, offset + length, len);
        length += len;
    }

    /** An SSH string. */
    public void write(byte[] b, int off, int len) {
        writeInt(len);
        writeRaw(b, off, len);
    }

    public void writeBytes(byte[] b) {
        write(b, 0, b.length);
    }

    public void write(String s) {
        writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    public void write(BigInteger v) {
        // Zero becomes an empty string, as mpints require; any other value writes BigInteger's
        // two's complement bytes.
        writeBytes(v.signum() == 0 ? new byte[0] : v.toByteArray());
    }

    public int readByte() {
        return buffer[readPos++] & 0xff;
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public int readInt() {
        int v = ((buffer[readPos] & 0xff) << 24) | ((buffer[readPos + 1] & 0xff) << 16)
                | ((buffer[readPos + 2] & 0xff) << 8) | (buffer[readPos + 3] & 0xff);
        readPos += 4;
        return v;
    }

    public long readLong() {
        // The low word is masked so its sign does not reach the high bits.
        return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
    }

    public byte[] readBytes() {
        int n = readInt();
        // Negative lengths and strings that would run past the write end are rejected before
        // anything is copied.
        if (n < 0 || readPos + n > offset + length) {
            throw new IllegalStateException("Bad string length " + n);
        }
        byte[] b = new byte[n];
        System.arraycopy(buffer, readPos, b, 0, n);
        readPos += n;
        return b;
    }

    public String readString() {
        return new String(readBytes(), StandardCharsets.UTF_8);
    }

    public BigInteger readBigInteger() {
        byte[] b = readBytes();
        // An empty string reads as zero, matching write(BigInteger).
        return b.length == 0 ? BigInteger.ZERO : new BigInteger(b);
    }

    public int available() {
        return offset + length - readPos;
    }
}

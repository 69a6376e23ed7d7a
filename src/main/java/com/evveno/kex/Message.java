package com.evveno.kex;

/**
 * An SSH message payload: the type byte, then the fields.
 */
public class Message extends PacketBuffer {

    protected Message(int type) {
        super(256);
        writeByte(type);
        readPos = 1;
    }

    /** Wraps a received payload; reading starts after the type byte. */
    public Message(byte[] data, int off, int len) {
        super(data, off, len);
        readPos = off + 1;
    }

    public static Message create(int type) {
        return new Message(type);
    }

    public int getType() {
        return buffer[offset] & 0xff;
    }
}

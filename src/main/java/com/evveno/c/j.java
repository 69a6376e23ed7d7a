package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Decoding callbacks used by the ASN.1 values
 */
public interface j {

    /**
     * Decodes a stream into an Object
     */
    public int decodeInto(InputStream is, o obj) throws IOException;

    /**
     * Decodes the value wrapped by a tagged field
     */
    public void decodeTagged(InputStream is, int code, int length, o obj) throws IOException;

    /**
     * Decodes a Boolean
     */
    public boolean readBoolean(InputStream is, int length) throws IOException;

    /**
     * Reads an Integer
     */
    public BigInteger readInteger(InputStream is, int length) throws IOException;

    /**
     * Decodes a Null value
     */
    public void skipBytes(InputStream is, int length) throws IOException;

    /**
     * Decodes an Object Identifier
     */
    public int[] readOid(InputStream is, int length) throws IOException;

    /**
     * Decodes a Primitive value
     */
    public byte[] readBytes(InputStream is, int length) throws IOException;

    /**
     * Decodes a Constructed value
     */
    public void decodeConstructed(InputStream is, int length, E c) throws IOException;
}

package com.evveno.util;

import java.util.Base64;

/**
 * The one base64 codec: standard alphabet with padding, no line breaks.
 */
public class ByteCodec
{
    public static byte[] encode(byte[] data)
    {
        return Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data)
    {
        return Base64.getDecoder().decode(data);
    }
}

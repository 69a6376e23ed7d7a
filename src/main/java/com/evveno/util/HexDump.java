/*
 * Turns bytes and integers into lowercase hex text, and writes hex dumps with 16 bytes per line.
 * Each dump line has an optional address, hex pairs grouped two bytes at a time, and a
 * printable-ASCII column. Every dump helper, including the stderr and BigInteger ones, ends in the
 * synchronized writeHexDump, which ignores any exception from the stream.
 */
package com.evveno.util;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

public class HexDump
{
    /**
     * Lookup table indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX_DIGITS = new char[]{
                                                           '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
                                                           'c', 'd', 'e', 'f'
                                                       };

    public static String toHexWord(int value)
    {
        int i;
        char[] buffer = new char[8];

        // Fills the buffer from the right, and the unsigned shift makes negative values give all
        // eight digits, e.g. 255 gives "000000ff" and -1 gives "ffffffff".
        for(i = 7; i >= 0; i--)
        {
            buffer[i] = HEX_DIGITS[value & 0xf];
            value >>>= 4;
        }

        return new String(buffer);
    }

    public static String toHex(byte[] data)
    {
        return toHex(data, 0, data.length);
    }

    public static String toHex(byte[] data, int offsetStart, int length)
    {
        int offset = offsetStart;
        char[] buffer = new char[length * 2];
        int bufIndex = 0;

        for(offset = offsetStart; offset < offsetStart + length; offset++)
        {
            // The byte is sign-extended, but the nibble masks keep only its low eight bits, so
            // byte -1 gives "ff". A range past the array end throws
            // ArrayIndexOutOfBoundsException.
            int value = data[offset];
            buffer[bufIndex++] = HEX_DIGITS[(value >>> 4) & 0xf];
            buffer[bufIndex++] = HEX_DIGITS[value & 0xf];
        }

        return new String(buffer);
    }

    /**
     * Only adds zeros to the left and never truncates, so toPaddedHex(0x1234, 2) returns "1234"
     * and a negative val always gives eight digits.
     */
    public static String toPaddedHex(int val, int length)
    {
        String s = Integer.toHexString(val);

        while(s.length() < length)
        {
            s = "0" + s;
        }

        return s;
    }

    public static void printHexDumpToStderr(byte[] buffer, int offset, int length)
    {
        PrintStream err = System.err;
        writeHexDump(err, null, true, buffer, offset, length);
    }

    public static void writeHexDump(OutputStream os, byte[] buffer, int offset, int length)
    {
        writeHexDump(os, null, true, buffer, offset, length);
    }

    public static void printHexDump(String comment, boolean showLineAddresses, byte[] b, int offset, int length)
    {
        PrintStream err = System.err;
        writeHexDump(err, comment, showLineAddresses, b, offset, length);
    }

    /**
     * Because the method is static synchronized, concurrent dumps cannot interleave their lines.
     * The address shown is lineStart + offset, which is the index into b and not a count from
     * zero.
     */
    public synchronized static void writeHexDump(OutputStream os, String comment, boolean showLineAddresses, byte[] b,
                                                 int offset, int n)
    {
        int lineStart;

        if(comment != null)
        {
            try
            {
                os.write(comment.getBytes());
                os.write("\r\n".getBytes());
            }
            catch(Exception e)
            {
            }
        }

        for(lineStart = 0; lineStart < n; lineStart += 16)
        {
            StringBuffer line = new StringBuffer();
            int numberOfBytes;
            int i = 0;

            if(showLineAddresses)
            {
                line.append(toPaddedHex(lineStart + offset, 8));
                line.append(": ");
            }

            // Only the last line can be short, e.g. n = 20 gives 16 bytes and then 4.
            numberOfBytes = (n - lineStart > 16) ? (16) : (n - lineStart);

            for(i = 0; i < numberOfBytes; i++)
            {
                // Maps the signed byte to 0..255, e.g. -1 + 256 = 255.
                int byteValue = ((int) b[offset + lineStart + i] + 256) % 256;
                line.append(toPaddedHex(byteValue, 2));

                // A space after each odd index separates the bytes into two-byte groups.
                if((i % 2) == 1)
                {
                    line.append(" ");
                }
            }

            // Pads the missing byte slots with the same width so the ASCII column lines up on a
            // short last line.
            for(; i < 16; i++)
            {
                line.append("  ");

                if((i % 2) == 1)
                {
                    line.append(" ");
                }
            }

            line.append(" ");

            for(i = 0; i < numberOfBytes; i++)
            {
                int byteValue = ((int) b[offset + lineStart + i] + 256) % 256;
                // Shows only printable ASCII from 0x20 to 0x7e, and every other byte as a dot.
                line.append((char) ((byteValue >= 0x20 && byteValue < 0x7f) ? (byteValue) : ('.')));
            }

            try
            {
                // A write failure is swallowed, so output to a broken stream is dropped silently
                // and the loop goes on.
                os.write(line.toString().getBytes());
                os.write("\r\n".getBytes());
            }
            catch(Exception e)
            {
            }
        }
    }

    public static void printHexDumpToStderr(byte[] buffer)
    {
        if(buffer == null)
        {
            return;
        }

        printHexDumpToStderr(buffer, 0, buffer.length);
    }

    public static void printBigInteger(BigInteger x)
    {
        byte[] magnitude = x.toByteArray();

        // toByteArray gives zero as one 0x00 byte, which is replaced so that zero dumps no lines.
        if((magnitude.length == 1) && (magnitude[0] == 0))
        {
            magnitude = new byte[0];
        }

        printHexDumpToStderr(magnitude);
    }
}

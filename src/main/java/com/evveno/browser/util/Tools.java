package com.evveno.browser.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Various utilities.
 */
public class Tools {

    /**
     * Returns <code>true</code> if the given flag value has been set.
     */
    public static boolean hasFlag(short msg, short flag) {
        // Any one bit of a multi-bit flag is enough. For example, msg 0x0001 with flag 0x0003
        // gives true.
        return ((msg & flag) != 0);
    }

    /**
     * Sets or clears the flag value in the message, and returns the message.
     */
    public static short setFlag(short msg, short flag, boolean enabled) {
        if (enabled) {
            msg = (short) (msg | flag);
        } else {
            // Clears every bit of flag. For example, msg 0x0007 with flag 0x0002 gives 0x0005.
            msg = (short) (msg & ~flag);
        }
        return msg;
    }

    /**
     * Returns the name of the method that called the method
     * invoking this one, taken from the current stack trace.
     */
    public static String getCallerName() {

        StringWriter sw = new StringWriter();
        Throwable t = new Throwable();
        t.printStackTrace(new PrintWriter(sw));

        String trace = sw.toString();
        // In the trace text, the first "at " is this method and the second is its direct caller.
        // The third, found below, is the caller's caller, whose name is returned.
        int i = trace.indexOf("at ");
        int j = trace.indexOf("at ", i + 2);
        int k = 0;

        i = trace.indexOf("at ", j + 2);
        j = trace.indexOf("(", i);
        // Skipping "at" leaves a space that trim removes, so the result is the qualified name,
        // such as "pkg.Cls.method".
        k = i + 2;

        return trace.substring(k, j).trim();
    }

    /**
     * Reverses the contents of the given array.
     */
    public static void reverse(byte[] array) {
        byte temp;
        // Swaps from both ends toward the middle. The middle element of an odd length stays put,
        // and length 0 or 1 is left unchanged.
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Reverses the contents of the given array.
     */
    public static void reverse(char[] array) {
        char temp;
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Reverses the contents of the given array.
     */
    public static void reverse(float[] array) {
        float temp;
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Reverses the contents of the given array.
     */
    public static void reverse(long[] array) {
        long temp;
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Reverses the contents of the given array.
     */
    public static void reverse(int[] array) {
        int temp;
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Reverses the contents of the given array.
     */
    public static void reverse(Object[] array) {
        Object temp;
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Splits a String at the given line break characters and wraps
     * each part longer than length at spaces.
     */
    public static String wrap(String s, String lineBreak, int length) {
        // The true argument returns delimiters as tokens, so the original breaks are copied into
        // the output. Each character of lineBreak is a separate delimiter.
        StringTokenizer st = new StringTokenizer(s, lineBreak, true);
        StringBuffer buf = new StringBuffer();
        String line;
        while (true) {
            try {
                line = st.nextToken();
                if (line.length() > length) {
                    line = wrapLine(line, lineBreak, length);
                }
                buf.append(line);
            } catch (NoSuchElementException e) {
                // The loop ends only here, when the tokenizer runs out.
                return buf.toString();
            }
        }
    }

    /**
     * Wraps a single line.
     */
    public static String wrapLine(String line, String lineBreak, int length) {
        StringBuffer buf = new StringBuffer();
        int i;
        int j;

        while (line.length() > length) {
            // Breaks at the last space within the first length+1 characters and drops that space.
            // For example, "aaa bbb ccc" with length 5 gives "aaa", "bbb", "ccc" on separate
            // lines.
            i = line.lastIndexOf(' ', length);
            if (i >= 0) {
                buf.append(line.substring(0, i));
                buf.append(lineBreak);
                line = line.substring(i + 1);
            } else {
                // A word longer than length is kept whole and broken at the next space after it.
                j = line.indexOf(' ', length);
                if (j >= 0) {
                    buf.append(line.substring(0, j));
                    buf.append(lineBreak);
                    line = line.substring(j + 1);
                } else {
                    // With no space left, the remainder is appended unbroken and the loop ends.
                    buf.append(line);
                    line = "";
                }
            }
        }

        buf.append(line);
        return buf.toString();
    }
}

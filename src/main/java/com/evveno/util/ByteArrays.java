package com.evveno.util;

import java.io.ByteArrayOutputStream;

public class ByteArrays
{
    /**
      * Returns the index within the source of the first occurrence of the
      * target, starting at the specified index.  The integer
      * returned is the smallest value <i>k</i> for which
      * <i>k</i> >= fromIndex and the target occurs in the source at <i>k</i>.
      * If no such value of <i>k</i> exists, then -1 is returned.
      *
      * @param   source   the bytes being searched.
      * @param   sourceOffset offset of the source.
      * @param   sourceCount count of the source.
      * @param   target   the bytes being searched for.
      * @param   targetOffset offset of the target.
      * @param   targetCount count of the target.
      * @param   fromIndex   the index from which to start the search.
      * @return  the index within the source of the first occurrence of the
      *          target, starting at the specified index.
      */
    public static int indexOf(byte[] source, int sourceOffset, int sourceCount,
                          byte[] target, int targetOffset, int targetCount,
                          int fromIndex) {
        if (fromIndex >= sourceCount) {
            return (targetCount == 0 ? sourceCount : -1);
        }
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (targetCount == 0) {
            return fromIndex;
        }

        byte first  = target[targetOffset];
        int max = sourceOffset + (sourceCount - targetCount);

        for (int i = sourceOffset + fromIndex; i <= max; i++) {
            /* Look for first byte. */
            if (source[i] != first) {
                while (++i <= max && source[i] != first);
            }

            /* Found first byte, now look at the rest of the target */
            if (i <= max) {
                int j = i + 1;
                int end = j + targetCount - 1;
                for (int k = targetOffset + 1; j < end && source[j] == target[k]; j++, k++);

                if (j == end) {
                    /* Found whole target. */
                    return i - sourceOffset;
                }
            }
        }
        return -1;
    }

    /**
      * Returns the index within the source of the last occurrence of the
      * target, searching backward starting at the specified
      * index.  The integer returned is the largest value <i>k</i> for
      * which <i>k</i> <= Math.min(fromIndex, sourceCount - targetCount)
      * and the target occurs in the source at <i>k</i>.
      * If no such value of <i>k</i> exists, then -1 is returned.
      *
      * @param   source   the bytes being searched.
      * @param   sourceOffset offset of the source.
      * @param   sourceCount count of the source.
      * @param   target   the bytes being searched for.
      * @param   targetOffset offset of the target.
      * @param   targetCount count of the target.
      * @param   fromIndex   the index to start the search from.
      * @return  the index within the source of the last occurrence of the
      *          target.
      */
    public static int lastIndexOf(byte[] source, int sourceOffset, int sourceCount,
                              byte[] target, int targetOffset, int targetCount,
                              int fromIndex) {
        /*
          * Check arguments; return immediately where possible. For
          * consistency, don't check for null target.
          */
        int rightIndex = sourceCount - targetCount;
        if (fromIndex < 0) {
            return -1;
        }
        if (fromIndex > rightIndex) {
            fromIndex = rightIndex;
        }
        /* Empty target always matches. */
        if (targetCount == 0) {
            return fromIndex;
        }

        int strLastIndex = targetOffset + targetCount - 1;
        byte strLastChar = target[strLastIndex];
        int min = sourceOffset + targetCount - 1;
        int i = min + fromIndex;

        startSearchForLastChar:
        while (true) {
            while (i >= min && source[i] != strLastChar) {
                i--;
            }
            if (i < min) {
                return -1;
            }
            int j = i - 1;
            int start = j - (targetCount - 1);
            int k = strLastIndex - 1;

            while (j > start) {
                if (source[j--] != target[k--]) {
                    i--;
                    continue startSearchForLastChar;
                }
            }
            return start - sourceOffset + 1;
        }
    }  
    
    public static byte[] concat(byte[] a, byte[] b)
    {
        if(b == null)
            return a;
        if(a == null)
            return b;
        
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
    
    /**
     * Strips the carriage returns from a byte array, and returns
     * a NEW byte array (doesn't modify the given array)
     * 
     * @param data The array to strip
     * @param len The length of the data to search
     * @return A new byte array of stripped data
     */
    public static byte[] stripCarriageReturns(byte[] data, long len)
    {
        if(data == null)
            return new byte[0];
        
        if(len > data.length)
            throw new IndexOutOfBoundsException();
        
        if(len == 0)
            return new byte[0];
        
        ByteArrayOutputStream bo = new ByteArrayOutputStream(len > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)len);
        
        for(int i = 0; i < len; i++)
        {
            if(data[i] != '\r')
                bo.write(data[i]);
        }
        
        return bo.toByteArray();
    }
}

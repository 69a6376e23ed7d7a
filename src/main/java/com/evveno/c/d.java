/*
 * Keeps a BIT STRING as a count of unused trailing bits followed by the bits packed high bit
 * first; both setters rebuild the whole content array.
 */
package com.evveno.c;

// ASN.1 BIT STRING; the first content byte holds the number of unused bits
public class d extends z {

    public d() {
        super(3);
    }

    public int bitLength() {
        // Example: content {3, 0xAB, 0xC0} gives (3-1)*8-3 = 13 bits.
        return (content.length-1) * 8 - content[0];
    }

    public byte[] getBytes() {
        byte[] tmp = new byte[content.length - 1];
        System.arraycopy(content, 1, tmp, 0, tmp.length);
        return tmp;
    }

    public void setBytes ( byte[] bytes , int start, int nbits) {
        // For nbits 13, the unused bits are (8-5)%8 = 3 and the array length is 2+1 = 3. The bytes
        // argument needs (nbits+7)/8 bytes from start.
        int unusedBits = (8-nbits%8)%8;
        byte content[]=new byte[(nbits + 7)/8 + 1];
        content[0]= (byte)unusedBits;
        System.arraycopy(bytes,start,content,1,content.length-1);
        setContent(content);
    }

    public boolean[] getBits() {
        int len=(content.length - 1) * 8 - content[0];
        boolean[] result=new boolean[ len ];
        int rbit;
        for (int i=0;i<len;i++) {
            // Bit i sits in byte i/8+1 under mask 0x80>>>(i%8); for example, i = 9 reads mask 0x40
            // of byte 2.
            rbit= 0x80 >>> (i%8);
            result[i]= (0xff & content[i/8+1] & rbit )==rbit;
        }
        return result;
    }

    public void setBits(boolean [] bits) {
        int nbits = bits.length;
        int unusedBits = (8-nbits%8)%8;
        byte content[]=new byte[(nbits + 7)/8 + 1];
        content[0]= (byte)unusedBits;
        for (int i=0;i<nbits;i++) {
          content[i/8 + 1] |= bits [ i ] ? ( 0x80 >>> (i%8) ) : 0x00;
        }
        setContent(content);
    }

    @Override
    public String toDisplayString() {
        for (int j = 0; j < content.length; j++) {
            // Bytes are signed, so values from 0x80 up also pass the < 10 test. The setters leave
            // content[0] at 0 to 7, so their values always take the hex form.
            if (content[j] < 10 || content[j] > 127) {
                return "0x" + com.evveno.util.HexDump.toHex(content);
            }
        }
        return new String(content);
    }
}

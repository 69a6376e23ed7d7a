package com.evveno.kex;

import com.evveno.util.HexDump;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that hex-dumps all data read from a channel.
 *
 */
public class LoggingInputStream extends FilterInputStream {

    private final Channel channel;

    /**
     * Creates a new instance of LoggingInputStream
     */
    public LoggingInputStream(Channel channel, InputStream in) {
        super(in);
        this.channel = channel;
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        int count = in.read(buf, offset, len);
        if (count >= 0) {
            HexDump.printHexDump("ch. #" + channel.id + " rx:", true, buf, offset, count);
        }
        return count;
    }

}

package com.evveno.kex;

import com.evveno.util.HexDump;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that hex-dumps all data written on a channel.
 *
 */
public class LoggingOutputStream extends FilterOutputStream {

    private final Channel channel;

    /**
     * Creates a new instance of LoggingOutputStream
     *
     * @param channel
     * @param out
     */
    public LoggingOutputStream(Channel channel, OutputStream out) {
        super(out);
        this.channel = channel;
    }

    @Override
    public void write(byte[] buf, int offset, int len) throws IOException {
        HexDump.printHexDump("ch. #" + channel.id + " tx:", true, buf, offset, len);
        out.write(buf, offset, len);
    }

}

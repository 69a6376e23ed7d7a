package com.evveno.kex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs one command on the server over an "exec" channel request (RFC 4254 section 6.5).
 */
public class RemoteCommand {

    private final Channel channel;

    public RemoteCommand(Channel channel) {
        this.channel = channel;
    }

    /**
     * Runs command and copies its output and error output until it ends.
     *
     * @return false when the server refuses to run it
     */
    public boolean execute(String command, OutputStream out, OutputStream err) throws IOException {
        if (!channel.sendRequest("exec", command)) {
            return false;
        }
        channel.sendEof();
        copy(channel.getInputStream(), out);
        copy(channel.getErrorStream(), err);
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf, 0, buf.length)) >= 0) {
            out.write(buf, 0, n);
        }
    }

    public void close() {
        channel.close();
    }
}

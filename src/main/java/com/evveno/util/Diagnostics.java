package com.evveno.util;

/**
 * Packet tracing of an SSH session. Packets are hex-dumped to stderr when the system property
 * redbird.ssh.debug is at least the level given here; level 0 never traces.
 */
public class Diagnostics implements PacketListener {

    private final int level;

    public Diagnostics(int level) {
        this.level = level;
    }

    public boolean isEnabled() {
        return level > 0 && Integer.getInteger("redbird.ssh.debug", 0).intValue() >= level;
    }

    public void log(String message) {
        if (isEnabled()) {
            System.err.println(message);
        }
    }

    public void onIncoming(SocketWrapper sw, byte[] packet, int len) {
        if (isEnabled()) {
            HexDump.printHexDump("rx:", true, packet, 0, len);
        }
    }

    public void onOutgoing(SocketWrapper sw, byte[] packet, int len) {
        if (isEnabled()) {
            HexDump.printHexDump("tx:", true, packet, 0, len);
        }
    }
}

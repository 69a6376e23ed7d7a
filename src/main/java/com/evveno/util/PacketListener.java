/*
 * Callbacks for packets seen on a SocketWrapper, one for each direction; len gives the valid
 * bytes.
 */
package com.evveno.util;

public interface PacketListener
{
    public void onIncoming(SocketWrapper sw, byte[] packet, int len);

    public void onOutgoing(SocketWrapper sw, byte[] packet, int len);
}

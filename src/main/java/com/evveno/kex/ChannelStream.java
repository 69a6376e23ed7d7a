package com.evveno.kex;

/**
 * A named stream that a ChannelManager keeps and closes.
 */
public interface ChannelStream {

    String getName();

    void close();
}

package com.evveno.kex;

import com.evveno.util.ByteCodec;

/**
 * Compares a known host key (base64 of its wire blob) with the key the server sent.
 */
final class HostKeyMatcher {

    private HostKeyMatcher() {
    }

    static boolean matches(String knownEncoded, HostKeyInfo hostKeyInfo) throws HostKeyException {
        return knownEncoded.equals(new String(ByteCodec.encode(hostKeyInfo.getEncoded())));
    }
}

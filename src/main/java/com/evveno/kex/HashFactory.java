/*
 * Overrides createDigest to return the digest registered as SHA256; a lookup failure is printed
 * and rethrown as an SshException carrying the cause.
 */
package com.evveno.kex;

import com.evveno.security.digest.Digest;

/**
 * Variant of DhGroupExchange that uses the SHA-256 digest.
 *
 */
public class HashFactory extends DhGroupExchange {

    protected Digest createDigest() throws SshException {
        try {
            return Digest.getInstance("SHA256");
        } catch (Exception ec) {
            ec.printStackTrace();
            throw new SshException("SHA256 not implemented", ec);
        }
    }

}

package com.evveno.kex;

import com.evveno.crypto.algorithms.DhPublicKey;
import com.evveno.security.digest.Digest;
import java.math.BigInteger;

/**
 * One key exchange method run by a Session: it computes the shared secret K and the exchange
 * hash H, and checks the server's signature of H through the session.
 */
public abstract class KeyExchange {

    protected Session session;
    protected Digest digest;
    /** Our Diffie-Hellman public value with its group. */
    protected DhPublicKey dh;
    protected BigInteger privateValue;
    protected byte[] hostKey;
    protected BigInteger remotePublic;
    protected BigInteger localPublic;
    /** K in mpint form without the length. */
    protected byte[] sharedSecret;
    protected byte[] exchangeHash;

    public abstract void start(Session session) throws SshException, KeyNotFoundException;

    public abstract void handleReply(Message msg) throws SshException, KeyNotFoundException, HostKeyException;

    /** The hash of this method: SHA-1 unless a subclass says otherwise. */
    protected Digest createDigest() throws SshException {
        try {
            return Digest.getInstance("SHA1");
        } catch (Exception e) {
            throw new SshException("SHA1 not implemented", e);
        }
    }

    public Digest getDigest() {
        return digest;
    }

    public byte[] getExchangeHash() {
        return exchangeHash;
    }

    public byte[] getSharedSecret() {
        return sharedSecret;
    }

    protected void send(Message msg) throws SshException {
        session.send(msg);
    }
}

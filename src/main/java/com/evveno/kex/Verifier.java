package com.evveno.kex;

/**
 * Decides whether the server's host key is trusted.
 */
public abstract class Verifier {

    /** @return true if the connection may continue */
    public abstract boolean verifyHostKey(Session session, HostKeyInfo hostKeyInfo);

    public abstract void showMessage(Session session, String message);
}

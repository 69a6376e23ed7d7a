/*
 * Configures DigestBase with the "SHA1" name and adds nothing else.
 */
package com.evveno.crypto.algorithms;

public class DsaSha1Signer extends DigestBase {

    public DsaSha1Signer() {
        super("SHA1");
    }
}

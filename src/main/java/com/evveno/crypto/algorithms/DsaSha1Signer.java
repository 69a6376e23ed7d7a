package com.evveno.crypto.algorithms;

public class DsaSha1Signer extends com.evveno.crypto.algorithms.DigestBase {

    public DsaSha1Signer() {
        super("SHA1");
    }
}

package com.evveno.crypto.algorithms;

public class Sha1Digest extends DigestBase {

    public Sha1Digest() {
        super("SHA1");
    }
}

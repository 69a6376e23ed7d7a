package com.evveno.ssh.transport.messages;

import com.evveno.kex.Message;
import java.math.BigInteger;

/**
 * SSH_MSG_KEX_DH_GEX_INIT (32): the client's public value e = g^x mod p (RFC 4419).
 */
public class GexInitMessage extends Message {

    public GexInitMessage(BigInteger e) {
        super(32);
        write(e);
    }
}

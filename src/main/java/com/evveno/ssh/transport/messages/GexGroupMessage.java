package com.evveno.ssh.transport.messages;

import com.evveno.kex.Message;
import java.math.BigInteger;

/**
 * SSH_MSG_KEX_DH_GEX_GROUP (31): the safe prime p and generator g (RFC 4419).
 */
public class GexGroupMessage extends Message {

    public GexGroupMessage(BigInteger p, BigInteger g) {
        super(31);
        write(p);
        write(g);
    }
}

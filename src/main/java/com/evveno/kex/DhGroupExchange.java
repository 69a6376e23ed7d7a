/*
 * Runs the client side of a Diffie-Hellman group-exchange key exchange over a Session. start()
 * creates the digest and, on a client, sends a group-size request; handleReply() then takes the
 * server's group, answers with our public value, and finally derives the shared secret from the
 * reply. The requested size, group and both public values are kept in fields because computeHash()
 * needs them all. Replies must arrive in order: the group before the reply, since the reply uses
 * the private value made from the group.
 */
package com.evveno.kex;

import java.math.BigInteger;

import com.evveno.crypto.algorithms.DhMath;
import com.evveno.crypto.algorithms.DhPublicKey;
import com.evveno.ssh.transport.messages.GexInitMessage;

/**
 *  Implements Diffie-Hellman group exchange key exchange.
 */
public class DhGroupExchange extends KeyExchange {
    
    /**
     * Set from the group message, then reused when deriving the shared secret and hashing.
     */
    private BigInteger modulus;
    private BigInteger generator;
    /**
     * Set in sendInit() and written again in computeHash(), so the hash holds the same size that
     * was requested.
     */
    private int groupSize;
    
    /**
     * Sent as the range in the newer request and enforced on the received modulus by checkGroup().
     */
    private static final int MAX_GROUP_BITS = 8192;
    private static final int MIN_GROUP_BITS = 1024;
    
    public DhGroupExchange() {
    }
    
    /**
     * The digest is created here, before any reply can reach computeHash(); only a client starts
     * by sending a request.
     */
    public void start(Session session) throws SshException, KeyNotFoundException {
        this.session = session;
        this.digest = createDigest();
        if(!session.isServer()) {
            sendInit();
        }
    }
    
    public void handleReply(Message msg) throws SshException, KeyNotFoundException, HostKeyException {
        switch(msg.getType()) {
            // These request types are accepted and ignored here.
            case 30:
            case 32:
            case 34:
                break;
            case 31:
                if(session.isServer()) {
                    throw new SshException("Unexpected KEXDH_GEX_GROUP");
                }
                modulus = msg.readBigInteger();
                generator = msg.readBigInteger();
                // Validated before a private value is drawn, so a bad group throws before anything
                // is sent.
                checkGroup(modulus, generator);
                
                // x is our secret; e = g^x mod p goes to the server in KEX_DH_GEX_INIT.
                privateValue = DhMath.generatePrivateValue(modulus, session.getRandom());
                dh = new DhPublicKey(DhMath.computePublicValue(privateValue, generator, modulus), modulus, generator);
                send(new GexInitMessage(dh.getPublicValue()));

                break;
                
            // The secret needs privateValue from the group message, and the host-key signature
            // covers exchangeHash, so the hash must be computed before verifying; onKexComplete()
            // is reached only if verification does not throw.
            case 33:
                if(session.isServer()) {
                    throw new SshException("Unexpected KEXDH_GEX_REPLY");
                }
                
                hostKey = msg.readBytes();
                remotePublic = msg.readBigInteger();
                byte[] signature = msg.readBytes();
                sharedSecret = DhMath.modPow(privateValue, remotePublic, modulus).toByteArray();
                computeHash();
                session.verifySignature(hostKey, signature, exchangeHash);
                session.onKexComplete();
                break;
                
            default:
                throw new SshException("Unexpected KEXDH reply: " + msg.getType());
        }
    }
    
    protected void computeHash() {
        PacketBuffer tmp = new PacketBuffer(8192);
        if(session.isServer()) {
            remotePublic = dh.getPublicValue();
        } else {
            localPublic = dh.getPublicValue();
        }
        
        // Both sides must hash exactly these fields in exactly this order, or the signature check
        // fails.
        tmp.write(session.getClientVersion());
        tmp.write(session.getServerVersion());
        tmp.write(session.getClientKexInit().getBuffer(), session.getClientKexInit().getOffset(), session.getClientKexInit().getLength());
        tmp.write(session.getServerKexInit().getBuffer(), session.getServerKexInit().getOffset(), session.getServerKexInit().getLength());
        tmp.writeBytes(hostKey);
        // The hash contains the same size fields that were sent in the request.
        if(session.useOldGex) {
            tmp.writeInt(groupSize);
        } else {
            tmp.writeInt(MIN_GROUP_BITS);
            tmp.writeInt(groupSize);
            tmp.writeInt(MAX_GROUP_BITS);
        }
        
        tmp.write(modulus);
        tmp.write(generator);
        tmp.write(localPublic);
        tmp.write(remotePublic);
        tmp.writeBytes(sharedSecret);
        // Clears anything left in the digest so the hash covers only this buffer.
        digest.reset();
        digest.update(tmp.getBuffer(), 0, tmp.getLength());
        exchangeHash = digest.digest();
    }
    
    protected void sendInit() throws SshException {
        this.groupSize = chooseGroupSize();
        Message msg;
        
        // Old-style request (30) carries only the preferred size,
        // the newer one (34) carries minimum, preferred and maximum.
        if(session.useOldGex) {
            msg = Message.create(30);
            msg.writeInt(groupSize);
        } else {
            msg = Message.create(34);
            msg.writeInt(MIN_GROUP_BITS);
            msg.writeInt(groupSize);
            msg.writeInt(MAX_GROUP_BITS);
        }
        session.send(msg);
    }
    
    // The group must lie within the requested size range, the modulus must be
    // prime and the generator must lie strictly between 1 and p - 1.
    private static void checkGroup(BigInteger p, BigInteger g) throws SshException {
        if(p == null || g == null) {
            throw new SshException("Invalid KEXDH_GEX_GROUP");
        }
        int bits = p.bitLength();
        // A zero or negative modulus, or one outside 1024 to 8192 bits, is rejected before the
        // costlier primality test.
        if(p.signum() <= 0 || bits < MIN_GROUP_BITS || bits > MAX_GROUP_BITS) {
            throw new SshException("Invalid KEXDH_GEX_GROUP modulus size: " + bits);
        }
        // With certainty 64, a composite passes with probability at most 2^-64.
        if(!p.isProbablePrime(64)) {
            throw new SshException("Invalid KEXDH_GEX_GROUP modulus");
        }
        // Rejects 1 and p - 1, whose powers take at most two values; for example g = p - 1 fails
        // while g = 2 passes.
        if(g.compareTo(BigInteger.ONE) <= 0 || g.compareTo(p.subtract(BigInteger.ONE)) >= 0) {
            throw new SshException("Invalid KEXDH_GEX_GROUP generator");
        }
    }
    
    // Picks the group size from the largest negotiated cipher or MAC key length.
    private int chooseGroupSize() {
        Algorithms alg = session.getAlgorithms();
        int[] lengths = new int[] {
            Algorithms.cipherKeyLength(alg.getCipher(true, false)),
            Algorithms.cipherKeyLength(alg.getCipher(false, false)),
            Algorithms.macKeyLength(alg.getMac(true, false)),
            Algorithms.macKeyLength(alg.getMac(false, false))
        };
        
        // Stays 0 when every length is 0, which still maps to 1024 below.
        int maxKeyLength = 0;
        for(int idx = 0; idx < lengths.length; ++idx) {
            if(lengths[idx] > maxKeyLength) {
                maxKeyLength = lengths[idx];
            }
        }
        
        int groupSize = 0;
        // Byte lengths become bits: 16 bytes gives 128 bits, so 2048; 32 bytes gives 256 bits, so
        // 4096; 8 bytes gives 64 bits, so 1024.
        maxKeyLength *= 8;
        if(maxKeyLength < 128) {
            groupSize = 1024;
        } else if(maxKeyLength < 192) {
            groupSize = 2048;
        } else {
            groupSize = 4096;
        }
        
        return groupSize;
    }
}

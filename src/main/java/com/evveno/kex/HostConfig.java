/*
 * Logs in on an already connected Session. The private constructor first checks the host key and
 * requests the ssh-userauth service. Each public constructor then sends one password or publickey
 * request and accepts only a success reply. Every failure disconnects the session before throwing,
 * so a constructor that returns has left the session logged in.
 */
package com.evveno.kex;

import com.evveno.redbird.config.ConnectionSession;
import com.evveno.security.core.KeyPair;
import com.evveno.shell.AuthException;
import java.io.IOException;

/**
 * The login on a connected Session (RFC 4252): the host key check through HostKeyVerifier,
 * the "ssh-userauth" service, then "password" or "publickey" authentication. A refused login
 * closes the session and throws shell.AuthException.
 */
public class HostConfig {

    final Prompter ui;
    final String host;
    private final Session session;
    private final String user;
    private final ConnectionSession connection;

    /** Public-key login with the private key file written by EncryptedKeyWriter. */
    public HostConfig(Session session, String user, String keyFile, String passphrase, String host, Prompter ui)
            throws IOException, SshException {
        // The host check and the service request run before the key file is read.
        this(session, user, host, ui, null);
        KeyPair pair;
        try {
            pair = EncryptedKeyWriter.read(keyFile, passphrase);
        } catch (IOException e) {
            session.disconnect("Key file unusable");
            // the connection worker asks for the passphrase again on this wording
            throw new AuthException("Invalid password for key-file " + keyFile);
        }
        // The signed data is the session id, then the request fields written so far, then TRUE,
        // the key type and the blob. writeRaw must copy m before the boolean and the key are added
        // to it, and the same three values are then appended to m so that both match.
        HostKeyInfo key = HostKeyInfo.forKey(pair.getPublic());
        byte[] blob = key.getEncoded();
        PacketBuffer signed = new PacketBuffer(512);
        signed.writeBytes(session.getSessionId());
        Message m = authRequest("publickey");
        signed.writeRaw(m.getBuffer(), m.getOffset(), m.getLength());
        signed.writeBoolean(true);
        signed.write(key.getType());
        signed.writeBytes(blob);
        m.writeBoolean(true);
        m.write(key.getType());
        m.writeBytes(blob);
        m.writeBytes(key.sign(pair.getPrivate(), signed.toByteArray()));
        authenticate(m, "Invalid password for key-file " + keyFile);
    }

    /** Password login. */
    public HostConfig(Session session, String user, String password, String host, Prompter ui,
                      ConnectionSession connection) throws IOException, SshException {
        this(session, user, host, ui, connection);
        Message m = authRequest("password");
        // FALSE marks a plain login rather than a password change; a null password is sent as an
        // empty string.
        m.writeBoolean(false);
        m.write(password == null ? "" : password);
        authenticate(m, "Password login refused for " + user);
    }

    private HostConfig(Session session, String user, String host, Prompter ui, ConnectionSession connection)
            throws IOException, SshException {
        this.session = session;
        this.user = user;
        this.host = host;
        this.ui = ui;
        this.connection = connection;
        if (!new HostKeyVerifier(this).verifyHostKey(session, session.getHostKeyInfo())) {
            session.disconnect("Host key not accepted");
            throw new SshException("Host key of " + host + " not accepted");
        }
        // Message 5 is the service request, and the reply must be 6, the service accept.
        Message m = Message.create(5);
        m.write("ssh-userauth");
        session.send(m);
        if (next().getType() != 6) {
            session.disconnect("Service refused");
            throw new SshException("The server refused the ssh-userauth service");
        }
    }

    private Message authRequest(String method) {
        Message m = Message.create(50);
        m.write(user == null ? "" : user);
        m.write("ssh-connection");
        m.write(method);
        return m;
    }

    /** The next reply, past any banner. */
    private Message next() throws IOException {
        Message m;
        do {
            // Type 53 is a banner; it is skipped so that a banner never counts as the reply.
            m = session.nextMessage();
        } while (m.getType() == 53);
        return m;
    }

    private void authenticate(Message request, String refusal) throws IOException, SshException {
        session.send(request);
        Message reply = next();
        // Only 52, success, lets the login through; any other reply, a failure included,
        // disconnects and throws AuthException with the given text.
        if (reply.getType() != 52) {
            session.disconnect("Authentication failed");
            throw new AuthException(refusal);
        }
    }

    /** Opens a new session channel for an SFTP subsystem or a command. */
    public Channel getChannel() throws IOException {
        return session.openChannel();
    }
}

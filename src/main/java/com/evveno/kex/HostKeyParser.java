package com.evveno.kex;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.Base64;

/**
 * The one-line OpenSSH public key form "ssh-rsa|ssh-dss base64 comment", as authorized_keys,
 * known_hosts and id_*.pub files hold it: parsed from a stream, or built from a key and saved.
 */
public class HostKeyParser {
    private String keyType;
    private com.evveno.crypto.key.PublicKey publicKey;
    private byte[] blob;
    private String version;
    private String comment;

    public HostKeyParser() {
    }

    public HostKeyParser(com.evveno.security.core.PublicKey key, String version, String comment)
        throws KeyNotFoundException {
        try {
            HostKeyInfo info = HostKeyInfo.forKey(key);
            keyType = info.getType();
            publicKey = info.getHostKey();
            blob = info.getEncoded();
        } catch (HostKeyException e) {
            throw new KeyNotFoundException(e.getMessage());
        }
        this.version = version;
        this.comment = comment;
    }

    /** Reads the first line of the stream: key type, base64 key, optional comment. */
    public void parse(InputStream in) throws IOException, KeyNotFoundException, HostKeyException {
        String line = new BufferedReader(new InputStreamReader(in, "ISO-8859-1")).readLine();
        String[] parts = line == null ? new String[0] : line.trim().split("\\s+", 3);
        if (parts.length < 2) {
            throw new HostKeyException("No public key in '" + line + "'");
        }
        byte[] b;
        try {
            b = Base64.getDecoder().decode(parts[1]);
        } catch (IllegalArgumentException e) {
            throw new HostKeyException("Invalid base64 key data");
        }
        HostKeyInfo info = HostKeyInfo.decode(b);
        if (!info.getType().equals(parts[0])) {
            throw new HostKeyException("Key type " + parts[0] + " holds a " + info.getType() + " key");
        }
        keyType = parts[0];
        blob = b;
        publicKey = info.getHostKey();
        comment = parts.length > 2 ? parts[2] : null;
    }

    public String getKeyType() {
        return keyType;
    }

    public com.evveno.crypto.key.PublicKey getPublicKey() {
        return publicKey;
    }

    /** The key line; withVersion appends the version after the comment. */
    public String toKeyString(boolean withVersion) {
        StringBuffer sb = new StringBuffer(keyType).append(' ')
            .append(Base64.getEncoder().encodeToString(blob));
        if (comment != null && comment.length() > 0) {
            sb.append(' ').append(comment);
        }
        if (withVersion && version != null && version.length() > 0) {
            sb.append(' ').append(version);
        }
        return sb.append('\n').toString();
    }

    /** Writes the key line to path, appending to the file or replacing it. */
    public void save(String path, boolean append) throws IOException {
        try (Writer w = new FileWriter(path, append)) {
            w.write(toKeyString(true));
        }
    }
}

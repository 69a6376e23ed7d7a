/*
 * Formats and saves an SSH-1 RSA public key as one text line: the modulus bit length, the exponent
 * and the modulus in decimal, with options in front and a comment after only when they are
 * non-empty.
 */
package com.evveno.shell;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;

/**
 * An SSH-1 RSA public key file (identity.pub): one line "[options ]bits exponent modulus comment"
 * with the numbers in decimal.
 */
public class PublicKeyFile {
    private final String options;
    private final String comment;
    private final BigInteger exponent;
    private final BigInteger modulus;

    public PublicKeyFile(String options, String comment, BigInteger exponent, BigInteger modulus) {
        this.options = options;
        this.comment = comment;
        this.exponent = exponent;
        this.modulus = modulus;
    }

    /**
     * Writes toString plus a newline, replacing the file, in the platform default charset of
     * FileWriter.
     */
    public void save(String path) throws IOException {
        try (Writer w = new FileWriter(path)) {
            w.write(toString() + "\n");
        }
    }

    public String toString() {
        String line = modulus.bitLength() + " " + exponent + " " + modulus;
        if (options != null && options.length() > 0) {
            line = options + " " + line;
        }
        return comment != null && comment.length() > 0 ? line + " " + comment : line;
    }
}

/*
 * Holds the settings of one saved connection (label, host, port, user, protocol, ciphers, MACs,
 * compression, authentication, password and identity file) as String and Double fields, and turns
 * them into a one-line record. serialize is built on formatNumber and formatArray, and reads the
 * string fields through getters that turn null into "", so unset text never prints as null. The
 * protocol value decides which cipher field is written: one SSH 1 cipher index, or a list of SFTP
 * cipher indexes. List mode and buffer size live here too, but no method writes them out.
 */
package com.evveno.redbird.config;

import com.evveno.util.ByteCodec;

import java.text.NumberFormat;

public class ConnectionSession {

    private String label;
    private String hostOrIp;
    private Double port;
    private String user;
    private Double protocol;
    private Double cipher;
    private Double[] ciphers;
    private Double[] macs;
    private Double compression;
    private Double authType;
    private String password;
    private String identityFile;
    // Not saved: RemoteFileOperations keeps the shell session's list mode and buffer size here.
    private Double listMode = new Double(0);
    /**
     * Starts at 32768 until setBufferSize replaces it; serialize writes neither this nor listMode.
     */
    private Double bufferSize = new Double(32768);

    /**
     * SSH 1 cipher names by the index saved in cipher, in the order of the session dialog's
     * choice (ConnectionSessionPropertiesDialog.ssh1Ciphers: blowfish-cbc, 3des-cbc, ...).
     */
    public static final String[] SSH1_CIPHER_NAMES = {
            "blowfish", "3des", "des", "idea", "arcfour"};

    public ConnectionSession() {
    }

    /**
     * The SSH version: protocol 0 ("SCP (SSH 1)") is 1, protocol 1 (SFTP) is 2.
     */
    public Double getProtocolVersion() {
        return new Double(protocol.intValue() + 1);
    }

    public void setProtocolVersion(Double version) {
        // Inverse of getProtocolVersion: version 2 stores protocol 1. intValue truncates a
        // fractional version first, and a null version throws NullPointerException on unboxing.
        this.protocol = new Double(version.intValue() - 1);
    }

    /**
     * The name of the SSH 1 cipher; an unset cipher is the first, blowfish.
     */
    public String getCipherName() {
        // A stored cipher must be 0 to 4 to index SSH1_CIPHER_NAMES; for example, 1 gives "3des".
        int index = cipher == null ? 0 : cipher.intValue();
        return SSH1_CIPHER_NAMES[index];
    }

    public Double getListMode() {
        return listMode;
    }

    public void setListMode(Double listMode) {
        this.listMode = listMode;
    }

    public Double getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(Double bufferSize) {
        this.bufferSize = bufferSize;
    }

    public void setCiphers(Double[] ciphers) {
        this.ciphers = ciphers;
    }

    public Double[] getCiphers() {
        if (ciphers == null) {
            // A fresh empty array is made on each call while none is set; otherwise the stored
            // array itself is returned, so a caller's changes to it reach this session.
            return new Double[0];
        } else {
            return ciphers;
        }

    }

    public void setMacs(Double[] macs) {
        this.macs = macs;
    }

    public Double[] getMacs() {
        if (macs == null) {
            return new Double[0];
        } else {
            return macs;
        }
    }

    public void setIdentityFile(String identityFile) {
        this.identityFile = identityFile;
    }

    public String getIdentityFile() {
        return nullToEmpty(identityFile);
    }

    public static String nullToEmpty(String v) {
        if (v == null) {
            return "";
        } else {
            return v;
        }
    }

    /**
     * Prints a whole number with no grouping separators and no decimals in the default locale, so
     * 32768.0 becomes "32768" rather than "32,768" or "32768.0"; null becomes "0".
     */
    public static String formatNumber(Double value) {
        if (value == null) {
            return "0";
        }
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(0);
        nf.setMinimumFractionDigits(0);
        return nf.format(value.doubleValue());
    }

    public String serialize() {
        String out = "";
        // Label, user, password and identity file go through ByteCodec.encode, while host and
        // numbers are written as they are, all separated by commas inside the braces after the
        // label.
        out += new String(ByteCodec.encode(getLabel().getBytes())) + "{";
        out += getHostOrIp() + ",";
        out += formatNumber(port) + ",";
        out += new String(ByteCodec.encode(getUser().getBytes())) + ",";
        out += formatNumber(protocol) + ",";
        // protocol must be set here. With 0, the single cipher index is written; otherwise the
        // cipher list is written, so protocol 1 with ciphers {0, 2} gives "(0/2)".
        if (protocol.intValue() == 0) {
            out += formatNumber(cipher) + ",";
        } else {
            out += formatArray(ciphers) + ",";
        }
        out += formatArray(macs) + ",";
        out += formatNumber(compression) + ",";
        out += formatNumber(authType) + ",";
        out += new String(ByteCodec.encode(getPassword().getBytes())) + ",";
        // The identity file is wrapped in angle brackets, and a closing brace plus newline end the
        // record, so each session fills exactly one line.
        out += "<" + new String(ByteCodec.encode(getIdentityFile().getBytes())) + ">";
        out += "}\n";
        return out;
    }

    public String formatArray(Double[] array) {
        String out = "(";
        // Null and empty arrays both produce "()".
        if (array == null || array.length <= 0) {
        } else {
            for (int s = 0; s < array.length; s++) {
                out += formatNumber(array[s]);
                // A slash goes only between items, so {3.0, 1.0} gives "(3/1)".
                if (s < array.length - 1) {
                    out += "/";
                }
            }
        }
        return out + ")";
    }

    /**
     * Reads the fields directly, so unset values print as null. A null protocol is shown in the
     * single-cipher form.
     */
    public String toString() {
        String out = "";
        out += "\nConfigFBean{ " + "\n";
        out += "Label: " + label + "\n";
        out += "HostOrIp: " + hostOrIp + "\n";
        out += "Port: " + port + "\n";
        out += "User: " + user + "\n";
        out += "Protocol: " + protocol + "\n";
        if (protocol == null || protocol.intValue() == 0) {
            out += "Cipher: " + cipher + "\n";
        } else {
            out += "Cipher: " + formatArray(ciphers) + "\n";
        }
        out += "Mac: " + formatArray(macs) + "\n";
        out += "Compression: " + compression + "\n";
        out += "AuthType: " + authType + "\n";
        out += "Password: " + password + "\n";
        out += "identityFile: <" + identityFile + ">" + "\n";
        out += "}";
        return out;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return nullToEmpty(label);
    }

    public void setHostOrIp(String hostOrIp) {
        this.hostOrIp = hostOrIp;
    }

    public String getHostOrIp() {
        return nullToEmpty(hostOrIp);
    }

    public void setPort(Double port) {
        this.port = port;
    }

    public Double getPort() {
        return port;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUser() {
        return nullToEmpty(user);
    }

    public void setProtocol(Double protocol) {
        this.protocol = protocol;
    }

    public Double getProtocol() {
        return protocol;
    }

    public void setCipher(Double cipher) {
        this.cipher = cipher;
    }

    public Double getCipher() {
        return cipher;
    }

    public void setCompression(Double compression) {
        this.compression = compression;
    }

    public Double getCompression() {
        return compression;
    }

    public void setAuthType(Double authType) {
        this.authType = authType;
    }

    public Double getAuthType() {
        return authType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return nullToEmpty(password);
    }

}

/*
 * Decides whether an SSH connection may continue by comparing the server's offered host key with
 * the record for config.host in the known_hosts2 store. The file is read into a KnownHosts
 * database; a missing file acts as an empty one, so every host starts without a record. A
 * corrupted record, no record and a record that does not match are handled in that order, and each
 * of them that is accepted writes the store back through saveToFile. Prompts go through config.ui;
 * when it is null the method never prompts and decides alone. Any throwable raised along the way
 * refuses the connection.
 */
package com.evveno.kex;

import com.evveno.util.ByteCodec;
import com.evveno.util.RedbirdFileStore;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;

class HostKeyVerifier extends Verifier {

    /**
     * Supplies the host name and the optional ui; a null ui makes verification non-interactive.
     */
    private final HostConfig config;

    HostKeyVerifier(HostConfig config) {
        this.config = config;
    }

    /**
     * Checks the server's host key against the known_hosts2 file, asking the user before accepting an unknown key or
     * replacing a changed or corrupted one.
     *
     * @return true if the connection may continue
     */
    @Override
    public boolean verifyHostKey(Session session, HostKeyInfo hostKeyInfo) {
        InputStream inStream = null;
        File knownHosts = null;

        try {
            final char   sep  = File.separatorChar;
            final String home = RedbirdFileStore.getConfigDir().getAbsolutePath() + sep;
            inStream = RedbirdFileStore.openInputStream("known_hosts2");
            // The same entry is resolved as a File so that accepted keys can be written back with
            // saveToFile.
            knownHosts = RedbirdFileStore.getFile("known_hosts2");
            if (inStream == null) inStream = new ByteArrayInputStream(new byte[0]); // no known hosts file: no host is known yet

            // Resolved only for the IP address shown in prompts; a name that cannot be resolved
            // throws, so even a recorded host is refused.
            final InetAddress      addr  = InetAddress.getByName(config.host);
            final KnownHosts       db    = new KnownHosts(inStream, config.host);
            // Null is treated below as no record for this host.
            final String           knownKey = db.getEncodedKey();

            // With no user to ask, a key on record must match; a host with none gets this key recorded.
            if (config.ui == null && (db.hasError() || knownKey != null)) {
                // A corrupted record is refused whatever key the server offers.
                return !db.hasError() && HostKeyMatcher.matches(knownKey, hostKeyInfo);
            }
            // Only reached with a ui, since a non-interactive caller with a corrupted record
            // returned above.
            if (db.hasError()) {
                String msg = "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@\n" +
                             "@       WARNING: CORRUPTED KNOWN HOST KEY DETECTED!       @\n" +
                             "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@\n" +
                             "The host key for '" + config.host + "' was corrupted.,\n" +
                             "This could either mean that\n" +
                             "file got corrupted or someone attempted to change the host key.\n" +
                             "ONLY PROCEED IF YOU KNOW WHAT YOU ARE DOING!\n";

                if (!config.ui.confirm(msg)) {
                    config.ui.display("Unknown host, connection closed. Reason: " + "CORRUPTED KNOWN HOST KEY " + "USER CANCELLED CONNECTION!!");
                    return false;
                }
                String question = "Do you want to replace the identification of this host,";
                question += "\n" + " to get rid of the prior message?";
                // Declining the second question keeps the record untouched and refuses without
                // displaying anything.
                if (!config.ui.confirm(question)) {
                    return false;
                }

                // Replace the corrupted value.
                db.removeHost(config.host);
                // The old entry is dropped before the offered key is added, then the database is
                // saved to the store file.
                db.addHost(hostKeyInfo.getHostKey(), config.host);
                db.saveToFile(knownHosts);

                return true;
            }
            if (knownKey == null) {
                byte[] key = null;
                try {
                    // The encoded key is needed only to show it in the prompt, yet a failure to
                    // produce it refuses even a non-interactive caller.
                    key = hostKeyInfo.getEncodedKey();
                } catch (HostKeyException kce) {
                    kce.printStackTrace();
                    if (config.ui != null) config.ui.display("Unknown host, connection closed. Reason: " + kce.toString());
                    return false;
                }
                String message = "The authenticity of host '" + config.host + " (" + addr.getHostAddress() + ")' \ncan't be established. " +
                                 new String(ByteCodec.encode(key)) + ".\n" +
                                 "Are you sure you want to continue connecting, add this host \n" +
                                 "to your set of known hosts?\n";
                // Declining here leaves the store unchanged.
                if (config.ui != null && !config.ui.confirm(message)) {
                    config.ui.display("Unknown host, connection closed. Reason: " + "User rejected host key addition or replacement.");
                    return false;
                }
                db.addHost(hostKeyInfo.getHostKey(), config.host);
                db.saveToFile(knownHosts);

                return true;
            }
            // Only reached with a ui, because a recorded key without one was decided above.
            if (!HostKeyMatcher.matches(knownKey, hostKeyInfo)) {
                String msg = "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@\n" +
                             "@       WARNING: POSSIBLE DNS SPOOFING DETECTED!          @\n" +
                             "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@\n" +
                             "The RSA host key for '" + config.host + "' has changed,\n" +
                             "and the key for the according IP address '" + addr.getHostAddress() + "'\n" +
                             "is unchanged. This could either mean that\n" +
                             "DNS SPOOFING is happening or the IP address for the host\n" +
                             "and its host key have changed at the same time.\n" +
                             "ONLY PROCEED IF YOU KNOW WHAT YOU ARE DOING!\n";

                if (!config.ui.confirm(msg)) {
                    config.ui.display("Unknown host, connection closed. Reason: " + "POSSIBLE SPOOFING " + "USER CANCELLED CONNECTION!!");
                    return false;
                }
                String question = "Do you want to replace the identification of this host,";
                question += "\n" + " to get rid of the prior message?";
                if (!config.ui.confirm(question)) {
                    return false;
                }

                // Replace the key.
                db.removeHost(config.host);
                db.addHost(hostKeyInfo.getHostKey(), config.host);
                db.saveToFile(knownHosts);

                return true;
            }
        } catch (Throwable t) {
            // Any failure, including I/O on the store or an unresolvable host, refuses the
            // connection; the ui is told only if present.
            t.printStackTrace();
            if (config.ui != null) config.ui.display("Unknown host, connection closed. Reason: " + "Unknown.");
            return false;
        }
        // The recorded key matches the offered one: accept without prompting or saving.
        return true;
    }

    /**
     * Shows the given message to the user.
     *
     * @param session
     * @param message
     */
    @Override
    public void showMessage(Session session, String message) {
        // Assumes config.ui is set; a null ui raises a NullPointerException here.
        config.ui.display(message);
    }

}

package com.evveno.kex;

import java.util.HashMap;

/**
 * Settings of one SSH-2 session: comma-separated algorithm preference lists under the keys
 * enc-algorithms-cli2srv/srv2cli, mac-algorithms-*, comp-algorithms-*, kex-algorithms,
 * server-host-key-algorithms, and compression (zlib level), alive (seconds).
 */
public class SessionProperties {

    /**
     * Rows in the order of the session dialog's cipher list (saved sessions hold row numbers):
     * {name, "yes" when this program has an engine for it}. Only rows with an engine are offered.
     */
    public static final String[][] ENCRYPTION_ALGORITHMS = {
        {"aes256-cbc", "yes"}, {"aes192-cbc", "yes"}, {"aes128-cbc", "yes"},
        {"rijndael256-cbc", "yes"}, {"rijndael192-cbc", "yes"}, {"rijndael128-cbc", "yes"},
        {"aes256-ctr", "yes"}, {"aes192-ctr", "yes"}, {"aes128-ctr", "yes"},
        {"twofish256-cbc", "no"}, {"twofish192-cbc", "no"}, {"twofish128-cbc", "no"}, {"twofish-cbc", "no"},
        {"twofish256-ctr", "no"}, {"twofish192-ctr", "no"}, {"twofish128-ctr", "no"}, {"twofish-ecb", "no"},
        {"twofish-cfb", "no"}, {"twofish-ofb", "no"},
        {"serpent256-cbc", "no"}, {"serpent192-cbc", "no"}, {"serpent128-cbc", "no"},
        {"serpent256-ctr", "no"}, {"serpent192-ctr", "no"}, {"serpent128-ctr", "no"},
        {"blowfish-cbc", "yes"}, {"blowfish-ecb", "no"}, {"blowfish-cfb", "no"}, {"blowfish-ofb", "no"},
        {"blowfish-ctr", "yes"},
        {"3des-cbc", "yes"}, {"3des-ecb", "no"}, {"3des-cfb", "no"}, {"3des-ofb", "no"}, {"3des-ctr", "yes"},
        {"idea-cbc", "yes"}, {"idea-ecb", "no"}, {"idea-cfb", "no"}, {"idea-ofb", "no"},
        {"cast128-cbc", "no"}, {"cast128-ecb", "no"}, {"cast128-cfb", "no"}, {"cast128-ofb", "no"},
        {"arcfour256", "yes"}, {"arcfour128", "yes"}, {"arcfour", "yes"}, {"seed128-cbc@ssh.com", "no"},
    };

    /** Rows in the order of the session dialog's MAC list. */
    public static final String[][] MAC_ALGORITHMS = {
        {"hmac-sha1", "yes"}, {"hmac-md5", "yes"}, {"hmac-ripemd160", "no"}, {"hmac-sha1-96", "yes"},
        {"hmac-md5-96", "yes"}, {"hmac-ripemd160-96", "no"}, {"hmac-ripemd160@openssh.com", "no"},
    };

    private final HashMap values = new HashMap();
    private final HashMap defaults;

    public SessionProperties() {
        set("kex-algorithms", "diffie-hellman-group-exchange-sha256,diffie-hellman-group-exchange-sha1");
        set("server-host-key-algorithms", "ssh-rsa,ssh-dss");
        String ciphers = "aes128-ctr,aes128-cbc,3des-cbc,blowfish-cbc,aes256-ctr,aes256-cbc";
        set("enc-algorithms-cli2srv", ciphers);
        set("enc-algorithms-srv2cli", ciphers);
        set("mac-algorithms-cli2srv", "hmac-sha1,hmac-md5");
        set("mac-algorithms-srv2cli", "hmac-sha1,hmac-md5");
        set("comp-algorithms-cli2srv", "none");
        set("comp-algorithms-srv2cli", "none");
        defaults = new HashMap(values);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return (String) values.get(key);
    }

    /**
     * The list under key without the names this program has no engine for; the default list
     * when none is left.
     */
    String getSupported(String key) {
        String supported = supported(get(key));
        return supported.length() > 0 ? supported : supported((String) defaults.get(key));
    }

    private static String supported(String list) {
        String[] names = list.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            String n = names[i].trim();
            if (n.length() > 0 && Algorithms.isSupported(n)) {
                sb.append(sb.length() == 0 ? "" : ",").append(n);
            }
        }
        return sb.toString();
    }
}

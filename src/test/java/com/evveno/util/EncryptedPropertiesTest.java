package com.evveno.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class EncryptedPropertiesTest {

    /** The AES key is made of the stored hash and the password, so the hash alone opens nothing. */
    @Test
    public void aesTextLoadsOnlyWithItsPassword() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncryptedProperties.store(out, "foobar", "SSH2CipherAES/CFB", "2.5");
        try {
            assertNotEquals("2.5", EncryptedProperties.load(new ByteArrayInputStream(out.toByteArray()), "wrong"));
        } catch (Exception refused) {
            // Access denied, or a garbled length before the text
        }
        assertEquals("2.5", EncryptedProperties.load(new ByteArrayInputStream(out.toByteArray()), "foobar"));
    }
}

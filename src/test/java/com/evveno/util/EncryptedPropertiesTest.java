package com.evveno.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.evveno.shell.AccessDeniedException;

import org.junit.Test;

public class EncryptedPropertiesTest {

    /** The AES key is made of the stored hash and the password; a wrong password is denied access. */
    @Test
    public void aesTextLoadsOnlyWithItsPassword() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        EncryptedProperties.store(out, "foobar", "SSH2CipherAES/CFB", "2.5");
        try {
            EncryptedProperties.load(new ByteArrayInputStream(out.toByteArray()), "wrong");
            fail("opened with a wrong password");
        } catch (AccessDeniedException denied) {
        }
        assertEquals("2.5", EncryptedProperties.load(new ByteArrayInputStream(out.toByteArray()), "foobar"));
    }
}

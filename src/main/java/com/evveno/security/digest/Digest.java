package com.evveno.security.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The one message digest front end, found by name: MD2, MD5, SHA1 (SHA-1, SHA), SHA256
 * (SHA-256). java.security.MessageDigest does the work.
 */
public class Digest {

	private final MessageDigest md;

	protected Digest(MessageDigest md) {
		this.md = md;
	}

	public static Digest getInstance(String name) throws DigestException {
		String n = name.toUpperCase();
		String jdk;
		if (n.equals("SHA1") || n.equals("SHA-1") || n.equals("SHA")) {
			jdk = "SHA-1";
		} else if (n.equals("SHA256") || n.equals("SHA-256")) {
			jdk = "SHA-256";
		} else if (n.equals("MD5") || n.equals("MD2")) {
			jdk = n;
		} else {
			throw new DigestException("Digest " + name + " not implemented");
		}
		try {
			return new Digest(MessageDigest.getInstance(jdk));
		} catch (NoSuchAlgorithmException e) {
			throw new DigestException("Digest " + name + " not implemented", e);
		}
	}

	public void update(byte[] data) {
		md.update(data);
	}

	public void update(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	}

	/** Finishes the hash and resets for the next one. */
	public byte[] digest() {
		return md.digest();
	}

	public byte[] digest(byte[] data) {
		return md.digest(data);
	}

	public void reset() {
		md.reset();
	}
}

package com.evveno.crypto.algorithms;

import com.evveno.digest.AbstractDigest;
import com.evveno.digest.Md4;
import com.evveno.digest.RipeMd160;

import com.evveno.security.digest.Digest;
import com.evveno.security.digest.DigestException;

/**
 * A digest found by name: MD4 and RIPEMD160 are the tree's own, the others come from Digest.
 */
public class DigestBase {
   private final String name;
   private Digest md;
   private AbstractDigest own;

   public DigestBase(String name) {
      this.name = name.toUpperCase();
      reset();
   }

   public void reset() {
      if (name.equals("MD4")) {
         own = new Md4();
      } else if (name.equals("RIPEMD160")) {
         own = new RipeMd160();
      } else try {
         md = Digest.getInstance(name);
      } catch (DigestException e) {
         throw new IllegalArgumentException("Digest " + name + " not implemented");
      }
   }

   public void update(byte[] data) {
      update(data, 0, data.length);
   }

   public void update(byte[] data, int off, int len) {
      if (own != null) {
         own.update(data, off, len);
      } else {
         md.update(data, off, len);
      }
   }

   /** Finishes the hash and resets for the next message. */
   public byte[] digest() {
      return own != null ? own.digest() : md.digest();
   }
}

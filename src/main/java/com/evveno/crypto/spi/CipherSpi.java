package com.evveno.crypto.spi;

import com.evveno.crypto.spi.spec.IvParameters;
import com.evveno.crypto.spi.spec.RawKey;
import com.evveno.security.core.Key;
import com.evveno.security.core.KeyException;
import com.evveno.security.core.RandomBytesStream;
import com.evveno.security.core.spec.ParameterSpec;

/**
 * Base of the symmetric ciphers. The public methods are the front end the SSH code calls:
 * init once per key, then update over whole blocks; the cipher keeps its chaining state.
 */
public abstract class CipherSpi {
   /** Direction value that selects encryption; 1 decrypts. */
   public static final int ENCRYPT = 2, DECRYPT = 1;

   public final void init(boolean encrypt, String mode, byte[] key, byte[] iv) throws KeyException {
      setMode(mode);
      initialise(encrypt ? ENCRYPT : DECRYPT, new RawKey(key),
                 iv == null ? null : new IvParameters(iv), null);
   }

   public final int update(byte[] in, int inOff, int len, byte[] out, int outOff) {
      return processBytes(in, inOff, len, out, outOff);
   }

   protected abstract int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff);

   protected abstract int getBlockSize();

   protected abstract byte[] getIV();

   protected abstract int getOutputSize(int len);

   protected abstract void initialise(int direction, Key key, ParameterSpec params, RandomBytesStream random)
      throws KeyException;

   protected abstract void initialise(int direction, Key key, RandomBytesStream random) throws KeyException;

   protected abstract void setMode(String mode);

   protected abstract void setPadding(String padding);
}

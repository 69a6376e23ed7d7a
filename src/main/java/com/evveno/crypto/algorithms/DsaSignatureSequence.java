/*
 * ASN.1 SEQUENCE of two INTEGERs, r then s, in the DSA signature layout. The empty constructor
 * serves as a decode target, and the public fields are read once decoding has filled them.
 */
package com.evveno.crypto.algorithms;

import com.evveno.asn1.Asn1Integer;
import com.evveno.asn1.Asn1Sequence;

import java.math.BigInteger;

public final class DsaSignatureSequence extends Asn1Sequence {
   public Asn1Integer rValue;
   public Asn1Integer sValue;

   public DsaSignatureSequence() {
      rValue = new Asn1Integer();
      sValue = new Asn1Integer();
      add(rValue);
      add(sValue);
   }

   public DsaSignatureSequence(BigInteger rval, BigInteger sval) {
      this();
      this.rValue.setValue(rval);
      this.sValue.setValue(sval);
   }
}

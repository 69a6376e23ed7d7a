package com.evveno.c;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;

/**
 * This interface contains methods for encoding ASN.1 objects to byte arrays
 */
public interface v
{
   /**
    * Encodes an object to an outputstream
    * @param p  outputstream to encode into
    * @param o object to encode
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeObject(OutputStream p,o o) throws IOException;


   /**
    * Encodes a Boolean type field
    * @param p  outputstream to encode into
    * @param b boolean value (true,false)
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeBoolean(OutputStream p,boolean b) throws IOException;


   /**
    * Encodes integer type field
    * @param p  outputstream to encode into
    * @param l  integer to encode
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeInteger(OutputStream p,BigInteger l) throws IOException;


   /**
    * Encodes Null field
    * @param p outputstream to encode into
    * @return number of bytes written
    */
   public int encodeIndefinite(OutputStream p);

   /**
    * Encodes Object id field
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeOid(OutputStream p,int oid[]) throws IOException;

   /**
    * Encodes an array of bytes as a field
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeBytes(OutputStream p,byte b[]) throws IOException;

   /**
    * Encodes a constructed field
    * @param o constructed object to encode
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeConstructed(OutputStream p,E o) throws IOException;
}

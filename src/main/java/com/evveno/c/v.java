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
    * @param out outputstream to encode into
    * @param value object to encode
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeObject(OutputStream out,o value) throws IOException;


   /**
    * Encodes a Boolean type field
    * @param out outputstream to encode into
    * @param b boolean value (true,false)
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeBoolean(OutputStream out,boolean b) throws IOException;


   /**
    * Encodes integer type field
    * @param out outputstream to encode into
    * @param value  integer to encode
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeInteger(OutputStream out,BigInteger value) throws IOException;


   /**
    * Encodes Null field
    * @param out outputstream to encode into
    * @return number of bytes written
    */
   public int encodeNull(OutputStream out);

   /**
    * Encodes Object id field
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeOid(OutputStream out,int oid[]) throws IOException;

   /**
    * Encodes an array of bytes as a field
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeBytes(OutputStream out,byte b[]) throws IOException;

   /**
    * Encodes a constructed field
    * @param value constructed object to encode
    * @return number of bytes written
    * @throws java.io.IOException
    */
   public int encodeConstructed(OutputStream out,E value) throws IOException;
}

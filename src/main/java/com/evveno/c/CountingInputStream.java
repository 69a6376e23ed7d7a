/*
 * Passes reads through to the wrapped stream and adds each byte actually delivered to count, which
 * starts at zero. The whole-array read goes through the ranged read, so its bytes are counted
 * once.
 */
package com.evveno.c;

import java.io.IOException;
import java.io.InputStream;

final class CountingInputStream extends InputStream
{
   int          count;
   InputStream  source;

   CountingInputStream(InputStream s)
   {
      count=0;
      source=s;
   }

   @Override
   public int read() throws IOException
   {
      int tmp=source.read();
      if(tmp>=0)count++;
      return tmp;
   }

   @Override
   public int read( byte[] b ) throws IOException
   {
      return read(b,0,b.length);
   }

   @Override
   public int read( byte[] b , int off , int len) throws IOException
   {
      int tmp=source.read(b,off,len);
      if(tmp>0)count+=tmp;
      return tmp;
   }
}

/*
 * UTCTime value kept as raw bytes under universal tag 23.
 */
package com.evveno.c;

// ASN.1 UTCTime
public class u extends z {

       public u() {
           super(23);
       }
}

/*
 * GeneralizedTime value kept as raw bytes under universal tag 24.
 */
package com.evveno.c;

// ASN.1 GeneralizedTime
public class q extends z {

       public q() {
           super(24);
       }
}

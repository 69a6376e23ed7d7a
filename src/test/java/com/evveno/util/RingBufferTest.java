/*
 * Parks two threads in take on an empty RingBuffer and checks that setActive(false) lets both
 * return.
 */
package com.evveno.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class RingBufferTest {

    /** Going inactive releases every reader blocked in take on the empty buffer. */
    @Test
    public void setActiveFalseReleasesAllWaitingReaders() throws Exception {
        RingBuffer ring = new RingBuffer();
        Thread[] readers = new Thread[2];
        for (int i = 0; i < readers.length; i++) {
            readers[i] = new Thread(ring::take);
            // Daemon threads cannot keep the JVM alive if a reader stays blocked.
            readers[i].setDaemon(true);
            readers[i].start();
        }
        for (Thread r : readers) {
            // Waiting until each reader is WAITING ensures setActive runs only after both are
            // parked; otherwise they could finish without ever being released.
            while (r.getState() != Thread.State.WAITING) {
                Thread.sleep(10);
            }
        }
        ring.setActive(false);
        for (Thread r : readers) {
            // A bounded join turns a stuck reader into a failed assertion instead of a hung test.
            r.join(5000);
            assertFalse("reader still blocked", r.isAlive());
        }
    }
}

package com.evveno.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/**
 * PipeBuffer is a byte buffer for transferring bytes between threads. Bytes written to its
 * output stream can be read from its input stream; reads block until data is available or
 * the buffer is closed.
 * 
 * <p>This piped buffer works with the following limitations:</p>
 * 
 * <ul>
 * <li>Enlarges the buffer on an as-needed basis.</li>
 * </ul>
 */
public class PipeBuffer
{
    /**
     * Initial capacity and growth step.
     */
    protected static final int BUFFER_SIZE = 32768;
    
    protected byte [] buffer = null;
    protected int writePos = 0;
    protected int readPos  = 0;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    private boolean closed = false;
    /**
     * Milliseconds between rechecks while a reader waits. It does not limit the total wait.
     */
    private int timeout = 5000;

    
    public PipeBuffer() {
        this.buffer = new byte [BUFFER_SIZE];
        this.inputStream = new PipeInputStream (this);
        this.outputStream = new PipeOutputStream (this);
    }

    
    /**
     * Get InputStream object
     */
    public InputStream getInputStream () {
        return this.inputStream;
    }

    
    /**
     * Get OutputStream object
     */
    public OutputStream getOutputStream () {
        return this.outputStream;
    }

    
    /////////////////////////////////////    Buffer/Stream functions
    
    
    private synchronized void ensureCapacity(int length) {
        // Do we need to shift the buffer regions?
        if (length > (this.buffer.length - this.writePos)) {
            // First reclaim the already-read prefix. For example, with capacity 32768, readPos
            // 30000, writePos 32768 and a 100-byte write, the 2768 unread bytes move to the front
            // and the write fits without growing.
            System.arraycopy(this.buffer, this.readPos, this.buffer, 0, (this.writePos-this.readPos));
            this.writePos -= this.readPos;
            this.readPos = 0;
        }
        
        // Do we need to resize the buffer?
        if (length > (this.buffer.length - this.writePos)) {
            // Compaction has already run, so readPos is 0 and the live bytes are exactly
            // 0..writePos. The buffer grows by BUFFER_SIZE steps until the write fits.
            byte [] newBuffer = new byte [ this.buffer.length + BUFFER_SIZE * (1 + length / BUFFER_SIZE) ];
            System.arraycopy(this.buffer, 0, newBuffer, 0, (this.writePos-this.readPos));
            this.buffer = newBuffer;
        }
    }
    

    /**
     * Returns the number of bytes ready to be read from the pipeline.
     */
    protected synchronized int available () {
        return (this.writePos - this.readPos);
    }


    /**
     * Waits until data is available or the buffer is closed. The wait is repeated
     * every timeout period until one of these happens.
     * @exception InterruptedException If the thread is interrupted while inside the call to wait.
     */
    private synchronized void waitForData () throws InterruptedException {
        if (this.closed) return;
        
        // The loop re-tests after every timeout or wakeup, so a reader leaves only when data
        // arrives or the buffer closes.
        while (this.readPos >= this.writePos && false == this.closed ) {
            this.wait(this.timeout);
        }
    }


    /**
     * Closes the pipeline and notifies all readers waiting for the arrival of data. There can be no
     * data added to the pipeline after this call has been made.
     */
    public synchronized void close () {
        if (this.closed) return;
        
        this.closed = true;
        // Wakes blocked readers so they can drain what remains and then see end of stream.
        this.notifyAll();
    }

    
    /**
     * Appends a byte to the buffer.
     */
    protected synchronized void write (int b) throws IOException {
        if (this.closed) {
            throw new IOException ("The buffer is closed");
        }
        
        ensureCapacity(1); 
        
        this.buffer[this.writePos] = (byte)b;
        this.writePos ++;
        // Wakes readers blocked in waitForData.
        this.notifyAll ();
    }

    
    /**
     * Appends the specified bytes to the buffer.
     */
    protected synchronized void write (byte[] b, int offset, int length) throws IOException {
        if (this.closed) {
            throw new IOException ("The buffer is closed");
        }
        
        ensureCapacity (length);
        
        System.arraycopy (b, offset, this.buffer, this.writePos, length);
        this.writePos+=length;
        this.notifyAll ();
    }
    

    /**
     * @param milli sets the timeout for the reads.
     */
    public void setTimeout(int milli) {
        this.timeout = milli;
    }
    
    
    /**
     * The simplest form of read byte from the buffer.
     * It will block if there is no data.
     */
    protected synchronized int read () throws InterruptedIOException {
        try {
            waitForData();
        } catch (InterruptedException e) {
            throw new InterruptedIOException ("The blocking operation was interrupted");
        }

        // Closing does not discard data: -1 is returned only once the buffer is both closed and
        // drained.
        if (this.closed && this.available () <= 0) {
            return -1;
        }
        
        return this.buffer[this.readPos++] & 0xFF;
    }
    
    
    /**
     * This is the faster version of reading data from the pipe.
     * It will block if there is no data in buffer.
     * It copies as much data from the buffer as is available or the specified length of data, if available.
     */
    protected synchronized int read (byte [] b, int offset, int length) throws InterruptedIOException {
        try {
            waitForData();
        } catch (InterruptedException e) {
            throw new InterruptedIOException ("The blocking operation was interrupted");
        }

        if (this.closed && this.available () <= 0) {
            return -1;
        }

        // Returns at most the bytes currently buffered, possibly fewer than length, and never
        // blocks for the remainder.
        int realLength = (length > (this.writePos - this.readPos)) ? (this.writePos - this.readPos) : length;
        System.arraycopy (this.buffer, this.readPos, b, offset, realLength);
        this.readPos +=realLength;

        return realLength;
    }

    
    /**
     * Wakes all threads waiting on this buffer.
     */
    protected synchronized void wakeReaders() {
        // Woken readers re-check their condition and wait again unless data has arrived or the
        // buffer is closed.
        this.notifyAll();
    }
    
}

package com.evveno.util;

public final class RingBuffer {
	
    static final int DEFAULT_CAPACITY = 64;
    static final int DEFAULT_RESUME_THRESHOLD = 32;
	
    Object buffer[];
    boolean readerWaiting,writerWaiting;
    int readIndex, writeIndex, capacity, lowWaterMark, count,
    savedCapacity,savedCount;
    boolean active;
	
    /**
      * Create RingBuffer with default capacity (64) and default
      * resumethrottle threshold (32).
      */
    public RingBuffer() {
        this( DEFAULT_CAPACITY, DEFAULT_RESUME_THRESHOLD );
    }

    /**
      * Create RingBuffer with specified capacity and specified
      * resumethrottle threshold.
      */
    public RingBuffer( int capacity, int lowWaterMark ){
        buffer = new Object[ capacity + 1 ];
        readerWaiting = writerWaiting = false;
        active = true;
        readIndex = 0;
        writeIndex = 0;
        count = 0;
        savedCount = -1;
        this.capacity = capacity;
        this.lowWaterMark = lowWaterMark;
    }

    /**
      * Block until space is available.
      * Add object to the buffer.
      */
    public synchronized void add( Object obj ) {
        awaitSpace();
        buffer[ writeIndex++ ] = obj;
        if ( writeIndex == capacity + 1 ) writeIndex = 0;
        if ( readerWaiting ) notify();
        count++;
    }

    /**
      * Block until space is available.
      * Add object in front of the buffer, so that it is read next.
      */
    public synchronized void addFirst( Object obj ) {
        awaitSpace();
        --readIndex;
        if ( readIndex == -1 ) readIndex = capacity;
        buffer[ readIndex ] = obj;
        if ( readerWaiting ) notify();
        count++;
    }

    /**
      * Wake up waiting reader.
      */
    public synchronized void signal() {
        if ( readerWaiting ) notify();
    }

    /**
      * Store away original capacity and count for later retrieval
      * with reset( ) method.
      * We do this by overwriting the capacity and count data attributes
      * with zero, then waking up a waiting reader.
      * Writers block until reset( ) is called.
      */
    public synchronized void mark() {
        savedCapacity = capacity;
        savedCount = count;
        capacity = 0;
        count = 0;		
        signal();
    }

    /**
      * Restore previous capacity and count.
      */
    public synchronized void reset() {
        if ( savedCount >= 0 ) {
            capacity = savedCapacity;
            count = savedCount;
            savedCount = -1;
            if ( !isEmpty() ) signal();
            if ( writerWaiting && (count <= lowWaterMark) ) {
                notifyAll( );
                writerWaiting = false;
            }
        }
    }
        
    /**
      * Set the active/inactive status of this channel.  Calling
      * this method with a value of 'false' will cause any threads
      * blocked in a call to take() to return null immediately
      * if the buffer is empty.  This method never causes take()
      * to block.
      *       
      * @param becomeActive false to let readers return null on an empty buffer
      */
    public synchronized void setActive(boolean becomeActive) {
        active = becomeActive;
        notifyAll();
    }

    /**
      * Is RingBuffer currently empty?
      */
    public synchronized boolean isEmpty() {
        return (count == 0);
    }

    /**
      * Block until space is available.
      * Retain info that there is a writer waiting.
      */
    private final void awaitSpace(){
        while ( count >= capacity ) {
            writerWaiting = true;
            try { wait(1000); }  // wait at most 1 sec, then check again
            catch( InterruptedException x ) { 		
            }
        }
    }

    private boolean awaitData(long maxWait) {
        
        long waitStartTime = System.currentTimeMillis();
        
        while (isEmpty()) {
            if (!active) {
                return false;
            }
            readerWaiting = true;
            try { 
                wait(maxWait);
            } catch(InterruptedException iex) { 
            }
                
            if (maxWait > 0) {
                // Give up once the wait time has passed
                if (System.currentTimeMillis() - waitStartTime > maxWait) {
                    return false;
                }
            }
        }
        return true;
    }
        
    /**
      * Remove an object from the buffer.
      * Block if there is none, at most maxWait milliseconds
      * (0 waits without limit); returns null on timeout or when inactive.
      * If there is a writer waiting and the buffer count is at most
      * the resumeThrottle mark, notify the writers.
      */
    public synchronized Object pollWithTimeout(long maxWait) { 		

        if (!awaitData(maxWait)) {
            return null;
        }
        
        Object retrievedObj = buffer[ readIndex ];
        readerWaiting = false;
        buffer[ readIndex++ ] = null;
        if ( readIndex == capacity + 1 ) readIndex = 0; // wrap around
        if ( writerWaiting && (count <= lowWaterMark) ) {
            notifyAll( );
            writerWaiting = false;
        }
        count--;
        return retrievedObj;
    }

    /**
      * Remove an object from the buffer.
      * Block if there is none.  If there is a
      * writer waiting and the buffer count is at most
      * the resumeThrottle mark, notify the writers.
      */
    public Object take() {

        return pollWithTimeout(0);
    }	


}

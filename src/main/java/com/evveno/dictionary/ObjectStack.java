/*
 * LIFO stack over Vector that tracks its own size: push writes at index size, pop removes it, peek
 * reads index size-1.
 */
package com.evveno.dictionary;

import java.util.Vector;

/**
*  This class represents a LIFO stack made with a Vector.
*/
public class ObjectStack extends Vector {
    public int size;
    public int capacity;
    
    public ObjectStack(int capacity, int increment) {
        super(capacity, increment);
        size = 0;
        this.capacity = 0;
    }
    
    public void push(Object value) {
        // Grows ten slots past size when full; e.g. the first push sets capacity 10 and
        // setSize(10) pads with nulls.
        if ((size + 1) > capacity ) { capacity = size + 10; }
        setSize(capacity);
        setElementAt(value, size);
        size++;
 
    }
    
    public void pop() {
        size--;
        removeElementAt(size);
    }
    
    public int getSize() {
        return size;
    }
    
    public Object peek() {
        return elementAt(size-1);
    }
}

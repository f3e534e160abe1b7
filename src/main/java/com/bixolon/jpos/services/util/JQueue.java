/*
 * A thread-safe deque of objects over a LinkedList. Every method except clone takes the same
 * private lock, so a single call such as pop can't interleave with another thread's call.
 * Producers add at either end and consumers take from the front, as LogManager does with its write
 * queue.
 */
package com.bixolon.jpos.services.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class JQueue {
    private LinkedList<Object> queue;
    /**
     * Synchronizing on this private object rather than on this keeps outside code from holding the
     * queue's lock.
     */
    private Object mutex;

    public JQueue() {
        queue = new LinkedList<Object>();
        mutex = new Object();
    }

    public void addLast( Object obj ) {
        synchronized( mutex ) {
            queue.addLast( obj );
        }
    }

    public void addFirst( Object obj ) {
        synchronized( mutex ) {
            queue.addFirst( obj );
        }
    }

    public Object get( int index ) {
        synchronized( mutex ) {
            return queue.get( index );
        }
    }

    public Object pop() {
        synchronized( mutex ) {
            // Returns null instead of throwing when the queue is empty, so a caller can't tell an
            // empty queue from a stored null.
            Object obj = null;
            try {
                obj = queue.getFirst();
                queue.removeFirst();
            } catch( NoSuchElementException e ) {
            }
            return obj;
        }
    }

    public Object pop( int index ) {
        synchronized( mutex ) {
            Object obj = null;

            try {
                // The read and the removal happen under one lock, so no other thread can change
                // the element between them.
                obj = queue.get( index );
                queue.remove( index );
            } catch( NoSuchElementException e ) {
            }

            return obj;
        }
    }
    public Object getFirst() {
        synchronized( mutex ) {
            // Unlike pop, this throws NoSuchElementException on an empty queue and leaves the
            // element in place.
            return queue.getFirst();
        }
    }

    public int getLength() {
        synchronized( mutex ) {
            return queue.size();
        }
    }

    public boolean isEmpty() {
        synchronized( mutex ) {
            return queue.isEmpty();
        }
    }

    public void clear() {
        synchronized( mutex ) {
            queue.clear();
        }
    }

    @Override
    public JQueue clone() {
        JQueue q = new JQueue();
        // LinkedList.clone copies the list but not its elements, so both queues hold the same
        // objects; the copy gets its own new lock.
        q.queue = ( LinkedList<Object> )queue.clone();
        return q;
    }

}

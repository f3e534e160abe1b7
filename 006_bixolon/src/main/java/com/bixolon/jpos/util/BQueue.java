/*
 * A thread-safe list used as a queue. Items can be added at either end, read or removed by index,
 * and taken from the front. Every method except the constructor synchronizes on the instance, so
 * one call never interleaves with another on the same queue.
 */
package com.bixolon.jpos.util;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class BQueue
{
    private LinkedList items;

    public BQueue() {
        this.items = new LinkedList();
    }

    public synchronized void addLast(final Object data) {
        this.items.addLast(data);
    }

    /**
     * Appends only the first length elements in order. A length larger than datas.length throws
     * ArrayIndexOutOfBoundsException after the earlier elements are already appended.
     */
    public synchronized void addLast(final Object[] datas, final int length) {
        for (int i = 0; i < length; ++i) {
            this.items.addLast(datas[i]);
        }
    }

    public synchronized void addFirst(final Object data) {
        this.items.addFirst(data);
    }

    public synchronized Object get(final int index) {
        return this.items.get(index);
    }

    /**
     * Takes from the front. On an empty queue the NoSuchElementException from getFirst is
     * swallowed and null is returned instead.
     */
    public synchronized Object pop() {
        Object obj = null;
        try {
            obj = this.items.getFirst();
            this.items.removeFirst();
        }
        catch (NoSuchElementException ex) {}
        return obj;
    }

    public synchronized Object pop(final int index) {
        return this.items.remove(index);
    }

    /**
     * Unlike pop(), this throws NoSuchElementException when the queue is empty.
     */
    public synchronized Object getFirst() {
        return this.items.getFirst();
    }

    public synchronized int getLength() {
        return this.items.size();
    }

    public synchronized boolean isEmpty() {
        return this.items.isEmpty();
    }

    public synchronized void clear() {
        this.items.clear();
    }

    @Override
    public synchronized BQueue clone() {
        final BQueue rtq = new BQueue();
        rtq.items = new LinkedList(this.items);
        return rtq;
    }
}

/*
 * Base for components that own a JQueue: subclasses implement runQueue to process items that
 * callers add at either end, and getQueue returns the same queue instance.
 */
package com.bixolon.jpos.services.util;

import jpos.JposException;

public abstract class QueueManager {

    private JQueue queue = null;

    public QueueManager() {
        this.queue = new JQueue();
    }

    public abstract void runQueue() throws JposException;

    public void addLast( Object obj ) {
        this.queue.addLast(obj);
    }

    public void addFirst( Object obj ) {
        this.queue.addFirst(obj);
    }

    public void clear() {
        this.queue.clear();
    }

    public JQueue getQueue() {
        return this.queue;
    }
}

package com.bixolon.jpos.trans.ethernet;

import java.util.EventObject;

/**
 * Event fired by EthernetSocket to its listeners.
 * status: 0 received data, 1 device disconnected, 2 device connected.
 */
public class EthernetPortEvent extends EventObject {

    private int status;

    /**
     * The source is the socket that fired the event; the status values are as listed above.
     */
    public EthernetPortEvent( EthernetSocket source, int status ) {
        super( source );
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

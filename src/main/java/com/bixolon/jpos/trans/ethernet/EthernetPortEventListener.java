/*
 * Callback that EthernetSocket invokes for each status event it fires.
 */
package com.bixolon.jpos.trans.ethernet;

import java.util.EventListener;

public interface EthernetPortEventListener extends EventListener {
    public void ethernetEvent(EthernetPortEvent e);
}

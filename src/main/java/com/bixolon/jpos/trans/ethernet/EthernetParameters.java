/*
 * Holds the printer's network settings from a JposEntry, which EthernetConnection passes on to its
 * socket.
 */
package com.bixolon.jpos.trans.ethernet;

import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.trans.protocol.IPortParameters;

import jpos.config.JposEntry;

public class EthernetParameters implements IPortParameters {

    private String printerIP;
    private int port;
    private boolean wireless;

    public synchronized void setJposEntry( JposEntry jposEntry ) {

        this.printerIP = ( String )jposEntry.getPropertyValue( "ipAddr" );
        // "socPort" text goes through BXLUtil.hexStringToInt; "Wireless" becomes true only for the
        // text "true" in any case, and a missing property gives false.
        this.port = BXLUtil.hexStringToInt( ( String )jposEntry.getPropertyValue( "socPort" ) );
        this.wireless = new Boolean( (String)jposEntry.getPropertyValue( "Wireless" ) );
    }

    public String getPrinterIP() {
        return printerIP;
    }

    public int getPort() {
        return port;
    }

    public boolean getWireless() {
        return wireless;
    }
}

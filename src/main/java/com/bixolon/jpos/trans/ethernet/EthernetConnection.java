/*
 * Adapts EthernetSocket to the ICommunicationPort interface. setParameter must come first, since
 * it hands the address, port and wireless flag to the socket that open connects with. Reads,
 * writes and availability checks go straight to the socket, with IOExceptions rethrown as
 * JposException code 111. Listeners registered here receive the socket's data, disconnect and
 * reconnect events.
 */
package com.bixolon.jpos.trans.ethernet;

import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.ICommunicationPort;
import com.bixolon.jpos.trans.protocol.IPortParameters;

import java.io.IOException;
import java.util.EventListener;

import jpos.JposException;

public class EthernetConnection implements ICommunicationPort {

    private EthernetSocket ethernetSocket;
    private EthernetParameters ethernetParameter;
    private EthernetPortEventListener listener;

    private LogManager logMan;

    public EthernetConnection() {
        logMan = LogManager.getInstance();
        ethernetSocket = new EthernetSocket();
    }

    @Override
    public synchronized void setParameter( IPortParameters portParameter ) {
        // Any other IPortParameters type throws ClassCastException here.
        ethernetParameter = ( EthernetParameters )portParameter;
        ethernetSocket.setPrinterInfo( ethernetParameter.getPrinterIP(), ethernetParameter.getPort(), ethernetParameter.getWireless() );
    }

    @Override
    public synchronized boolean open( int timeout ) {
        logMan.writeDebug( "open in EthernetConnection" );
        // The result comes from the socket's connected flag, which its open sets after a one-byte
        // probe write.
        ethernetSocket.open();

        if( ethernetSocket == null ) {
            return false;
        }
        else {

            if( ethernetSocket.isConnected() ) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    @Override
    public synchronized int writePort( byte[] buffer ) throws JposException {
        try {
            ethernetSocket.writePort( buffer, 0, buffer.length );
        } catch( IOException e ) {
            throw new JposException( 111, "writePort in EthernetConnection : " + e.getMessage() );
        }
        // Reports the whole buffer as written, since OutputStream.write either writes all the
        // bytes or throws.
        return buffer.length;
    }

    @Override
    public synchronized void readPort( byte[] buffer, int offset, int len ) throws JposException {
        try {
            ethernetSocket.readPort( buffer, offset, len );
        } catch( IOException e ) {
            throw new JposException( 111, "readPort in EthernetConnection : " + e.getMessage() );
        }
    }

    @Override
    public synchronized int readPortAvailable() throws JposException {
        int readAvailable = 0;
        try {
            // Returns 0 without touching the stream while the socket is marked disconnected.
            if( ethernetSocket.isConnected() ) {
                readAvailable = ethernetSocket.readPortAvailable();
            }
        } catch( IOException e ) {
            throw new JposException( 111, "readPortAvailable in EthernetConnection : " + e.getMessage() );
        }
        return readAvailable;
    }

    public boolean IsCTS() {
        return ethernetSocket.isConnected();
    }

    @Override
    public void close() {
        ethernetSocket.close();

        // The socket's close already waits 500 ms, so this call blocks about 1.5 s in total.
        BXLUtil.Sleep( 1000 );
    }

    @Override
    public void addPortEventListener( EventListener listener ) {
        // The listener is kept so that removePortEventListener removes the same object from the
        // socket's list.
        this.listener = ( EthernetPortEventListener )listener;
        ethernetSocket.addEthernetPortEventListener( ( EthernetPortEventListener )listener );
    }

    @Override
    public void removePortEventListener() {
        ethernetSocket.removeEthernetPortEventListener( listener );
        this.listener = null;
    }
}

/*
 * Manages one TCP connection to a printer and watches it from a background thread. open connects
 * to the stored address and port and checks the link by writing one zero byte; on success it
 * starts a daemon ReadingThread. That thread loops every 20 ms: it fires status 0 when bytes are
 * waiting and probes the link again. On a failed probe it fires status 1, closes the streams and
 * retries each second until it succeeds (status 2) or close stops it. setPrinterInfo must be
 * called before open.
 */
package com.bixolon.jpos.trans.ethernet;

import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

public class EthernetSocket {

    private Socket soc;
    private InputStream is;
    private OutputStream os;

    private boolean connected;
    private String ipAddress;
    private int port;
    private boolean Wireless;

    private Vector<Object> ethernetPortEventListenerList;
    private Thread readingEthernetThread;
    private ReadingThread readingEthernetThreadRunner;

    private LogManager logMan;

    public EthernetSocket() {
        connected = false;
        logMan = LogManager.getInstance();
        ethernetPortEventListenerList = new Vector<Object>();
        readingEthernetThread = null;
        readingEthernetThreadRunner = null;
    }

    private void closePort() throws IOException {

        // Called from the reading thread after a failed probe. Halting the current runner makes
        // that thread leave its loop once Reconnect returns, while a successful open starts a
        // replacement. Does nothing if no reader was started.
        if( readingEthernetThreadRunner != null ) {
            readingEthernetThreadRunner.halt();

            BXLUtil.Sleep( 100 );

            if( os != null )
                os.close();

            if( is != null )
                is.close();

            if( soc != null )
                soc.close();

            BXLUtil.Sleep( 500 );
        }
    }

    private void fireEthernetEvent( int status ) {
        EthernetPortEvent e = new EthernetPortEvent( this, status );
        // Listeners run on the calling thread with the list lock held, so other threads adding or
        // removing listeners wait until delivery ends.
        synchronized( ethernetPortEventListenerList ) {
            for( int x = 0; x < ethernetPortEventListenerList.size(); x++ ) {
                ( ( EthernetPortEventListener )ethernetPortEventListenerList.elementAt( x ) ).ethernetEvent( e );
            }
        }
    }

    public void setPrinterInfo( String ipAddress, int port, boolean Wireless ) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.Wireless = Wireless;
    }

    public void addEthernetPortEventListener( EthernetPortEventListener listener ) {
        synchronized( ethernetPortEventListenerList ) {
            ethernetPortEventListenerList.addElement( listener );
        }
        logMan.writeDebug( "Added Ethernet Event Listener" );
    }

    public void removeEthernetPortEventListener( EthernetPortEventListener listener ) {
        synchronized( ethernetPortEventListenerList ) {
            ethernetPortEventListenerList.removeElement( listener );
        }
        logMan.writeDebug( "Removed Ethernet Event Listener" );
    }

    protected boolean open() {
        logMan.writeDebug( "ipAddress :" + ipAddress + ", port : " + port );

        try
        {
            // The Socket constructor connects. ConnectException is caught before IOException
            // because it is a subclass, and it is the only failure logged.
            soc = new Socket(ipAddress, port);
            os = soc.getOutputStream();
            is = soc.getInputStream();
        } catch( ConnectException ce )
        {
            logMan.writeDebug("ConnectException in EthernetSocket: " + ce.getMessage());
            return false;
        } catch( UnknownHostException e )
        {
            return false;

        } catch( IOException e )
        {
            return false;
        }

        setConnected();

        if( isConnected() )
        {
            readingEthernetThreadRunner = new ReadingThread();
            readingEthernetThread = new Thread( readingEthernetThreadRunner );
            readingEthernetThread.setDaemon( true );
            readingEthernetThread.start();

            try {
                soc.setKeepAlive( true );
                // With linger on and a 1-second timeout, closing the socket blocks up to one
                // second while unsent data goes out.
                soc.setSoLinger( true, 1 );
            } catch( SocketException e ) {
            }
        }

        return isConnected();
    }

    protected boolean close() {

        try {
            // A reconnect loop is stopped first, since the reading thread can't leave Reconnect
            // otherwise and join would wait while the printer stays unreachable.
            if( readingEthernetThreadRunner != null ) {
                if( readingEthernetThreadRunner.getReconnectState() ){
                    readingEthernetThreadRunner.StopReconnect();
                }

                readingEthernetThreadRunner.halt();
                readingEthernetThread.join();
            }
            readingEthernetThreadRunner = null;
            readingEthernetThread = null;

            logMan.writeDebug( "close in EhternetSocket" );
        } catch( InterruptedException e ) {
        }

        try {
            if( os != null ) {
                os.close();
            }
        } catch( IOException e ) {
        }

        try{
            if( is != null ) {
                is.close();
            }
        } catch( IOException e ) {
        }

        try {
            if( soc != null ) {
                soc.close();
            }
        } catch( IOException e ) {
        }

        BXLUtil.Sleep( 500 );

        return true;
    }

    public synchronized void writePort( byte[] buffer, int start, int bufferLength ) throws IOException {
        if( os != null ) {
            os.write( buffer, start, bufferLength );
            os.flush();
        }
        else {
            // Before open there is no stream, so writes fail and setConnected turns that into
            // connected = false.
            throw new IOException();
        }
    }

    public synchronized int readPort( byte[] buffer, int offset, int len ) throws IOException {
        if( is != null ) {
            return is.read( buffer, offset, len );
        }
        else {
            return 0;
        }
    }

    public synchronized int readPortAvailable() throws IOException {
        if( is != null ){
            return is.available();
        }
        else {
            return 0;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    // Probes the link by writing a single zero byte
    private void setConnected() {
        try {
            writePort( new byte[1], 0, 1 );
            // The flag reflects only the latest probe; the reading thread repeats it on every
            // pass, so a zero byte goes to the printer at least every 20 ms while connected.
            connected = true;
        } catch( IOException e ) {
            connected = false;
        }
    }

    class ReadingThread implements Runnable {

        private boolean running = true;
        private boolean isReconnect;
        private int threadInterval = 20;

        private void Reconnect() {
            while( isReconnect ) {
                BXLUtil.Sleep(1000);
                try {
                    // Each attempt waits a second first. A failed open leaves this runner in the
                    // field, so StopReconnect from close still reaches this loop.
                    if( !open() ) {
                        continue;
                    }

                    BXLUtil.Sleep(500);

                    // open already probed the link; this second probe, after 500 ms, checks that
                    // the link stayed up.
                    setConnected();
                    if( isConnected() ) {
                        logMan.writeDebug( "Reconnection is successed" );

                        fireEthernetEvent( 2 );

                        // Waits 1.5 s, or 2 s for wireless, before sending the 3-byte ASB enable
                        // command, then ends the loop.
                        BXLUtil.Sleep( 1500 );

                        if( Wireless ){
                            BXLUtil.Sleep( 500 );
                        }
                        writePort( CommandSet.getASBCommand( CommandSet.ASBEnabled ), 0, 3 );
                        isReconnect = false;
                        break;
                    }
                } catch( ConnectException e ){
                    logMan.writeDebug( "ConnectException in EthernetReadingThread :" + e.getMessage() );
                } catch( UnknownHostException e ){
                } catch( IOException e ){
                }
            }
        }

        public void StopReconnect(){
            isReconnect = false;
        }

        public boolean getReconnectState(){
            return isReconnect;
        }

        public ReadingThread()
        {
            isReconnect = false;
        }

        public void halt() {
            running = false;
        }

        @Override
        public void run() {
            while( running )
            {
                try {
                    if( readPortAvailable() > 0 ) {
                        // The 20 ms pause before status 0 lets more of an incoming reply arrive
                        // before listeners read.
                        BXLUtil.Sleep( threadInterval );
                        fireEthernetEvent( 0 ); //Received Data
                    }

                    setConnected();
                    if( !isConnected() ) {
                        // Status 1 goes out before the streams close; this thread then blocks in
                        // Reconnect until it succeeds or is stopped.
                        fireEthernetEvent( 1 );
                        closePort();
                        isReconnect = true;
                        Reconnect();
                    }
                    BXLUtil.Sleep( threadInterval );
                } catch( IOException e ) {
                }
            }
        }
    }
}

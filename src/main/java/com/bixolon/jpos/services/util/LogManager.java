/*
 * Collects log lines from any thread and appends them to a log file through a background writer.
 * Each write call builds one pipe-separated line and queues it on a JQueue; the daemon
 * WritingThread polls that queue every 50 ms, escapes control characters and appends the waiting
 * lines. SetLogPrefix must run before startLogMan, which moves any old log to a .bak file and
 * starts the writer; stopLogMan halts and joins it. writeBin separately appends raw bytes to
 * another file.
 */
package com.bixolon.jpos.services.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogManager {

    /**
     * Entry levels; the helper methods pass the same numbers literally, e.g. writeError uses 3
     * (ERROR).
     */
    public static int HINT = 0;
    public static int NOTICE = 1;
    public static int WARNING = 2;
    public static int ERROR = 3;
    public static int FATAL = 4;

    private static LogManager mInstance;
    private WritingThread writingThreadRunner;
    private Thread writeThread;
    private String fileName = "";

    private JQueue logQ;

    private String logPrefix;
    private boolean initInfo = false;

    /**
     * Both start false: isDebug gates writeDebug, writeCommsDebug and the console echo, and isBin
     * gates writeBin.
     */
    private boolean isDebug = false;
    private boolean isBin = false;

    private LogManager() {
        this.logQ = new JQueue();
        setConfigLogManager();
    }

    public static LogManager getInstance() {
        if( mInstance == null ) {
            mInstance = new LogManager();
        }

        return mInstance;
    }

    public String getIniFile() {
        String ret = "./bxlJPOS.log";

        return ret;
    }

    private void setConfigLogManager() {
        fileName = getIniFile();
    }

    public void SetLogPrefix(String computerName, String componentName, String instanceName) {
        // Three names give e.g. "PC1|Printer|0|"; the trailing pipe separates the prefix from the
        // error code that writeLog appends next.
        this.logPrefix = computerName + "|" + componentName + "|" + instanceName + "|";
        this.initInfo = true;
    }

    public void startLogMan() {
        if( this.initInfo )
        {
            writingThreadRunner = new WritingThread();
            File f = new File( fileName );

            // Keeps one previous run: an existing log becomes fileName.bak, replacing any older
            // backup, so each start writes to a new file.
            if( f.exists() ) {
                File fileBak = new File( fileName + ".bak" );
                if( fileBak.exists() ) {
                    fileBak.delete();
                }
                f.renameTo( fileBak );
            }
            writeThread = new Thread( writingThreadRunner );
            writeThread.setDaemon( true );
            writeThread.start();
        }
        else {
            System.out.println( "not initialize log information." );
        }
    }

    public void stopLogMan() {
        initInfo = false;
        // The writer checks the halt flag only at the top of its loop, so join waits for the
        // current pass and sleep to finish.
        writingThreadRunner.halt();

        try {
            writeThread.join();
        } catch( InterruptedException e ) {}
    }

    private CharSequence getLogInfo( int entry ) {
        StringBuilder temp = new StringBuilder();
        // Returns the time, the entry number and the prefix, each ending in a pipe, so writeLog
        // can append the codes directly.
        SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy hh:mm:ss.SSS|" );

        Calendar calendar;
        calendar = Calendar.getInstance();

        Date date = calendar.getTime();
        String curTime = sdf.format( date );
        temp.append( curTime );
        temp.append( entry + "|" );

        temp.append( this.logPrefix );

        return temp;
    }

    public synchronized void writeCommsDebug( String Text ) {
        if( this.isDebug ) {
            System.out.println( "Comms : " + Text );
        }
    }

    public synchronized void writeDebug( String Text ) {
        if( this.isDebug ) {
            this.writeLog( 0, 0, 0, Text, "" );
        }
    }

    public synchronized void writeHint( String Text ) {
        this.writeLog( 0, 0, 0, Text, "" );
    }

    public synchronized void writeNotice( int SUE, String Text ) {
        // The SUE value fills the errCodeExt field, and errCode is written as 0.
        this.writeLog( 1, 0, SUE, Text, "" );
    }

    public synchronized void writeError( int errCode, int errCodeExt, String Text ) {
        this.writeLog( 3, errCode, errCodeExt, Text, "" );
    }

    public synchronized void writeLog( int entry, String Text ) {
        this.writeLog( entry, 0, 0, Text, "" );
    }

    public synchronized void writeLog( int entry, int errCodeExt, String Text )
    {
        this.writeLog( entry, 0, errCodeExt, Text, "" );
    }

    public synchronized void writeLog( int entry, int errCode, int errCodeExt, String Text )
    {
        this.writeLog( entry, errCode, errCodeExt, Text, "" );
    }

    public synchronized void writeLog( int entry, int errCode, int errCodeExt, String Text, String additionalText )
    {
        // Line layout: time|entry|prefix|errCode|errCodeExt|Text, plus |additionalText only when
        // it is non-null and non-empty. The builder itself is queued, and the writer edits it in
        // place.
        StringBuilder temp = new StringBuilder();

        temp.append( getLogInfo( entry ) );
        temp.append( errCode + "|" );
        temp.append( errCodeExt + "|" );

        temp.append( Text );

        if( additionalText != null ) {
            if( !additionalText.isEmpty() ) {
                temp.append( "|" + additionalText );
            }
        }

        this.logQ.addLast( temp );
        if( this.isDebug ) {
            System.out.println( Text );
        }
    }

    public synchronized void writeBin( byte[] buffer ) {
        if( this.isBin ) {
            File file = null;
            FileOutputStream fos = null;

            try {
                file = new File( "./ptrbin.log" );

                fos = new FileOutputStream( file, true );

                // Copies the buffer in 16-byte chunks, then the rest: for 40 bytes, chunks at 0
                // and 16 are written, then at i = 32 the 8 bytes left go through remainBuffer and
                // the loop breaks. An empty buffer writes nothing but still creates the file.
                int throughput = 0x10;
                int size = buffer.length;
                byte[] temp = new byte[throughput];
                byte[] remainBuffer = new byte[size % throughput];

                int i = 0;

                while( i < size ) {
                    if( ( size - i ) < throughput ) {
                        System.arraycopy( buffer, i, remainBuffer, 0, size % throughput );
                        for( int j = 0; j < remainBuffer.length; j++ ) {
                            fos.write( remainBuffer[j] );
                        }
                        break;
                    }
                    else {
                        System.arraycopy( buffer, i, temp, 0, throughput );
                        for( int j = 0; j < temp.length; j++ ) {
                            fos.write( temp[j] );
                        }
                    }
                    i += throughput;
                }
                fos.flush();
            } catch( IOException e ) {
            }finally {
                try {
                    if( fos != null )
                        fos.close();
                } catch( IOException e ) {
                }
            }
        }
    }

    class WritingThread extends Thread {
        boolean isTerminated = false;

        public void halt() {
            isTerminated = true;
        }

        @Override
        public void run() {
            while( true ) {

                if( isTerminated ) {
                    break;
                }

                // The file is opened in append mode only when lines are waiting, and the whole
                // queue is drained before it closes, so each batch costs one open.
                if( !logQ.isEmpty() ) {
                    File file = null;
                    FileOutputStream fos = null;

                    try {
                        file = new File( fileName );
                        fos = new FileOutputStream( file, true );
                        while( true ) {
                            if( logQ.isEmpty() ) {
                                fos.flush();
                                break;
                            }
                            StringBuilder temp = ( StringBuilder )logQ.pop();

                            // Control characters are written as %xx
                            for( int i = 0; i < temp.length(); i++ ) {
                                // Worked case "A\nB": at i = 1 '%' goes in and i becomes 2, the
                                // newline is deleted, "0a" goes in at 2 and i becomes 3, and the
                                // loop step moves to 4, the 'B', giving "A%0aB".
                                if( ( temp.charAt( i ) <= 0x80 ) ) {
                                    char c = temp.charAt( i );
                                    if( c < 0x20 || c == 0x7f ) {
                                        temp.insert( i++, '%' );
                                        temp.deleteCharAt( i );
                                        temp.insert( i++, String.format( "%02x", ( int )c ) );
                                    }
                                }
                            }
                            // getBytes uses the platform default charset; each entry ends with one
                            // newline.
                            fos.write( ( temp.toString() + "\n" ).getBytes() );
                        }
                    } catch( IOException e ) {
                    }finally {
                        try {
                            if( fos != null )
                                fos.close();
                        } catch( IOException e ) {
                        }
                    }

                }
                BXLUtil.Sleep( 50 );
            }
        }
    }
}

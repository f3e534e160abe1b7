/*
 * Wraps the static native USB calls of Win32UsbDllMapper with a listener list and a daemon polling
 * thread. A successful open stores the identity strings and starts a ReadingThread. That thread
 * polls about every 30 ms, fires status events to the registered listeners, and on a lost
 * connection halts itself and retries open until it succeeds or StopReconnect is called. close
 * stops the runner and closes the native port, while writes, reads and availability checks
 * synchronize on this object.
 */
package com.bixolon.jpos.trans.usb.windows;

import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;

import java.util.Vector;

public class UsbPort
{
	/**
	 * Adding, removing and firing all lock this Vector, so a listener added during dispatch waits
	 * until the current loop ends.
	 */
	private Vector<Object> usbPortEventListenerList;
	private Thread readingThread;
	private ReadingThread readingThreadRunner;
    private String vidAndpid;
    private String vendorName;
    private String modelName;
    private LogManager logMan = LogManager.getInstance();

	public UsbPort()
	{
		usbPortEventListenerList = new Vector<>();		
		readingThread = null;
		readingThreadRunner = null;
	}

	/**
	 * Only halts the runner and waits 100 ms. Unlike close it leaves the native port open and
	 * keeps the stored identity, which the reconnect loop then reuses.
	 */
	private void closePort() 
	{
		if (readingThreadRunner != null)
		{
			readingThreadRunner.halt();
            BXLUtil.Sleep(100);
		}
	}

	/**
	 * Listeners run one by one on the caller's thread, normally the reading thread, while the list
	 * lock is held, so a slow listener delays the next poll.
	 */
	private void fireUsbEvent(int status)
	{
		UsbPortEvent e = new UsbPortEvent(this, status);
		synchronized(usbPortEventListenerList)
		{
			for(int x = 0; x < usbPortEventListenerList.size(); x++)
			{
				((UsbPortEventListener) usbPortEventListenerList.elementAt(x)).usbEvent(e);
			}
		}
	}

	public void addUsbPortEventListener(UsbPortEventListener listener)
	{
		synchronized(usbPortEventListenerList)
		{
			usbPortEventListenerList.addElement(listener);
		}
		logMan.writeDebug("Added USB Port Event Listener");
	}

	public void removeUsbPortEventListener(UsbPortEventListener listener)
	{
		synchronized(usbPortEventListenerList)
		{
			usbPortEventListenerList.removeElement(listener);
		}
		logMan.writeDebug("Removed USB Port Event Listener");
	}

	public boolean open(int printerModel, String pnpName) {
		return false;
	}
	
	/**
	 * The identity is stored only after the native open succeeds, so reconnects retry with the
	 * last values that worked. Each success creates a fresh runner and thread and replaces the
	 * references held before.
	 */
	public boolean open(String vidAndpid, String vendorName, String modelName)
	{
        int threadInterval = 30;
        Win32UsbDllMapper.setReadingThreadInterval(threadInterval);
		if (Win32UsbDllMapper.open(vidAndpid, vendorName, modelName))
		{
            logMan.writeDebug("open in USBPORT");
            this.vendorName  = vendorName;
            this.vidAndpid   = vidAndpid;
            this.modelName   = modelName;
			readingThreadRunner = this.new ReadingThread();
			readingThread = new Thread(readingThreadRunner);
			readingThread.setDaemon(true);
			readingThread.start();
			return true;
		}
		else
		{
			return false;
		}
	}


	/**
	 * Returns false when there is no runner, as before any open or after a close. An active
	 * reconnect loop is stopped first so it cannot reopen the port afterwards.
	 */
	public boolean close()
	{
		if (readingThreadRunner != null)
		{
            if (readingThreadRunner.getReconnectState()) {
                readingThreadRunner.StopReconnect();
            }
			readingThreadRunner.halt();
			readingThreadRunner = null;
			readingThread = null;
			Win32UsbDllMapper.close();
			return true;
		}
		else
		{
			return false;
		}
	}

	public synchronized int writePort(byte[] buffer, int start, int bufferLength)
	{
		return  Win32UsbDllMapper.writePort(buffer, start, bufferLength);
	}
	
	/**
	 * Reads into a temporary array of len bytes and copies only the bytes read to offset. For
	 * example, len 8 with 3 read fills buffer[offset] through buffer[offset+2]. A return of zero
	 * or less copies nothing and is passed back unchanged.
	 */
	public synchronized int readPort(byte[] buffer, int offset, int len)
	{
		byte[] temp = new byte[len];
		int read = Win32UsbDllMapper.readPort(temp, len);
		if (read > 0)
		{
			System.arraycopy(temp, 0, buffer, offset, read);
		}
		return read;
	}
	
	public synchronized int readPortAvailable()
	{
		return  Win32UsbDllMapper.readPortAvailable();
	}

	public synchronized boolean isConnected() {
		return Win32UsbDllMapper.isConnected();
	}
	
	class ReadingThread implements Runnable
	{
		private boolean running;
        private boolean isReconnect;
		private int threadInterval;

		public ReadingThread() {
            running = true;
            threadInterval = 30;
		}
        
        /**
         * Each pass waits 500 ms and calls open, and any exception is swallowed so retries
         * continue. On success the new thread takes over polling, and this thread returns to run,
         * where running is already false from closePort, so it ends after one more sleep.
         */
        private void Reconnect() {
            while (isReconnect)
            {
                BXLUtil.Sleep(500);
                try
                {
                    if (open(vidAndpid, vendorName, modelName))
                    {
                        logMan.writeDebug("Reconnection is successed");
                        if (isConnected()) {
                            // 2: reconnected
                            fireUsbEvent(2);        
                            BXLUtil.Sleep(1500);
                            // After the reconnected event and a 1.5 s pause, the first three bytes
                            // of the ASBEnabled command are sent to the printer again.
                            writePort(CommandSet.getASBCommand(CommandSet.ASBEnabled), 0, 3);
                            isReconnect = false;
                            return;
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        }

        public void StopReconnect() {
            isReconnect = false;
        }
        
        public boolean getReconnectState() {
            return isReconnect;
        }

		public void halt()
		{
			running = false;
		}

		/**
		 * When bytes are waiting, the loop sleeps one interval before firing event 0, then checks
		 * the connection on every pass.
		 */
		public void run()
		{
			while(running)
			{
				int readSize = readPortAvailable();
				if (readSize > 0)
				{
                    BXLUtil.Sleep(threadInterval);
                    // 0: data available
					fireUsbEvent(0);
				}
				boolean isWinUsbConnected = isConnected();
                if (!isWinUsbConnected) {
                    // 1: disconnected
                    fireUsbEvent(1);
                    
                    // Stop this reader and keep retrying until the port is back
                    closePort();
                    // Must be set before Reconnect, whose loop runs only while it is true; close
                    // also reads it to stop the loop.
                    isReconnect = true;
                    Reconnect();
                }

                BXLUtil.Sleep(threadInterval);
            }
		}
	}
}

package com.bixolon.jpos.trans.serial;

import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.ICommunicationPort;
import com.bixolon.jpos.trans.protocol.IPortParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;

import org.apache.commons.lang.SystemUtils;

/**
 * SerialConnection is wrapping library of serial communication in order to make an driver portable.
 *
 */
public class SerialConnection implements ICommunicationPort
{
	private javax.comm.CommPortIdentifier 	portId;
	private javax.comm.SerialPort 			serialPort;
	private SerialParameters serialParameter;
	private OutputStream writePipe;
	private InputStream readPipe;
    private int outputBufferSize;
    private int flowcontrolDelayTime;
	private LogManager logMan = LogManager.getInstance();

	/**
	 * Linux uses a smaller output buffer (50 bytes instead of 64) and a longer pause after each
	 * write (80 ms instead of 50). The pause is applied only on Linux, in writePort.
	 */
	public SerialConnection()
	{
		if (SystemUtils.IS_OS_LINUX)
		{
            outputBufferSize = 50;
            flowcontrolDelayTime = 80;
		}
		else
		{
            outputBufferSize = 64;
            flowcontrolDelayTime = 50;
		}
	}
    
	public SerialConnection(IPortParameters portParameter)
	{
	    this();
		setParameter(portParameter);
	}
	/**
	 * Set parameters of SerialPort
	 * @param portParameter SerialParameters 
	 */
	public synchronized void setParameter(IPortParameters portParameter)
    {    
        serialParameter = (SerialParameters) portParameter;
    }
    /**
     * 
     * @param timeout int 
     * @return boolean 
     * @throws JposException if the serial port can't be found
     */
	public synchronized boolean open(int timeout) throws JposException
	{
		logMan.writeDebug("open in SerialConnection");
		for (Enumeration<?> iter = javax.comm.CommPortIdentifier.getPortIdentifiers(); iter.hasMoreElements();)
		{
	        	javax.comm.CommPortIdentifier id = (javax.comm.CommPortIdentifier) iter.nextElement();                
	        	// The first port whose name ends with the configured name is used, so a short name
	        	// such as "ttyS0" also matches a full device path.
	        	if (id.getName().endsWith(serialParameter.getPortName()))
	        	{
	        		portId = id;
	        		break;
	        	}
		}
	    
		if (portId == null)
		{
			throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Can't search serial port : "+serialParameter.getPortName());
		}
	    
		try
		{
			serialPort = (javax.comm.SerialPort) portId.open("Serial", timeout);
		}
		catch (javax.comm.PortInUseException e)
		{
			e.printStackTrace();
			// The failure is raised only when no port object is held. If an earlier open left one
			// in serialPort, that object is configured and used instead.
			if (serialPort == null)
				throw new JposException(JposConst.JPOS_E_FAILURE, "open in SerialConnection : " + e.getMessage());
		}
        
		serialPort.setOutputBufferSize(outputBufferSize);
		logMan.writeDebug("Serial Port OutputBufferSize : " + outputBufferSize);
	    
		int baudrate = serialParameter.getBaudRate();
		int databits = serialParameter.getDatabits();
		int stopbits = serialParameter.getStopbits();
		int parity = serialParameter.getParity();        

		try
		{
			logMan.writeDebug("Serial Port set: [" + serialParameter.toString() +"]");
			serialPort.setSerialPortParams(baudrate, databits, stopbits, parity);
		}
		catch (javax.comm.UnsupportedCommOperationException e)
		{
			e.printStackTrace();
			// The port is closed before throwing, so a rejected baud, data-bit, stop-bit or parity
			// setting does not leave it held.
			serialPort.close();
			throw new JposException(JposConst.JPOS_E_FAILURE, "open in SerialConnection : " + e.getMessage());
		}
	    
		serialPort.notifyOnCTS(true);
		serialPort.notifyOnDSR(true);
		serialPort.notifyOnBreakInterrupt(true);
		serialPort.notifyOnCarrierDetect(true);
		serialPort.notifyOnDataAvailable(true);
		serialPort.notifyOnFramingError(true);
		serialPort.notifyOnOutputEmpty(true);
		serialPort.notifyOnOverrunError(true);
		serialPort.notifyOnParityError(true);
		serialPort.notifyOnRingIndicator(true);

		try
		{
			// Hardware RTS/CTS flow control is used in both directions. If the port refuses it,
			// the error is only printed and the port stays open in its default mode.
			serialPort.setFlowControlMode(javax.comm.SerialPort.FLOWCONTROL_RTSCTS_IN | javax.comm.SerialPort.FLOWCONTROL_RTSCTS_OUT);
		}
		catch (javax.comm.UnsupportedCommOperationException e1)
		{			
			e1.printStackTrace();
		}        

		try
		{
			// If fetching a stream fails, the error is only printed. The pipes keep their previous
			// values, which are null on a first open, and later reads and writes use them.
			writePipe = serialPort.getOutputStream();
			readPipe  = serialPort.getInputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	    
		logMan.writeDebug("CTS line is " + serialPort.isCTS());      

		// The return value is the CTS state, not whether the open worked. A false result still
		// leaves the port open and configured.
		return serialPort.isCTS();
	}
	/**
	 * Write a specific byte array to serial port
	 * @param buffer byte[]
	 * @return int 
	 * @throws JposException if the write fails
	 */
	public synchronized int writePort(byte[] buffer) throws JposException
	{
		try
		{            
			writePipe.write(buffer, 0, buffer.length);
            if (SystemUtils.IS_OS_LINUX)
            {
                // On Linux every write blocks for flowcontrolDelayTime ms after the bytes are
                // handed to the stream.
                BXLUtil.Sleep(flowcontrolDelayTime);
            }
		}
		catch (IOException e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, "writePort in SerialConnection : " + e.getMessage());
		}
	        
		// This is the requested length, not a count of bytes the device confirmed.
		return buffer.length;
	}
	/**
	 * Read a specific byte from serial port
	 * @param buffer read data from printer
	 * @param len the number of bytes to be read is locatd into buffer
	 * @throws JposException if the read fails
	 */
	public synchronized void readPort(byte[] buffer, int offset, int len) throws JposException
	{
		try
		{                      
			// The byte count from read is discarded, so fewer than len bytes may have been filled.
			readPipe.read(buffer, offset, len);
		}
		catch (IOException e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, "readPort in SerialConnection : " + e.getMessage());
		}
	}
	/**
	 * Returns the number of available bytes in serial port
	 * @return int 
	 * @throws JposException if an I/O error occurs
	 */
	public synchronized int readPortAvailable() throws JposException
	{
		int readAvailable = 0;
		try
		{                
			readAvailable = readPipe.available();
		}
		catch (IOException e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, "readPortAvailable in SerialConnection : " + e.getMessage());
		}
	        
		return readAvailable;
	}
	/**
	 * Adding a listener which is notified of event occurred
	 * @param listener EventListener interface
	 */
	public void addPortEventListener(EventListener listener)
	{
		try
		{
			logMan.writeDebug("Add Serial Port Event Listener");
			// The listener must be a javax.comm.SerialPortEventListener, otherwise the cast
			// throws. A TooManyListenersException is only printed, and the listener is not added.
			serialPort.addEventListener((javax.comm.SerialPortEventListener) listener);
		}
		catch (TooManyListenersException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Remove listener which had added
	 */
	public void removePortEventListener()
	{
		serialPort.removeEventListener();
	}
	/**
	 * Close serial port
	 */
	public void close()
	{
		logMan.writeDebug("close in SerialConnection");
		serialPort.close();
        // Close always blocks for 1000 ms after releasing the port.
        BXLUtil.Sleep(1000);
	}
	/**
	 * Check for CTS (Clear To Send) signal
	 * @return boolean T if active , F inactive
	 */
	public boolean IsCTS()
	{
        try {
    		// IllegalStateException from the port is reported as CTS inactive.
    		return serialPort.isCTS();
        }
        catch (IllegalStateException ise) {
            return false;
        }
	}
}

/*
 * Holds the port name, baud rate, data bits, stop bits and parity of a serial port, all parsed
 * from a JposEntry's text properties by setJposEntry. The getters and toString only return what
 * that call stored, so they give null or 0 until it has run.
 */
package com.bixolon.jpos.trans.serial;

import com.bixolon.jpos.trans.protocol.IPortParameters;

import jpos.config.JposEntry;

/**
 * Parameters of a serial (RS232, Bluetooth) port, read from the JposEntry,
 * in the numbering of javax.comm.SerialPort.setSerialPortParams.
 */
public class SerialParameters implements IPortParameters, ISerialEntry
{
	private String portName;
	private int baudRate;
	private int databits;
	private int stopbits;
	private int parity;

	public synchronized void setJposEntry(JposEntry jposEntry)
	{
		portName = (String) jposEntry.getPropertyValue(PORTNAME);
		// Blanks around the value are trimmed; text that is not an integer throws
		// NumberFormatException.
		baudRate = Integer.parseInt(jposEntry.getPropertyValue(BAUDRATE).toString().trim());
		databits = Integer.parseInt(jposEntry.getPropertyValue(DATABITS).toString().trim());
		String s = jposEntry.getPropertyValue(STOPBITS).toString().trim();
		// The "1.5" case is tested first because parseInt would reject it.
		stopbits = s.equals("1.5") ? 3 : Integer.parseInt(s);	// STOPBITS_1 = 1, STOPBITS_2 = 2, STOPBITS_1_5 = 3
		String p = jposEntry.getPropertyValue(PARITY).toString().trim();
		// Digits are taken as the number; a name is matched without regard to case, so "Even"
		// gives 2, and an unknown name gives -1.
		parity = p.matches("\\d+") ? Integer.parseInt(p)	// PARITY_NONE, ODD, EVEN, MARK, SPACE = 0..4
				: java.util.Arrays.asList("none", "odd", "even", "mark", "space").indexOf(p.toLowerCase());
	}

	public String getPortName()
	{
		return portName;
	}

	public int getBaudRate()
	{
		return baudRate;
	}

	public int getDatabits()
	{
		return databits;
	}

	public int getStopbits()
	{
		return stopbits;
	}

	public int getParity()
	{
		return parity;
	}

	public String toString()
	{
		return portName + ", " + baudRate + ", " + databits + ", " + stopbits + ", " + parity;
	}
}

/*
 * Key strings that name the serial port settings: port name, baud rate, data bits, parity, stop
 * bits and flow control.
 */
package com.bixolon.jpos.trans.serial;

public interface ISerialEntry
{
	public final static String PORTNAME = "portName";
	public final static String BAUDRATE = "baudRate";
	public final static String DATABITS = "dataBits";
	public final static String PARITY = "parity";
	public final static String STOPBITS = "stopBits";
	public final static String FLOWCONTROL = "flowControl";	
}

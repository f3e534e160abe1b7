/*
 * Defines what every port type supplies: three fully qualified class names (for the connection,
 * its parameters and its event listener) and a port type number. The constants name the port
 * kinds, with PARALLEL equal to UNKNOWN, and number them 0 to 3.
 */
package com.bixolon.jpos.trans.porttype;

public interface IPortType {
	public static	final String DEFAULT_PROP_CLASS = "com.bixolon.jpos.trans.porttype.";
	public	static final String UNKNOWN	 = "Unknown";
	public  static final String PARALLEL = UNKNOWN;
	public	static final String	SERIAL	 = "RS232";
	public	static final String	USB	 = "USB";
	public	static final String BLUETOOTH  = "Bluetooth";
	public	static final String ETHERNET   = "Ethernet";

	public static final String DEVICE_BUS = "deviceBus";
	public static final String LINKED_PTR = "linkedPrinter";


	public static final int RS232PORTNUMBER = 0;
	public static final int BLUETOOTHPORTNUMBER = 1;
	public static final int USBPORTNUMBER = 2;
	public static final int ETHERNETPORTNUMBER = 3;
	String getInitClassName();
	String getPortParameterClass();
	String getEventListenerClass();
	public int getPortTypeNumber();

}

/*
 * Gives the fully qualified USB connection, parameter and event-listener class names for a USB
 * port, and port type number 2, which CommsQueueManager compares against directly.
 */
package com.bixolon.jpos.trans.porttype;

public class USB implements IPortType {
	private final String initClass = "com.bixolon.jpos.trans.usb.UsbConnection";
	private final String parameterClass = "com.bixolon.jpos.trans.usb.UsbParameters";
	private final String eventListenerClass = "com.bixolon.jpos.trans.protocol.CommunicationManager$UsbEventListener";
	
	public String getInitClassName(){
		return initClass;
	}
	
	public String getPortParameterClass(){
		return parameterClass;
	}

	public String getEventListenerClass() {
		return eventListenerClass;
	}
	public int getPortTypeNumber(){
		return USBPORTNUMBER;
	}
}

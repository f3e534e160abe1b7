/*
 * Gives the fully qualified serial connection, parameter and event-listener class names for an
 * RS232 port, identical to Bluetooth's, and port type number 0.
 */
package com.bixolon.jpos.trans.porttype;

public class RS232 implements IPortType {
	private final String initClass = "com.bixolon.jpos.trans.serial.SerialConnection";
	private final String parameterClass = "com.bixolon.jpos.trans.serial.SerialParameters";
	private final String eventListenerClass = "com.bixolon.jpos.trans.protocol.CommunicationManager$SerialEventListener";
	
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
		return RS232PORTNUMBER;
	}
}

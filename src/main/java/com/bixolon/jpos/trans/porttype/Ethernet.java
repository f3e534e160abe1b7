/*
 * Gives the fully qualified Ethernet connection, parameter and event-listener class names for an
 * Ethernet port, and port type number 3; the listener is a nested class of CommunicationManager.
 */
package com.bixolon.jpos.trans.porttype;

public class Ethernet implements IPortType{

	private final String initClass = "com.bixolon.jpos.trans.ethernet.EthernetConnection";
	private final String parameterClass = "com.bixolon.jpos.trans.ethernet.EthernetParameters";
	private final String eventListenerClass = "com.bixolon.jpos.trans.protocol.CommunicationManager$EthernetEventListener";

	public String getInitClassName() {
		return initClass;
	}

	public String getPortParameterClass() {
		return parameterClass;
	}

	public String getEventListenerClass() {
		return eventListenerClass;
	}
	
	public int getPortTypeNumber(){
		return ETHERNETPORTNUMBER;
	}
}

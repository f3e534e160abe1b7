/*
 * Declares what a port connection offers: taking parameters and an event listener, opening at a
 * rate, writing bytes with a returned count, reading into a buffer with length and timeout,
 * reporting available bytes, checking CTS and closing.
 */
package com.bixolon.jpos.trans.protocol;

import java.util.EventListener;

import jpos.JposException;

public interface ICommunicationPort {
	public void setParameter(IPortParameters	portParameters);
	public void addPortEventListener(EventListener	eventHandler);
	public void removePortEventListener();
	public boolean open(int rate) throws JposException;
	public int writePort(byte[] byBuffers) throws JposException;
	public void readPort(byte[] byBuffer, int length, int timeout) throws JposException;
	public int readPortAvailable() throws JposException;
	public boolean IsCTS();
	public void close();
}

package com.bixolon.jpos.trans.usb.windows;

import java.util.EventObject;

/**
 * Event fired by UsbPort to its listeners.
 * status: 0 received data, 1 device disconnected, 2 device connected.
 */
public class UsbPortEvent extends EventObject
{
	private int status;

	/**
	 * The UsbPort that fires the event is kept as the EventObject source, and status is stored
	 * without a range check.
	 */
	public UsbPortEvent(UsbPort source, int status)
	{
		super(source);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}

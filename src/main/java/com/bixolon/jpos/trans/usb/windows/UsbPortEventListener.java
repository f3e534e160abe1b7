/*
 * Callback that UsbPort uses to deliver status events from its reading thread.
 */
package com.bixolon.jpos.trans.usb.windows;

import java.util.EventListener;

public interface UsbPortEventListener extends EventListener
{
	public void usbEvent(UsbPortEvent event);
}

/*
 * Declares the USB port contract. It has the same open, read and close shape as the serial one,
 * plus a write that can throw PortException, a readHalt call, and methods that check for or search
 * USB ports by vendor and product IDs.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

/**
 * @interface IUsbPort
 * @brief usb통신 자체 interface
 */
public interface IUsbPort {
	boolean open(PortParameters ptp, int identifier);

	boolean close(int PortID);

	int write(byte[] byteBuffer, int offset, int length, int flushTime) throws PortException;

	int read(byte[] byteBuffer, int size);

	void readHalt();
	
	int readAvailable(int PortID);

	boolean isConnected(int PortID);

	String checkUsbPort(final String vid, final String pid, final String _pnpPortName);
	
	String[] searchUsbPort(final String _vid, final String _pid);

	int createPort();

	int deletePort(int PortID);
}

package com.bixolon.comms;

import java.io.IOException;

/**
 * @interface PortLink
 * @brief the link under one port (TCP socket, ISerialPort or IUsbPort) as PortManager's reader and writers use it
 */
interface PortLink {
	/** connects; false when the device can't be reached */
	boolean open();

	/**
	 * May run while another thread reads; open may be called again afterwards.
	 */
	void close();

	/**
	 * Returns the count written; IOException when the link fails.
	 */
	int write(byte[] data) throws IOException;

	/** waits a little for data: the count read, 0 when nothing came, -1 when the link is lost */
	int read(byte[] buffer) throws IOException;
}

/*
 * Declares the serial port contract: open a port with PortParameters and an identifier, write and
 * read byte buffers, and check, close or delete ports by integer ID.
 */
package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;

/**
 * @interface ISerialPort
 * @brief serial통신 자체 interface
 */
public interface ISerialPort {
	boolean open(PortParameters ptp,int identifier);
    boolean close(int PortID);
    int write(byte[] byteBuffer, int offset, int length, int flushTime);
    int read(byte[] byteBuffer, int size);
	int readAvailable(int PortID);
    boolean isConnected(int PortID);
    int createPort();
    int deletePort(int PortID);
}

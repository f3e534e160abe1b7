package com.bixolon.comms.port.serial;

import com.bixolon.comms.port.PortParameters;
import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * @class JSerialCommPort
 * @brief ISerialPort over jSerialComm: serial ports and Bluetooth SPP ports (port name such as ttyS0, COM1
 * or a full path like /dev/rfcomm0)
 */
public class JSerialCommPort implements ISerialPort {
	/**
	 * Shared by all instances; ids from createPort only count up.
	 */
	private static int lastID;
	/**
	 * Each instance holds at most one open port.
	 */
	private volatile SerialPort port;

	public synchronized boolean open(PortParameters ptp, int identifier) {
		SerialPort p;
		try {
			p = SerialPort.getCommPort(ptp.getComPortNumber());
		} catch (SerialPortInvalidPortException e) { // no such device (yet)
			return false;
		}
		// Parity goes through unmapped, so it must already be jSerialComm's code (0 none, 1 odd, 2
		// even).
		p.setComPortParameters(ptp.getBaudRate(), ptp.getDatabits(), stopBits(ptp.getStopbits()), ptp.getParity());
		p.setFlowControl(flowControl(ptp.getFlowControl()));
		// A read returns once bytes arrive, or with 0 after the reading interval; a write waits
		// until all is sent (0 is no write timeout).
		p.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING,
				ptp.getReadingThreadInterval(), 0);
		if (!p.openPort())
			return false;
		port = p;
		return true;
	}

	/** PortParameters keep the javax.comm codes: 1 one, 2 two, 3 one and a half stop bits */
	private static int stopBits(int stopbits) {
		// Example: 0 and 1 both give one stop bit.
		return stopbits == 2 ? SerialPort.TWO_STOP_BITS
				: stopbits == 3 ? SerialPort.ONE_POINT_FIVE_STOP_BITS : SerialPort.ONE_STOP_BIT;
	}

	/** the services' codes: 0 hardware (RTS/CTS), 1 Xon/Xoff, 2 none */
	private static int flowControl(int flowControl) {
		switch (flowControl) {
		case 0:
			return SerialPort.FLOW_CONTROL_RTS_ENABLED | SerialPort.FLOW_CONTROL_CTS_ENABLED;
		case 1:
			return SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED | SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
		default:
			return SerialPort.FLOW_CONTROL_DISABLED;
		}
	}

	public synchronized boolean close(int PortID) {
		SerialPort p = port;
		// Cleared first so a read or write running meanwhile returns -1.
		port = null;
		return p != null && p.closePort();
	}

	public int write(byte[] byteBuffer, int offset, int length, int flushTime) {
		SerialPort p = port;
		// jSerialComm takes the length before the offset.
		return p == null ? -1 : p.writeBytes(byteBuffer, length, offset);
	}

	public int read(byte[] byteBuffer, int size) {
		SerialPort p = port;
		// -1, from a closed port or a read error, reads as a lost link; 0 after the timeout.
		return p == null ? -1 : p.readBytes(byteBuffer, size);
	}

	public int readAvailable(int PortID) {
		SerialPort p = port;
		// A negative count from jSerialComm counts as 0.
		return p == null ? 0 : Math.max(0, p.bytesAvailable());
	}

	public boolean isConnected(int PortID) {
		SerialPort p = port;
		return p != null && p.isOpen();
	}

	public int createPort() {
		synchronized (JSerialCommPort.class) {
			return ++lastID;
		}
	}

	public int deletePort(int PortID) {
		close(PortID);
		return 0;
	}
}

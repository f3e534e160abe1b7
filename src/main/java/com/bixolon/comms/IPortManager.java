/*
 * Defines the contract between device services and the shared port layer. A service creates a port
 * for its device type and gets back an id, then opens, writes, reads and closes through that id.
 * deviceType keeps each service's registration and open state apart on a shared port.
 */
package com.bixolon.comms;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

/**
 * @class IPortManager
 * @brief 디바이스 서비스가 포트에 접근하는 인터페이스
 */
public interface IPortManager {
	public int createPort(int deviceType, PortParameters param) throws PortException;
	public boolean deletePort(int portID, int deviceType);
	public void addPortEventListener(PortEventListener listener, int deviceType);
	public void removePortEventListener(PortEventListener listener, int deviceType);
	public boolean openPort(int portID, int timeout, int deviceType) throws PortException;
	public void closePort(int portID, int deviceType);
	public void clear(int portID, int deviceType);
	public int write(int portID, byte[] data, int deviceType) throws PortException;
	public int read(int portID, byte[] buffer, int length, int timeout, int deviceType);
	public int readAvailable(int portID, int deviceType);
	public boolean isConnected(int portID, int deviceType);
	/**
	 * This call takes no deviceType because status blocks belong to the port, whichever service
	 * takes them.
	 */
	public byte[] getStatusData(int portID);
	public void setWriting(int portID, int deviceType, boolean writing);
	public String checkUsbPort(String usbDeviceName, String vid, String pid);
	public String[] searchUsbPort(String vid, String pid);
}

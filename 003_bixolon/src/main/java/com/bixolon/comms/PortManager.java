package com.bixolon.comms;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

/**
 * @class PortManager
 * @brief 포트 생성, 공유, 읽기/쓰기와 자동 상태(ASB) 분리를 맡는 싱글턴
 * (API shell: the port-layer work fills in the bodies)
 */
public class PortManager implements IPortManager {
	private static PortManager instance;

	public static synchronized PortManager getInstance() {
		if (instance == null) {
			instance = new PortManager();
		}
		return instance;
	}

	public int createPort(int deviceType, PortParameters param) throws PortException { throw new PortException("not implemented", null); }
	public boolean deletePort(int portID, int deviceType) { return false; }
	public void addPortEventListener(PortEventListener listener, int deviceType) { }
	public void removePortEventListener(PortEventListener listener, int deviceType) { }
	public boolean openPort(int portID, int timeout, int deviceType) throws PortException { return false; }
	public void closePort(int portID, int deviceType) { }
	public void clear(int portID, int deviceType) { }
	public int write(int portID, byte[] data, int deviceType) throws PortException { return 0; }
	public int read(int portID, byte[] buffer, int length, int timeout, int deviceType) { return 0; }
	public int readAvailable(int portID, int deviceType) { return 0; }
	public boolean isConnected(int portID, int deviceType) { return false; }
	public byte[] getStatusData(int portID) { return null; }
	public void setWriting(int portID, int deviceType, boolean writing) { }
	public String checkUsbPort(String usbDeviceName, String vid, String pid) { return ""; }
	public String[] searchUsbPort(String vid, String pid) { return null; }
}

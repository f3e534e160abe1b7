/*
 * Declares the USB transport operations: opening with PortParameters, byte-array reads and writes,
 * connection checks, device searches by vid and pid, and port creation and deletion. Every method
 * except readHalt and the two search methods takes an int port argument.
 */
package com.bixolon.comms.port.usb;

import com.bixolon.comms.port.PortParameters;

public interface IUsbPort {
	
    boolean open(PortParameters portParameters, int port);

    boolean close(int port);
    
    int write(byte[] buffer, int offset, int length, int port);
    
    int read(byte[] buffer, int port);
    
    int readAvailable(int port);
    
    boolean isConnected(int port);
    
    String checkUsbPort(String vid, String pid, String usbDeviceName);
    
    String[] searchUsbPort(String vid, String pid);
    
    int createPort();
    
    int deletePort(int port);

    void readHalt();

}

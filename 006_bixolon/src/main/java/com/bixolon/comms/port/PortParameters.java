/*
 * Holds the settings for one printer connection, whether serial, Bluetooth, USB or Ethernet, in a
 * single mutable object, with portType choosing which group of fields matters. Callers set
 * portType through setPortType and fill the matching group through one of the grouped setters,
 * then read the values back through getters. toString and equals(PortParameters) both branch on
 * portType and call methods on it, so portType must be set before either is used.
 * equals(PortParameters) compares only the fields that identify a port, not speeds or buffer
 * sizes, so changed line settings still count as the same port.
 */
package com.bixolon.comms.port;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class PortParameters {

    /**
     * Compared with "Serial", "Bluetooth", "USB" and "Ethernet", case-sensitively in toString and
     * ignoring case in equals; it starts null, and only setPortType assigns it, since none of the
     * grouped setters touch it.
     */
    private String portType;
    private int printerModel;

    /**
     * Defaults to 100 and changes only through setReadingThreadInterval.
     */
    private int readingThreadInterval = 100;
    
    /**
     * Every USB setter assigns vid and pid together; getVidAndPid joins them as vid&pid, so "A"
     * and "B" give "A&B", and a null side is printed as "null" by string concatenation.
     */
    private String vid;
    private String pid;
    
    private String vendorName;
    private String modelName;
    
    private String usbDeviceName;
    private String pnpName;
    
    private String comPortNumber;
    /**
     * These serial defaults (9600, 8, and 0 for stop bits, parity and flow control) stay in force
     * until SetSerialPort or SetBluetoothPort overwrites all five.
     */
    private int baudRate = 9600;
    private int databits = 8;
    private int stopbits = 0;
    private int parity = 0;
    private int flowControl = 0;

    private int inputBufferSize = 0x1000; // 4096
    private int outputBufferSize= 0x1000;  // 4096
 
    /**
     * Set to true only by SetBluetoothPort and to false by SetSerialPort, or directly through
     * setBluetooth; it never changes portType.
     */
    private boolean bluetooth;
    
    /**
     * Both serial setters reset this to 0, so a value set earlier through setUseTIOCEXCL is lost
     * if either runs afterwards.
     */
    private int useTIOCEXCL;

    private String ipAddress;
    /**
     * Default 9100; equals compares it together with ipAddress for Ethernet ports.
     */
    private int tcpPort = 9100;
    private boolean wireless;

    /**
     * Set only through setLocalIPAddress and used by neither toString nor equals.
     */
    private String localIPAddress;
    
    /**
     * Both are assigned together by setEthernetLocalPort and are left out of equals.
     */
    private boolean usingLocalPortRange;
    private int localPort;
    
    private String serialComm;
    private String usbComm;
    
    public void setInternalComm(String serialComm, String usbComm) {
    	this.serialComm = serialComm;
    	this.usbComm = usbComm;
    }
    /**
     * This overload leaves usbDeviceName as it was, so a name from an earlier call stays and still
     * counts in equals when not running on Linux.
     */
    public void setUsbPort(String vid, String pid, String vendorName, String modelName) {
        this.vid = vid;
        this.pid = pid;

        this.vendorName = vendorName;
        this.modelName = modelName;
    }

    /**
     * This overload leaves vendorName and modelName as they were.
     */
    public void setUsbPort(String deviceName, String vid, String pid) {
        this.usbDeviceName = deviceName;

        this.vid = vid;
        this.pid = pid;
    }

    public void setUsbPnpName(String pnpName, String vid, String pid) {
        this.pnpName = pnpName;

        this.vid = vid;
        this.pid = pid;
    }

    /**
     * Fills the serial group and clears bluetooth, but does not set portType. Flow control and
     * buffer sizes go through their setters, so anything added to those setters also runs here.
     */
    public void SetSerialPort(String comPortNumber, int baudRate, int databits, int stopbits, int parity, int flowControl, int inputBufferSize, int outputBufferSize) {
        this.comPortNumber = comPortNumber;
        this.baudRate = baudRate;

        this.databits = databits;
        this.stopbits = stopbits;
        this.parity = parity;
        this.setFlowControl(flowControl);

        this.setInputBufferSize(inputBufferSize);
        this.setOutputBufferSize(outputBufferSize);

        bluetooth = false;
        this.setUseTIOCEXCL(0);
    }

    /**
     * Identical to SetSerialPort except that bluetooth ends up true.
     */
    public void SetBluetoothPort(String comPortNumber, int baudRate, int databits, int stopbits, int parity, int flowControl, int inputBufferSize, int outputBufferSize) {
        this.comPortNumber = comPortNumber;
        this.baudRate = baudRate;

        this.databits = databits;
        this.stopbits = stopbits;
        this.parity = parity;
        this.setFlowControl(flowControl);

        this.setInputBufferSize(inputBufferSize);
        this.setOutputBufferSize(outputBufferSize);

        bluetooth = true;
        this.setUseTIOCEXCL(0);
    }

    /**
     * Also records printerModel, which setPrinterModel can later change on its own.
     */
    public void setEthernetPort(String ipAddress, int tcpPort, boolean wireless, int printerModel) {
        this.ipAddress = ipAddress;
        this.tcpPort = tcpPort;
        this.wireless = wireless;
        this.printerModel = printerModel;
    }
    
    
    public void setEthernetLocalPort(boolean usingLocalPortRange, int localPort){
    	this.usingLocalPortRange = usingLocalPortRange;
    	this.localPort = localPort;
    }

    public void setLocalIPAddress(String localIPAddress) {
        this.localIPAddress = localIPAddress;
    }
    
    public String getLocalIPAddress() {
        return this.localIPAddress;
    }
    
    /**
     * Builds a comma-separated line whose fields depend on portType and then appends the output
     * buffer size; for example, type "USB" with vid "A", pid "B", no device name and 4096 gives
     * "USB,A,B,null,4096". Parity is printed before stop bits, the reverse of the setter argument
     * order.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
 
        // Matching here is case-sensitive, so a type of "usb" matches no branch and the result is
        // just ",4096"; a null portType throws NullPointerException.
        if ( portType.equals("Serial")) {
            sb.append(portType + "," + baudRate + "," + databits + "," + parity + "," + stopbits + "," + flowControl);
        }
        else if ( portType.equals("Bluetooth")) {
            sb.append(portType + "," + baudRate + "," + databits + "," + parity + "," + stopbits + "," + flowControl);
        }
        else if ( portType.equals("USB")) {
            sb.append(portType + "," + vid + "," + pid + "," + usbDeviceName);
        }
        else if ( portType.equals("Ethernet")) {
            sb.append(portType + "," + ipAddress + "," + tcpPort);
        }

        // Appended for every type, including a type that matched no branch.
        sb.append("," + outputBufferSize);
        
        return sb.toString();
    }
    
    public int getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(int printerModel) {
        this.printerModel = printerModel;
    }

    public String getUsbDeviceName() {
        return usbDeviceName;
    }

    public void setUsbDeviceName(String usbDeviceName) {
        this.usbDeviceName = usbDeviceName;
    }

    public String getVidAndPid() {
        return vid + "&" + pid;
    }
    
    public String getVid() {
        return vid;
    }

    public String getPid() {
        return pid;
    }

    public String getVendorName() {
        return vendorName;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPnPName() {
        return pnpName;
    }
    
    public String getComPortNumber() {
        return comPortNumber;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDatabits() {
        return databits;
    }

    public int getStopbits() {
        return stopbits;
    }

    public int getParity() {
        return parity;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public boolean getWireless() {
        return wireless;
    }
    
    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    public String getPortType() {
        return portType;
    }

    public void setPortType(String portType) {
        this.portType = portType;
    }

    public int getReadingThreadInterval() {
        return readingThreadInterval;
    }

    public void setReadingThreadInterval(int readingThreadInterval) {
        this.readingThreadInterval = readingThreadInterval;
    }

    public int getOutputBufferSize() {
        return outputBufferSize;
    }

    public void setOutputBufferSize(int outputBufferSize) {
        this.outputBufferSize = outputBufferSize;
    }

    public int getFlowControl() {
        return flowControl;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public int getInputBufferSize() {
        return inputBufferSize;
    }

    public void setInputBufferSize(int inputBufferSize) {
        this.inputBufferSize = inputBufferSize;
    }

    /**
     * Checks if this port parameter instance contains the same port parameters
     * as defined in the param instance. Mainly used to check if the current
     * parameters of the port can be reused of if there is something
     * changed/different between param and currently used port parameters.
     * 
     * @param param
     *            [in] PortParameters
     * @return true if port parameters are the same. Otherwise false
     */
    public boolean equals(PortParameters param) {
        // Starts false, so a type that is none of the four names gives false even when both
        // objects carry that type. This method takes PortParameters rather than Object, so only
        // calls whose argument has that static type reach it, and a call through Object.equals
        // does not.
        boolean result = false;

        // A null type on param just gives false from equalsIgnoreCase, but a null portType on this
        // object throws.
        if (!portType.equalsIgnoreCase(param.getPortType())) {
            result = false;
        } else {
            // Serial and Bluetooth share one test: only the port number counts, so a different
            // baud rate or parity still compares equal.
            if (portType.equalsIgnoreCase("Serial") || portType.equalsIgnoreCase("Bluetooth")) {
                if (!comPortNumber.equalsIgnoreCase(param.getComPortNumber())) {
                    result = false;
                } else {
                    result = true;
                }
            } else if (portType.equalsIgnoreCase("USB")) {
                // On Linux only vid and pid are compared. Elsewhere the device name must match as
                // well, and StringUtils.equalsIgnoreCase treats two null names as equal.
                if (SystemUtils.IS_OS_LINUX) {
                    if (!vid.equalsIgnoreCase(param.getVid()) ||
                        !pid.equalsIgnoreCase(param.getPid())) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    if (!StringUtils.equalsIgnoreCase(this.usbDeviceName, param.getUsbDeviceName()) ||
                        !vid.equalsIgnoreCase(param.getVid()) ||
                        !pid.equalsIgnoreCase(param.getPid())) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
            } else if (portType.equalsIgnoreCase("Ethernet")) {
                // The IP text is compared ignoring case and the TCP port exactly; wireless and
                // local-port settings are not compared.
                if (!ipAddress.equalsIgnoreCase(param.getIpAddress()) ||
                    tcpPort != param.getTcpPort()) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }
    
    public int getUseTIOCEXCL() {
        return useTIOCEXCL;
    }

    public void setUseTIOCEXCL(int useTIOCEXCL) {
        this.useTIOCEXCL = useTIOCEXCL;
    }
    
    public String getSerialComm() {
		return serialComm;
	}
    
    public String getUsbComm() {
		return usbComm;
	}
    
    public boolean isUsingLocalPortRange() {
		return usingLocalPortRange;
	}
    
    public int getLocalPort() {
		return localPort;
	}
    
}

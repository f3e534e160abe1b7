/*
 * Holds the connection settings for several port types in one mutable object. Each setter fills
 * one group of fields: serial and Bluetooth, USB, Ethernet or internal printer. portType is set on
 * its own and decides which group getPortInfoString, toString and equals read. All three call
 * methods on portType, so setPortType must run before any of them. Fields that are never set keep
 * their defaults: 9600 baud, 8 data bits, buffers of 4096 and TCP port 9100.
 */
package com.bixolon.comms.port;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * @class PortParameters
 * @brief 프로젝트 전반적으로 쓰이는 포트 parameter 클래스
 */
public class PortParameters {
	private String portType;
	private int printerModelNumber;

	/**
	 * The default is 100. This class only stores and returns it.
	 */
	private int readingThreadInterval = 100;
	
	// 공용
	private String logicalName;

	private String vid;
	private String pid;
	private String vendorName;
	private String modelName;
	private String usbDeviceName;
	private String PnPName;
	private String comPortNumber;
	private int baudRate = 9600;
	private int databits = 8;
	/**
	 * Stop bits, parity and flow control are kept as raw integer codes. This class passes them
	 * through without checking them.
	 */
	private int stopbits = 0;
	private int parity = 0;
	private int flowControl = 0;//Serial ,Bluetooth 
	private int inputBufferSize = 4096;
	private int outputBufferSize = 4096;
	
	//Serial, Bluetooth
	private boolean isBluetooth;
	/**
	 * SetSerialPort and SetBluetoothPort both reset this to 0, so a value set earlier through
	 * setUseTIOCEXCL is lost if either runs afterwards.
	 */
	private int useTIOCEXCL;
	
	//Ethernet Only
	private String ipAddress;
	private int tcpPort = 9100;
	private boolean wireless;
	private boolean usingLocalPortRange;
	private int localPort;
	private int httpRetryCount;
	private int httpConnTimeout;
	private int httpConnInterval;
	private boolean isPrintStackTrace;
	
	//Internal Printer
	private String serialComm;
	private String usbComm;
	
	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}
	
	public void setInternalComm(String serialComm, String usbComm) {
		this.serialComm = serialComm;
		this.usbComm = usbComm;
	}
	
	/**
	 * The three USB setters each overwrite vid and pid, so the last call decides them. Each setter
	 * fills only its own extra fields and leaves the others unchanged.
	 */
	public void setUsbPort(String vid, String pid, String vendorName, String modelName){
		this.vid = vid;
		this.pid = pid;
		this.vendorName = vendorName;
		this.modelName = modelName;
	}	

	public void setUsbPort(String usbDeviceName, String vid, String pid) {
		this.usbDeviceName = usbDeviceName;		
		this.vid = vid;
		this.pid = pid;
	}
	
	public void setUsbPnpName(String pnpName, String vid, String pid) {
		this.PnPName = pnpName;
		this.vid = vid;
		this.pid = pid;
	}
	
	/**
	 * Sets every serial field in one call and clears isBluetooth and useTIOCEXCL. portType is not
	 * changed here, so setPortType is still needed.
	 */
	public void SetSerialPort(String comPortNumber,int baudRate,int databits,int stopbits,int parity,int flowControl, int inputBufferSize, int outputBufferSize ){
		this.comPortNumber = comPortNumber;
		this.baudRate = baudRate;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
		setFlowControl(flowControl);
		
		setInputBufferSize(inputBufferSize);
		setOutputBufferSize(outputBufferSize);
		
		isBluetooth = false;
		setUseTIOCEXCL(0);
	}	
	
	/**
	 * Same as SetSerialPort except that isBluetooth becomes true.
	 */
	public void SetBluetoothPort(String comPortNumber,int baudRate,int databits,int stopbits,int parity,int flowControl,int inputBufferSize,int outputBufferSize) {
		this.comPortNumber = comPortNumber;
		this.baudRate = baudRate;
		this.databits = databits;
		this.stopbits = stopbits;
		this.parity = parity;
		setFlowControl(flowControl);
		
		setInputBufferSize(inputBufferSize);
		setOutputBufferSize(outputBufferSize);

		isBluetooth = true;
		setUseTIOCEXCL(0);
	}

	/**
	 * Besides the address fields, this also overwrites the printer model number.
	 */
	public void setEthernetPort(String ipAddress, int port, boolean wireless, int printerModel)
	{
		this.ipAddress = ipAddress;
		tcpPort = port;
		this.wireless = wireless;
		printerModelNumber = printerModel;
	}
	
	/**
	 * The local-port and HTTP connection settings are only stored and returned here. They stay 0
	 * and false until set.
	 */
	public void setEthernetLocalPort(boolean usingLocalPortRange, int localPort) {
		this.usingLocalPortRange = usingLocalPortRange;
		this.localPort = localPort;
	}
	
	public void setEthernetConnInfo(int httpRetryCount, int httpConnTimeout, int httpConnInterval) {
		this.httpRetryCount = httpRetryCount;
		this.httpConnTimeout = httpConnTimeout;
		this.httpConnInterval = httpConnInterval;
	}
	
	/**
	 * Builds a short label from the port type. Serial at 9600 gives "Serial_9600". Wireless
	 * Ethernet on port 9100 gives "WLAN_" plus the IP address plus ":9100". Any type not listed,
	 * such as RS232 or Unknown, gives an empty string.
	 */
	public String getPortInfoString()
	{
		StringBuilder retString = new StringBuilder();

		if (portType.equals(IPortType.SERIAL)) {
			retString.append(portType+"_"+baudRate);
		} else if (portType.equals(IPortType.BLUETOOTH)){
			retString.append(portType+"_"+baudRate);
		} else if (portType.equals(IPortType.USB)){
			retString.append(portType);
		} else if (portType.equals(IPortType.ETHERNET)) {
			if (wireless) {
				retString.append("WLAN"+"_"+ipAddress+":"+tcpPort);
			} else {
				retString.append(portType+"_"+ipAddress+":"+tcpPort);
			}
		}

		return retString.toString();
	}
	
	/**
	 * Puts the serial fields in the order baud, databits, parity, stopbits, flow, with parity
	 * before stopbits, unlike the setter arguments. outputBufferSize is always added at the end,
	 * so Serial with the defaults gives "Serial,9600,8,0,0,0,4096" and an unlisted type gives just
	 * ",4096".
	 */
	public String toString(){
		StringBuilder retString = new StringBuilder();
		
		if (portType.equals(IPortType.SERIAL)){
			retString.append(portType+","+baudRate+","+databits+","+parity+","+stopbits+","+flowControl);
		} else if (portType.equals(IPortType.BLUETOOTH)){
			retString.append(portType+","+baudRate+","+databits+","+parity+","+stopbits+","+flowControl);
		} else if (portType.equals(IPortType.USB)){
			retString.append(portType+","+vid+","+pid+","+usbDeviceName);
		} else if (portType.equals(IPortType.ETHERNET)){
			retString.append(portType+","+ipAddress+","+tcpPort);
		}
		
		retString.append(","+outputBufferSize);
		return retString.toString();
	}
	
	public String getLogicalName() {
		return logicalName;
	}

	public int getPrinterModel()
	{
		return printerModelNumber;
	}
	
	public void setPrinterModel(int printerModel)
	{
		printerModelNumber = printerModel;
	}
	
	public String getUsbDeviceName() {
		return usbDeviceName;
	}
	
	public void setUsbDeviceName(String usbDeviceName){
		this.usbDeviceName = usbDeviceName;
	}
	
	/**
	 * String.valueOf and StringBuilder.append both turn null into "null". A vid A and pid B give
	 * "A&B", and an unset vid gives "null&B".
	 */
	public String getVidAndPid(){
		return new StringBuilder(String.valueOf(vid)).append('&').append(pid).toString();
	}
	
	public String getVid(){
		return vid;
	}

	public String getPid(){
		return pid;
	}

	public String getVendorName(){
		return vendorName;
	}
	
	public String getModelName(){
		return modelName;
	}
	
	public String getPnPName(){
		return PnPName;
	}
	
	public String getComPortNumber() {
		return comPortNumber;
	}
	
	public int getBaudRate() {
		return baudRate;
	}
	
	public int getDatabits(){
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
		return isBluetooth;
	}

	public void setBluetooth(boolean isBluetooth) {
		this.isBluetooth = isBluetooth;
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
	 * This overloads Object.equals instead of overriding it, so it runs only when the argument's
	 * static type is PortParameters. The types are compared ignoring case, then one key per type:
	 * the COM port for Serial and Bluetooth, vid and pid for USB, and IP address and TCP port for
	 * Ethernet. This object's portType and key fields must be non-null. Any other type is never
	 * equal, even to itself.
	 */
	public boolean equals(PortParameters param){
		if (!this.portType.equalsIgnoreCase(param.getPortType())){
			return false;
		}
		
		if (portType.equalsIgnoreCase(IPortType.SERIAL) || portType.equalsIgnoreCase(IPortType.BLUETOOTH)){
			if (!this.comPortNumber.equalsIgnoreCase(param.getComPortNumber())){
				return false;
			}
		} else if (portType.equalsIgnoreCase(IPortType.USB)){
			
			// On Linux, USB ports match by vid and pid alone. On other systems the device name
			// must match too.
			if (SystemUtils.IS_OS_LINUX){
				if(!this.vid.equalsIgnoreCase(param.getVid()) || !this.pid.equalsIgnoreCase(param.getPid())){
					return false;
				}
			} else {
				// StringUtils.equalsIgnoreCase treats two null device names as equal, so a null
				// name on both sides does not block a match.
				if(!StringUtils.equalsIgnoreCase(this.usbDeviceName, param.getUsbDeviceName())
						|| !this.vid.equalsIgnoreCase(param.getVid())
						|| !this.pid.equalsIgnoreCase(param.getPid())){
					return false;
				}
			}
		} else if (portType.equalsIgnoreCase(IPortType.ETHERNET)){
			if (!this.ipAddress.equalsIgnoreCase(param.getIpAddress()) || this.tcpPort != param.getTcpPort()){
				return false;
			}
		} else {
			return false;
		}		
		
		return true;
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

	public int getHttpRetryCount() {
		return httpRetryCount;
	}

	public int getHttpConnTimeout() {
		return httpConnTimeout;
	}

	public int getHttpConnInterval() {
		return httpConnInterval;
	}

	public boolean isPrintStackTrace() {
		return isPrintStackTrace;
	}
	
	public void setPrintStackTrace(boolean isPrintStackTrace) {
		this.isPrintStackTrace = isPrintStackTrace;
	}
	
}

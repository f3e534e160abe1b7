package com.bixolon.jpos.services.common;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

/**
  * facade pattern을 적용하여 해당 서비스에서는 동일하게 모든 프린터는 open처리를 동일하게 Base단에서 처리한다.
  */
public class BaseOfService implements JposServiceInstance {
	protected JposEntry jposEntry;
	protected EventCallbacks eventCallbacks;
	protected String logicalName;
	protected CommunicationManager commsManager;
	protected PortParameters portParam;
	protected int portID;
	protected String portType;
	protected int portTypeNumber;

	/*------------------------------------------------------------------------
	* JavaPOS
	------------------------------------------------------------------------*/
	/**
	  * Sets the configuration information for the physical device to be controlled 
	  * by this device service object.
	  *
	  * @param entry Information about the physical device to control.
	  */
	public synchronized void setJposEntry(JposEntry entry) {
		this.jposEntry = entry;
	}

	/**
	  * Releases the configuration entry of this device service.
	  */
	public void deleteInstance() throws JposException {
		jposEntry = null;
	}

	/**
	  * Returns the instance of the EventCallbacks class.
	  *
	  * @return The instance of the EventCallbacks class.
	  */
	public synchronized EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	/**
	  * Sets the instance of the EventCallbacks class.
	  *
	  * @param cb The EventCallbacks class.
	  */
	public synchronized void setEventCallbacks(EventCallbacks cb) {
		this.eventCallbacks = cb;
	}

	/**
	  * 어떤 디바이스의 open이던 Base단에서 처리해준다.
	  * 서비스 로거에 해당 시점부터 로그 기록
	  * 지정된 통신포트로의 연결을 위해 통신모듈의 상태를 지정한다.
	  *
	  * @param logicalName      the logical device name in jpos.xml.
	  * @param handlerContainer the EventCallbacks object that represents the application's callback methods for events.
	  */
	public void open(String logicalName, EventCallbacks handlerContainer) throws JposException {
		/* 어플리케이션이 JPOS새팅한 서비스엔트리를 불러들인다. 모든 경우에 제일 먼저 호출됨 */
		JposEntry readEntry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
		// Every later step reads jposEntry through getProperty, so a logical name missing from
		// jpos.xml must fail here with JPOS_E_NOEXIST before anything else runs.
		if (readEntry == null) { // checks for service entry
			// no entry in jpos.xml for this logical name
			throw new JposException(JposConst.JPOS_E_NOEXIST, "JposEntry is not exist.");
		}
		this.setJposEntry(readEntry); // set jpos entry for read jpos.xml value

		// Set Logical Device Name
		this.logicalName = logicalName;
		//Get Service Device bus
		portType = getProperty("deviceBus", "");
		String serviceClassName = getProperty("deviceCategory", "");
		// Open JavaPOS Tracer for each device
		ServiceTracer.getInstance().setLineHeader(new StringBuilder(("JavaPOS_")).append(serviceClassName).toString(),
				new StringBuilder(String.valueOf(logicalName)).append("_").append(portType).toString());
		ServiceTracer.getInstance().startTracer();
		
		ServiceTracer.getInstance().writeLog(this, CommonUtility.getOSInformation()  );
		ServiceTracer.getInstance().writeLog( this,new StringBuilder("Open in ").append(serviceClassName).append("Service: ").append(logicalName).toString());
		
		commsManager = new CommunicationManager();
		// 사용자가 jpos.xml에서 입력한 값들을 기준으로 포트매니저에게 전달해줄 파라미터 셋을 만든다.
		portParam = createPortParameters();
		// On Windows, a configured USB device name is checked against the attached device. An
		// empty result means nothing is connected (JPOS_E_NOHARDWARE). A different name, compared
		// case-insensitively, replaces the configured one so the port manager opens the device
		// actually found. An empty configured name skips the check.
		if (SystemUtils.IS_OS_WINDOWS && portParam.getPortType().equalsIgnoreCase("USB")) {
			if(!portParam.getUsbDeviceName().equals("")){
				String checkUsbDeviceName = commsManager.checkUsbPort(portParam);
				if(checkUsbDeviceName.equals("")){
					throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Not connected device.");
				}else{
					if(!checkUsbDeviceName.equalsIgnoreCase(portParam.getUsbDeviceName()))
					{
						portParam.setUsbDeviceName(checkUsbDeviceName);
					}
				}
			}
		}
		// Callbacks and the service link must be in place before createPortManager, which builds
		// the port from portParam.
		this.setEventCallbacks(handlerContainer); // set Eventcallbacks class
		commsManager.setDeviceService(this);
		// portParam의 정보를 토대로 하나의 포트매니저를 생성한다.
		portID = commsManager.createPortManager(portParam);
	}

	/**
	  * Create the PortParameters Class Objects and set the port specific parameters.
	  * 
	  * @return the port parameters built from the jpos.xml entry
	  * @exception JposException if the device bus is not supported
	  */
	public PortParameters createPortParameters() throws JposException {
		//int param : 0: 시리얼, 1 : 블루투스, 2: USB , 3 : TCP/IP Ethernet
		PortParameters portParameter = new PortParameters();

		//Get Port Type and Set It
		portType = (String) jposEntry.getPropertyValue("deviceBus");
		// portType is reassigned from the raw entry value, replacing the trimmed value read in
		// open.
		portParameter.setPortType(portType);
		if (portType.equalsIgnoreCase("Serial") || portType.equalsIgnoreCase("Bluetooth")) {
					
			// portTypeNumber codes: 0 Serial, 1 Bluetooth, 2 USB, 3 Ethernet.
			if (portType.equalsIgnoreCase("Serial"))
				portTypeNumber = 0;
			else
				portTypeNumber = 1;

			portParameter.setReadingThreadInterval(100);
			// Serial Port Parameters
			String comPortName = (String) jposEntry.getPropertyValue("portName");
			int baudRate = Integer.parseInt(jposEntry.getPropertyValue("baudRate").toString());

			String flowControlStr = jposEntry.getPropertyValue("flowControl").toString();
			int flowControl = 0;
			// Flow control codes: Xon/Xoff 1, None 2, anything else 0. Matching ignores case.
			if (flowControlStr.equalsIgnoreCase("Xon/Xoff")) {
				flowControl = 1;
			} else if (flowControlStr.equalsIgnoreCase("None")) {
				flowControl = 2;
			} else {
				flowControl = 0;
			}

			// fixed buffer sizes
			int inputBufferSize = 4096;
			// Buffer sizes are fixed at 4096 in and 8192 out and are not read from jpos.xml.
			int outBufferSize = 8192;
			int databits = Integer.parseInt(jposEntry.getPropertyValue("dataBits").toString());
			String stopbitStr = (String) jposEntry.getPropertyValue("stopBits");
			// Stop bits map "1" to 1, "2" to 2 and "1.5" to 3. Matching is exact and
			// case-sensitive, and any other text keeps 1.
			int stopbits = 1;
			if (stopbitStr.equals("1")) {
				stopbits = 1;
			} else if (stopbitStr.equals("1.5")) {
				stopbits = 3;
			} else if (stopbitStr.equals("2")) {
				stopbits = 2;
			}

			String parityStr = (String) jposEntry.getPropertyValue("parity");
			// Parity maps None to 0, Odd to 1 and Even to 2. Any other text, including different
			// case, stays 0.
			int parity = 0;
			if (parityStr.equals("None")) {
				parity = 0;
			} else if (parityStr.equals("Even")) {
				parity = 2;
			} else if (parityStr.equals("Odd")) {
				parity = 1;
			}
			if (portType.equalsIgnoreCase("Serial") ) {
				portParameter.SetSerialPort(comPortName, baudRate, databits, stopbits, parity, flowControl, inputBufferSize, outBufferSize);				
			} else {
				portParameter.SetBluetoothPort(comPortName, baudRate, databits, stopbits, parity, flowControl, inputBufferSize, outBufferSize);				
			}
				
			// Set Exclusive mode
			portParameter.setUseTIOCEXCL(0);
		} else if (portType.equalsIgnoreCase("USB")) {
			portTypeNumber = 2;
			portParameter.setReadingThreadInterval(100);
			// The lowercase key wins, and the uppercase key is used only when the lowercase one is
			// absent.
			String vid = (String) jposEntry.getPropertyValue("vid") == null ?
			(String) jposEntry.getPropertyValue("VID") : (String) jposEntry.getPropertyValue("vid");
			String pid = (String) jposEntry.getPropertyValue("pid") == null ?
			(String) jposEntry.getPropertyValue("PID") : (String) jposEntry.getPropertyValue("pid");
			String usbDeviceName = (String) jposEntry.getPropertyValue("UsbDeviceName");
			String PnPName = (String) jposEntry.getPropertyValue("PNP_NAME"); 
			
			// The USB port is set only on Linux (by PnP name) or Windows (by device name). On
			// other systems it stays unset.
			if (SystemUtils.IS_OS_LINUX) {
				portParameter.setUsbPnpName(PnPName, vid, pid);
			} else if (SystemUtils.IS_OS_WINDOWS) {
				portParameter.setUsbPort(usbDeviceName, vid, pid);
			}

		} else if (portType.equalsIgnoreCase("Ethernet")) {
			portTypeNumber = 3;
			portParameter.setEthernetPort((String) jposEntry.getPropertyValue("ipAddr"), 
					CommonUtility.hexStringToInt((String) jposEntry.getPropertyValue("socPort")), 
					new Boolean((String) jposEntry.getPropertyValue("Wireless")),
					Integer.parseInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER").toString())
			);
			portParameter.setReadingThreadInterval(100);

			// Use the site-local address sharing the most octets with the remote address as the local address.
			String localAddress = "";
			String[] remoteAddressArray = portParameter.getIpAddress().split("\\.");
			int checkSameNet = 0;
			try {
				Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
				while (e.hasMoreElements()) {
					NetworkInterface n = e.nextElement();
					Enumeration<InetAddress> ee = n.getInetAddresses();
					while (ee.hasMoreElements()) {
						try {
							InetAddress inet = ee.nextElement();

							if (inet.isLoopbackAddress() || inet.isLinkLocalAddress()) { //skip loopback and link-local addresses
								continue;
							} else if (inet.isSiteLocalAddress()) { //use site-local addresses

							} else { //skip public addresses
								continue;
							}

							String[] localArray = inet.getHostAddress().split("\\.");
							int checkIdx = 0;
							for (int i = 0; i < remoteAddressArray.length; i++) {
								if (remoteAddressArray[i].equals(localArray[i])) {
									checkIdx++;
								}
							}

							if (checkIdx > 0) {
								// The >= lets a later interface win a tie. An address matching no
								// octet is never chosen.
								if (checkIdx >= checkSameNet) {
									localAddress = inet.getHostAddress();
									checkSameNet = checkIdx;
								}
							}
						} catch (java.lang.ClassCastException err) {

						}
					}
				}
			} catch (SocketException ex) {
				ex.printStackTrace();
			}

			// With no site-local match, the host's default address is used. If that lookup fails
			// too, an empty string is passed on.
			if (localAddress.equals("")) { //if result is empty
				try {
					localAddress = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException ex) {
					ex.printStackTrace();
				}
			}

			portParameter.setLocalIPAddress(localAddress);

		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid PortParameters");
		}
		
		// CDW_LINKED_NUMBER is required for every bus type, not only Ethernet. A missing or
		// non-numeric value fails with a runtime exception rather than a JposException.
		int printerModelNumber = Integer.parseInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER").toString());
		portParameter.setPrinterModel(printerModelNumber);
		
		// internal comm for serial and usb, "open" by default
		String serialComm = (String) jposEntry.getPropertyValue("SerialComm");
		String usbComm = (String) jposEntry.getPropertyValue("UsbComm");

		// A missing or empty value defaults to "open".
		if (serialComm == null || serialComm.equals(""))
			serialComm = "open";

		if (usbComm == null || usbComm.equals(""))
			usbComm = "open";

		portParameter.setInternalComm(serialComm, usbComm);

		return portParameter;
	}

	/**
	  * 스탠다드 Property 이름 외의 모든 것을 여기서 찾아서 가져온다.
	  */
	protected String getProperty(String propName) {
		// A missing property yields "", otherwise the trimmed text.
		if (jposEntry.getPropertyValue(propName) == null) {
			return "";
		} else {
			return jposEntry.getPropertyValue(propName).toString().trim();
		}
	}

	/**
	  *  표준 프로퍼티 이름 외의 모든 것을 여기서 찾아서 가져온다. 기본값 처리 포함
	  */
	protected String getProperty(String propName, String defaultValue) {
		if (jposEntry.getPropertyValue(propName) == null) {
			return defaultValue;
		} else if (jposEntry.getPropertyValue(propName).toString().equals("")) {
			return defaultValue;
		} else {
			return jposEntry.getPropertyValue(propName).toString().trim();
		}
	}

	public String getDescString() {
		StringBuilder data = new StringBuilder();

		// Each entry ends with CRLF, and missing properties appear with an empty value.
		data.append(new StringBuilder("LogicalDeviceName=").append(logicalName).append("\r\n").toString());
		data.append(new StringBuilder("ServiceClass=").append(getProperty("serviceClass")).append("\r\n").toString());
		data.append(new StringBuilder("DeviceCategory=").append(getProperty("deviceCategory")).append("\r\n").toString());
		data.append(new StringBuilder("DeviceDescription=").append(getProperty("productDescription")).append("\r\n").toString());
		data.append(new StringBuilder("ServiceVersion=").append(getProperty("DeviceServiceVersion")).append("\r\n").toString());
		data.append(new StringBuilder("ServiceDescription=").append(getProperty("ServiceDescription")).append("\r\n").toString());

		return data.toString();
	}
}

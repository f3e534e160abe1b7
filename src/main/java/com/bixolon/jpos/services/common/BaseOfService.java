/*
 * Implements the common open sequence for a JavaPOS device service. It looks up the device's
 * registry entry, starts tracing under a class code chosen from the device category, builds port
 * parameters from the entry's properties, and passes them to a CommunicationManager that opens the
 * port. open stores jposEntry and logicalName first, because createPortParameters, both
 * getProperty overloads and getDescString read those fields. The entry and callbacks use
 * synchronized accessors, while the port fields are plain instance state written during open.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.services.util.CommonStatistics;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

public class BaseOfService implements JposServiceInstance {
	protected JposEntry jposEntry;
	protected EventCallbacks eventCallbacks;
	public String logicalName;
	public PortParameters portParam;
	protected CommunicationManager commsManager;
	protected int portID;
	protected String portType;
	protected int portTypeNumber;
	public CommonStatistics statistics;

	public BaseOfService() {
		// Called only for its side effect; the returned tracer is not kept.
		ServiceTracer.getInstance();
		statistics = new CommonStatistics();
	}

	public synchronized JposEntry getJposEntry() {
		return this.jposEntry;
	}

	public synchronized void setJposEntry(JposEntry paramJposEntry) {
		this.jposEntry = paramJposEntry;
	}

	@Override
	public void deleteInstance() throws JposException {
		// Only the entry reference is cleared; callbacks, port id and the communication manager
		// keep their values.
		this.jposEntry = null;
	}

	public synchronized EventCallbacks getEventCallbacks() {
		return this.eventCallbacks;
	}

	public synchronized void setEventCallbacks(EventCallbacks paramEventCallbacks) {
		this.eventCallbacks = paramEventCallbacks;
	}

	public void open(String deviceName, EventCallbacks cb) throws JposException {
		// (1) Check JposEntry existence.
		JposServiceLoader.getManager().reloadEntryRegistry();
		// The registry is reloaded just before this lookup, so the lookup sees the current
		// configuration; an unknown name throws JPOS_E_NOSERVICE before any field is changed.
		JposEntry entry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(deviceName);
		if (entry == null)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "JposEntry is not exist.");

		// Must come before the getProperty calls below, since they read jposEntry.
		setJposEntry(entry);
		logicalName = deviceName;

		String deviceCategory = getProperty("deviceCategory", "");
		// Defaults to "" here, but createPortParameters later overwrites portType with the raw,
		// untrimmed deviceBus value.
		portType = getProperty("deviceBus", "");

		// ServiceTracer initialize
		ServiceTracer.getInstance().setLineHeader("JavaPOS_" + deviceCategory, logicalName + "_" + portType);

		// ServiceTracer-start, with the device class code of the category
		int tmpCalssValue = 1;
		// Each category maps to a distinct power-of-two code: POSPrinter 1, CashDrawer 2,
		// LineDisplay 4, MSR 8, SmartCardRW 16, LabelPrinter 32. Any other category keeps the
		// default 1, so "MSR" gives 8 and "Scanner" gives 1.
		if (deviceCategory.equals("POSPrinter")) {
			tmpCalssValue = 1;
		} else if (deviceCategory.equals("CashDrawer")) {
			tmpCalssValue = 2;
		} else if (deviceCategory.equals("MSR")) {
			tmpCalssValue = 8;
		} else if (deviceCategory.equals("LineDisplay")) {
			tmpCalssValue = 4;
		} else if (deviceCategory.equals("SmartCardRW")) {
			tmpCalssValue = 16;
		} else if (deviceCategory.equals("LabelPrinter")) {
			tmpCalssValue = 32;
		}
		ServiceTracer.getInstance().startTracer(tmpCalssValue, logicalName);
		ServiceTracer.getInstance().writeLog(logicalName, this, CommonUtility.getOSInformation());
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"Open in " + deviceCategory + "Service: " + deviceName);

		// (2) Instantiation CommsManager.
		commsManager = new CommunicationManager();

		// (3) Creation traffic port parameters.
		portParam = createPortParameters();

		// (4) USB device verification.
		if (SystemUtils.IS_OS_WINDOWS && portParam.getPortType().equalsIgnoreCase("USB") && !portParam.getUsbDeviceName().equals("")) {
			// Runs only on Windows, for a USB bus with a configured device name. An empty result
			// aborts open with JPOS_E_NOHARDWARE. A different name replaces the configured one,
			// but one that differs only in case, such as "abc" versus "ABC", is kept.
			String checkUsbDeviceName = commsManager.checkUsbPort(portParam);
			if (checkUsbDeviceName.equals("")) 
				throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Not connected device.");
			else {
				if(!checkUsbDeviceName.equalsIgnoreCase(portParam.getUsbDeviceName())) portParam.setUsbDeviceName(checkUsbDeviceName);
			}
		}
		
		// (5) Set the event instance.
		setEventCallbacks(cb);

		// (6) Set a dependent class variable in communication manager.
		commsManager.setDeviceService(this);

		// (7) Open the port by using communication manager.
		portID = commsManager.createPortManager(portParam);
	}

	/**
	 * Branches on deviceBus and records a bus code in portTypeNumber: Serial 0, Bluetooth 1, USB
	 * 2, Ethernet 3. Any other bus throws JPOS_E_ILLEGAL. Properties read with toString or
	 * Integer.parseInt must be present and numeric.
	 */
	public PortParameters createPortParameters() throws JposException {
		PortParameters portParameter = new PortParameters();

		// Port type
		portType = (String) jposEntry.getPropertyValue("deviceBus");
		portParameter.setPortType(portType);

		if (portType.equalsIgnoreCase("Serial") || portType.equalsIgnoreCase("Bluetooth")) {
			portTypeNumber = (portType.equalsIgnoreCase("Serial")) ? 0 : 1;
			portParameter.setReadingThreadInterval(100);

			String comPortName = (String) jposEntry.getPropertyValue("portName");
			int baudRate = Integer.parseInt(jposEntry.getPropertyValue("baudRate").toString());
			String flowControlStr = jposEntry.getPropertyValue("flowControl").toString();
			int flowControl = 0;
			// Matching ignores case: "Xon/Xoff" gives 1, "None" gives 2, and anything else gives
			// 0.
			if (flowControlStr.equalsIgnoreCase("Xon/Xoff")) {
				flowControl = 1;
			} else if (flowControlStr.equalsIgnoreCase("None")) {
				flowControl = 2;
			} else {
				flowControl = 0;
			}

			// Buffer sizes are fixed, not read from the entry.
			int inputBufferSize = 4096;
			int outBufferSize = 8192;
			
			int databits = Integer.parseInt(jposEntry.getPropertyValue("dataBits").toString());
			
			String stopbitStr = (String) jposEntry.getPropertyValue("stopBits");
			int stopbits = 1;
			// Matching is exact: "1" gives 1, "1.5" gives 3, "2" gives 2, and any other text keeps
			// 1.
			if (stopbitStr.equals("1")) {
				stopbits = 1;
			} else if (stopbitStr.equals("1.5")) {
				stopbits = 3;
			} else if (stopbitStr.equals("2")) {
				stopbits = 2;
			}

			String parityStr = (String) jposEntry.getPropertyValue("parity");
			int parity = 0;
			// Matching is case-sensitive, unlike flowControl: None 0, Odd 1, Even 2; "even" falls
			// through to 0.
			if (parityStr.equals("None")) {
				parity = 0;
			} else if (parityStr.equals("Even")) {
				parity = 2;
			} else if (parityStr.equals("Odd")) {
				parity = 1;
			}
			if (portType.equalsIgnoreCase("Serial"))
				portParameter.SetSerialPort(comPortName, baudRate, databits, stopbits, parity, flowControl, inputBufferSize, outBufferSize);
			else
				portParameter.SetBluetoothPort(comPortName, baudRate, databits, stopbits, parity, flowControl, inputBufferSize, outBufferSize);
			// Applied to both serial and Bluetooth ports.
			portParameter.setUseTIOCEXCL(0);
		} else if (portType.equalsIgnoreCase("USB")) {
			portTypeNumber = 2;
			portParameter.setReadingThreadInterval(100);

			// The lowercase key wins; the uppercase key is consulted only when the lowercase one
			// is absent.
			String vid = (String) jposEntry.getPropertyValue("vid") == null ? (String) jposEntry.getPropertyValue("VID") : (String) jposEntry.getPropertyValue("vid");
			String pid = (String) jposEntry.getPropertyValue("pid") == null ? (String) jposEntry.getPropertyValue("PID") : (String) jposEntry.getPropertyValue("pid");
			String usbDeviceName = (String) jposEntry.getPropertyValue("UsbDeviceName");
			String PnPName = (String) jposEntry.getPropertyValue("PNP_NAME");

			// Linux uses PNP_NAME and Windows uses UsbDeviceName; on other systems neither setter
			// runs, and only the bus type and reading interval are set.
			if (SystemUtils.IS_OS_LINUX)
				portParameter.setUsbPnpName(PnPName, vid, pid);
			else if (SystemUtils.IS_OS_WINDOWS)
				portParameter.setUsbPort(usbDeviceName, vid, pid);
		} else if (portType.equalsIgnoreCase("Ethernet")) {
			portTypeNumber = 3;
			// socPort is converted by hexStringToInt. new Boolean(String) yields true only for
			// "true" in any case, so a missing Wireless value gives false. CDW_LINKED_NUMBER is
			// parsed as decimal.
			portParameter.setEthernetPort((String) jposEntry.getPropertyValue("ipAddr"),
					CommonUtility.hexStringToInt((String) jposEntry.getPropertyValue("socPort")),
					new Boolean((String) jposEntry.getPropertyValue("Wireless")), Integer.parseInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER").toString()));
			
			portParameter.setReadingThreadInterval(100);
			
			int retryCount = 5;
			int connTimeout = 1000;
			int connInterval = 500;
			// Each optional setting falls back to its default when missing or not an integer: 5
			// retries, 1000 timeout, 500 interval. For example, httpRetryCount "abc" gives 5.
			if (jposEntry.getPropertyValue("httpRetryCount") == null) {
				retryCount = 5;
			} else {
				try {
					retryCount = Integer.parseInt(jposEntry.getPropertyValue("httpRetryCount").toString());
				} catch (NumberFormatException nfe) {
					retryCount = 5;
				}
			}
			if (jposEntry.getPropertyValue("httpConnTimeout") == null) {
				connTimeout = 1000;
			} else {
				try {
					connTimeout = Integer.parseInt(jposEntry.getPropertyValue("httpConnTimeout").toString());
				} catch (NumberFormatException nfe) {
					connTimeout = 1000;
				}
			}
			if (jposEntry.getPropertyValue("httpConnInterval") == null) {
				connInterval = 500;
			} else {
				try {
					connInterval = Integer.parseInt(jposEntry.getPropertyValue("httpConnInterval").toString());
				} catch (NumberFormatException nfe) {
					connInterval = 500;
				}
			}
			portParameter.setEthernetConnInfo(retryCount, connTimeout, connInterval);
			
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid PortParameters");
		}

		// StackTrace 출력
		boolean isPrintStackTrace = false;
		// If the property does not exist, printStackTrace is false
		if (jposEntry.getPropertyValue("printStackTrace") == null) {
			isPrintStackTrace = false;
		} else {
			// parseBoolean accepts only "true", ignoring case; "yes" gives false.
			isPrintStackTrace = Boolean.parseBoolean(jposEntry.getPropertyValue("printStackTrace").toString());
		}

		portParameter.setPrintStackTrace(isPrintStackTrace);

		// Product ID Number sending
		int printerModelNumber = Integer.parseInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER").toString());
		// CDW_LINKED_NUMBER is read here for every bus type, so it must exist even for serial,
		// Bluetooth and USB entries.
		portParameter.setPrinterModel(printerModelNumber);

		// Internal communication(Serial or USB) on/off
		String serialComm = (String) jposEntry.getPropertyValue("SerialComm");
		String usbComm = (String) jposEntry.getPropertyValue("UsbComm");

		// A missing or empty value turns the internal channel on as "open"; both the SerialComm
		// and UsbComm properties follow this rule.
		if (serialComm == null || serialComm.equals("")) {
			serialComm = "open";
		}

		if (usbComm == null || usbComm.equals("")) {
			usbComm = "open";
		}

		portParameter.setInternalComm(serialComm, usbComm);

		// The logical name is the one stored by open.
		portParameter.setLogicalName(logicalName);

		return portParameter;
	}

	/**
	 * A missing property gives ""; a present value is trimmed.
	 */
	protected String getProperty(String propName) {
		if (jposEntry.getPropertyValue(propName) == null) {
			return "";
		} else {
			return jposEntry.getPropertyValue(propName).toString().trim();
		}
	}

	/**
	 * The default is returned for null or an exactly empty value. A whitespace-only value passes
	 * that check and is trimmed, so "  " returns "" rather than the default.
	 */
	protected String getProperty(String propName, String defaultValue) {

		if (jposEntry.getPropertyValue(propName) == null) {
			return defaultValue;
		} else {
			if (jposEntry.getPropertyValue(propName).toString().equals("")) {
				return defaultValue;
			} else {
				return jposEntry.getPropertyValue(propName).toString().trim();
			}
		}
	}

	/**
	 * Builds a CRLF-separated description from the logical name and entry properties. Each
	 * property is read through the one-argument getProperty, so a missing one leaves nothing after
	 * "=".
	 */
	public String getDescString() {
		StringBuilder data = new StringBuilder();

		data.append("LogicalDeviceName=" + logicalName + "\r\n");
		data.append("ServiceClass=" + getProperty("serviceClass"));
		data.append("DeviceCategory=" + getProperty("deviceCategory") + "\r\n");
		data.append("DeviceDescription=" + getProperty("productDescription") + "\r\n");
		data.append("ServiceVersion=" + getProperty("DeviceServiceVersion") + "\r\n");
		data.append("ServiceDescription=" + getProperty("ServiceDescription") + "\r\n");

		return data.toString();
	}
}

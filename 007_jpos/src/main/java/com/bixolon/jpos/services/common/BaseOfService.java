/*
 * Provides the shared open sequence for device services: open looks up the configuration entry for
 * the logical name, starts the tracer, turns the entry's bus settings into a PortParameters
 * object, and hands that object to a new CommunicationManager that creates the port. The stored
 * jposEntry is read by createPortParameters and by both getProperty overloads, so it must be set
 * first, as open does. The entry and the event callbacks are set through synchronized setters.
 * getDescString formats selected entry properties as CRLF-terminated lines.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

/**
 * This class is a base class of Device Service.
 */
public class BaseOfService implements JposServiceInstance {

	public BaseOfService() {		
		// Only obtains the shared tracer and discards the returned instance, so the call matters
		// only for any setup that getInstance performs.
		ServiceTracer.getInstance();		
	}
	
	
	// common constants
	protected JposEntry jposEntry;
	protected EventCallbacks eventCallbacks;
	public String logicalName;
	/**
	 * Created anew on each open call and given this service before the port manager is built.
	 */
	protected com.bixolon.jpos.services.common.CommunicationManager commsManager;
	/**
	 * Null until open builds it with createPortParameters; on Windows USB its device name may be
	 * replaced by the detected one.
	 */
	public PortParameters portParam = null;
		
	/**
	 * Identifier returned by createPortManager for the port opened in open.
	 */
	protected int portID;
	protected String portType; 
	/**
	 * Set by createPortParameters: 0 Serial, 1 Bluetooth, 2 USB, 3 Ethernet.
	 */
	protected int portTypeNumber;

	/**
	 * Set Jpos configEntry property
	 * 
	 * @param jposEntry
	 *            JposEntry
	 */
	public synchronized void setJposEntry(JposEntry jposEntry) {
		this.jposEntry = jposEntry;		
	}

	/**
	 * Delete Jpos configEntry property
	 * 
	 * @throws JposException
	 */
	@Override
	public void deleteInstance() throws JposException {
		// Only the entry is cleared; the callbacks, the communication manager and the port fields
		// keep their values.
		jposEntry = null;
	}

	/**
	 * Get the event callbacks
	 */
	public synchronized EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	/**
	 * Set the event callbacks
	 * 
	 * @param cb
	 *            EventCallbacks
	 */
	public synchronized void setEventCallbacks(EventCallbacks cb) {
		this.eventCallbacks = cb;
	}

	/**
	 * Open port and then a Event Callback is created
	 * 
	 * @throws jpos.JposException
	 */
	public void open(String logicalName, EventCallbacks cb) throws JposException {		
		// The entry must be found before anything else, because getProperty and
		// createPortParameters both read jposEntry.
		JposEntry jposEntry = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
		if (jposEntry == null) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE,
					"JposEntry is not exist.");
		}

		setJposEntry(jposEntry);

		// Stored before createPortParameters runs, because that method copies it into the port
		// parameters.
		this.logicalName = logicalName;


		String category = getProperty("deviceCategory", "");
		// Trimmed here for the tracer header; createPortParameters later reassigns portType from
		// the raw, untrimmed deviceBus value.
		portType = getProperty("deviceBus",""); 	//Serial, Bluetooth, USB, Ethernet
		
		ServiceTracer.getInstance().setLineHeader("JavaPOS_" + category, logicalName + "_" + portType);
		
		// tracer device type
		int devType = 1;
		// Each known category maps to its own tracer code, for example CashDrawer gives 2 and
		// LabelPrinter gives 32; an unknown or empty category keeps the default 1.
		if ( category.equals("POSPrinter"))			devType = 1;
		else if ( category.equals("CashDrawer"))	devType = 2;
		else if ( category.equals("MSR"))			devType = 8;
		else if ( category.equals("LineDisplay"))   devType = 4;
		else if ( category.equals("SmartCardRW"))   devType = 16;
		else if ( category.equals("LabelPrinter"))   devType = 32;
		
		ServiceTracer.getInstance().startTracer(devType, logicalName);
		ServiceTracer.getInstance().writeLog(logicalName, this, CommonUtility.getOSInformation());
		ServiceTracer.getInstance().writeLog(logicalName, this, "Open in " + category + "Service: " + logicalName);

		commsManager = new CommunicationManager();

		portParam = createPortParameters();
		
		if ( SystemUtils.IS_OS_WINDOWS && portParam.getPortType().equalsIgnoreCase("USB") && !portParam.getUsbDeviceName().equals(""))
		{
			String checkUsbDeviceName = commsManager.checkUsbPort(portParam);
			// An empty name from checkUsbPort makes open fail with JPOS_E_NOHARDWARE; a non-empty
			// name that differs from the configured one, ignoring case, replaces it.
			if ( checkUsbDeviceName.equals(""))
				throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Not connected device.");

			if (!checkUsbDeviceName.equalsIgnoreCase(portParam.getUsbDeviceName()))
				portParam.setUsbDeviceName(checkUsbDeviceName);
		}

		setEventCallbacks(cb);

		commsManager.setDeviceService(this);
		// The port manager is created last, after the callbacks are stored and the manager has its
		// service, and the ID it returns is kept in portID.
		portID = commsManager.createPortManager(portParam);


	}

	/**
	 * Create the port parameter of JavaPos configuration
	 * 
	 * @return new PortParameters
	 * @throws jpos.JposException
	 */
	public PortParameters createPortParameters() throws JposException {
		PortParameters portParameter = new PortParameters();

		// Bus types are compared case-insensitively; any value other than Serial, Bluetooth, USB
		// or Ethernet ends in JPOS_E_ILLEGAL.
		portType = (String) jposEntry.getPropertyValue("deviceBus");
		portParameter.setPortType(portType);

		if (portType.equalsIgnoreCase("Serial")
				|| portType.equalsIgnoreCase("Bluetooth")) {
			
			if (portType.equalsIgnoreCase("Serial")) {
				portTypeNumber = 0;
			} else {
				portTypeNumber = 1;
			}

			portParameter.setReadingThreadInterval(100);

			String comPortName = (String) jposEntry.getPropertyValue("portName");
			// baudRate and dataBits must be integers; a non-numeric value throws
			// NumberFormatException out of this method, unlike the HTTP settings below, which fall
			// back to defaults.
			int baudRate = Integer.parseInt((String) jposEntry.getPropertyValue("baudRate").toString());

			String flowControlStr = jposEntry.getPropertyValue("flowControl").toString();
			int flowControl = 0;
			// Flow control text Xon/Xoff gives 1 and None gives 2; any other text gives 0.
			if (flowControlStr.equalsIgnoreCase("Xon/Xoff")) {
				flowControl = 1;
			} else if (flowControlStr.equalsIgnoreCase("None")) {
				flowControl = 2;
			} else {
				flowControl = 0;
			}
			int inputBufferSize = 4096;
			int outBufferSize = 8192;

			//////// data bits ///////////////////////////
			int databits = Integer.parseInt((String) jposEntry
					.getPropertyValue("dataBits").toString());

			////////// stop bit ///////////////////////////
			String stopbitStr = (String) jposEntry.getPropertyValue("stopBits");
			// Stop bits text 1, 1.5 and 2 map to 1, 3 and 2; the comparison is exact, so unmatched
			// text such as 1.50 keeps 1.
			int stopbits = 1;
			if (stopbitStr.equals("1")) {
				stopbits = 1;
			} else if (stopbitStr.equals("1.5")) {
				stopbits = 3;
			} else if (stopbitStr.equals("2")) {
				stopbits = 2;
			}

			////////// parity ///////////////////////////
			String parityStr = (String) jposEntry.getPropertyValue("parity");
			// Parity None, Even and Odd map to 0, 2 and 1; the comparison is case-sensitive, so
			// unmatched text such as even keeps 0.
			int parity = 0;
			if (parityStr.equals("None")) {
				parity = 0;
			} else if (parityStr.equals("Even")) {
				parity = 2;
			} else if (parityStr.equals("Odd")) {
				parity = 1;
			}
			
			if ( portType.equalsIgnoreCase("Serial"))
				portParameter.SetSerialPort(comPortName, baudRate, databits, stopbits, parity, flowControl, inputBufferSize, outBufferSize);
			else
				portParameter.SetBluetoothPort(comPortName, baudRate, databits, stopbits, parity, flowControl, inputBufferSize, outBufferSize);
			portParameter.setUseTIOCEXCL(0);
		} else if (portType.equalsIgnoreCase("USB")) {
			portTypeNumber = 2;

			// USB Reading Thread Sleep Interval
			portParameter.setReadingThreadInterval(100);

			// The lower-case vid and pid keys win; an upper-case key is used only when its
			// lower-case key is absent.
			String vid = 	((String) jposEntry.getPropertyValue("vid") == null) ? (String) jposEntry.getPropertyValue("VID") : (String) jposEntry.getPropertyValue("vid");
			String pid = 	((String) jposEntry.getPropertyValue("pid") == null) ? (String) jposEntry.getPropertyValue("PID") : (String) jposEntry.getPropertyValue("pid");
			String usbDeviceName = (String) jposEntry.getPropertyValue("UsbDeviceName");
			String PnPName = 	(String) jposEntry.getPropertyValue("PNP_NAME");
				
			
			// Linux identifies the device by PNP_NAME and Windows by UsbDeviceName; on other
			// systems neither USB setter is called.
			if (SystemUtils.IS_OS_LINUX) {
				portParameter.setUsbPnpName(PnPName, vid, pid);
			} else if (SystemUtils.IS_OS_WINDOWS) {
				portParameter.setUsbPort( usbDeviceName, vid, pid);
			}

		} else if (portType.equalsIgnoreCase("Ethernet")) {
			portTypeNumber = 3;

			portParameter.setReadingThreadInterval(100);

			String ipAddress = (String) jposEntry
					.getPropertyValue("ipAddr");
			int socketPort = CommonUtility
					.hexStringToInt(((String) jposEntry
							.getPropertyValue("socPort")));
			
			boolean wireless = new Boolean((String) jposEntry.getPropertyValue("Wireless")).booleanValue();
			int linkedNumber =  Integer.parseInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER").toString());
			portParameter.setEthernetPort(ipAddress, socketPort,wireless,linkedNumber);

			int sendCount = 5; 		/** send count of HTTP */
			int connTimeout = 1000; 	/** HTTP Connection Timeout(ms) */
			int connInterval = 500; 	/** HTTP Connection retry interval(ms) */

			// Each HTTP setting falls back to its default when the key is missing or not an
			// integer, so an httpRetryCount of abc gives a sendCount of 5.
			if (jposEntry.getPropertyValue("httpRetryCount") == null) 		sendCount = 5;
			else {
				try {
					sendCount = Integer.parseInt(jposEntry.getPropertyValue(
							"httpRetryCount").toString());
				} catch (NumberFormatException nfe) {
					sendCount = 5;
				}
			}

			if (jposEntry.getPropertyValue("httpConnTimeout") == null) 		connTimeout = 1000;
			else {
				try {
					connTimeout = Integer
							.parseInt(jposEntry.getPropertyValue(
									"httpConnTimeout").toString());
				} catch (NumberFormatException nfe) {
					connTimeout = 1000;
				}
			}

			if (jposEntry.getPropertyValue("httpConnInterval") == null) 	connInterval = 500;
			else {
				try {
					connInterval = Integer.parseInt(jposEntry.getPropertyValue(
							"httpConnInterval").toString());
				} catch (NumberFormatException nfe) {
					connInterval = 500;
				}
			}

			portParameter.setEthernetConnInfo(sendCount, connTimeout,
					connInterval);

		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Invalid PortParameters");
		}

		boolean isPrintStackTrace = false;
		// Only a value that Boolean.parseBoolean reads as true, that is true in any letter case,
		// turns stack traces on.
		if (jposEntry.getPropertyValue("printStackTrace") == null) isPrintStackTrace = false;
		else isPrintStackTrace = Boolean.parseBoolean(jposEntry.getPropertyValue("printStackTrace").toString());
		portParameter.setPrintStackTrace(isPrintStackTrace);

		// CDW_LINKED_NUMBER is read for every bus type, so an entry without it fails here with an
		// exception even for Serial, Bluetooth or USB.
		int printerModelNumber =  Integer.parseInt(jposEntry.getPropertyValue("CDW_LINKED_NUMBER").toString());
		portParameter.setPrinterModel(printerModelNumber);
		
		// internal communication objects: SerialComm, UsbComm (default "open")
		String serialComm = (String) jposEntry.getPropertyValue("SerialComm");
		String usbComm 	  = (String) jposEntry.getPropertyValue("UsbComm");
		// Missing or empty SerialComm and UsbComm values default to open.
		if ( serialComm == null || serialComm.equals("") ) serialComm = "open";
		if ( usbComm == null || usbComm.equals("") ) usbComm = "open";
		portParameter.setInternalComm(serialComm, usbComm);
		portParameter.setLogicalName(logicalName);

		return portParameter;
	}

	/**
	 * Get the trimmed property value, or an empty string if it is missing
	 */

	protected String getProperty(String propName) {
		// A missing property gives an empty string rather than null.
		if (jposEntry.getPropertyValue(propName) == null)
			return "";
		else
			return jposEntry.getPropertyValue(propName).toString().trim();
	}

	/**
	 * Falls back to defaultValue when the property is missing or exactly empty; a value of only
	 * spaces is trimmed to an empty string instead.
	 */
	protected String getProperty(String propName, String defaultValue) {
		if (jposEntry.getPropertyValue(propName) == null)
			return defaultValue;
		else{
			if(jposEntry.getPropertyValue(propName).toString().equals(""))
				return defaultValue;
			else
				return jposEntry.getPropertyValue(propName).toString().trim();
		}
	}

	/**
	 * Builds six Name=value lines, each ending in CRLF; a missing property leaves its value part
	 * empty, and logicalName reads null before open.
	 */
	public String getDescString() {
		StringBuilder data = new StringBuilder();
		data.append("LogicalDeviceName=" + logicalName + "\r\n");
		data.append("ServiceClass=" + getProperty("serviceClass") + "\r\n");
		data.append("DeviceCategory="+ getProperty("deviceCategory") + "\r\n");
		data.append("DeviceDescription="	+ getProperty("productDescription") + "\r\n");
		data.append("ServiceVersion="	+ getProperty("DeviceServiceVersion") + "\r\n");
		data.append("ServiceDescription="	+ getProperty("ServiceDescription") + "\r\n");
		return data.toString();
	}


}

/*
 * Implements the cash drawer device lifecycle. open builds the communication manager and port
 * parameters, loads default property values and starts the event thread. claim and
 * setDeviceEnabled then open the port, start the status-check thread and send the ASB enable
 * command, and close undoes these steps in reverse. Events reach clients through eventQueue:
 * addEventQueue fills it and CashdrawerEventLoop drains it on its own thread. Calls must come in
 * the order open, claim, enable, because enabling requires claimed and addEventQueue needs the
 * queue that startEventThread creates.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.cashdrawer.command.CashDrawerCheckHealth;
import com.bixolon.jpos.services.common.CommunicationManager;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.JposEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

public class CashdrawerBaseService extends CashdrawerPropertiesService implements BaseService {

	/**
	 * Timeout passed to openPort when the device is enabled. claim overwrites it, so the 5000
	 * default stays only if claimed was already true when claim ran, for example when the Claimed
	 * property loads as true.
	 */
	private int timeout = 5000;

	/**
	 * Assigned only by the CashdrawerEventLoop constructor, so it is null until startEventThread
	 * first runs and is replaced by an empty queue on every later call.
	 */
	BQueue eventQueue;

	private CashdrawerEventLoop eventLoop;

	private Thread eventThread;

	public String getCheckHealthText() throws JposException {
		return checkHealthText;
	}

	public boolean getClaimed() throws JposException {
		return claimed;
	}

	public boolean getDeviceEnabled() throws JposException {
		return deviceEnabled;
	}

	/**
	 * The flag is set before the port work so that each failure path can reset it to false before
	 * throwing. Enabling opens the port with the claim timeout, starts the status-check thread and
	 * then sends the ASB enable command; a write result other than 3 stops the thread and closes
	 * the port again.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "DeviceEnabled in CashdrawerService : " + deviceEnabled);
		if (claimed == false) {
			ServiceTracer.getInstance().writeError(this, "Claim for cashdrawer is not enable : " + claimed);

			throw new JposException(106, "Claim for cashdrawer is not enable : ");
		}

		this.deviceEnabled = deviceEnabled;

		if (this.deviceEnabled == true) {
			if (!commsManager.openPort(portID, timeout, 2)) {
				ServiceTracer.getInstance().writeError(this, "Can't connect cashdrawer device.");

				this.deviceEnabled = false;
				throw new JposException(106, "Can't connect cashdrawer device.");
			}
			commsManager.RunCheckStatusThread();

			if (commsManager.write(portID, CommandSet.getASBCommand(CommandSet.ASBEnabled), 2) != 3) {
				int retry = 0;

				commsManager.StopCheckStatusThread();
				commsManager.closePort(portID, 2);

				this.deviceEnabled = false;
				throw new JposException(106, "CSB Data is not check.");
			}
		} else {
			// Disabling stops the status thread and closes the port even when the device was not
			// enabled.
			commsManager.StopCheckStatusThread();
			commsManager.closePort(portID, 2);
		}
	}

	public String getDeviceServiceDescription() throws JposException {
		return deviceServiceDescription;
	}

	public int getDeviceServiceVersion() throws JposException {
		return deviceServiceVersion;
	}

	public boolean getFreezeEvents() throws JposException {
		return freezeEvents;
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		if (this.freezeEvents != freezeEvents) {
			ServiceTracer.getInstance().writeLog(this, "setFreezeEvents:" + freezeEvents);
			this.freezeEvents = freezeEvents;
		}
	}

	public String getPhysicalDeviceDescription() throws JposException {
		return physicalDeviceDescription;
	}

	public String getPhysicalDeviceName() throws JposException {
		return physicalDeviceName;
	}

	public int getState() throws JposException {
		return state;
	}

	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		ServiceTracer.getInstance().startTracer();
		ServiceTracer.getInstance().writeLog(this, CommonUtility.getOSInformation());
		ServiceTracer.getInstance().writeLog(this, "Open in CashdrawerService : " + logicalName);

		commsManager = new CommunicationManager();
		portParam = createPortParameters();

		// checkUsbPort gives the USB device name to use. An empty result throws JPOS_E_NOHARDWARE
		// before any thread or port manager exists, and a different name replaces the configured
		// one.
		if (SystemUtils.IS_OS_WINDOWS && portParam.getPortType().equalsIgnoreCase("USB") && !portParam.getUsbDeviceName().equals(""))
		{
			String usbDeviceName = commsManager.checkUsbPort(portParam);
	
			if(usbDeviceName.equals(""))
				throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Not connected device.");
			else if (!usbDeviceName.equalsIgnoreCase(portParam.getUsbDeviceName()) )
				portParam.setUsbDeviceName(usbDeviceName);
		}
	
		// Property defaults load first and may overwrite claimed, deviceEnabled and state.
		// Callbacks are set before startEventThread because the event loop captures them when it
		// is constructed.
		setDefaultValueOfProperty();
		setEventCallbacks(callbacks);
		startEventThread();
		
		// The cast requires the running object to be a StandardCashdrawerService.
		portID = commsManager.createPortManager(portParam, 2);
		commsManager.setCashdrawerService((StandardCashdrawerService) this);
		// Set last, replacing the value loaded from the State property.
		state = JposConst.JPOS_S_IDLE;
	}

	public void close() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Close in CashdrawerService");

		// Disabling must come before release, because setDeviceEnabled throws once claimed is
		// false.
		if (deviceEnabled == true)
			setDeviceEnabled(false);

		if (claimed == true)
			release();

		// The teardown runs once; a second close finds state closed and only repeats the disable
		// and release checks.
		if (state != JposConst.JPOS_S_CLOSED) {
			stopEventThread();
			commsManager.deletePortManager(portID, 2);
			commsManager.setCashdrawerService(null);
			portID = 0;
			state = JposConst.JPOS_S_CLOSED;
			this.setEventCallbacks(null);
			ServiceTracer.getInstance().stopTracer();
		}
	}

	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "+Claim in CashdrawerService");
		
		if (claimed == false) {
			// Only the first claim stores its timeout; claiming a device that is already claimed
			// changes nothing.
			this.timeout = timeout;
			claimed = true;
		}
		
		ServiceTracer.getInstance().writeLog(this, "-Claim in CashdrawerService");
	}

	public void release() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Release in CashdrawerService");
		if (deviceEnabled == true) {
			setDeviceEnabled(false);
		}
		if (claimed == true) {
			claimed = false;
		} else {
			throw new JposException(106, "Not claim");
		}
	}

	public void checkHealth(int level) throws JposException {
		// CHECK_ENABLED includes the claim bit, so an unclaimed device is rejected before a
		// disabled one. State stays busy while CashDrawerCheckHealth runs.
		checkPreCondition(CHECK_ENABLED);
		state = JposConst.JPOS_S_BUSY;
		CashDrawerCheckHealth.execute(level, this);
		state = JposConst.JPOS_S_IDLE;
	}

	public void directIO(int command, int[] data, Object object) throws JposException {

	}

	public int getPowerState() {
		return powerState;
	}

	public void setCheckHealthText(String checkHealthText) {
		this.checkHealthText = checkHealthText;
	}

	/**
	 * Needs startEventThread to have run, since eventQueue is assigned by the event loop
	 * constructor.
	 */
	public void addEventQueue(JposEvent event) {
		eventQueue.addLast(event);
	}

	public void startEventThread() {
		eventLoop = new CashdrawerEventLoop(this, getEventCallbacks());
		eventThread = new Thread(eventLoop);
		eventThread.start();
	}

	/**
	 * Blocks until the loop sees its stop flag; an interrupt ends the wait early and raises no
	 * error.
	 */
	public void stopEventThread() {
		eventLoop.stop();
		try {
			eventThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Boolean.parseBoolean yields true only for the text true in any letter case, so a missing or
	 * misspelled property gives false. Numeric properties go through CommonUtility.hexStringToInt.
	 */
	public void setDefaultValueOfProperty() {
		capCompareFirmwareVersion = Boolean.parseBoolean(getProperty("CapCompareFirmwareVersion"));
		capPowerReporting = CommonUtility.hexStringToInt(getProperty("CapPowerReporting"));
		capStatisticsReporting = Boolean.parseBoolean(getProperty("CapStatisticsReporting"));
		capUpdateFirmware = Boolean.parseBoolean(getProperty("CapUpdateFirmware"));
		capUpdateStatistics = Boolean.parseBoolean(getProperty("CapUpdateStatistics"));
		checkHealthText = getProperty("CheckHealthText");
		claimed = Boolean.parseBoolean(getProperty("Claimed"));
		deviceControlDescription = getProperty("ControlDescription");
		deviceControlVersion = CommonUtility.hexStringToInt(getProperty("DeviceControlVersion"));
		deviceEnabled = Boolean.parseBoolean(getProperty("DeviceEnabled"));
		deviceServiceDescription = getProperty("ServiceDescription");
		deviceServiceVersion = CommonUtility.hexStringToInt(getProperty("DeviceServiceVersion"));
		freezeEvents = Boolean.parseBoolean(getProperty("FreezeEvents"));
		powerNotify = CommonUtility.hexStringToInt(getProperty("PowerNotify"));
		powerState = CommonUtility.hexStringToInt(getProperty("PowerState"));
		physicalDeviceDescription = getProperty("PhysicalDeviceDescription");
		physicalDeviceName = getProperty("NAME");
		state = CommonUtility.hexStringToInt(getProperty("State"));

		capStatus = Boolean.parseBoolean(getProperty("CapStatus"));
		capStatusMultiDrawerDetect = Boolean.parseBoolean(getProperty("CapStatusMultiDrawerDetect"));
		drawerOpened = Boolean.parseBoolean(getProperty("DrawerOpened"));
		pinNumber = CommonUtility.hexStringToInt(getProperty("pinNumber").toString());
		onTime =CommonUtility.hexStringToInt( getProperty("onTime").toString());
		offTime = CommonUtility.hexStringToInt(getProperty("offTime").toString());

		closeStatusPhaser = getProperty("closeStatusPhaser");
		
		// An empty linkedPrinter falls back to CDW_LINKED_NUMBER for the printer model, and
		// setPrinterModel also derives duplexModel from it.
		if( getProperty("linkedPrinter").equals("") )	
			this.setPrinterModel(CommonUtility.hexStringToInt(getProperty("CDW_LINKED_NUMBER")));
		else
			this.setPrinterModel(CommonUtility.hexStringToInt(getProperty("linkedPrinter")));
	}
}

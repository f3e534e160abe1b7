/*
 * Implements the JavaPOS life cycle for a cash drawer on top of a CashdrawerPropertyManager, which
 * holds every value the getters return. The expected order starts with open, which checks the Java
 * runtime and stores the event callbacks. Claim then hands the property manager, JposEntry and
 * callbacks to the communication manager and opens the port. setDeviceEnabled(true) then reports
 * the current drawer and power states as status update events. Release undoes the claim, and close
 * also disables the device, closes the port and drops the property manager and callbacks.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.services.printers.command.CheckHealth;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.CommunicationManager;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

public class CashdrawerBaseService extends BaseOfService implements
		BaseService {

	/**
	 * Created in the constructor and set to null by close; all of this class's getters read their
	 * state through it.
	 */
	private CashdrawerPropertyManager cashdrawerPropertyManager;

	public synchronized CashdrawerPropertyManager getCashdrawerPropertyManager() {
		return cashdrawerPropertyManager;
	}

	public CashdrawerBaseService() {
		cashdrawerPropertyManager = new CashdrawerPropertyManager();
	}

	public String getCheckHealthText() {
		return cashdrawerPropertyManager.getCheckHealthText();
	}

	public boolean getClaimed() {
		return cashdrawerPropertyManager.isClaimed();
	}

	public boolean getDeviceEnabled() {
		return cashdrawerPropertyManager.isDeviceEnabled();
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		LogManager.getInstance().writeHint(
				"DeviceEnabled in CashdrawerService : " + deviceEnabled);
		// Enabling or disabling requires a claim; otherwise error code 106 is logged and thrown.
		if (!cashdrawerPropertyManager.isClaimed()) {
			LogManager.getInstance().writeError(106, 0,
					"Claim for cashdrawer is not enable : " + cashdrawerPropertyManager.isClaimed());
			throw new JposException(106,
					"Claim for cashdrawer is not enable : ");
		}
		if (deviceEnabled == true) {
			cashdrawerPropertyManager.setDeviceEnabled(true);
			StatusUpdateEvent sue;
			// On enable, one status event reports whether the drawer is open, based on the cached
			// drawerOpened flag.
			if (cashdrawerPropertyManager.isDrawerOpened()) {
				// drawer open status
				sue = new StatusUpdateEvent(this, 1);
				LogManager.getInstance().writeNotice(sue.getStatus(), "CASH_SUE_DRAWEROPEN");
			} else {
				// drawer closed status
				sue = new StatusUpdateEvent(this, 0);
				LogManager.getInstance().writeNotice(sue.getStatus(), "CASH_SUE_DRAWERCLOSED");
			}
			getEventCallbacks().fireStatusUpdateEvent(sue);
			// power notify enabled
			if (cashdrawerPropertyManager.getPowerNotify() == 1){
				// 2001: power online, 2004: power off/offline
				if(cashdrawerPropertyManager.getPowerState() == 2001) {
					sue = new StatusUpdateEvent(this, 2001);
					LogManager.getInstance().writeNotice(sue.getStatus(), "JPOS_SUE_POWER_ONLINE");
				} else if (cashdrawerPropertyManager.getPowerState() == 2004) {
					sue = new StatusUpdateEvent(this, 2004);
					LogManager.getInstance().writeNotice(sue.getStatus(), "JPOS_SUE_POWER_OFF_OFFLINE");
				}
				getEventCallbacks().fireStatusUpdateEvent(sue);
			}
		} else {
			// Disabling only clears the flag and fires no event.
			cashdrawerPropertyManager.setDeviceEnabled(false);
		}
	}

	public String getDeviceServiceDescription() {
		return cashdrawerPropertyManager.getDeviceServiceDescription();
	}

	public int getDeviceServiceVersion() {
		return cashdrawerPropertyManager.getDeviceServiceVersion();
	}

	public boolean getFreezeEvents() {
		return cashdrawerPropertyManager.isFreezeEvents();
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		// Acts only on a real change; when events are unfrozen, the communication manager's cash
		// drawer event queue is run.
		if (getCashdrawerPropertyManager().isFreezeEvents() != freezeEvents) {
			cashdrawerPropertyManager.setFreezeEvents(freezeEvents);
			if (freezeEvents == false) {
				getCommunicationManager().getCashDrawerEventQueueManager().runQueue();
			}
		}
	}

	public String getPhysicalDeviceDescription() throws JposException {
		return cashdrawerPropertyManager.getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName() {
		return cashdrawerPropertyManager.getPhysicalDeviceName();
	}

	public int getState() {
		return cashdrawerPropertyManager.getState();
	}

	public void claim(int timeout) throws JposException {
		LogManager.getInstance().writeHint("Claim in CashdrawerService");
		// A second claim while already claimed does nothing, and its timeout is ignored.
		if (!cashdrawerPropertyManager.isClaimed()) {
			// The property manager, JposEntry and callbacks are handed over before the port opens;
			// release sets the callbacks and property manager back to null there.
			setCommunicationManager(CommunicationManager.getInstance());

			getCommunicationManager().setCashdrawerPropertyManager(cashdrawerPropertyManager);
			getCommunicationManager().setJposEntry(getJposEntry());
			getCommunicationManager().setCashdrawerEventCallbacks(getEventCallbacks());
			// A false result from openPort raises error 106 without setting Claimed.
			if (!getCommunicationManager().openPort(timeout)) {
				LogManager.getInstance().writeError(106, 0, "Can't connect cashdrawer device.");
				throw new JposException(106,
						"Can't connect cashdrawer device.");
			}
			// Claimed is set before the first writes because release, called when a write fails,
			// throws instead of closing the port if the device is not claimed.
			getCashdrawerPropertyManager().setClaimed(true);
			try {
				// printer option default setting
				getCommunicationManager().writePort(new byte[] {0x1B,0x3D,0x01});
				// clean up buffer
				getCommunicationManager().writePort(new byte[] {0x00,0x00,0x1B,0x40});
				// Waits 100 ms after the two writes.
				BXLUtil.Sleep(100);
			} catch(JposException je) {
				release();
				throw je;
			}
			// RS232 and Bluetooth buses, matched case-insensitively from the JposEntry deviceBus
			// property, get an extra 1000 ms wait, so claim takes about 1.1 s there.
			if (((String) getJposEntry().getPropertyValue("deviceBus")).equalsIgnoreCase("RS232") ||
				((String) getJposEntry().getPropertyValue("deviceBus")).equalsIgnoreCase("Bluetooth")) {
				BXLUtil.Sleep(1000);
			}
			// power online
			getCashdrawerPropertyManager().setPowerState(2001);
		}
	}

	public void close() throws JposException {
		LogManager.getInstance().writeHint("Close in CashdrawerService");
		// Disables and closes the port as release does, but raises no error when the device is not
		// claimed.
		if (cashdrawerPropertyManager.isDeviceEnabled()) {
			setDeviceEnabled(false);
		}
		if (cashdrawerPropertyManager.isClaimed()) {
			cashdrawerPropertyManager.setClaimed(false);
			getCommunicationManager().closePort();
			cashdrawerPropertyManager = null;
		}
		cashdrawerPropertyManager =  null;
		setEventCallbacks(null);
	}

	public void checkHealth(int level) throws JposException {

		this.checkClaimedAndDeviceEnabled(cashdrawerPropertyManager);

		// busy while checking, idle afterwards
		cashdrawerPropertyManager.setState(3);
		// State stays 3 for the whole run of CheckHealth against this service.
		com.bixolon.jpos.services.printers.command.CheckHealth
			.execute(level, this);
		cashdrawerPropertyManager.setState(2);
	}

	@Override
	public void directIO(int command, int[] data, Object object)
			throws JposException {

	}

	@Override
	public void open(String logicalName, EventCallbacks cb)
			throws JposException {
		LogManager.getInstance().writeHint("Open in CashdrawerService");
		// Only Windows with a Java 1.1 to 1.4 runtime is rejected; other systems open on any Java
		// version.
		if (SystemUtils.IS_OS_WINDOWS &&
		    (SystemUtils.IS_JAVA_1_1 ||
		     SystemUtils.IS_JAVA_1_2 ||
		     SystemUtils.IS_JAVA_1_3 ||
		     SystemUtils.IS_JAVA_1_4))
		{
			throw new JposException(106, "Please update VirtualMachine to v1.5 later");
		}
		// Open stores only the callbacks; the port is opened later by claim.
		setEventCallbacks(cb);
	}

	@Override
	public void release() throws JposException {
		LogManager.getInstance().writeHint("Release in CashdrawerService");
		// Disables first so that an enabled device is not left unclaimed.
		if (cashdrawerPropertyManager.isDeviceEnabled()) {
			setDeviceEnabled(false);
		}
		if (cashdrawerPropertyManager.isClaimed()) {
			cashdrawerPropertyManager.setClaimed(false);
			getCommunicationManager().closePort();
			getCommunicationManager().setCashdrawerEventCallbacks(null);
			getCommunicationManager().setCashdrawerPropertyManager(null);
		} else {
			// Releasing an unclaimed device is error 106 and changes nothing.
			throw new JposException(106, "Not claim");
		}	
	}
}

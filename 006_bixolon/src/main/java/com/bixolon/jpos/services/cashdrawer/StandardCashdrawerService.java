/*
 * Turns each ASB status byte into drawer and power state. validateASBData updates drawerOpened and
 * powerState and queues a StatusUpdateEvent only when a state changes.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.events.StatusUpdateEvent;

public class StandardCashdrawerService extends CashdrawerService113 {

	/**
	 * Starts at 0, so a first reading of closed queues no event.
	 */
	private int lastDrawerState;

	public void validateASBData(byte data) {
		if (deviceEnabled == false) {
			return;
		}

		// A byte of exactly 8 skips the drawer check. For example, data 4 with closeStatusPhaser
		// high reads as open (1); with any other phaser value, null included, the result is
		// inverted to closed.
		if (data != 8) {
			boolean isOpened = (data & 4) == 4;

			if (!"high".equalsIgnoreCase(closeStatusPhaser)) {
				isOpened = !isOpened;
			}

			// 1 = drawer open, 0 = drawer closed
			int drawerState = isOpened ? 1 : 0;

			if (lastDrawerState != drawerState) {
				drawerOpened = isOpened;
				lastDrawerState = drawerState;
				StatusUpdateEvent sue = new StatusUpdateEvent(this, drawerState);
				
				ServiceTracer.getInstance().writeLog(this, "[StatusUpdateEvent] Cashdrawer state " + drawerState);
				addEventQueue(sue);
			}
		}

		boolean isOffline = (data & 8) == 8;
		// Any power state other than online counts as offline. powerState is updated even when
		// powerNotify suppresses the event.
		boolean wasOffline = powerState == JposConst.JPOS_PS_ONLINE ? false : true;

		if (isOffline != wasOffline) {
			int newPowerState = isOffline ? JposConst.JPOS_PS_OFF_OFFLINE : JposConst.JPOS_PS_ONLINE;

			if (powerState != newPowerState) {
				if (powerNotify == JposConst.JPOS_PN_ENABLED) {
					StatusUpdateEvent sue1 = new StatusUpdateEvent(this, newPowerState);
					 ServiceTracer.getInstance().writeLog(this, "[StatusUpdateEvent] Cashdrawer power " + sue1.getStatus());
					addEventQueue(sue1);
				}
			}

			powerState = newPowerState;
		}
	}
}

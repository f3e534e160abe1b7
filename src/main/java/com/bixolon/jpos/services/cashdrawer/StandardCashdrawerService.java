/*
 * Turns each status byte from the device into drawer and power state. A change in the drawer bit
 * or the offline bit updates the shared fields and queues a StatusUpdateEvent for the event
 * thread. Nothing is processed while the device is disabled.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.events.StatusUpdateEvent;

public class StandardCashdrawerService extends CashdrawerService19 {
	/**
	 * Last drawer value reported, 1 for open and 0 for closed; it starts at 0, so a first closed
	 * reading queues no event.
	 */
	private int lastSUEDrawer;

	public void validateASBData(byte status) {
		if (deviceEnabled == false)
			return;

		/* 1. Check Cashdrawer-close/open */

		if (status != 8) {
			// Reached only when status is not exactly 8. Bit 0x04 is inverted unless
			// closeStatusPhaser is "high", so 0x04 reads as open with "high" and as closed
			// otherwise.
			boolean currentDrawerOpened = (((status & 0x04) == 0x04));

			if ("high".equalsIgnoreCase(closeStatusPhaser) == false) {
				currentDrawerOpened = !currentDrawerOpened;
			}

			// 1 = drawer open, 0 = drawer closed
			int nSUEDrawer = (currentDrawerOpened == true) ? 1 : 0;
			if (lastSUEDrawer != nSUEDrawer) {
				this.drawerOpened = currentDrawerOpened;
				lastSUEDrawer = nSUEDrawer;

				StatusUpdateEvent e = new StatusUpdateEvent(this, nSUEDrawer);
				ServiceTracer.getInstance().writeLog(logicalName, this, "[StatusUpdateEvent] Cashdrawer state " + nSUEDrawer);
				addEventQueue(e);
			}
		}

		/* 2. power event */
		boolean offline = false;
		offline = ((status & 0x08) == 0x08);

		boolean preOffline = false;

		// The previous offline state comes from powerState, which is updated even when
		// notification is off, so a later enable does not report an old change.
		if (powerState == JposConst.JPOS_PS_ONLINE) {
			preOffline = false;
		} else {
			preOffline = true;
		}

		if (offline != preOffline) {
			preOffline = offline;

			int currentPower = (!offline == true) ? JposConst.JPOS_PS_ONLINE : JposConst.JPOS_PS_OFF_OFFLINE;
			if (powerState != currentPower && powerNotify == JposConst.JPOS_PN_ENABLED) {
				StatusUpdateEvent sue = new StatusUpdateEvent(this, currentPower);
				ServiceTracer.getInstance().writeLog(logicalName, this, "[StatusUpdateEvent] Cashdrawer power " + sue.getStatus());
				addEventQueue(sue);
			}
			powerState = currentPower;
		}
	}
}

/*
 * Adds the power reporting getters and the PowerNotify setter to CashdrawerService12.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposException;
import jpos.services.CashDrawerService13;

public class CashdrawerService13 extends CashdrawerService12 implements CashDrawerService13 {

	public CashdrawerService13() {
	}

	public int getCapPowerReporting() {
		return capPowerReporting;
	}

	public int getPowerNotify() {
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		if (deviceEnabled) {
			throw new JposException(106, "Device is already enabled");
		}
		// Accepts only 0 and 1, and only while the device is disabled. 1 equals
		// JposConst.JPOS_PN_ENABLED, the value validateASBData requires before it queues power
		// events.
		if ((powerNotify != 0 && powerNotify != 1)) {
			throw new JposException(106, "The parameter is an invalid parameter");
		}
		this.powerNotify = powerNotify;
	}

	@Override
	public int getPowerState() {
		return super.getPowerState();
	}
}

/*
 * Adds power reporting. The capability and power state come from the loaded properties and from
 * status updates, and power notification can be changed only while the device is disabled.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService13;
import jpos.services.CashDrawerService14;

public class CashdrawerService13 extends CashdrawerService12 implements CashDrawerService13, CashDrawerService14
{
	public CashdrawerService13() {
		
	}

	@Override
	public int getCapPowerReporting() {
		return capPowerReporting;
	}

	@Override
	public int getPowerNotify() {
		return powerNotify;
	}

	@Override
	public void setPowerNotify(int powerNotify) throws JposException {
		// Changes are refused while the device is enabled, and any value other than
		// JPOS_PN_DISABLED or JPOS_PN_ENABLED throws JPOS_E_ILLEGAL.
		if (deviceEnabled == true)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device is already enabled");

		if (powerNotify != JposConst.JPOS_PN_DISABLED && powerNotify != JposConst.JPOS_PN_ENABLED)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The parameter is an invalid parameter");
		this.powerNotify = powerNotify;
	}

	@Override
	public int getPowerState() {
		return powerState;
	}
}

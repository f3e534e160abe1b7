/*
 * Adds JavaPOS 1.13 power reporting to PrinterService12 by exposing the inherited
 * capPowerReporting, powerNotify and powerState fields. PowerNotify can only be changed while the
 * device is disabled and accepts only JPOS_PN_DISABLED or JPOS_PN_ENABLED, with anything else
 * throwing JPOS_E_ILLEGAL. PowerState is returned as stored, without any check.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService13;

public class PrinterService13
                 extends PrinterService12
                 implements POSPrinterService13 {

	/* Property : CapPowerReporting */
	public int getCapPowerReporting() {
		return capPowerReporting;
	}

	/* Property : PowerNotify */
	public int getPowerNotify() {
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		if(deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"Device is already enabled");
		}
		if (powerNotify != JposConst.JPOS_PN_DISABLED &&
			powerNotify != JposConst.JPOS_PN_ENABLED) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"The parameter is an invalid parameter");
		}

		this.powerNotify = powerNotify;
		return;
	}


	/* Property : PowerState */
	public int getPowerState() {
		return powerState;
	}

}

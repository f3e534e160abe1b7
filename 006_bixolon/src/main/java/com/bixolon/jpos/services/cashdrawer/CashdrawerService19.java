/*
 * Declares the firmware members. All four throw JPOS_E_ILLEGAL before doing any work, so firmware
 * comparison and update are reported as unsupported whatever the capCompareFirmwareVersion and
 * capUpdateFirmware fields hold.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService19;

public class CashdrawerService19 extends CashdrawerService18 implements CashDrawerService19 {

	public CashdrawerService19() {

	}

	/**
	 * The result array is never written, since the method throws first.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public boolean getCapCompareFirmwareVersion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public boolean getCapUpdateFirmware() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public void updateFirmware(String firmWareFileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

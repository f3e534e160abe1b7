/*
 * Declares interface levels through the newest one named here; every firmware capability query and
 * firmware operation throws JPOS_E_ILLEGAL instead of reaching the device.
 * StandardCashdrawerService extends this class, and it is the type through which the comms manager
 * delivers status.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService110;
import jpos.services.CashDrawerService111;
import jpos.services.CashDrawerService112;
import jpos.services.CashDrawerService113;
import jpos.services.CashDrawerService19;

public class CashdrawerService19 extends CashdrawerService18 implements CashDrawerService19, CashDrawerService110, CashDrawerService111, CashDrawerService112, CashDrawerService113 {
	public CashdrawerService19() {
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

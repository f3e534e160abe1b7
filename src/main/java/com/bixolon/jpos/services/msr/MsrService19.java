/*
 * Adds the JavaPOS 1.9 firmware members. The capability getters return the stored fields, while
 * compareFirmwareVersion and updateFirmware always throw JPOS_E_ILLEGAL without filling the result
 * array.
 */
package com.bixolon.jpos.services.msr;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService19;

public class MsrService19 extends MsrService18 implements MSRService19 {

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public boolean getCapCompareFirmwareVersion() {
		return capCompareFirmwareVersion;
	}

	@Override
	public boolean getCapUpdateFirmware() {
		return capUpdateFirmware;
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

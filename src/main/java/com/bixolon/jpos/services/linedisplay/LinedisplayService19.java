/*
 * Adds the firmware capability properties and declares the service interfaces from 1.9 through
 * 1.13 on one class. compareFirmwareVersion and updateFirmware each set JPOS_E_ILLEGAL and call
 * checkResultCode without reading the file, so the result array is never written.
 */
package com.bixolon.jpos.services.linedisplay;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService110;
import jpos.services.LineDisplayService111;
import jpos.services.LineDisplayService112;
import jpos.services.LineDisplayService113;
import jpos.services.LineDisplayService19;

public class LinedisplayService19 extends LinedisplayService18 implements LineDisplayService19, LineDisplayService110,
		LineDisplayService111, LineDisplayService112, LineDisplayService113 {

	@Override
	public boolean getCapCompareFirmwareVersion() throws JposException {
		return capCompareFirmwareVersion;
	}

	@Override
	public boolean getCapUpdateFirmware() throws JposException {
		return capUpdateFirmware;
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {
		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}
}

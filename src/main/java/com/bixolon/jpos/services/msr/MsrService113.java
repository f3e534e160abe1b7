/*
 * Adds the JavaPOS 1.13 overload of retrieveDeviceAuthenticationData that takes a two-dimensional
 * array; like the single-array form, it always throws JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.msr;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService113;

public class MsrService113 extends MsrService112 implements MSRService113 {

	@Override
	public void retrieveDeviceAuthenticationData(byte[][] data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

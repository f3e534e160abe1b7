/*
 * Adds getCapStatusMultiDrawerDetect, which always throws JPOS_E_ILLEGAL, so multi-drawer
 * detection cannot be read through this service.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService15;

public class CashdrawerService15 extends CashdrawerService14 implements CashDrawerService15 {

	public CashdrawerService15() {

	}

	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

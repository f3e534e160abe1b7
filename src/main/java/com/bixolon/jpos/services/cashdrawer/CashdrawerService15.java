/*
 * Declares the newer cash drawer interface levels without adding behaviour, except that querying
 * multi-drawer detection always throws JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService15;
import jpos.services.CashDrawerService16;
import jpos.services.CashDrawerService17;

public class CashdrawerService15 extends CashdrawerService13 implements CashDrawerService15, CashDrawerService16, CashDrawerService17 {
	public CashdrawerService15() {
	}

	@Override
	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

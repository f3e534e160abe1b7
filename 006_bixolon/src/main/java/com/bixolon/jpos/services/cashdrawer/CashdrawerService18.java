/*
 * Declares the statistics members. All five throw JPOS_E_ILLEGAL, so the capability getters never
 * return the capStatisticsReporting or capUpdateStatistics values loaded from properties, and
 * callers see statistics as unsupported.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService18;

public class CashdrawerService18 extends CashdrawerService17 implements CashDrawerService18 {

	public CashdrawerService18() {
	}

	public boolean getCapStatisticsReporting() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public boolean getCapUpdateStatistics() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public void resetStatistics(String statsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	/**
	 * statsBuffer is left untouched because the call throws before doing any work.
	 */
	public void retrieveStatistics(String[] statsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public void updateStatistics(String statsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

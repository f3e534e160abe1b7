/*
 * Every statistics capability query and statistics operation throws JPOS_E_ILLEGAL, so callers
 * must catch the exception rather than read a false capability. None of these methods reads or
 * changes device state.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService18;

public class CashdrawerService18 extends CashdrawerService15 implements CashDrawerService18 {
	public CashdrawerService18() {
	}

	/**
	 * Throws instead of returning the capStatisticsReporting value loaded from properties.
	 */
	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

/*
 * Adds the 1.8 statistics capability properties. resetStatistics, retrieveStatistics and
 * updateStatistics never touch the device: each sets JPOS_E_ILLEGAL and calls checkResultCode,
 * whatever buffer is passed, and retrieveStatistics leaves its array unfilled.
 */
package com.bixolon.jpos.services.linedisplay;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService18;

public class LinedisplayService18 extends LinedisplayService17 implements LineDisplayService18 {

	@Override
	public boolean getCapStatisticsReporting() throws JposException {
		return capStatisticsReporting;
	}

	@Override
	public boolean getCapUpdateStatistics() throws JposException {
		return capUpdateStatistics;
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}
}

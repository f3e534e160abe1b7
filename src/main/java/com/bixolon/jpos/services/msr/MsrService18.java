/*
 * Adds the JavaPOS 1.8 statistics members. The two capability getters return the stored
 * capStatisticsReporting and capUpdateStatistics fields. Resetting, retrieving and updating
 * statistics always throw a JposException with JPOS_E_ILLEGAL, whatever buffer or array is passed,
 * and never touch the device.
 */
package com.bixolon.jpos.services.msr;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService18;

public class MsrService18 extends MsrService17 implements MSRService18 {

	@Override
	public boolean getCapStatisticsReporting() {
		return capStatisticsReporting;
	}

	@Override
	public boolean getCapUpdateStatistics() {
		return capUpdateStatistics;
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void retrieveStatistics(String[] statistics) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

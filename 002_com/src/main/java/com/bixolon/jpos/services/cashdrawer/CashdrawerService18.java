/*
 * Adds the JavaPOS 1.8 statistics members. Each of the five throws a JposException with error code
 * 106 and the same message, so this service never keeps or returns statistics.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposException;
import jpos.services.CashDrawerService18;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService17
 * @see jpos.services.CashDrawerService18
 */
public class CashdrawerService18 extends CashdrawerService17 implements CashDrawerService18 {

	/**
	 * Callers probing this capability get an exception rather than false.
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	public boolean getCapUpdateStatistics() throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	public void resetStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	public void retrieveStatistics(String[] statisticsBuffer)
	throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}
}

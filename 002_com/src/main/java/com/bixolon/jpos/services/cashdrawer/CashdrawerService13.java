/*
 * Adds JavaPOS 1.3 power reporting, read from and stored in the base service's property manager.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposException;
import jpos.services.CashDrawerService13;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService12
 * @see jpos.services.CashDrawerService13
 */
public class CashdrawerService13 extends CashdrawerService12 implements CashDrawerService13 {

	public int getCapPowerReporting() {
		return getCashdrawerPropertyManager().getCapPowerReporting();
	}

	public int getPowerNotify() {
		return getCashdrawerPropertyManager().getPowerNotify();
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		// PowerNotify can change only while the device is disabled, since setDeviceEnabled reads
		// it when enabling to decide whether to fire a power event.
		if (getCashdrawerPropertyManager().isDeviceEnabled() ) {
			throw new JposException(106,"Device is already enabled");
		}
		// 0: disabled, 1: enabled
		if (powerNotify == 0  || powerNotify == 1) {
			getCashdrawerPropertyManager().setPowerNotify(powerNotify);
		} else {
			throw new JposException(106,"The parameter is an invalid parameter");
		}
	}

	public int getPowerState() {
		return getCashdrawerPropertyManager().getPowerState();
	}

}

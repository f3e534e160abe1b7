/*
 * Adds the JavaPOS 1.5 multi-drawer capability query, which raises error 106 on every call instead
 * of returning a value.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.JposException;
import jpos.services.CashDrawerService15;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService14
 * @see jpos.services.CashDrawerService15
 */
public class CashdrawerService15  extends CashdrawerService14 implements CashDrawerService15 {

	public boolean getCapStatusMultiDrawerDetect() throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}
}

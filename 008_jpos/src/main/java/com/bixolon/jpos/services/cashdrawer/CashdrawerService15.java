/*
 * Extends CashdrawerService13 to satisfy the 1.5 to 1.7 cash drawer interfaces and adds only the
 * multi-drawer detection capability. That getter logs the call and always fails with
 * JPOS_E_ILLEGAL instead of returning the loaded capStatusMultiDrawerDetect field.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService15;
import jpos.services.CashDrawerService16;
import jpos.services.CashDrawerService17;

/**
 * This class has default value of ServiceVersion15 for extra cash drawer
 */
public class CashdrawerService15 extends CashdrawerService13 implements CashDrawerService15, CashDrawerService16, CashDrawerService17 {

    /* From. CashDrawerService15 */
    @Override
    public boolean getCapStatusMultiDrawerDetect() throws JposException{
        ServiceTracer.getInstance().writeLog( logicalName, this, "getCapStatusMultiDrawerDetect" );
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
    }
}

/*
 * Adds the power-reporting properties on top of CashdrawerService12. Each getter writes the
 * current value to the service trace and returns the field that setDefaultValueOfProperty loaded
 * from configuration; setPowerNotify is the one setter here.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService13;
import jpos.services.CashDrawerService14;

/**
 * This class is service for cashdrawer. Must have the function called by JavaPOS application.
 *
 */
public class CashdrawerService13 extends CashdrawerService12 implements CashDrawerService13, CashDrawerService14 {

    @Override
    public int getCapPowerReporting(){
        ServiceTracer.getInstance().writeLog( logicalName, this, "getCapPowerReporting : "+ capPowerReporting );
        return capPowerReporting;
    }

    @Override
    public int getPowerNotify(){
        ServiceTracer.getInstance().writeLog( logicalName, this, "getPowerNotify : "+ powerNotify );
        return powerNotify;
    }

    @Override
    public void setPowerNotify(int powerNotify) throws JposException{
        ServiceTracer.getInstance().writeLog( logicalName, this, "setPowerNotify : "+ powerNotify );
        // PowerNotify can change only while the device is disabled. This check runs before
        // validation, so an enabled device rejects even a valid value.
        if(deviceEnabled)
            throw new JposException( JposConst.JPOS_E_ILLEGAL, "Device is already enabled");
        // Any value other than the two standard PowerNotify constants is refused, and the field
        // keeps its old value.
        if(powerNotify != JposConst.JPOS_PN_ENABLED &&
           powerNotify != JposConst.JPOS_PN_DISABLED)
             throw new JposException( JposConst.JPOS_E_ILLEGAL, "The parameter is an invalid parameter" );
        this.powerNotify = powerNotify;
    }

    @Override
    public int getPowerState(){
        ServiceTracer.getInstance().writeLog( logicalName, this, "getPowerState : "+ powerState );
        return powerState;
    }

}

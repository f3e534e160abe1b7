/*
 * Exposes the JavaPOS 1.3 power-reporting properties by returning shared fields, and checks
 * PowerNotify before storing it.
 */
package com.bixolon.jpos.services.labelprinter;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService13;
import jpos.services.POSPrinterService14;

public class LabelPrinterService13 extends LabelPrinterService12 implements
POSPrinterService13, POSPrinterService14{

  //POSPrinterService13
  public int getCapPowerReporting(){
      return capPowerReporting;
  }

  public int getPowerNotify(){
      return powerNotify;
  }

  /**
   * Checks run in order: no change while enabled, and only PN_DISABLED or PN_ENABLED is accepted.
   * Choosing PN_ENABLED also calls setFreezeEvents(true) before storing the value, so a rejected
   * call leaves both freezeEvents and powerNotify unchanged.
   */
  public void setPowerNotify(int powerNotify) throws JposException{
      if(deviceEnabled)
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device is already enabled");
      if((powerNotify != JposConst.JPOS_PN_DISABLED) && (powerNotify != JposConst.JPOS_PN_ENABLED))
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "The parameter is an invalid parameter");
      
      if (powerNotify == JposConst.JPOS_PN_ENABLED)
      {
          setFreezeEvents(true);
      }
      
      this.powerNotify = powerNotify;
  }

  public int getPowerState(){
      return powerState;
  }

}

/*
 * Implements the JavaPOS 1.5 and 1.6 cartridge, slip and mark-feed members. Most slip and journal
 * members return fixed 0 or PTR_CART_UNKNOWN, or throw. Cartridge state getters report
 * PTR_CART_UNKNOWN unless a sensor capability, cartridge notification and device enable all hold.
 * markFeed builds its data through lbEmulation, wraps it in a JPOSLabelPrintData, passes it to
 * printOrEnqueue with asyncMode, and then calls checkResultCode.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;
import jpos.services.POSPrinterService16;

public class LabelPrinterService15 extends LabelPrinterService13 implements POSPrinterService15, POSPrinterService16{ // POSPrinterService15
	public int getCapJrnCartridgeSensor() { // Not supported
    return 0;
  }

  public int getCapJrnColor() { // Not supported
    return 0;
  }

  public int getCapRecCartridgeSensor() { // Not supported
    return 0;
  }

  public int getCapRecColor() { // Not supported
    return 0;
  }

  public int getCapRecMarkFeed() {
    return capRecMarkFeed;
  }

	public boolean getCapSlpBothSidesPrint() throws JposException { // Not supported
    return false;
  }

  public int getCapSlpCartridgeSensor() { // Not supported
    return 0;
  }

  public int getCapSlpColor() { // Not supported
    return 0;
  }

  public int getCartridgeNotify() {
    return cartridgeNotify;
  }

  public void setCartridgeNotify(int notify) throws JposException {
    // This check comes first, so an enabled device gets JPOS_E_ILLEGAL before any capability test.
    if (deviceEnabled) {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, "CartridgeNotify may only be set while DeviceEnabled is false.");
    }

    if ((getCapJrnCartridgeSensor() == 0) || (getCapRecCartridgeSensor() == 0) || (getCapSlpCartridgeSensor() == 0)) {
      throw new JposException(106, "Device does not support this method in current service");
    }

    // A notify value of 1 is refused with code 106 before anything is stored.
    if (notify == 1)
      throw new JposException(106, "Device does not support this method in current service");

    cartridgeNotify = notify;
  }

  public int getJrnCartridgeState() {
    if ((getCapJrnCartridgeSensor() == 0) || (cartridgeNotify == 0) || (!deviceEnabled))
    {
    	return POSPrinterConst.PTR_CART_UNKNOWN; 
    }
    
    return 0;
  }

  public int getJrnCurrentCartridge() { // Not supported
    return 0;
  }

  public void setJrnCurrentCartridge(int cartridge) // Not supported
      throws JposException {
    throw new JposException(106, "Device does not support this method");
  }

  /**
   * Uses the capRecCartridgeSensor field, not getCapRecCartridgeSensor. recCartridgeState is
   * returned only when that field is nonzero, cartridgeNotify is nonzero and the device is
   * enabled.
   */
  public int getRecCartridgeState() {
    if ((capRecCartridgeSensor == 0) || (cartridgeNotify == 0) || (!deviceEnabled))
    {
    	return POSPrinterConst.PTR_CART_UNKNOWN;
    }
    
    return recCartridgeState;
  }

  public int getRecCurrentCartridge() {
    if (capRecPresent == false) {
      return 0;
    }
    return recCurrentCartridge;
  }

  /**
   * Without a receipt station, this stores 0 and returns quietly whatever is passed. Otherwise
   * only a value equal to capRecColor is stored. The inner JposException is caught by the catch
   * below and rethrown as JPOS_E_ILLEGAL with message "setRecCurrentCartridge" and the original as
   * its cause.
   */
  public void setRecCurrentCartridge(int cartridge) throws JposException {
    try {
      if (capRecPresent == false) {
        recCurrentCartridge = 0;
        return;
      }
      if (cartridge != capRecColor) {
          throw new JposException(JposConst.JPOS_E_ILLEGAL, "The parameter is an invalid parameter");
      }

      recCurrentCartridge = cartridge;
    } catch (Exception e) {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "setRecCurrentCartridge", e);
    }
  }

  public int getSlpCartridgeState() { // Not supported
    return POSPrinterConst.PTR_CART_UNKNOWN;
  }

  public int getSlpCurrentCartridge() { // Not supported
    return 0;
  }

  public void setSlpCurrentCartridge(int cartridge) // Not supported
      throws JposException {
      throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
  }

  public int getSlpPrintSide() { // Not supported
    return 0;
  }

  public void changePrintSide(int side)
      throws JposException { // Not supported
    throw new JposException(106, "Device does not support this method");
  }

  /**
   * CONDITION_ENABLED checks both claim and enable. The capability must be nonzero and type must
   * equal 1, or code 106 is thrown. lbEmulation.print receives an empty queue and not type.
   * setPrintData then drains that queue into the job.
   */
  public void markFeed(
      int type) throws JposException {
    ServiceTracer.getInstance().writeLog(
        logicalName, this, "markFeed <type: " + type + ">");

    /* Check for required conditions */
    checkPreCondition(CONDITION_ENABLED);

    if (getCapRecMarkFeed() == 0){
      throw new JposException(106, "Device does not support this method");
    }

    if (type != 1) {
      throw new JposException(106, "The parameter is an invalid parameter");
    }
    
    BQueue<byte[]> printData = new BQueue<byte[]>();
    lbEmulation.print(printData);

    JPOSLabelPrintData bxlData = new JPOSLabelPrintData();
    bxlData.setPrintData(printData);
    printOrEnqueue(bxlData, asyncMode);
    checkResultCode();
  }
}

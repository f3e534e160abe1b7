package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService15;

public class PrinterService15 extends PrinterService14 implements POSPrinterService15 {

  /** Supported journal cartridge sensors. */
	public int getCapJrnCartridgeSensor(){
		// Reports 0 whenever the journal is absent, whatever the manager holds; the receipt and
		// slip capabilities below follow the same rule.
		return getCapJrnPresent() ? getPrinterPropertyManager().getCapJrnCartidgeSensor() : 0;
	}
	
  /** Supported journal colors. See <code>COLOR</code> for possible values. */
	public int getCapJrnColor(){
		return getCapJrnPresent() ? getPrinterPropertyManager().getCapJrnColor() : 0;
	}
	
  /** Supported receipt cartridge sensors. */
	public int getCapRecCartridgeSensor(){
		return getCapRecPresent() ? getPrinterPropertyManager().getCapRecCartridgeSensor() : 0;
	}	
	
  /** Supported receipt colors. See <code>COLOR</code> for possible values. */
	public int getCapRecColor(){
		return getCapRecPresent() ? getPrinterPropertyManager().getCapRecColor() : 0;
	}
	
  /** Supported mark feed types; 0 if the printer cannot feed to a mark. */
	public int getCapRecMarkFeed(){
		return getPrinterPropertyManager().getCapRecMarkFeed();
	}		
	
  /** True if the printer is capable of printing on both sides of the
    * paper when in page mode. */
	public boolean getCapSlpBothSidesPrint() throws JposException {
		return getPrinterPropertyManager().isCapSlpBothSidesPrint();
	}
	
  /** Supported slip cartridge sensors. */
	public int getCapSlpCartridgeSensor(){
		return getCapSlpPresent() ? getPrinterPropertyManager().getCapSlpCartridgeSensor() : 0;
	}
	
  /** Supported slip colors. See <code>COLOR</code> for possible values. */
	public int getCapSlpColor(){
		return getCapSlpPresent() ? getPrinterPropertyManager().getCapSlpColor() : 0;
	}	
	
  /** The cartridge notification state. */
	public int getCartridgeNotify(){
		return getPrinterPropertyManager().getCartridgeNotify();
	}
	
  /** Sets the cartridge notification state. */
	public void setCartridgeNotify(int notify) throws JposException {
		if(getDeviceEnabled()) throw new JposException( JPOS_E_ILLEGAL, "CartridgeNotify may only be set while DeviceEnabled is false.");
		// All three stations must report a cartridge sensor; if any one reports 0, the call fails.
		if(getCapJrnCartridgeSensor()==0 || getCapRecCartridgeSensor()==0 || getCapSlpCartridgeSensor()==0) 
			throw new JposException( JPOS_E_ILLEGAL, notSupportedDevice);
		// A value of 1 is rejected as unsupported; any other value is passed to the manager as it
		// is.
		if(notify==1)
			throw new JposException( JPOS_E_ILLEGAL, notSupportedDevice);
		getPrinterPropertyManager().setCartridgeNotify(notify);
	}
	
  /** The state of the journal cartridge sensors. */
	public int getJrnCartridgeState(){

		// Returns the fixed code 268435456 if there is no sensor, notification is 0 or the device
		// is disabled; only otherwise is the manager asked.
		if(getCapJrnCartridgeSensor()==0 || getCartridgeNotify()==0 || getDeviceEnabled()==false) 
			return 268435456;
		return getPrinterPropertyManager().getJrnCartridgeState(); 

	}
	
  /** The selected journal cartridge. */
	public int getJrnCurrentCartridge(){
		// The current cartridge is the whole CapJrnColor value, or 0 if the journal is absent;
		// nothing is stored.
		return getCapJrnPresent() ? getCapJrnColor() : 0;
	}
	
  /** Sets the selected journal cartridge. */
	public void setJrnCurrentCartridge(int cartridge) throws JposException{
		// If not support setting current cartridge
		throw new JposException( JPOS_E_ILLEGAL, "Device does not support this method");
	}
	
  /** The state of the receipt cartridge sensors. */
	public int getRecCartridgeState(){

		// Same rule as the journal state: the fixed code unless there is a sensor, notification is
		// on and the device is enabled.
		if(getCapRecCartridgeSensor()==0 || getCartridgeNotify()==0 || getDeviceEnabled()==false) 
			return 268435456;
		return getPrinterPropertyManager().getRecCartridgeState();
		
	}
	
  /** The selected receipt cartridge. */
	public int getRecCurrentCartridge(){		
    return getCapRecPresent() ? getCapRecColor() : 0;
	}

  /** Sets the selected receipt cartridge. */
	public void setRecCurrentCartridge(int cartridge) throws JposException {		
    try{
      // Only a value equal to CapRecColor is accepted, and nothing is stored. The inner
      // JposException is caught below and rewrapped, so callers always get the
      // "setRecCurrentCartridge" message with the original exception as the cause.
      if(cartridge == getPrinterPropertyManager().getCapRecColor())
        return;
      else
        throw new JposException(JposException.JPOS_E_ILLEGAL, "The parameter is an invalid parameter");
    }
		catch (Exception e) {
      throw new JposException(JposException.JPOS_E_ILLEGAL, "setRecCurrentCartridge", e);
    }		
	}		
	
  /** The state of the slip cartridge sensors. */
	public int getSlpCartridgeState(){

		if(getCapSlpCartridgeSensor()==0 || getCartridgeNotify()==0 || getDeviceEnabled()==false) return 268435456;
		return getPrinterPropertyManager().getSlpCartridgeState();
	}
	
  /** The selected slip cartridge. */
	public int getSlpCurrentCartridge(){
		return  getCapSlpPresent() ? getCapSlpColor() : 0;
	}
	
  /** Sets the selected slip cartridge. */
	public void setSlpCurrentCartridge(int cartridge) throws JposException {
		// If not support setting current cartridge
		throw new JposException( JPOS_E_ILLEGAL, notSupportedDevice);
	}
	
  /** The print side in slip mode. */
	public int getSlpPrintSide(){
		//If not support both side printing
		return 0;
	}
	
  /** Changes the print side in slip mode. */
	public void changePrintSide(int side) throws JposException {
		// If not support both side printing
		throw new JposException( JPOS_E_ILLEGAL, "Device does not support this method");
	}

  /**
   * Feed to the top-of-form marks on the receipt. Throws if mark feed is
   * not supported; otherwise no command is sent.
   * 
   * @param typeWhichMark
   *          Identifies which mark is required.
   */
	public void markFeed( int typeWhichMark ) throws JposException
	{
		// Fails only when CapRecMarkFeed is 0; typeWhichMark is never examined.
		if(getCapRecMarkFeed()==0) throw new JposException( JPOS_E_ILLEGAL, notSupportedDevice);
		getPrinterPropertyManager().getCapRecMarkFeed();
	}

}

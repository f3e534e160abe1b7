package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService17;

public class PrinterService17 extends PrinterService16 implements POSPrinterService17 {

	/**
	 * flag of can reporting CapMapCharacterSet.
	 */
	public boolean getCapMapCharacterSet(){
		return getPrinterPropertyManager().isCapMapCharacterSet();
	}
	
  /**
   * MapCharacterSet value.
   * True: enabled
   * False:disabled
   */
	public boolean getMapCharacterSet(){
		// Reads as false whenever the capability is false, regardless of the stored value.
		if(getPrinterPropertyManager().isCapMapCharacterSet())
			return getPrinterPropertyManager().isMapCharacterSet() ? true : false;
		else
			return false;
	}

  /**
   * Sets MapCharacterSet mode.
   * If CapMapCharacterSet property value is true, this property can be set.
   * 
   * @param mode
   *  True: enabled
   * False: disabled.
   */
	public void setMapCharacterSet(boolean mode) throws JposException {
		// When the capability is false, setting fails instead of being ignored.
		if(getCapMapCharacterSet())
			getPrinterPropertyManager().setMapCharacterSet(mode);
		else
			throw new JposException(JPOS_E_ILLEGAL, "CapMapCharacterSet Property value is \"false\"");
	}
	
  /** The bit map of the rotations supported in the
    * <i>printBitmap</i> method. */
	public String getRecBitmapRotationList(){
		return getPrinterPropertyManager().getRecBitmapRotationList();
	}

  /** The bit map of the rotations supported in the
    * <i>printBitmap</i> method. */
	public String getSlpBitmapRotationList(){
		return getPrinterPropertyManager().getRecBitmapRotationList();
	}

}

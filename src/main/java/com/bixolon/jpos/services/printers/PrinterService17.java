/*
 * Adds the JavaPOS 1.7 character-set mapping and bitmap rotation members. MapCharacterSet can only
 * be changed when the capability is true, and the getter returns true only when both the
 * capability and the stored value are true. The slip rotation list is always empty.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService17;

public class PrinterService17 extends PrinterService15 implements POSPrinterService17 {

	public PrinterService17() {
	}
	
	public boolean getCapMapCharacterSet()  {
        return capMapCharacterSet;
    }
	
	public boolean getMapCharacterSet()  {
		if(capMapCharacterSet == true && mapCharacterSet == true)
		{
			return true;
		}
        return false;
    }
	
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException  {
		if(capMapCharacterSet == true)
		{
			this.mapCharacterSet = mapCharacterSet;
		}
		else
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapMapCharacterSet Property value is \"false\"");
		}
    }
	
	public String getRecBitmapRotationList()
	{
		return recBitmapRotationList;
	}

	public String getSlpBitmapRotationList()
	{
		return "";
	}

}

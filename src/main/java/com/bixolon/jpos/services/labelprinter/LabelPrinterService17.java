/*
 * Adds the JavaPOS 1.7 character-set mapping and bitmap rotation list properties. MapCharacterSet
 * reads true only when both capMapCharacterSet and the stored flag are true. Setting it throws
 * JPOS_E_ILLEGAL without storing anything when the capability is false. The slip rotation list is
 * the final empty string from the shared fields.
 */
package com.bixolon.jpos.services.labelprinter;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService17;

public class LabelPrinterService17 extends LabelPrinterService15 implements
        POSPrinterService17    { // POSPrinterService17
  //POSPrinterService17 state

    public boolean getCapMapCharacterSet()
    {
        return capMapCharacterSet;
    }

    public boolean getMapCharacterSet()
    {
    	if (capMapCharacterSet && mapCharacterSet)
	    	return true;
    	else return false;
    }

    public void setMapCharacterSet(boolean mapCharacterSet) throws JposException
    {
	    if(capMapCharacterSet)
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
    
    public String getSlpBitmapRotationList()  // Not supported
    {
    	return slpBitmapRotationList;
    }
}

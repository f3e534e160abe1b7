/*
 * Adds the JavaPOS 1.17 character-set mapping and bitmap rotation list properties to
 * PrinterService16. The inherited capRecEmpty flag serves as the mapping capability: it is
 * reported as CapMapCharacterSet, MapCharacterSet reads true only while it is set, and setting
 * MapCharacterSet without it throws JPOS_E_ILLEGAL. The slip rotation list is always empty; the
 * receipt list comes from the inherited recBitmapRotationList field.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService17;

public class PrinterService17
	extends PrinterService16
	implements POSPrinterService17{

	// JavaPOS ver 1.17 new property & method - Start /////////////////////////////////////////////////////////////////////////////

	// Property : CapMapCharacterSet
	public boolean getCapMapCharacterSet(){
		return (capRecEmpty)?true:false;
	}
	// Property : mapCharacterSet
	public boolean getMapCharacterSet(){
		if (capRecEmpty && mapCharacterSet)
			return true;
		else
			return false;
	}

	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
		if(capRecEmpty)
			this.mapCharacterSet=mapCharacterSet;
		else{
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapMapCharacterSet Property value is \"false\"");
		}
	}
	// Property : recBitmapRotationList
	public String getRecBitmapRotationList(){
		return recBitmapRotationList;
	}
	public String getSlpBitmapRotationList(){
		return "";
	}

	// JavaPOS ver 1.17 new property & method - End   /////////////////////////////////////////////////////////////////////////////
}

/*
 * Implements POSPrinterService113 on top of PrinterService112 by reporting no ruled-line
 * capability for the receipt or slip station and rejecting drawRuledLine with JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService113;

public class PrinterService113 extends PrinterService112 implements POSPrinterService113 {

	@Override
	public int getCapRecRuledLine() {
		// Both branches return 0, so receipt ruled lines are reported as unsupported whatever
		// capRecRuledLine holds.
		if(capRecRuledLine == 0){
			return 0x00000000;
		}else{
			return 0x00000000;
		}
	}

	@Override
	public int getCapSlpRuledLine() {
		return 0x00000000;
	}

	@Override
	public void drawRuledLine(int station, String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, 
				"Device does not support this method in current service");
	}

	

}

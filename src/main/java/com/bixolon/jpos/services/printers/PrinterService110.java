/*
 * Adds the POSPrinterService110 interface on top of PrinterService19 and rejects every
 * printMemoryBitmap call with JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService110;

public class PrinterService110 extends PrinterService19 implements POSPrinterService110 {

	@Override
	public void printMemoryBitmap(int station, byte[] data, int type, int width, int alignment) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		
	}

	

}

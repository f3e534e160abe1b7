/*
 * Reports no ruled-line capability for receipt or slip and rejects drawRuledLine with
 * JPOS_E_ILLEGAL for the JavaPOS 1.13 interface; everything else comes from PrinterService112
 * unchanged.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService113;

public class PrinterService113 extends PrinterService112 implements POSPrinterService113 {


	/**
	 * Returns 0 (don't)
	 */
	public int getCapRecRuledLine() throws JposException {
		return 0;
	}

	/**
	 * Returns 0 (don't)
	 */
	public int getCapSlpRuledLine() throws JposException {
		return 0;
	}

	/**
	 * throws Illegal Exception (don't support)
	 */
	public void drawRuledLine(int station
			, String positionList
			, int lineDirection
			, int lineWidth
			, int lineStyle
			, int lineColor) throws JposException {
		// No argument is checked first, so every call fails the same way, whatever station or
		// style is passed.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, notSupportedDevice);
	}

}

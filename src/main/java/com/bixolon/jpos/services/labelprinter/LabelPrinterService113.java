/*
 * Adds the JavaPOS 1.13 ruled-line members. The receipt capability is 0 without a receipt station
 * and otherwise the final field capRecRuledLine, which is also 0. The slip capability is a fixed
 * 0, and drawRuledLine always throws code 106.
 */
package com.bixolon.jpos.services.labelprinter;

import jpos.JposException;
import jpos.services.POSPrinterService113;

public class LabelPrinterService113 extends LabelPrinterService110 implements
                                                                  POSPrinterService113 { // POSPrinterService113
	public int getCapRecRuledLine() throws JposException {
    if (capRecPresent == false) {
      return 0;
    }
    
    return capRecRuledLine;
  }

	public int getCapSlpRuledLine() throws JposException { // Not supported
    return 0;
  }

  public void drawRuledLine(
      int station, String positionList, int lineDirection, int lineWidth, int lineStyle, int lineColor) // Not supported
      throws JposException {
    throw new JposException(106, "Device does not support this method in current service");
  }
}

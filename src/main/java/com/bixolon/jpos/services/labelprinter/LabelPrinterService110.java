/*
 * Adds the JavaPOS 1.10 printMemoryBitmap method, which rejects every call with a JposException
 * carrying code 106.
 */
package com.bixolon.jpos.services.labelprinter;

import jpos.JposException;
import jpos.services.POSPrinterService110;

public class LabelPrinterService110 extends LabelPrinterService19 implements
                                                                  POSPrinterService110 { // POSPrinterService110
  public void printMemoryBitmap(int station, byte[] data, int type,
      int width, int alignment)
      throws JposException { // Not supported
    throw new JposException(106, "Device does not support this method in current service");
  }
}

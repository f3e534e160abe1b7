/*
 * JavaPOS 1.6 service level; inherits everything from PrinterService15 unchanged.
 */
package com.bixolon.jpos.services.printers;

import jpos.services.POSPrinterService16;

public class PrinterService16 extends PrinterService15 implements POSPrinterService16 {

}

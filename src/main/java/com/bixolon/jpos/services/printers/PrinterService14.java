/*
 * JavaPOS 1.4 service level; inherits everything from PrinterService13 unchanged.
 */
package com.bixolon.jpos.services.printers;

import jpos.services.POSPrinterService14;

public class PrinterService14 extends PrinterService13 implements POSPrinterService14 {

}

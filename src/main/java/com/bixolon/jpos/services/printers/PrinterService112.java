/*
 * JavaPOS 1.12 service level; inherits everything from PrinterService111 unchanged.
 */
package com.bixolon.jpos.services.printers;

import jpos.services.POSPrinterService112;

public class PrinterService112 extends PrinterService111  implements POSPrinterService112 {

}

/*
 * JavaPOS 1.11 service level; adds nothing to PrinterService110's behaviour.
 */
package com.bixolon.jpos.services.printers;

import jpos.services.POSPrinterService111;

public class PrinterService111 extends PrinterService110 implements POSPrinterService111 {

}

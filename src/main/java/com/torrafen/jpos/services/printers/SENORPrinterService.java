/*
 * Printer service reusing BIXOLONPrinterService and adding its own control and service version
 * fields.
 */
package com.torrafen.jpos.services.printers;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

public class SENORPrinterService extends BIXOLONPrinterService 
{
	protected int deviceControlVersion = 1012000;
	protected int deviceServiceVersion = 1012000;
}

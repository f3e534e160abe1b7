/*
 * Holds one port's entry for the status poller: port ID, device bit mask, and the printer and cash
 * drawer services to notify.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.printers.StandardPrinterService;

public class StatusInformation {
	int portID;
	int deviceType;	//bit flags: 1 : Printer, 2 : Cashdrawer, 4 : other device
	StandardPrinterService printerService;
	StandardCashdrawerService cashdrawerService;
}

/*
 * Holds one port's registration: its port ID, a device-kind bit set, and the printer, cash drawer
 * and MSR services attached to it.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.msr.StandardMSRService;
import com.bixolon.jpos.services.printers.StandardPrinterService;

public class StatusInformation {
	int portID ;
	int deviceType ;
	StandardPrinterService printerService;
	StandardCashdrawerService cashdrawerService;
	StandardMSRService msrService;
}

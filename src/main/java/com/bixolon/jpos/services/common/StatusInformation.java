/*
 * Holds one port's registration for the polling thread: its ID, a device bit set and a service
 * reference per device kind, which DeviceReadRunnable merges and clears.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.jpos.services.cashdrawer.StandardCashdrawerService;
import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
import com.bixolon.jpos.services.linedisplay.StandardLinedisplayService;
import com.bixolon.jpos.services.msr.StandardMSRService;
import com.bixolon.jpos.services.printers.StandardPrinterService;

public class StatusInformation {

	int portID;
    /**
     * Bits: 0x01 printer, 0x02 cash drawer, 0x04 line display, 0x08 MSR, 0x20 label printer.
     */
    int deviceType;
	
	// Device Service Instance 
	StandardPrinterService		printerService;
	StandardLabelPrinterService labelPrinterService;
	StandardCashdrawerService	cashdrawerService;
	StandardMSRService			msrService;
	StandardLinedisplayService	linedisplayService;

}

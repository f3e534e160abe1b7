/*
 * checkValidateParameter reports bad parameters with JposException, and getCommand builds command
 * bytes for a printer service, with an overload taking isPreview.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import jpos.JposException;

public interface ICommandProcess {	
	
	public byte[] getCommand(BIXOLONPrinterService service);
	
	public byte[] getCommand(BIXOLONPrinterService service, boolean isPreview);
	
	public void checkValidateParameter() throws JposException;
	
	
	
}

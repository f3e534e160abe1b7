/*
 * Base for printer command builders: subclasses override checkValidateParameter and a getCommand
 * overload, while the defaults here do nothing or return null.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

import jpos.JposException;

public class CommandGenerator {
	protected BXLCommand bxlCommand;
	
	public CommandGenerator() {
		bxlCommand = new BXLCommand();
	}
	
	/**
	 * Any station other than 2 is rejected with code 106.
	 */
	protected void checkStation(int station) throws JposException {
		// only the receipt station (2) is supported
		if(station != 2){
			throw new JposException(106, "Wrong station");
		}
	}
	protected void checkAlignment(int alignment) throws JposException {
		// Alignment is accepted only from -3 to 2 inclusive, so 3 or -4 fail with code 106.
		if(alignment > 2 || alignment < -3){
			throw new JposException(106, "Wrong alignment");
		}
	}

	
	public void checkValidateParameter() throws JposException {
		return;
	}
	
	public byte[] getCommand()
	{
		return null;
	}
	
	public byte[] getCommand(StandardPrinterService ps) {
		return null;
	}
	
	public byte[] getCommand(StandardPrinterService ps, int twoColor,int ditheringOption, 
			int brightness, int threshold, int grayscale, int applyRLE, int splitCount) {
		return null;
	}
}

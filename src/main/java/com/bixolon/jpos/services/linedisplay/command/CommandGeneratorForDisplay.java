/*
 * Base for display command builders: shared parameter checks plus default hooks that subclasses
 * override.
 */
package com.bixolon.jpos.services.linedisplay.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;

import jpos.JposConst;
import jpos.JposException;

public class CommandGeneratorForDisplay {
	protected BXLCommand bxlCommand = new BXLCommand();
	
	protected void checkStation(int station) throws JposException {
		// Only station 2 passes.
		if (station != 2) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"Wrong station");
		}
	}

	protected void checkAlignment(int alignment) throws JposException {
		// The accepted alignment range is -3 to 2 inclusive.
		if((alignment > 2) || (alignment < -3)){
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"Wrong alignment");
		}
	}

	/**
	 * The default accepts everything; subclasses add their own checks.
	 */
	public void checkValidateParameter() throws JposException {
		
	}

	/**
	 * The default getCommand overloads return null, so a subclass must override the one its caller
	 * uses.
	 */
	public byte[] getCommand() {
		return null;
	}
	
	public byte[] getCommand(StandardPrinterService service) {
		return null;
	}

	public byte[] getCommand(StandardPrinterService service,
			int twoColors, int ditheringOption, int brightness,
			int threshold, int grayscale, int applyRLE, int splitCount) {
		return null;
	}
}

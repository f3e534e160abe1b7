/*
 * Serves as the base for label command objects. It provides station and alignment checks that
 * subclasses call from their own validation. Its validation does nothing, and every getCommand
 * overload returns null unless a subclass overrides it.
 */
package com.bixolon.jpos.services.labelprinter.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class LabelCommandGenerator {
	protected void checkStation(int station) throws JposException {
		if( station != POSPrinterConst.PTR_S_RECEIPT && station != POSPrinterConst.PTR_S_SLIP )
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong station");		
	}
	protected void checkAlignment(int alignment) throws JposException {
		// Valid alignments are -3 to 2. For example, -4 and 3 are rejected.
		if( alignment > 2 || alignment < -3 )
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong alignment");				
	}
	
	public void checkValidateParameter() throws JposException {}
	
	public byte[] getCommand() { return null; }
	
	public byte[] getCommand(StandardPrinterService ps) { return null; }
	
	public byte[] getCommand(StandardPrinterService ps, int twoColor, int ditheringOption, int brightness, int threshold, int grayscale, int applyRLE, 
 			int splitCount) { return null; }
	
}

/*
 * Base command giving subclasses shared checks: a station other than 2 and an alignment outside
 * -3..2 are rejected with JPOS_E_ILLEGAL. Its validation does nothing and both command builders
 * return null until a subclass overrides them.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

import jpos.JposConst;
import jpos.JposException;

public class CommandProcess implements ICommandProcess {

	protected void checkStation(int station)
	{
		if (station != 2)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong station");
	}

	protected void checkAlignment(int alignment)
	{
		// For example, 2 and -3 pass, while 3 or -4 throw.
		if ((alignment > 2) || (alignment < -3))
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong alignment");
	}

	public void checkValidateParameter() {

	}

	public byte[] getCommand(StandardPrinterService printer)
	{
		return  null;
	}

	public byte[] getCommand(StandardPrinterService printer, int num,  int vtab, int hAlign, int vAlign, int density, int moveHoriCo, int rasterMode)
	{
	      return null;
	}

}

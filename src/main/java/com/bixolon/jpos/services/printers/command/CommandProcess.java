/*
 * Base ICommandProcess implementation that gives subclasses shared station and alignment checks,
 * while its interface methods perform no validation and return no command bytes.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class CommandProcess implements ICommandProcess
{
    protected void checkStation(int station)
                                throws JposException
    {
        // Only the receipt station passes; any other station value throws JPOS_E_ILLEGAL.
        if( station != POSPrinterConst.PTR_S_RECEIPT )
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"Wrong station");
        }
    }

    protected void checkAlignment(int alignment)
                                  throws JposException
    {
        // The accepted range is -3 through 2 inclusive: for example, 2 and -3 pass, while 3 and -4
        // throw.
        if( (alignment>2)
           || (alignment<-3) )
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,"Wrong alignment");
        }
    }

    @Override
	public void checkValidateParameter()
                                        throws JposException
    {
    	
    }
    @Override
	public byte[] getCommand(BIXOLONPrinterService ps)
    {
    	// Both getCommand overloads return null here; a subclass must override them to produce
    	// printer output.
    	return null;
    }
    @Override
	public byte[] getCommand(BIXOLONPrinterService ps, boolean isOption)
    {
    	return null;
    }
}

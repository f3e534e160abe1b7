/*
 * Contract for objects that build printer command bytes from the service state, optionally with
 * transfer and position arguments, and check their parameters.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

public interface ICommandProcess {
	public byte[] getCommand(StandardPrinterService m_service);
	public byte[] getCommand(StandardPrinterService m_service, int octetsDone, int octetLength, int octetTransfer, int X, int Y, int blockno, int setSize);
	
	/**
	 * Parameter 등을 검사한다.
	 */
	public void checkValidateParameter();
}

/*
 * Builds the rotate command for a print station. Validation checks the station and then rejects
 * the two 90-degree rotations. getCommand asks CommandSet for the bytes that match the stored
 * rotation value.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class RotatePrint extends CommandProcess {
	private int station;
	private int rotation;

	public RotatePrint(int station, int rotation) {
		this.station = station;
		this.rotation = rotation;
	}
	
	public void checkValidateCommand() throws JposException {
		checkStation(station);
		checkRotation();
	}
	
	/**
	 * rotate값 유효성 검색 함수.
	 * @throws JposException
	 */
	private void checkRotation() throws JposException {
		// Only the right-90 and left-90 values are rejected; any other rotation value passes this
		// check and goes to CommandSet unchanged.
		switch (rotation) {
		case POSPrinterConst.PTR_RP_RIGHT90:
		case POSPrinterConst.PTR_RP_LEFT90:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported");
		default:
			break;
		}
	}
	
	@Override
	public byte[] getCommand(BIXOLONPrinterService ps) {
		return CommandSet.getRotateCommand(rotation);
	}

}

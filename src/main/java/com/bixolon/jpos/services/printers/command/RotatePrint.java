/*
 * Validates and builds the printer command for one rotate-print request. The constructor stores
 * the station and command, checkValidateParameter rejects a bad station or an unsupported command
 * with JposException, and getCommand returns the bytes from BXLCommand.getRotateCommand.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;

import jpos.JposConst;
import jpos.JposException;

/**
 * Wrapper for the POSPrinter rotate print command.
 */
public class RotatePrint extends CommandGenerator {

    private int station;
    private int command;

    public RotatePrint(int station, int command) {
        this.station = station;
        this.command = command;
    }

    public void checkValidateParameter() throws JposException {
        // The station is checked first, so a bad station is reported even when the command would
        // also be refused.
        checkStation(station);
        checkCommandSupported();
    }

    private void checkCommandSupported() throws JposException {
        // Only 257 and 258 are refused, with JPOS_E_ILLEGAL; every other command value passes this
        // check.
        switch(command) {
        // 90-degree rotations are not supported
        case 257:
        case 258:
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not supported");
        }
    }

    @Override
    public byte[] getCommand(StandardPrinterService service) {
        return BXLCommand.getRotateCommand(command);
    }
}

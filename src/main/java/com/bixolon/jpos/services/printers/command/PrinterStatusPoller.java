/*
 * Polls the dialog's printer service on its own thread and copies cover-open, receipt-empty,
 * receipt-near-end and power state into the dialog's widgets for as long as the dialog's polling
 * flag stays true.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;

class PrinterStatusPoller //
    implements
    Runnable {

    final POSPrinterCheckHealthDialog dialog;
    
    PrinterStatusPoller(POSPrinterCheckHealthDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // The flag is checked once per pass, and each pass waits 50 ms before reading four status
        // values, so updates come at most twenty times a second.
        while(dialog.polling) {
            CommonUtility.Sleep(50L);
            dialog.coverOpenBox.setSelected(dialog.service.getCoverOpen()) ;
            dialog.paperEmptyBox.setSelected(dialog.service.getRecEmpty());
            dialog.paperNearEndBox.setSelected(dialog.service.getRecNearEnd());
            dialog.powerStateLabel.setText(powerStateName(dialog.service.getPowerState()));
        }
    }
    
    private String powerStateName(int state) {
        switch(state) {
        case JposConst.JPOS_PS_OFF:
            return "Off";
        case JposConst.JPOS_PS_OFFLINE:
            return "Offline";
        case JposConst.JPOS_PS_OFF_OFFLINE:
            return "Off or Offline";
        case JposConst.JPOS_PS_ONLINE:
            return "Online";
        }
        // Any value outside the four JavaPOS power-state constants shows as "Unknown".
        return "Unknown";
    }

}

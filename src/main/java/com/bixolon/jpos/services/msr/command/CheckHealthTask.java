/*
 * Polls the check-health dialog's service every 50 ms while the dialog's checkRunning flag is
 * true. Whenever the service reports new data, it copies the three track strings into the dialog's
 * text fields.
 */
package com.bixolon.jpos.services.msr.command;

import com.bixolon.jpos.util.CommonUtility;

class CheckHealthTask implements Runnable {

    final MSRCheckHealthDialog dialog;

    CheckHealthTask(MSRCheckHealthDialog dialog) {
        this.dialog = dialog;
    }


    public void run() {
        while (dialog.checkRunning) {

            CommonUtility.Sleep(50L);

            // The update flag is cleared after the copy, so the same track data is not written
            // again on the next poll.
            if (dialog.service.getUpdateCheckHealthTrack()) {
                dialog.track1Field.setText(dialog.service.getCheckHealthTrack1Data());
                dialog.track2Field.setText(dialog.service.getCheckHealthTrack2Data());
                dialog.track3Field.setText(dialog.service.getCheckHealthTrack3Data());
                dialog.service.setUpdateCheckHealthTrack(false);
            }

        }
    }

}

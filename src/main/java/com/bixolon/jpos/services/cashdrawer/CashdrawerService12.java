/*
 * Implements the drawer operations. The status getters log and return stored fields. openDrawer
 * builds an 8-byte pulse command from pinNumber, onTime and offTime and writes it through the
 * comms manager, with one retry. waitForDrawerClose polls drawerOpened until it clears.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService12;

public class CashdrawerService12 extends CashdrawerBaseService implements CashDrawerService12 {

    @Override
    public boolean getCapStatus() {
        ServiceTracer.getInstance().writeLog(logicalName, this, "getCapStatus : "+ capStatus);
        return capStatus;
    }

    @Override
    public boolean getDrawerOpened() {
        // Reports open only when the status capability is set. With capStatus false, it returns
        // false whatever drawerOpened holds.
        ServiceTracer.getInstance().writeLog(logicalName, this, "getDrawerOpened : "+(capStatus&&drawerOpened));

        if(capStatus&&drawerOpened){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void openDrawer() throws JposException {
        ServiceTracer.getInstance().writeLog( logicalName, this, "openDrawer in CashdrawerService" );

        if ( deviceEnabled ) {
            byte[] OpenCDCmd = new byte[8];
            // There are two encodings. With useRealTimeCmd, the DLE DC4 form carries a single
            // pulse byte, onTime / 100. Otherwise, ESC p carries both times, each halved. Both end
            // with the same three trailing bytes.
            if(useRealTimeCmd) {
                OpenCDCmd[0] = (byte) 0x10;
                OpenCDCmd[1] = (byte) 0x14;
                OpenCDCmd[2] = (byte) 1;
                // Only pins 2 and 5 are accepted; any other pinNumber throws before anything is
                // written.
                if (pinNumber == 2) {
                    OpenCDCmd[3] = 0;
                } else if (pinNumber == 5) {
                    OpenCDCmd[3] = 1;
                } else {
                    JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong pin number");
                    ServiceTracer.getInstance().writeError(logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
                    throw e;
                }
                // Integer division: onTime 200 gives 2, and anything under 100 gives 0. The cast
                // keeps only the low 8 bits, so onTime 30000 gives 300, which is written as 44.
                OpenCDCmd[4] = (byte) (onTime / 100);
                OpenCDCmd[5] = 0x1D;
                OpenCDCmd[6] = (byte) 0x61;
                OpenCDCmd[7] = (byte) 0xFF;
                ServiceTracer.getInstance().writeLog(logicalName, this, "command : DLE DC4");

            }else{
                OpenCDCmd[0] = (byte) 0x1B;
                OpenCDCmd[1] = (byte) 0x70;
                if (pinNumber == 2) {
                    OpenCDCmd[2] = (byte) 0x30;
                } else if (pinNumber == 5) {
                    OpenCDCmd[2] = (byte) 0x31;
                } else {
                    JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong pin number");
                    ServiceTracer.getInstance().writeError( logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
                    throw e;
                }
                // Values above 500 are capped at 0xFF; others are halved. For example, 200 becomes
                // 100 and 500 becomes 250, so a positive time never exceeds one byte.
                OpenCDCmd[3] = (byte)(onTime > 500 ? 0xFF : onTime / 2);
                OpenCDCmd[4] = (byte)(offTime > 500 ? 0xFF : offTime / 2);
                OpenCDCmd[5] = (byte)0x1D;
                OpenCDCmd[6] = (byte)0x61;
                OpenCDCmd[7] = (byte)0xFF;
                ServiceTracer.getInstance().writeLog( logicalName, this, "command : ESC p" );
            }

            // Fewer than 5 bytes written counts as a failure. The whole buffer is sent once more,
            // and a second short write throws JPOS_E_FAILURE reporting the byte count.
            int writtenBytes = commsManager.write(portID, OpenCDCmd, 2, printerModel);
            if ( writtenBytes < 5 ) { //retry
                writtenBytes = commsManager.write(portID, OpenCDCmd, 2, printerModel);
            }
            if ( writtenBytes < 5 ) { //retry failed
                JposException e = new JposException(JposConst.JPOS_E_FAILURE, "failed to write in openDrawer. written bytes=" + writtenBytes);
                ServiceTracer.getInstance().writeError(logicalName, this, JposConst.JPOS_E_FAILURE, e);
                throw e;
            }
        } else {
            throw new JposException(JposConst.JPOS_E_DISABLED, "DeviceEnabled is false");
        }
    }

    @Override
    public void waitForDrawerClose(int beepTimeout, int beepFrequency,
            int beepDuration, int beepDelay) throws JposException {
        ServiceTracer.getInstance().writeLog( logicalName, this, "waitForDrawerClose" );

        // This loop never changes drawerOpened itself, so it returns only after something else
        // clears it. It has no timeout. Disabling the device while waiting ends the wait with
        // JPOS_E_DISABLED.
        while ( drawerOpened ) {
            if ( !deviceEnabled )
                throw new JposException(JposConst.JPOS_E_DISABLED, "DeviceEnabled is false");
            CommonUtility.Sleep(50);
        }
    }

}

/*
 * Adds drawer status and opening to the base service. openDrawer builds an eight-byte command from
 * the configured pin and on-time, writes it with one retry, then briefly polls drawerOpened, which
 * the status path updates on another thread. waitForDrawerClose polls the same flag until it
 * clears.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService12;

public class CashdrawerService12 extends CashdrawerBaseService implements CashDrawerService12
{
	
	public CashdrawerService12()
	{
	}

	@Override
	public boolean getCapStatus()
	{
		return capStatus;
	}

	@Override
	public boolean getDrawerOpened()
	{
		// Reports open only when the status capability is set; with capStatus false the result is
		// always false.
		boolean opened = capStatus && drawerOpened;

		if (capStatus && drawerOpened)
			return true;
		else
			return false;
	}

	@Override
	public void openDrawer() throws JposException
	{
		ServiceTracer.getInstance()
			.writeLog(this.logicalName, this, "openDrawer in CashdrawerService");

		// Only the enabled flag is checked here, but enabling already requires a claim.
		if (deviceEnabled == false)
		{
			throw new JposException(JposConst.JPOS_E_DISABLED, "DeviceEnabled is false");
		}

		// openDrawer
		byte OpenCDCmd[] = new byte[8]; 
		OpenCDCmd[0] = 0x10;
		OpenCDCmd[1] = 0x14;
		OpenCDCmd[2] = 0x01;

		// Only pins 2 and 5 are accepted; any other configured value throws JPOS_E_ILLEGAL before
		// anything is written.
		if (this.pinNumber == 2)
			OpenCDCmd[3] = (byte) 0x00;
		else if (this.pinNumber == 5)
			OpenCDCmd[3] = (byte) 0x01;
		else
		{
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong pin number");
			ServiceTracer.getInstance()
				.writeError(this.logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
			throw e;
		}

		// The on-time is doubled and divided by 100 with integer division, so an onTime of 200
		// gives 4 and 49 gives 0.
		OpenCDCmd[4] = (byte) ((this.onTime * 2) / 100);
		OpenCDCmd[5] = (byte) 0x1D;
		OpenCDCmd[6] = (byte) 0x61;
		OpenCDCmd[7] = (byte) 0xFF;
		
		int writtenBytes = this.commsManager.write(portID, OpenCDCmd, 2, printerModel);

		// A write of fewer than five bytes is retried once, and a second short write throws
		// JPOS_E_FAILURE.
		if (writtenBytes < 5)
			writtenBytes = this.commsManager.write(portID, OpenCDCmd,2, printerModel);

		if (writtenBytes < 5)
		{
			JposException e = new JposException(
				JposConst.JPOS_E_FAILURE,
				"failed to write in openDrawer. written bytes=" + writtenBytes
			);
			ServiceTracer.getInstance()
				.writeError(
					this.logicalName,
					this,
					JposConst.JPOS_E_FAILURE,
					e
				);
			throw e;
		}

        //wait open
        for (int count = 0; count < 5 && drawerOpened == false; count ++) 
		{
            if(drawerOpened == false) 
			{
				// Serial links below 38400 baud wait 200 ms per round instead of 100 ms, so the
				// loop lasts up to one second rather than half a second.
				if (portParam.getPortType().equalsIgnoreCase("Serial") && portParam.getBaudRate() < 38400)
                        CommonUtility.Sleep(100);
                    CommonUtility.Sleep(100);
				ServiceTracer.getInstance()
					.writeDebug(this.logicalName, this, "wait opened in openDrawer.");
            }
        }
        return;
	}

	@Override
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration,
		int beepDelay) throws JposException
	{
	
		// Returns at once if the drawer is already closed; otherwise checks every 300 ms and
		// throws JPOS_E_DISABLED if the device is disabled while waiting.
		while (drawerOpened) {
			if (deviceEnabled == false)
				throw new JposException(JposConst.JPOS_E_DISABLED, "DeviceEnabled is false");
			CommonUtility.Sleep(300);
		}
	}
}

/*
 * Adds drawer status and opening on top of the base lifecycle. openDrawer writes a five-byte
 * command and then waits briefly for drawerOpened, a flag set by the status handling in
 * StandardCashdrawerService.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.CashDrawerService12;

public class CashdrawerService12 extends CashdrawerBaseService implements CashDrawerService12 
{
	public boolean getCapStatus() throws JposException {
		return capStatus;
	}

	public boolean getDrawerOpened() throws JposException {
		// True only when both capStatus and drawerOpened are set, so a device loaded without
		// status capability always reports closed.
		boolean status =  capStatus && drawerOpened;

		if (capStatus && drawerOpened)
			return true;
		else
			return false;
	}

	public void openDrawer() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "openDrawer in CashdrawerService");
		
		if (deviceEnabled) {
			// Byte 2 selects the pin: 2 maps to 0x30 and 5 to 0x31, and any other value throws
			// before anything is written. onTime and offTime keep only their low eight bits.
			byte[] data = new byte[5];
			data[0] = 0x1b;
			data[1] = 0x70;
			data[3] = (byte) onTime;
			data[4] = (byte) offTime;

			if( pinNumber == 2 )
				data[2] = (byte) 0x30;
			else if ( pinNumber == 5 )
				data[2] = (byte) 0x31;
			else {
				ServiceTracer.getInstance().writeError(this, "Wrong pin number");
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong pin number");
			}

			int result = commsManager.write(portID, data, 2);
			// A short write is retried once, and two short writes fail the call.
			if (result < 5) {
				result = commsManager.write(portID, data, 2);
			}

			if (result < 5) {
				 ServiceTracer.getInstance().writeLog(this, "failed to write in openDrawer. written bytes=" + result);
				 throw new JposException(JposConst.JPOS_E_FAILURE, "failed to write in openDrawer");
			}

			// Polls at most five times with Sleep(100), doubled on serial ports below 38400 baud.
			// It returns normally even when drawerOpened never becomes true.
			int count = 0;
			while (count < 5 && !drawerOpened) {
				
				if(!drawerOpened)
				{
					if( portParam.getPortType().equalsIgnoreCase("Serial") && portParam.getBaudRate() < 38400)
						CommonUtility.Sleep(100);
					
					CommonUtility.Sleep(100);
					ServiceTracer.getInstance().writeLog(this, "wait opened in openDrawer.");
					count++;
				}
			}
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "DeviceEnabled is false");
		}
	}

	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws JposException {

		// Blocks, polling with Sleep(300), until status handling clears drawerOpened.
		while (drawerOpened)
		{
			CommonUtility.Sleep(300);
		}
	}
}

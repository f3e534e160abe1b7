/*
 * Adds the JavaPOS 1.2 cash drawer operations: reading the cached drawer state, sending a
 * five-byte drawer command built from the configured pin and pulse times, and blocking until the
 * drawer flag clears.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;

import jpos.JposException;
import jpos.services.CashDrawerService12;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerBaseService
 * @see jpos.services.CashDrawerService12
 */
public class CashdrawerService12 extends CashdrawerBaseService implements CashDrawerService12 {

	public boolean getCapStatus() throws JposException {
		return getCashdrawerPropertyManager().isCapStatus();
	}

	public boolean getDrawerOpened() throws JposException {
		// DrawerOpened can be read only while claimed and enabled; otherwise error 106 is thrown.
		if (getClaimed() && getDeviceEnabled()) {
			return getCashdrawerPropertyManager().isDrawerOpened();
		}
		throw new JposException(106,"DrawerOpend access after claim and device enable.");
	}

	public void openDrawer() throws JposException {
		LogManager.getInstance().writeHint("openDrawer in CashdrawerService");
		// Only DeviceEnabled is checked here; setDeviceEnabled refuses to enable without a claim.
		if(getCashdrawerPropertyManager().isDeviceEnabled() ) {

			byte[] OpenCDCmd = new byte[5];
			
			OpenCDCmd[0] = (byte) 0x1b;
			OpenCDCmd[1] = (byte) 0x70;
			// The on and off times are cast to bytes, keeping the low 8 bits, so an onTime of 300
			// is sent as 44.
			OpenCDCmd[3] = (byte) getCashdrawerPropertyManager().getOnTime();
			OpenCDCmd[4] = (byte) getCashdrawerPropertyManager().getOffTime();
			
		  	int pinNumber = getCashdrawerPropertyManager().getPinNumber();
			// Pin 2 sets the third byte to 0x30 and pin 5 sets it to 0x31; any other configured
			// pin sends nothing and throws 106.
			if (pinNumber == 2) { 
				// pin2
				OpenCDCmd[2] = 0x30;
			} else if (pinNumber == 5) {
				// pin5
				OpenCDCmd[2] = 0x31;
			} else {
				LogManager.getInstance().writeError(106, 0, "Wrong pin number");
				throw new JposException(106,"Wrong pin number");
			}
			getCommunicationManager().writePort(OpenCDCmd);
		} else {
			throw new JposException(106,"DeviceEnabled is false");
		}
	}

	public void waitForDrawerClose(int beepTimeout, int beepFrequency,
			int beepDuration, int beepDelay) throws JposException {
		// Polls the cached flag every 300 ms and returns only after setDrawerOpened(false) is
		// called elsewhere; it returns at once if the drawer is already closed.
		if (getCashdrawerPropertyManager().isDrawerOpened()){
			while (getCashdrawerPropertyManager().isDrawerOpened()){
				BXLUtil.Sleep(300);
			}
		} else {
			// Already Drawer is closed.
		}
	}

}

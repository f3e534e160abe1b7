/*
 * Supplies the JavaPOS 1.5 and 1.6 printer properties and methods on top of PrinterService13.
 * Journal and slip cartridge, color and print-side getters return fixed values, and their setters,
 * changePrintSide and markFeed throw JPOS_E_ILLEGAL. Receipt cartridge sensor, color and current
 * cartridge come from receipt fields and read as zero when capRecPresent is false.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService15;
import jpos.services.POSPrinterService16;

public class PrinterService15 extends PrinterService13 implements POSPrinterService15, POSPrinterService16 {

	public int getCapJrnCartridgeSensor(){
		return 0;
	}
	public int getCapJrnColor(){
		return 0;
	}
	public int getCapRecCartridgeSensor(){
		// Cartridge sensor and color report 0 whenever the receipt station is absent, whatever the
		// stored fields hold.
		if(!capRecPresent)
			return 0;
		return capRecCartridgeSensor;
	}
	public int getCapRecColor(){
		if(!capRecPresent)
			return 0;
		return capRecColor;
	}
	public int getCapRecMarkFeed(){
		return capRecMarkFeed;
	}
	public boolean getCapSlpBothSidesPrint() throws JposException {
		return false;
	}
	public int getCapSlpCartridgeSensor(){
		return 0;
	}
    public int getCapSlpColor() {
        return 0;
    }

    public int getCartridgeNotify() {
        return cartridgeNotify;
    }

    public void setCartridgeNotify(int notify) throws JposException {
        if (deviceEnabled == true) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                    "CartridgeNotify may only be set while DeviceEnabled is false.");
        }
        // Rejects the call if any station reports a zero cartridge sensor; the journal and slip
        // getters in this class return 0, so this branch is taken unless they are overridden.
        if (getCapJrnCartridgeSensor() == 0 || getCapRecCartridgeSensor() == 0 || getCapSlpCartridgeSensor() == 0) 
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, 
                                    "Device does not support this method in current service");
        } else {
            // Past that check, the notify value 1 is still refused.
            if (notify == 1) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
            }
            cartridgeNotify = notify;
        }
    }

    public int getJrnCartridgeState() {
        // Goes through the journal getter, which returns 0 in this class, so callers receive the
        // fixed 268435456 value.
        if (getCapJrnCartridgeSensor() != 0 &&
            cartridgeNotify != 0 &&
            deviceEnabled == true) {
            return 0;
        } else {
            return 268435456;
        }
    }

    public int getJrnCurrentCartridge() {
        return 0;
    }

    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                "Device does not support this method");
    }
    
    public int getRecCartridgeState() {
        // Reads the capRecCartridgeSensor field directly rather than the getter, so capRecPresent
        // is not consulted; the stored state is returned only when a sensor exists, notifications
        // are on and the device is enabled.
        if (capRecCartridgeSensor != 0 &&
            cartridgeNotify != 0 &&
            deviceEnabled == true) {
            return recCartridgeState;
        } else {
            return 268435456;
        }
    }
    
    public int getRecCurrentCartridge() {
        if (!capRecPresent) {
            return 0;
        } else {
            return recCurrentCartridge;
        }
    }

    public void setRecCurrentCartridge(int cartridge) throws JposException { 
        // The catch also wraps the JposException thrown inside, so an invalid value surfaces as a
        // new JPOS_E_ILLEGAL whose cause is the first one. With no receipt station any value
        // resets the cartridge to 0; otherwise only a value equal to capRecColor is kept, so with
        // capRecColor 1, passing 2 throws.
        try {
            if (!capRecPresent) {
                recCurrentCartridge = 0;
            } else if (cartridge != capRecColor) {
                throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                        "The parameter is an invalid parameter");
            } else {
                recCurrentCartridge = cartridge;
            }
        } catch (Exception e) {
            throw new JposException(JposConst.JPOS_E_ILLEGAL,
                                    "setRecCurrentCartridge", e);
        }
    }

    public int getSlpCartridgeState() {
        return 268435456;
    }

    public int getSlpCurrentCartridge() {
        return 0;
    }

    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, 
                                "Device does not support this method in current service");
    }

    public int getSlpPrintSide() {
        return 0;
    }

    public void changePrintSide(int side) throws JposException{
        throw new JposException(JposConst.JPOS_E_ILLEGAL, 
        "Device does not support this method");
    }

    public void markFeed(int type) throws JposException {
        throw new JposException(JposConst.JPOS_E_ILLEGAL, 
        "Device does not support this method in current service");
    }
}

/*
 * Adds the JavaPOS 1.15 cartridge, color, mark-feed and print-side members on top of
 * PrinterService14, mostly as fixed answers: capability getters report 0 or false, and the setters
 * and methods the device lacks throw JPOS_E_ILLEGAL. The state it keeps lives in inherited fields
 * (cartridgeNotify, recCurrentCartridge and recCartridgeState), and the getters also read
 * deviceEnabled and capRecPresent from the superclass. Cartridge state reads PTR_CART_UNKNOWN
 * unless notification is on and the device is enabled, and CartridgeNotify can only be changed
 * while the device is disabled.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService15;

public class PrinterService15
                 extends PrinterService14
                 implements POSPrinterService15
{

	// JavaPOS ver 1.15 new property - Start /////////////////////////////////////////////////////////////////////////////

	// Property : CapJrnCartridgeSensor
	// No journal cartridge sensor
	public int getCapJrnCartridgeSensor() {
		return 0;
	}
	// Property : CapJrnColor
	public int getCapJrnColor() {
		return 0;
	}
	// Property : CapRecCartridgeSensor
	// No receipt cartridge sensor
	public int getCapRecCartridgeSensor() {
		return 0;
	}
	// Property : CapRecColor
	public int getCapRecColor() {
		return 0;
	}
	//Property : CapRecMarkFeed
	public int getCapRecMarkFeed() {
		return recLineSpacingDefault;
	}
	//Property : CapSlpBothSidesPrint
	public boolean getCapSlpBothSidesPrint() {
		return false;
	}
	//Property : CapSlpCartridgeSensor
	public int getCapSlpCartridgeSensor() {
		return 0;
	}
	//Property : CapSlpColor
	public int getCapSlpColor() {
		return 0;
	}
	//Property : CartridgeNotify
	public int getCartridgeNotify() {
		return cartridgeNotify;
	}
	public void setCartridgeNotify(int cartridgeNotify) throws JposException {

		// CartridgeNotify is fixed once the device is enabled; change it only after disabling.
		if(deviceEnabled) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"CartridgeNotify may only be set while DeviceEnabled is false.");
		}

		// Rejects the set if any station lacks a cartridge sensor; with the three capability
		// getters in this class each returning 0, a call stops here unless a subclass overrides
		// them.
		if(  (getCapJrnCartridgeSensor() == 0) ||
			(getCapRecCartridgeSensor() == 0) ||
			(getCapSlpCartridgeSensor() == 0) ) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"Device does not support this method in current service");
		}

		// Only values other than PTR_CN_ENABLED reach the store, so notification can be turned off
		// but not on.
		if (cartridgeNotify == POSPrinterConst.PTR_CN_ENABLED) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"Device does not support this method in current service");
		}

		this.cartridgeNotify = cartridgeNotify;
		return;
	}
	//Property : JrnCartridgeState
	public int getJrnCartridgeState() {
		// Unknown is reported when the journal has no sensor, notification is disabled or the
		// device is disabled; past that gate the state is a fixed 0.
		if( (getCapJrnCartridgeSensor() == 0) ||
			(cartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) ||
			(deviceEnabled == false)){
			return POSPrinterConst.PTR_CART_UNKNOWN;
		}
		return 0;
	}
	//Property : JrnCurrentCartridge
	public int getJrnCurrentCartridge() {
		return 0;
	}
	public void setJrnCurrentCartridge(int jrnCurrentCartridge) throws JposException {
		// Cartridge does not support this.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}
	//Property : RecCartridgeState
	public int getRecCartridgeState() {

		// Same gate as the journal state, but keyed on recLineSpacingMax being 0 instead of a
		// sensor capability; past it the stored recCartridgeState is returned.
		if( recLineSpacingMax == 0 ||
			(cartridgeNotify == POSPrinterConst.PTR_CN_DISABLED) ||
			(deviceEnabled == false)){
			return POSPrinterConst.PTR_CART_UNKNOWN;
		}

		return recCartridgeState;
	}

	//Property : RecCurrentCartridge
	public int getRecCurrentCartridge() {
		 // Without a receipt station the property reads 0 whatever was stored.
		 if(capRecPresent == true)
		 	return recCurrentCartridge;
		 else
		 	return 0;
	}
	public void setRecCurrentCartridge(int recCurrentCartridge) throws JposException {
		try {
			// With no receipt station any argument is accepted and 0 is stored; with one, only a
			// value equal to recLineSpacingMin is kept, so for recLineSpacingMin 24, passing 24
			// stores it and 30 throws.
			if(capRecPresent != true)
				this.recCurrentCartridge = 0;
			else
				if( recCurrentCartridge == this.recLineSpacingMin )
					this.recCurrentCartridge = recCurrentCartridge;
				else
					throw new JposException( JposConst.JPOS_E_ILLEGAL,"The parameter is an invalid parameter" );
		}
		catch(Exception e) {
			// The inner JposException is caught here too, so every failure reaches the caller as
			// JPOS_E_ILLEGAL with message "setRecCurrentCartridge" and the original as its cause.
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setRecCurrentCartridge", e);
		}
	}
	//Property : SlpCartridgeState
	public int getSlpCartridgeState() {
		return POSPrinterConst.PTR_CART_UNKNOWN;
	}
	//Property : SlpCurrentCartridge
	public int getSlpCurrentCartridge() {
		return 0;	}
	public void setSlpCurrentCartridge(int slpCurrentCartridge) throws JposException {
		// Device does not support this method in current service
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"Device does not support this method in current service");
	}
	//Property : SlpPrintSide
	public int getSlpPrintSide() {
		return 0;
	}

	// JavaPOSver.1.15
	// Method : changePrintSide
	public void changePrintSide(int side) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	// JavaPOSver.1.15
	// Method : markFeed
	public void markFeed(int type) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	// JavaPOS ver 1.15 new property - End   /////////////////////////////////////////////////////////////////////////////
}

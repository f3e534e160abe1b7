package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService13;

/**
 * Power state is read from and written to the shared printer property manager.
 */
public class PrinterService13 extends PrinterService12 implements POSPrinterService13 {

	/**
	 * flag of can reporting power.
	 */
	public int getCapPowerReporting() {
		return getPrinterPropertyManager().getCapPowerReporting();
	}

	/**
	 * State of PowerStateOnline event setting.
	 */
	public int getPowerNotify() {
		return getPrinterPropertyManager().getPowerNotify();
	}
	/**
	 * sets the PowerNotify property.
	 * @param powerNotify state of it.
	 * <li>JPOS_PN_DISABLED          
	 * <li>JPOS_PN_ENABLED 
	 *
	 * @throws JposException
	 */
	public void setPowerNotify(int powerNotify) throws JposException {
		// The enabled check runs before the value check, so an enabled device rejects even a valid
		// value.
		if(getPrinterPropertyManager().isDeviceEnabled()) 
			throw new JposException(JposException.JPOS_E_ILLEGAL, "Device is already enabled");
		// Only the two JPOS_PN constants are accepted; anything else fails before the manager is
		// touched.
		if(powerNotify != JPOS_PN_DISABLED && powerNotify != JPOS_PN_ENABLED)
			throw new JposException(JposException.JPOS_E_ILLEGAL, "The parameter is an invalid parameter");
		getPrinterPropertyManager().setPowerNotify(powerNotify);
	}
	
	/**
	 * The PowerState property value.
	 * <br>JPOS_PS_UNKNOWN      
	 * <br>JPOS_PS_ONLINE
	 * <br>JPOS_PS_OFF
	 * <br>JPOS_PS_OFFLINE
	 * <br>JPOS_PS_OFF_OFFLINE
	 */
	public int getPowerState() {
		return getPrinterPropertyManager().getPowerState();
	}

}

/*
 * Adds the JavaPOS 1.5 and 1.6 printer members on top of PrinterService13: cartridge sensors and
 * colors, current cartridges, mark feed and two-sided slip printing. Most capability getters
 * return a fixed 0 or false, and the unsupported setters and methods throw error 106. Receipt
 * cartridge values and CartridgeNotify come from inherited fields. setCartridgeNotify and the
 * journal and receipt state getters all read deviceEnabled and cartridgeNotify, so a value set
 * while the device is disabled decides what those getters report once it is enabled.
 */
package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService15;
import jpos.services.POSPrinterService16;

public class PrinterService15 extends PrinterService13 implements POSPrinterService15, POSPrinterService16
{
	public PrinterService15()
	{
	}

	public int getCapJrnCartridgeSensor()
	{
		return 0;
	}
	
	public int getCapJrnColor()
	{
		return 0;
	}
	
	public int getCapRecCartridgeSensor()
	{
		return 0;
	}

	public int getCapRecColor()
	{
		return 0;
	}
	
	public int getCapRecMarkFeed()
	{
		return capRecMarkFeed;
	}
	
	public boolean getCapSlpBothSidesPrint() throws JposException
	{
		return false;
	}
	
	public int getCapSlpCartridgeSensor()
	{
		return 0;
	}
	
	public int getCapSlpColor()
	{
		return 0;
	}
	
	public int getCartridgeNotify()
	{
		return cartridgeNotify;
	}
	
	/**
	 * The checks run in this order: an enabled device is rejected first, then a missing sensor on
	 * any one of the three stations, then the value 1. Any other value is stored.
	 */
	public void setCartridgeNotify(int notify) throws JposException
	{
		if(deviceEnabled == true)
		{
			throw new JposException(106, "CartridgeNotify may only be set while DeviceEnabled is false.");
		}
		if(getCapJrnCartridgeSensor() == 0 || getCapRecCartridgeSensor() == 0 || getCapSlpCartridgeSensor() == 0)
		{
			throw new JposException(106, "Device does not support this method in current service");
		}
		if(notify == 1)
		{
			throw new JposException(106, "Device does not support this method in current service");
		}
		else
		{
			cartridgeNotify = notify;
			return;
		}
	}
	
	public int getJrnCartridgeState()
	{
		// Returns 0x10000000 unless the sensor capability, a non-zero cartridgeNotify and an
		// enabled device are all present. Otherwise it returns 0.
		if(getCapJrnCartridgeSensor() == 0 || cartridgeNotify == 0 || deviceEnabled == false)
		{
			return 0x10000000;
		}
		else
		{
			return 0;
		}
	}
	
	public int getJrnCurrentCartridge()
	{
		return 0;
	}
	
	public void setJrnCurrentCartridge(int cartridge) throws JposException
	{
		throw new JposException(106, "Device does not support this method");
	}
	
	public int getRecCartridgeState()
	{
		// Uses the same gate as the journal getter, but reads the capRecCartridgeSensor field
		// directly. When all three conditions hold, it returns recCartridgeState.
		if(capRecCartridgeSensor == 0 || cartridgeNotify == 0 || deviceEnabled == false)
		{
			return 0x10000000;
		}
		else
		{
			return recCartridgeState;
		}
	}
	
	public int getRecCurrentCartridge()
	{
		if(capRecPresent == false)
		{
			return 0;
		}
		else
		{
			return recCurrentCartridge;
		}
	}
	
	public void setRecCurrentCartridge(int cartridge) throws JposException
	{
		try
		{
			// Without a receipt station the field is reset to 0 whatever is passed. With one, the
			// only value accepted is the one equal to capRecColor.
			if(capRecPresent == false)
			{
				recCurrentCartridge = 0;
			}
			else
			{
				if(cartridge != capRecColor)
				{
					throw new JposException(106, "The parameter is an invalid parameter");
				}
				else
				{
					recCurrentCartridge = cartridge;
				}
			}
		}
		catch(Exception e)
		{
			// This also catches the inner 106 error from the color check, so callers see this
			// wrapped error with the original as its cause.
			throw new JposException(106, "setRecCurrentCartridge", e);
		}
		return;
	}
	
	public int getSlpCartridgeState()
	{
		return 0x10000000;
	}
	
	public int getSlpCurrentCartridge()
	{
		return 0;
	}
	
	public void setSlpCurrentCartridge(int cartridge) throws JposException
	{
		throw new JposException(106, "Device does not support this method in current service");
	}
	
	public int getSlpPrintSide()
	{
		return 0;
	}
	
	public void changePrintSide(int side) throws JposException
	{
		throw new JposException(106, "Device does not support this method");
	}
	
	public void markFeed(int type) throws JposException
	{
		throw new JposException(106, "Device does not support this method in current service");
	}
}

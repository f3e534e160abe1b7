/*
 * Adds the JavaPOS 1.9 members: firmware compare and update, which return without doing anything,
 * and page mode for the receipt station. Page-mode data is collected in the inherited
 * pagemodeQueue between pageModePrint(1) and pageModePrint(3), and pagemodeControl is 1 during
 * that window. The position and direction setters only work inside it. The page-mode getters
 * report stored values only while getPageModeStation returns the receipt or journal station.
 * getPageModeStation returns 0 whenever capRecPageMode is false, so setPageModeStation decides
 * what the other getters expose.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService19;

public class PrinterService19 extends PrinterService18 implements POSPrinterService19
{
	public PrinterService19()
	{
	}
	public boolean getCapCompareFirmwareVersion()
	{
		return capCompareFirmwareVersion;
	}
	public boolean getCapUpdateFirmware()
	{
		return capUpdateFirmware;
	}
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
	{
		return;
	}
	public void updateFirmware(String firmwareFileName) throws JposException
	{
		return;
	}

	/**
	 * Resets the area through the setter, so the same bounds check applies, then drops any queued
	 * page-mode data.
	 */
	public void clearPrintArea() throws JposException
	{
		setPageModePrintArea("0,0,0,0");
		pagemodeQueue.clear();
	}
	public boolean getCapConcurrentPageMode()
	{
		return false;
	}
	public boolean getCapRecPageMode()
	{
		return capRecPageMode;
	}
	public boolean getCapSlpPageMode()
	{
		return false;
	}
	public String getPageModeArea()
	{
		if((getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT) || (getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL))
		{
			return pageModeArea;
		}
		else
		{
			return "0,0";
		}
	}
	public int getPageModeDescriptor()
	{
		if((getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT) || (getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL))
		{
			return pageModeDescriptor;
		}
		else
		{
			return 0;
		}
	}
	public int getPageModeHorizontalPosition()
	{
		if((getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT) || (getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL))
		{
			return pageModeHorizontalPosition;
		}
		else
		{
			return 0;
		}
	}
	public String getPageModePrintArea()
	{
		if((getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT) || (getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL))
		{
			return pageModePrintArea;
		}
		else
		{
			return "";
		}
	}
	public int getPageModePrintDirection()
	{
		if((getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT) || (getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL))
		{
			return pageModePrintDirection;
		}
		else
		{
			return 0;
		}
	}
	public int getPageModeStation()
	{
		if(capRecPageMode == false)
		{
			return 0;
		}
		return pageModeStation;
	}
	public int getPageModeVerticalPosition()
	{
		if((getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT) || (getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL))
		{
			return pageModeVerticalPosition;
		}
		else
		{
			return 0;
		}
	}
	/**
	 * Control 1 starts collecting, 3 sends the collected page and 4 discards it. Any other value
	 * is rejected with 106.
	 */
	public void pageModePrint(int control) throws JposException
	{
		this.checkPreCondition(JposConst.JPOS_S_BUSY);
		try
		{
			if(capRecPageMode == false)
			{
				throw new JposException(106, "Device does not support this method in current service");
			}
			else
			{
				if((control != 1) && (control != 3) && (control != 4))
				{
					throw new JposException(106, "Wrong control");
				}
				if(control == 2)
				{
					throw new JposException(106, "Device does not support this method in current service");	
				}
				
				if(control == 1)
				{
					ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode Start");
					//change mode
					pagemodeQueue.clear();
					pagemodeControl = 1;
				}
				else if(control == 3)
				{
					// Ending without a prior start (pagemodeControl not 1) raises a bare 106
					// error.
					if(pagemodeControl == 1)
					{
						ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode End");
						// The job is built from the two-byte prefix, then the print-area command
						// for the current area, then each queued job's bytes in pop order, then
						// 0x0c. It is marked as a page-mode print before it is printed or
						// enqueued.
						byte[] buffer = {0x1b,0x4c};
						buffer = CommonUtility.insertTail(buffer, BXLCommand.getPageModePrintAreaCommand(getPageModePrintArea()));
						JPOSPrintData bxlData = new JPOSPrintData();
						bxlData.setPrintData(buffer);
						JPOSPrintData temp = null;
						
						//merge
						while(pagemodeQueue.isEmpty() == false)
						{
							temp = (JPOSPrintData) pagemodeQueue.pop();
							bxlData.setPrintData(temp.getDataQueueToArrayByte());
						}
						
						//set FF for pagemode
						bxlData.setPrintData(new byte[]{0x0c});
						bxlData.setPagemodePrint(true);
						
						//print
						printOrEnqueue(bxlData, false);
						
						//change mode
						pagemodeControl = 3;
					}
					else
					{
						throw new JposException(106);
					}
				}
				else if(control == 4)
				{
					// Cancel also sets the station to 0, so the page-mode getters fall back to
					// their defaults, and it resets the result codes to success.
					pagemodeQueue.clear();
					pagemodeControl = 3;
					pageModeStation = 0;
					this.resultCode = JposConst.JPOS_SUCCESS;
					this.resultCodeExtended = 0;
				}
			}
			this.checkResultCode();
		}
		catch(JposException e) {
			// Errors are traced and then rethrown unchanged.
			ServiceTracer.getInstance().writeError(this.logicalName, this, e.getErrorCode(), e);
			throw e;
		}
	}
	/**
	 * Needs an open page (pagemodeControl 1) and a non-negative position; it stores the value and
	 * raises both change flags. Its own errors are caught and wrapped, so every failure surfaces
	 * as 106 with the original as its cause.
	 */
	public void setPageModeHorizontalPosition(int position) throws JposException
	{
		try
		{
			if(pagemodeControl != 1)
			{       
				throw new JposException(106, "currently not pagemode");
			}
			else
			{
				if(position < 0)
				{
					throw new JposException(106, "position value is more than zero");
				}
				else               
				{
					pageModeHorizontalPosition = position;
					changePagemodeHorizontal = true;
					changePagemodeSetting = true;
				}
			}
		}
		catch(Exception e)
		{
			throw new JposException(106, "setPageModeHorizontalPosition", e);
		}
	}
	/**
	 * The area is "x,y,width,height"; each part is converted to dots with the current map mode and
	 * checked against the width and height from getPageModeArea. If x plus width exceeds that
	 * width, or y plus height exceeds that height, "0,0,0,0" is stored instead. Example: a
	 * converted x of 100 and width of 500 against an area width of 576 give 600, so the area is
	 * reset. The stored string keeps the caller's units, and fewer than four numbers becomes a 106
	 * error.
	 */
	public void setPageModePrintArea(String area) throws JposException
	{
		try
		{
			String[] temp = area.split(",");
			int PMPA_x      = Integer.parseInt(temp[0]);
			int PMPA_y      = Integer.parseInt(temp[1]);
			int PMPA_width  = Integer.parseInt(temp[2]);
			int PMPA_height = Integer.parseInt(temp[3]);

			PMPA_x = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_x);
			PMPA_y = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_y);
			PMPA_width = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_width);
			PMPA_height = BXLCommand.Mapmode2Dots(getMapMode(),PMPA_height);

			// With no receipt or journal page-mode station, getPageModeArea returns "0,0", so any
			// non-zero area is reset.
			String[] PMArea = getPageModeArea().split(",");
			int PMA_width      = Integer.parseInt(PMArea[0]);
			int PMA_height      = Integer.parseInt(PMArea[1]);

			if(PMA_width < (PMPA_x + PMPA_width))
			{
				area = "0,0,0,0";
			}
			if(PMA_height < (PMPA_y + PMPA_height))
			{
				area = "0,0,0,0";
			}
			pageModePrintArea = area;
		}
		catch(Exception e)
		{
			throw new JposException(106, "setPageModePrintArea", e);
		}
	}
	public void setPageModePrintDirection(int direction) throws JposException
	{
		try
		{
			if(pagemodeControl != 1)
			{       
				throw new JposException(106, "currently not pagemode");
			}
			else               
			{
				pageModePrintDirection = direction;
				changePagemodeDirection = true;
				changePagemodeSetting = true;
			}
		}
		catch(Exception e)
		{
			throw new JposException(106, "setPageModePrintDirection", e);
		}
	}
	
	/**
	 * Station 0 is always accepted. Any other value is accepted only if it is 2 and the receipt
	 * station is present and page-mode capable.
	 */
	public void setPageModeStation(int station) throws JposException{
		if(station == 0){
			pageModeStation = station;
		}
		else{
			if((capRecPresent == false) || (capRecPageMode == false) ||(station != 2)){
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			else{
				pageModeStation = station;
			}
		}
	
	}
	public void setPageModeVerticalPosition(int position) throws JposException
	{
		try
		{
			if(pagemodeControl != 1)
			{       
				throw new JposException(106, "currently not pagemode");
			}
			else
			{
				if(position < 0)
				{
					throw new JposException(106, "position value is more than zero");
				}
				else               
				{
					pageModeVerticalPosition = position;
					changePagemodeVertical = true;
					changePagemodeSetting = true;
				}
			}
		}
		catch(Exception e)
		{
			throw new JposException(106, "setPageModeVerticalPosition", e);
		}
	}
}

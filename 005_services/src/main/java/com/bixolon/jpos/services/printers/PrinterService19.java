/*
 * Adds firmware capability getters and page mode support to the printer service. pageModePrint
 * drives a small state machine kept in pagemodeControl: control 1 clears pagemodeQueue and enters
 * page mode, and the position and direction setters are accepted only while pagemodeControl is 1.
 * Control 3 wraps the queued data between a header and a 0x0C trailer in one JPOSPrintData and
 * passes it to printOrEnqueue, while control 4 discards the queue. The page mode getters return
 * defaults unless getPageModeStation reports receipt or journal.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;
import jpos.services.POSPrinterService19;

/**
 * BXL JavaPOS POSPrinterService19 spec implementation class.
 */
public class PrinterService19 extends PrinterService18 implements POSPrinterService19 {

	public boolean getCapCompareFirmwareVersion() {
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() {
		return capUpdateFirmware;
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result)  throws JposException {
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
	}

	/**
	 * Empties the queued page data but leaves pagemodeControl unchanged, so a later
	 * pageModePrint(3) prints only what is queued after this call.
	 */
	public void clearPrintArea() throws JposException {
		// see pagemode
		checkPreCondition(3);
		if(capRecPageMode == false) {
			throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}
		pagemodeQueue.clear();
	}

	public boolean getCapConcurrentPageMode() {
		return false;
	}

	public boolean getCapRecPageMode() {
		return capRecPageMode;
	}


	public boolean getCapSlpPageMode() {
		return false;
	}

	/* getProperty*/
	public String getPageModeArea() {
		return (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL ? pageModeArea : "0,0"); // read-only !
	}

	public int getPageModeDescriptor() {
		return (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL ? pageModeDescriptor : 0); // read-only !
	}

	public int getPageModeHorizontalPosition() {
		return (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL ? pageModeHorizontalPosition : 0); // read write!
	}

	public String getPageModePrintArea() {
		return (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL ? pageModePrintArea : ""); // read write!
	}

	public int getPageModePrintDirection() {
		return (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL ? pageModePrintDirection : 0); // read write!
	}

	/**
	 * Reports 0 whenever capRecPageMode is false, which makes every page mode getter that checks
	 * the station return its default.
	 */
	public int getPageModeStation() {
		return (capRecPageMode == false ? 0 : pageModeStation);
	}

	public int getPageModeVerticalPosition() {
		return (getPageModeStation() == PTR_S_RECEIPT || getPageModeStation() == PTR_S_JOURNAL ? pageModeVerticalPosition : 0); // read write!
	}

	/**
	 * Only 1, 3 and 4 are accepted. Control 3 requires a prior 1, otherwise it throws
	 * JPOS_E_ILLEGAL. After 3 or 4, pagemodeControl is 3, so the setters reject calls until the
	 * next 1. Every exception is traced before being rethrown.
	 */
	public void pageModePrint(int control) throws JposException {
		checkPreCondition(3);
		try {
			if(capRecPageMode == false) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			
			// 1: start page mode, 3: print page, 4: cancel
			if(control != 1 && control != 3 && control != 4) {
				throw new JposException(JPOS_E_ILLEGAL, "Wrong control");
			}

			if(control == 2) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			
			if(control == 1) {
				ServiceTracer.getInstance().writeLog(this, "**Pagemode Start");
				pagemodeQueue.clear();
				pagemodeControl = 1;
			}
			
			else if(control ==  3) {
				
				if(pagemodeControl != 1) {
					throw new JposException(JPOS_E_ILLEGAL);
				}
				
				ServiceTracer.getInstance().writeLog(this, "**Pagemode End");
				byte[] buffer = new byte[] { 0x1B, 0x4C };

	        	// The print-area command is built from getPageModePrintArea, so an area set
	        	// earlier in the same session goes into the header ahead of the queued data.
	        	buffer = CommonUtility.insertTail(buffer, BXLCommand.getPageModePrintAreaCommand(getPageModePrintArea()));

	        	JPOSPrintData bxlData = new JPOSPrintData();
				bxlData.setPrintData(buffer);

				while (pagemodeQueue.isEmpty() == false) {
					JPOSPrintData temp = (JPOSPrintData)pagemodeQueue.pop();
					bxlData.setPrintData(temp.getDataQueueToArrayByte());
				}

	        	bxlData.setPrintData(new byte [] { 0x0C });
				bxlData.setPagemodePrint(true);

				printOrEnqueue(bxlData, false);
				pagemodeControl = 3;
			}
			
			else if(control == 4) {
				pagemodeQueue.clear();
				pagemodeControl = 3;

				// Cancel resets the station and clears both result codes, so checkResultCode below
				// evaluates the cleared values.
				pageModeStation = 0;	// restore

				resultCode = 0;				// clear!
				resultCodeExtended = 0;
			}
			checkResultCode();
		} catch(JposException e) {
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
			throw e;
		}
	}

	/**
	 * Any failure, including the page mode check, is rewrapped as JPOS_E_ILLEGAL with the original
	 * as cause; 0 is an accepted position.
	 */
	public void setPageModeHorizontalPosition(int position) throws JposException {
		try {
			if(pagemodeControl != 1 ) {
				throw new JposException(JPOS_E_ILLEGAL, "currently not pagemode");
			}

			if(position < 0) {
				throw new JposException(JPOS_E_ILLEGAL, "position value is more than zero");
			}
			pageModeHorizontalPosition = position;
			changePagemodeHorizontal = true;
			changePagemodeSetting = true;
		} catch(Exception e) {
			throw new JposException(JPOS_E_ILLEGAL, "setPageModeHorizontalPosition", e);
		}
	}

	/**
	 * The area is "x,y,width,height" in map-mode units; values are converted to dots only for the
	 * bounds check, and the unconverted string is what gets stored. With pageModeArea "512,800"
	 * and a converted x 0 and width 600, 0+600>512 resets the area to "0,0,0,0". Because
	 * getPageModeArea returns "0,0" when no station is set, any nonzero area resets then. Fewer
	 * than four parts throws, and the error is wrapped as JPOS_E_ILLEGAL.
	 */
	public void setPageModePrintArea(String area) throws JposException {
		try {
			String[] temp = area.split(",");

			int PMPA_x = Integer.parseInt(temp[0]);
			int PMPA_y = Integer.parseInt(temp[1]);
			int PMPA_width = Integer.parseInt(temp[2]);
			int PMPA_height = Integer.parseInt(temp[3]);

			PMPA_x = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_x);
			PMPA_y = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_y);
			PMPA_width = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_width);
			PMPA_height = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_height);

			String[] PMArea = getPageModeArea().split(",");
			int PMA_width = Integer.parseInt(PMArea[0]);
			int PMA_height = Integer.parseInt(PMArea[1]);

			if(PMA_width < PMPA_x+PMPA_width ) {
				area = "0,0,0,0"; // Reset
			}

			if(PMA_height < PMPA_y+PMPA_height ) {
				area = "0,0,0,0"; // Reset
			}

			pageModePrintArea = area;
		} catch(Exception e) {
			throw new JposException(JPOS_E_ILLEGAL, "setPageModePrintArea", e);
		}
	}

	public void setPageModePrintDirection(int direction) throws JposException {
		try {
			if(pagemodeControl != 1 ) {
				throw new JposException(JPOS_E_ILLEGAL, "currently not pagemode");
			}

			pageModePrintDirection = direction;
			changePagemodeDirection = true;
			changePagemodeSetting = true;
		} catch(Exception e) {
			throw new JposException(JPOS_E_ILLEGAL, "setPageModePrintDirection", e);
		}
	}

	/**
	 * 0 is always accepted; any other value needs capRecPresent, capRecPageMode and exactly
	 * PTR_S_RECEIPT, otherwise JPOS_E_ILLEGAL is thrown and the station is unchanged.
	 */
	public void setPageModeStation(int station) throws JposException {
		if (station == 0) {
			pageModeStation = station;
		} else if (!capRecPresent || !capRecPageMode || (station != PTR_S_RECEIPT)) {
			throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}
		
	    pageModeStation = station;
	}

	public void setPageModeVerticalPosition(int position) throws JposException {
		try {
			if(pagemodeControl != 1 ) {
				throw new JposException(JPOS_E_ILLEGAL, "currently not pagemode");
			}

			if(position < 0) {
				throw new JposException(JPOS_E_ILLEGAL, "position value is more than zero");
			}
			pageModeVerticalPosition = position;
			changePagemodeVertical = true;
			changePagemodeSetting = true;
		} catch(Exception e) {
			throw new JposException(JPOS_E_ILLEGAL, "setPageModeVerticalPosition", e);
		}
	}
}

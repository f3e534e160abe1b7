/*
 * Adds firmware capability checks and receipt page mode on top of the statistics layer, with page
 * mode drawn through the shared lbEmulation label emulation. The field pagemodeControl holds the
 * session state, and the value 1 means a page is open. So pageModePrint(1) must come before the
 * position and direction setters, and before pageModePrint(2) or (3), which render the emulation
 * into a byte queue and pass it to printOrEnqueue. The page-mode getters expose stored values only
 * while a receipt or slip station is selected. Otherwise they report zero or empty defaults.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService19;

public class LabelPrinterService19 extends LabelPrinterService18 implements POSPrinterService19 {
	
	public boolean getCapCompareFirmwareVersion() {
		return capCompareFirmwareVersion;
	}

	public boolean getCapUpdateFirmware() {
		return capUpdateFirmware;
	}

	public void compareFirmwareVersion(String firmwareFileName,
			int[] pdwFirmWareVersion) throws JposException {
		// When the capability is present, the method only writes a trace entry. Nothing is read
		// from the file or written to pdwFirmWareVersion.
		if(capCompareFirmwareVersion == false)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");

		ServiceTracer.getInstance().writeLog(logicalName, this, "compareFirmwareVersion");
	}

	public void updateFirmware(String firmwareFileName) throws JposException {
		if(capUpdateFirmware == false)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");

		ServiceTracer.getInstance().writeLog(logicalName, this, "updateFirmware");
	}
	
	public void clearPrintArea() throws JposException {
		checkPreCondition(3);
		if (capRecPageMode == false)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		// Discards whatever has been drawn into the emulation. The page-mode state fields are left
		// as they are.
		lbEmulation.clear();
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

	/**
	 * Every page-mode getter goes through getPageModeStation. Without capRecPageMode the station
	 * reads as 0 and matches neither constant, so all getters return defaults.
	 */
	public String getPageModeArea() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_SLIP)
			return pageModeArea;
		else {
			return "0,0";
		}
	}
	
	public int getPageModeDescriptor() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_SLIP)
			return pageModeDescriptor;
		else
			return 0;
	}

	public int getPageModeHorizontalPosition() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_SLIP)
			return pageModeHorizontalPosition;
		else
			return 0;
	}

	public String getPageModePrintArea() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_SLIP)
			return pageModePrintArea;
		else
			return "";
	}

	public int getPageModePrintDirection() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_SLIP)
			return pageModePrintDirection;
		else
			return 0;
	}

	public int getPageModeStation() {
		if(capRecPageMode)
			return pageModeStation;
		else
			return 0;
	}

	public int getPageModeVerticalPosition() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_SLIP)
			return pageModeVerticalPosition;
		else
			return 0;
	}


	public void pageModePrint(int control) throws JposException {
		checkPreCondition(3);
		
		try {
			if (capRecPageMode == false) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}

			// Four control values are accepted. Value 1 opens a page, values 2 and 3 render it,
			// and value 4 cancels it. Any other value fails here.
			if(control != 1 &&
					control != 3 &&
					control != 4 &&
					control != 2) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong control");
			}
			
			if( control == 1 ) {
				ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode Start");
				pagemodeControl = 1;
			} else if( control == 3 || control == 2 ) {
				// Rendering needs an open page. A second 3 with no new 1 in between is rejected,
				// because value 3 sets pagemodeControl to 3.
				if(pagemodeControl != 1) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode End");
				if( control == 3 ) {
					pagemodeControl = 3;	
					// Before rendering, this restores the emulation's paper size and margins from
					// the configured paper settings. This replaces any size and margin that
					// setPageModePrintArea applied to the emulation.
					lbEmulation.setPaperSize(BXLCommand.Mapmode2Dots(mapMode, paperWidth), paperLength, gapLength, paperType, 
							offsetLength);
					lbEmulation.setPaperMargin(leftMargin, topMargin);
				} else if( control == 2 ) {
					// Value 2 renders the page but leaves it open, so more drawing and another
					// render can follow without calling pageModePrint(1) again.
					pagemodeControl = 1;
				}
				
				BQueue<byte[]> printData = new BQueue<byte[]>();								
				lbEmulation.print(printData);
				
				JPOSLabelPrintData bxlData = new JPOSLabelPrintData();
				bxlData.setPrintData(printData);
				
				printOrEnqueue(bxlData, false);
			}
			else if( control == 4) {
				// Cancel does not require an open page. It clears the drawing, closes the session,
				// deselects the station and zeroes both result codes.
				lbEmulation.clear();
				pagemodeControl = 3;
				pageModeStation = 0;
				resultCode = 0;
				resultCodeExtended = 0;
			}
			
			// Runs after every accepted control value. A JposException from here or from any
			// branch is logged as an error and rethrown unchanged.
			checkResultCode(); 
		}
		catch(JposException e)
		{
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
			throw e;
		}			
	}

	public void setPageModeHorizontalPosition(int horizontalPos) throws JposException {
		try {
			// Any failure, including these two checks and any failure in the dot conversion, is
			// rethrown as a new JposException with the original as its cause.
			if(pagemodeControl != 1)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
			if(horizontalPos < 0)
				throw new JposException(JposConst.JPOS_E_ILLEGAL , "position value is more than zero");
			pageModeHorizontalPosition = horizontalPos;
			// The stored position keeps the caller's map-mode units. The emulation receives the
			// value converted to dots with the current map mode.
			lbEmulation.setPositionX(BXLCommand.Mapmode2Dots(getMapMode(), horizontalPos));
		} catch(Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setPageModeHorizontalPosition", e);
		}
	}

	public void setPageModePrintArea(String printArea) throws JposException {
		try {
			// Expects "x,y,width,height". Fewer than four parts, or a non-numeric part, throws.
			// That error is wrapped into JPOS_E_ILLEGAL by the catch below.
			String[] temp = printArea.split(",");
			int PMPA_x = Integer.parseInt(temp[0]);
			int PMPA_y = Integer.parseInt(temp[1]);
			int PMPA_width = Integer.parseInt(temp[2]);
			int PMPA_height = Integer.parseInt(temp[3]);
			
			PMPA_x = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_x);
			PMPA_y = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_y);
			PMPA_width = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_width);
			PMPA_height = BXLCommand.Mapmode2Dots(getMapMode(), PMPA_height);
			
			// The page-mode area gives two bounds, width then height. When no receipt or slip
			// station is selected it reads "0,0", so any positive extent fails the checks below.
			String[] PMArea=getPageModeArea().split(",");
			int PMA_width=Integer.parseInt(PMArea[0]);
			int PMA_height=Integer.parseInt(PMArea[1]);
			
			// For example, with an area of "400,300", a converted x of 10 plus a width of 500
			// exceeds 400. The string stored for getPageModePrintArea then becomes "0,0,0,0".
			if(PMA_width < PMPA_x + PMPA_width) {
				printArea = "0,0,0,0";
			}
			if(PMA_height <PMPA_y + PMPA_height) {
				printArea = "0,0,0,0";
			}
			pageModePrintArea = printArea;
			
			// Unlike the position setters, this does not require an open page. The emulation gets
			// the converted size, and its margins are offset by the converted x and y.
			lbEmulation.setPaperSize(PMPA_width, PMPA_height, gapLength, paperType, offsetLength);
			lbEmulation.setPaperMargin(leftMargin+PMPA_x, topMargin+PMPA_y);
			
		} catch(Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setPageModePrintArea", e);
		}
	}

	public void setPageModePrintDirection(int direction) throws JposException {
		// This is logged before validation, so rejected directions still appear in the trace.
		ServiceTracer.getInstance().writeLog(logicalName, this, "setPageModePrintDirection <direction:"+direction+">");
		
		try {
			if( pagemodeControl != 1 )
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
			if( direction < 1 || direction > 4) 
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "invalid direction in setPageModePrintDirection");
			
			pageModePrintDirection = direction;
			// printRotate receives a separate code for each direction. The emulation is given the
			// raw direction 1 to 4 instead.
			if( pageModePrintDirection == 1 ) {
				printRotate = 1;
			} else if( pageModePrintDirection == 2 ) {
				printRotate = 258;
			} else if( pageModePrintDirection == 3 ) {
				printRotate = 259;
			} else if( pageModePrintDirection == 4 ) {
				printRotate = 257;
			}
			
			lbEmulation.setRotation(direction);
		} catch(Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setPageModePrintDirection", e);
		}
	}

	public void setPageModeStation(int station) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "setPageModeStation <station:"+station+">");
		// Only the receipt or slip station is accepted. The capRecPageMode flag is not checked
		// here.
		if (station == POSPrinterConst.PTR_S_RECEIPT || station == POSPrinterConst.PTR_S_SLIP)
			pageModeStation = station;
		else
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public void setPageModeVerticalPosition(int verticalPos) throws JposException {
		try {
			if(pagemodeControl != 1)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
			if(verticalPos < 0)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "position value is more than zero");
			pageModeVerticalPosition = verticalPos;
			lbEmulation.setPositionY(BXLCommand.Mapmode2Dots(getMapMode(), verticalPos));
		} catch(Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setPageModeVerticalPosition", e);
		}
	}
	
}

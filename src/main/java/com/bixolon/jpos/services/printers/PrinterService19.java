/*
 * Adds the JavaPOS 1.9 members to the printer service, chiefly receipt page mode. The position and
 * direction setters store values and raise change flags only between pageModePrint(1) and a later
 * control 3 or 4. pageModePrint(1) starts collecting print jobs in pagemodeQueue, and
 * pageModePrint(3) wraps the queued data with page-mode select, print-area and form-feed bytes and
 * hands it to printOrEnqueue as one job. The page-mode getters report stored values only while the
 * station reads 1 or 2, and return zero or empty values otherwise.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService19;

public class PrinterService19 extends PrinterService18 implements	POSPrinterService19 {

	@Override
	public boolean getCapCompareFirmwareVersion() {
		return capCompareFirmwareVersion;
	}

	@Override
	public boolean getCapUpdateFirmware() {
		return capUpdateFirmware;
	}

	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException {
	}

	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
	}

	@Override
	public void clearPrintArea() throws JposException {
		checkPreCondition(JposConst.JPOS_S_BUSY);
		if(!capRecPageMode){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}
		// Only drops queued page-mode data; pagemodeControl and the page-mode settings stay as
		// they were.
		pagemodeQueue.clear();
	}

	@Override
	public boolean getCapConcurrentPageMode() {
		return false;
	}

	@Override
	public boolean getCapRecPageMode() {
		return capRecPageMode;
	}

	@Override
	public boolean getCapSlpPageMode() {
		return false;
	}

	@Override
	public String getPageModeArea() {
		// setPageModeStation accepts only 0 or 2, but 1 is also treated as active here; any other
		// station gives "0,0".
		if(getPageModeStation()==2 || getPageModeStation()==1){
			return pageModeArea;
		}else{
			return "0,0";
		}
	}

	@Override
	public int getPageModeDescriptor() {
		if(getPageModeStation()==2 || getPageModeStation()==1){
			return pageModeDescriptor;
		}else{
			return 0;
		}
	}

	@Override
	public int getPageModeHorizontalPosition() {
		if(getPageModeStation()==2 || getPageModeStation()==1){
			return pageModeHorizontalPosition;
		}else{
			return 0;
		}
	}

	@Override
	public String getPageModePrintArea() {
		if(getPageModeStation()==2 || getPageModeStation()==1){
			return pageModePrintArea;
		}else{
			return "";
		}
	}

	@Override
	public int getPageModePrintDirection() {
		if(getPageModeStation()==2 || getPageModeStation()==1){
			return pageModePrintDirection;
		}else{
			return 0;
		}
	}

	@Override
	public int getPageModeStation() {
		// Without page-mode capability the station reads 0, which makes every other page-mode
		// getter return its default.
		if(capRecPageMode==false){
			return 0;
		}
		return pageModeStation;
	}

	@Override
	public int getPageModeVerticalPosition() {
		if(getPageModeStation()==2 || getPageModeStation()==1){
			return pageModeVerticalPosition;
		}else{
			return 0;
		}
	}

	@Override
	public void pageModePrint(int control) throws JposException {
		checkPreCondition(JposConst.JPOS_S_BUSY);
		try{
			if(!capRecPageMode){
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}else if(!(control == 1 
					|| control == 3 
					|| control == 4)){
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong control");
			}else if(control == 2){
				// not supported
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}else if(control == 1){
				// control 1 init pagemodeQueue
				ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode Start");
				pagemodeQueue.clear();
				pagemodeControl = 1;
			}else if(control == 3){
				// control 3 send command
				if(pagemodeControl != 1){
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}else{
					ServiceTracer.getInstance().writeLog(logicalName, this, "**Pagemode End");
					// Job layout: page-mode select, the print-area command from
					// getPageModePrintArea, each queued job's bytes in pop order, a form feed,
					// then the bytes from makeSecurityCode.
					byte[] buffer = {27, 76}; // select page mode "<ESC>L"
					buffer = CommonUtility.insertTail(buffer, BXLCommand.getPageModePrintAreaCommand(getPageModePrintArea()));
					JPOSPrintData bxlData = new JPOSPrintData();
					bxlData.setPrintData(buffer);
					while(!pagemodeQueue.isEmpty()) {
						JPOSPrintData temp = (JPOSPrintData)pagemodeQueue.pop();
						bxlData.setPrintData(temp.getDataQueueToArrayByte());
					}
					buffer = new byte[] {12}; // "<FF>"
					bxlData.setPrintData(buffer);
					bxlData.setPagemodePrint(true);
					pagemodeControl = 3;
					buffer= makeSecurityCode();
					bxlData.setPrintData(buffer);
					printOrEnqueue(bxlData,false);
				}
			}else if(control == 4){
				// control 4 clear queue
				pagemodeQueue.clear();
				// Resetting the station makes the page-mode getters read defaults until
				// setPageModeStation is called again.
				pagemodeControl = 3;
				// initialize pagemode (pageModeStation, resultCode, resultCodeExtended)
				this.pageModeStation = 0;
				this.resultCode = 0;
				this.resultCodeExtended = 0;
			}
			checkResultCode();
		}catch(JposException e){
			// Errors from any branch are traced and rethrown unchanged.
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
			throw e;	
		}
	}

	@Override
	public void setPageModeHorizontalPosition(int position)
			throws JposException {
		try{
			// The catch below rewraps every failure, including these, as a new JposException with
			// the original as its cause.
			if(pagemodeControl != 1){
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
			}else if(position < 0){
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "position value is more than zero");
			}else{
				this.pageModeHorizontalPosition = position;
				this.changePagemodeHorizontal = true;
				this.changePagemodeSetting = true;
			}
		}catch(Exception e){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setPageModeHorizontalPosition", e);
		}
	}

	@Override
	public void setPageModePrintArea(String area) throws JposException {
		try{
			// Read PagemodePrintArea values
			String[] temp = area.split(",");
			int PMPA_x = Integer.parseInt(temp[0]);
			int PMPA_y = Integer.parseInt(temp[1]);
			int PMPA_width = Integer.parseInt(temp[2]);
			int PMPA_height = Integer.parseInt(temp[3]);

			// PagemodePrintArea values be changed to Printer unit values
			PMPA_x = BXLCommand.Mapmode2Dots(this.getMapMode(), PMPA_x);
			PMPA_y = BXLCommand.Mapmode2Dots(this.getMapMode(), PMPA_y);
			PMPA_width = BXLCommand.Mapmode2Dots(this.getMapMode(), PMPA_width);
			PMPA_height = BXLCommand.Mapmode2Dots(this.getMapMode(), PMPA_height);

			// Read PagemodeArea values
			temp = this.getPageModeArea().split(",");
			// PageModeArea comes through the getter, so when the station is not 1 or 2 it is "0,0"
			// and any area with positive extent is cleared. For example, x 100 plus width 500 dots
			// against a width of 576 gives 600 > 576, which clears it.
			int PMA_width = Integer.parseInt(temp[0]);
			int PMA_height = Integer.parseInt(temp[1]);

			// If PagemodePrintArea values are not fit in Pagemode Area print area clear
			if(PMA_width < PMPA_x+PMPA_width) area = "0,0,0,0";
			if(PMA_height < PMPA_y+PMPA_height) area = "0,0,0,0";

			this.pageModePrintArea = area;
		}catch(Exception e){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setPageModePrintArea", e);
		}
			
	}

	@Override
	public void setPageModePrintDirection(int direction) throws JposException {
		// Like the position setters, this only works between pageModePrint(1) and a later control
		// 3 or 4; direction is stored without a range check.
		if(pagemodeControl != 1){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
		}else{
			this.pageModePrintDirection = direction;
			this.changePagemodeDirection = true;
			this.changePagemodeSetting = true;
		}
	}

	@Override
	public void setPageModeStation(int station) throws JposException {
		// Station 0 is always accepted; otherwise only 2, and only when the receipt station is
		// present and page mode is supported.
		if(station == 0){	// station 0
			pageModeStation = station;
		}else if(capRecPresent == false
				|| capRecPageMode == false 
				|| station != 2){ // station 2
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}else{
			pageModeStation = station;
		}
	}

	@Override
	public void setPageModeVerticalPosition(int position) throws JposException {
		if(pagemodeControl != 1){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
		}else if(position < 0){
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "position value is more than zero");
		}else{
			this.pageModeVerticalPosition = position;
			this.changePagemodeVertical = true;
			this.changePagemodeSetting = true;
		}
	}
}

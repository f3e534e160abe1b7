/*
 * Adds JavaPOS 1.19 page mode for the receipt station to PrinterService18, along with firmware
 * capability getters and a clearPrintArea helper. Page mode properties are kept in inherited
 * fields and read back only while PageModeStation is receipt or journal; PageModeStation itself
 * reads 0 unless capRecEmptyStatus is set. Callers start with pageModePrint(PTR_PM_PAGE_MODE),
 * which empties the inherited pagemodeQueue and sets pagemodeControl, and the position and
 * direction setters are allowed only in that state. pageModePrint(PTR_PM_NORMAL) then wraps the
 * queued data in a page command and sends it, while PTR_PM_CANCEL discards it.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService19;

/**
 *
 * Class is implementation of javaPOS ver.1.19
 *
 */
public class PrinterService19
		extends PrinterService18
		implements POSPrinterService19 {

	// JavaPOS ver 1.19 new property & method - Start /////////////////////////////////////////////////////////////////////////////

	// This is parameter on clearPrintArea
	// Because of value "zero", this is not printed and not erased
	private final static String NONE_PRINT_AREA = "0,0,0,0";

	//Property : CapCompareFirmwareVersion
	public boolean getCapCompareFirmwareVersion() {
		return capCompareFirmwareVersion;
	}

	//Property : CapUpdateFirmware
	public boolean getCapUpdateFirmware() {
		return capUpdateFirmware;
	}

	// JavaPOS ver.1.19 new property - End   /////////////////////////////////////////////////////////////////////////////

	// JavaPOS ver.1.19 new method - Start /////////////////////////////////////////////////////////////////////////////

	// Method : CompareFirmwareVersion
	public void compareFirmwareVersion(String firmwareFileName, int[] pResult) {
	}
	// method : updateFirmware
	public void updateFirmware(String firmwareFileName) {
	}

	/**
	 * Stores the all-zero area first, then cancels page mode, which empties the queue and resets
	 * the station to 0. The zero area passes the size check in setPageModePrintArea against any
	 * nonnegative area, including the "0,0" reported outside page mode.
	 */
	public void clearPrintArea() throws JposException {
		setPageModePrintArea(NONE_PRINT_AREA);
		pageModePrint(POSPrinterConst.PTR_PM_CANCEL);
	}

	//Property : CapConcurrentPageMode
	public boolean getCapConcurrentPageMode() {
		return false;
	}

	//Property : CapRecPageMode
	public boolean getCapRecPageMode() {
		return capRecEmptyStatus;
	}

	//Property : CapSlpPageMode
	public boolean getCapSlpPageMode() {
		return false;
	}

	//Property : PageModeArea
	public String getPageModeArea() {
		// Outside the receipt or journal station the area reads "0,0", which setPageModePrintArea
		// then treats as a zero-size page.
		if (getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL)
			return pageModeArea;
		else
			return "0,0";
	}

	//Property : PageModeDescriptor
	public int getPageModeDescriptor() {
		if (getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL)
			return pageModeDescriptor;
		else
			return 0;
	}

	//Property : PageModeHorizontalPosition
	public int getPageModeHorizontalPosition() {
		if (getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL)
			return pageModeHorizontalPosition;
		else
			return 0;
	}

	//Property : PageModePrintArea
	public String getPageModePrintArea() {
		if(getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL)
			return pageModePrintArea;
		else
			return "";
	}

	//Property : PageModePrintDirection
	public int getPageModePrintDirection() {
		if (getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL)
			return pageModePrintDirection;
		else
			return 0;
	}

	//Property : PageModeStation
	public int getPageModeStation() {
		// Every other page mode getter goes through this, so without capRecEmptyStatus they all
		// return their empty defaults.
		if(!capRecEmptyStatus)
			return 0;
		else
			return pageModeStation;
	}

	//Property : PageModeVerticalPosition
	public int getPageModeVerticalPosition() {
		if (getPageModeStation() == POSPrinterConst.PTR_S_RECEIPT || getPageModeStation() == POSPrinterConst.PTR_S_JOURNAL)
			return pageModeVerticalPosition;
		else
			return 0;
	}

	//Method : pageModePrint
	public void pageModePrint(int control) throws JposException {

		// Runs before the try, so an exception from checkPreCondition is not traced by the catch
		// below.
		checkPreCondition(JposConst.JPOS_S_BUSY);

		try{
			// Page mode needs capRecEmptyStatus; after that only PTR_PM_PAGE_MODE, PTR_PM_NORMAL
			// and PTR_PM_CANCEL are accepted, and anything else fails with "Wrong control".
			if(!capRecEmptyStatus)
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Device does not support this method in current service");

			// pageMode Control validate check codes.
			if(! (control == POSPrinterConst.PTR_PM_PAGE_MODE || control == POSPrinterConst.PTR_PM_NORMAL
				|| control == POSPrinterConst.PTR_PM_CANCEL)
			)
				throw new JposException(JposConst.JPOS_E_ILLEGAL,"Wrong control");

			if(control == POSPrinterConst.PTR_PM_PRINT_SAVE)
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"Device does not support this method in current service");

			// Starting page mode again discards anything queued since the previous start.
			if(control==POSPrinterConst.PTR_PM_PAGE_MODE){
				ServiceTracer.getInstance().writeLog(this, "**Pagemode Start");
				pagemodeQueue.clear();
				pagemodeControl = POSPrinterConst.PTR_PM_PAGE_MODE;
			}
			else if(control==POSPrinterConst.PTR_PM_NORMAL){
				// Ending page mode is valid only after a start; a second PTR_PM_NORMAL throws
				// because pagemodeControl was already reset to normal.
				if(pagemodeControl != POSPrinterConst.PTR_PM_PAGE_MODE){
					throw new JposException(JposConst.JPOS_E_ILLEGAL);
				}
				ServiceTracer.getInstance().writeLog(this, "**Pagemode End");

				// FF code will be added to the end of pagemode print.
				byte[] prefix = { 0x1b, 0x4c, }; // ESC L
				// The print area string becomes its printer command, and the job is laid out as
				// ESC L, that command, the queued data, then FF.
				byte[] pageModePrintArea = CommandSet.getPageModePrintAreaCommand(getPageModePrintArea());
				// Append the print area command to 'prefix'
				prefix = CommonUtility.insertTail(prefix, pageModePrintArea);

				JPOSPrintData pageModePrint = new JPOSPrintData();
				pageModePrint.setPrintData(prefix);

				// Drains the queue in the order pop yields entries, appending each entry's bytes,
				// so the queue is empty once the job is built.
				while(!pagemodeQueue.isEmpty()){
					pageModePrint.setPrintData(((JPOSPrintData) pagemodeQueue.pop()).getDataQueueToArrayByte());
				}

				pageModePrint.setPrintData(new byte[] {0x0c}); // FF
				pageModePrint.setPagemodePrint(true);
				// pagemodeControl is reset only after the job is handed to printOrEnqueue; if that
				// throws, the service stays in page mode with an empty queue.
				printOrEnqueue(pageModePrint, false);
				pagemodeControl= POSPrinterConst.PTR_PM_NORMAL;
			}
			// Reset previous pagemode parameters.
			else if (control == POSPrinterConst.PTR_PM_CANCEL) {
				// clear print buffer
				pagemodeQueue.clear();
				// Return paramater default value
				pagemodeControl = POSPrinterConst.PTR_PM_NORMAL;
				// Cancel also clears the station and the stored result codes, but leaves the print
				// area, positions and direction as they were.
				pageModeStation = 0;
				resultCode = 0;
				resultCodeExtended = 0;
			}
			// Runs for all three controls, including right after cancel zeroed the result codes.
			checkResultCode();
		}catch(JposException ex){
			// Errors are traced and rethrown unchanged.
			ServiceTracer.getInstance().writeError(this, ex);
			throw(ex);
		}
	}

	//Property : PageModeHorizontalPosition
	public void setPageModeHorizontalPosition(int pageModeHorizontalPosition) throws JposException {

		try{
			// The inner JposException is caught by the handler below, so callers see
			// JPOS_E_ILLEGAL with message "setPageModeHorizontalPosition" and the real reason as
			// its cause.
			if(pagemodeControl != POSPrinterConst.PTR_PM_PAGE_MODE){
				throw new JposException(JposConst.JPOS_E_ILLEGAL,"currently not pagemode");
			}

			if(pageModeHorizontalPosition < 0){
				throw new JposException(JposConst.JPOS_E_ILLEGAL,"position value is more than zero");
			}

			this.pageModeHorizontalPosition = pageModeHorizontalPosition;
			this.changePagemodeHorizontal = true;
			this.changePagemodeSetting = true;
			return;
		}catch(Exception ex){
			throw new JposException(JposConst.JPOS_E_ILLEGAL,"setPageModeHorizontalPosition",ex);
		}
	}

	//Property : PageModePrintArea
	public void setPageModePrintArea(String pageModePrintArea) throws JposException {

		try {
			final String SPLITTER = ",";
			// Expects "x,y,width,height" in map mode units; fewer than four fields, a non-integer
			// or a null string all end in the wrapped JPOS_E_ILLEGAL below.
			String[] printData = pageModePrintArea.split(SPLITTER);

			int pageModePrintAreaOrginX = Integer
					.parseInt(printData[0]);
			int pageModePrintAreaOrginY = Integer
					.parseInt(printData[1]);
			int pageModePrintAreaWidth = Integer
					.parseInt(printData[2]);
			int pageModePrintAreaHeight = Integer
					.parseInt(printData[3]);

			// Each of the four values is converted to dots under the current map mode before it is
			// compared with the page mode area.
			int slipDotWidthPerLine = CommandSet.Mapmode2Dots(
					getMapMode(), pageModePrintAreaOrginX);
			int slipDotHeightPerLine = CommandSet.Mapmode2Dots(
					getMapMode(), pageModePrintAreaOrginY);
			int printableDotsPerLine = CommandSet.Mapmode2Dots(
					getMapMode(), pageModePrintAreaWidth);
			int printLineHeight = CommandSet.Mapmode2Dots(
					getMapMode(), pageModePrintAreaHeight);

			// Get page mode area size
			String pageModeArea = this.getPageModeArea();

			final String compareWordSeparator = ",";
			// The page mode area is read as "width,height" and must parse as two integers.
			String[] dimension = pageModeArea.split(compareWordSeparator);
			int width = Integer.parseInt(dimension[0]);
			int height = Integer.parseInt(dimension[1]);

			// An area that overflows is not rejected but replaced by the all-zero area: with page
			// area "512,800", a mapped origin X of 100 plus a mapped width of 450 gives 550, which
			// exceeds 512, so "0,0,0,0" is stored.
			if (width < slipDotWidthPerLine + printableDotsPerLine)
				pageModePrintArea = NONE_PRINT_AREA;

			if (height < slipDotHeightPerLine + printLineHeight)
				pageModePrintArea = NONE_PRINT_AREA;

			// The caller's original string is stored, not the converted dot values.
			this.pageModePrintArea = pageModePrintArea;
			return;
		} catch (Exception ex) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"setPageModePrintArea", ex);
		}
	}

	public void setPageModePrintDirection(int pageModePrintDirection) throws JposException {

		try {
			// Any direction value is accepted once page mode is active; only the mode is checked.
			if (pagemodeControl != POSPrinterConst.PTR_PM_PAGE_MODE) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "currently not pagemode");
			}
			this.pageModePrintDirection = pageModePrintDirection;
			this.changePagemodeDirection = true;
			this.changePagemodeSetting = true;

			return;
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"setPageModePrintDirection", e);
		}
	}

	public void setPageModeStation(int pageModeStation) throws JposException {

		// 0 is always accepted and turns the page mode getters off; the receipt station needs both
		// capRecPresent and capRecEmptyStatus, and journal or slip are rejected even though the
		// getters also honour journal.
		if(pageModeStation == 0) {
			this.pageModeStation = pageModeStation;
		} else if (capRecPresent && capRecEmptyStatus && pageModeStation == POSPrinterConst.PTR_S_RECEIPT) {
			this.pageModeStation = pageModeStation;
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device does not support this method in current service");
		}
	}

	public void setPageModeVerticalPosition(int pageModeVerticalPosition) throws JposException {

		try {
			// Same rules as the horizontal setter: page mode must be active, the value must be at
			// least 0, and failures come back wrapped as JPOS_E_ILLEGAL.
			if (pagemodeControl != POSPrinterConst.PTR_PM_PAGE_MODE) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,"currently not pagemode");
			}

			if (pageModeVerticalPosition < 0) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"position value is more than zero");
			}
			this.pageModeVerticalPosition = pageModeVerticalPosition;
			this.changePagemodeVertical = true;
			this.changePagemodeSetting = true;

			return;
		} catch (Exception e) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
					"setPageModeVerticalPosition", e);
		}
	}
	// javaPOS ver 1.19 new method & property - END   /////////////////////////////////////////////////////////////////////////////

}

package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.EditByte;
import com.bixolon.jpos.services.util.BXLPrintData;
import com.bixolon.jpos.services.util.LogManager;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService19;

public class PrinterService19 extends PrinterService18 implements POSPrinterService19 {

	/**
	 * Get flag of capability compares firmware version.
	 * @return CapCompParesFirmwareVersion supported or not.
	 */
	public boolean getCapCompareFirmwareVersion(){
		return getPrinterPropertyManager().isCapCompareFirmwareVersion();
	}
	
	/**
	 * Get flag of capability update firmware.
	 * @return CapUpdateFirmware support or not.
	 */
	public boolean getCapUpdateFirmware(){
		return getPrinterPropertyManager().isCapUpdateFirmware();
	}

	/**
	 * Not implemented; does nothing.
	 */
	public void compareFirmwareVersion(String firmwareFileName, int[] result ) throws JposException {
	}

	/**
	 * Not implemented; does nothing.
	 */
	public void updateFirmware( String firmwareFileName ) throws JposException {
	}
	
	/**
	 * Clears the page mode print area and cancels page mode.
	 *
	 * @throws JposException
	 */
	
	public void clearPrintArea() throws JposException {
		// The area is reset first and then the page is cancelled. pageModePrint can still throw
		// (device not claimed or enabled, or no CapRecPageMode), and in that case the area has
		// already been cleared.
		setPageModePrintArea("");
    pageModePrint(PTR_PM_CANCEL);
	}

  /** This property indicates if the printer is capable of operating with
    * paper coming from different stations. */
	public boolean getCapConcurrentPageMode(){

		return getPrinterPropertyManager().isCapConcurrentPageMode();
	}

  /** True if page mode is supported for receipt. */
	public boolean getCapRecPageMode(){
		
		return getPrinterPropertyManager().isCapRecPageMode();
		
	}
	
  /** True if page mode is supported for slip. */
	public boolean getCapSlpPageMode(){

		return getPrinterPropertyManager().isCapSlpPageMode();
	
	}

  /**
   * Rectangular area in which the application can create the contents of a document,
   * positioned relative to the print area.
   */
	public String getPageModeArea(){
		return getPrinterPropertyManager().getPageModeArea();
	}
	
  /** Page mode descriptor. */
	public int getPageModeDescriptor(){
		return getPrinterPropertyManager().getPageModeDescriptor();
	}
	
  /**
   * Horizontal coordinate along the x axis of the next relative position in
   * characters for print data in page mode.
   */
	public int getPageModeHorizontalPosition(){
		return getPrinterPropertyManager().getPageModeHorizontalPosition();
	}

  /** Height and width of the area for print data in page mode. */
	public String getPageModePrintArea(){
		return getPrinterPropertyManager().getPageModePrintArea();
	}

  /** The printing direction in page mode. */
	public int getPageModePrintDirection(){
		return getPrinterPropertyManager().getPageModePrintDirection();
	}

  /** Printing station to be used for page mode. */
	public int getPageModeStation(){
		return getPrinterPropertyManager().getPageModeStation();
	}

  /**
   * Vertical coordinate along the y axis of the next relative position for
   * print data in page mode.
   */
	public int getPageModeVerticalPosition(){
		return getPrinterPropertyManager().getPageModeVerticalPosition();
	}
	
  /**
   * Controls the page mode.
   * {@link #PTR_PM_PAGE_MODE}: Enters page mode and starts collecting data.
   * {@link #PTR_PM_NORMAL}: Prints the collected data and leaves page mode.
   * {@link #PTR_PM_CANCEL}: Clears the page mode data without printing.
   * {@link #PTR_PM_PRINT_SAVE} is not supported.
   * @param control
   * 
   * @throws JposException
   * 
   */
	public void pageModePrint(int control)
		    throws JposException
    {
      // This check is outside the try, so when it fails the error log below is skipped.
      checkClaimedAndDeviceEnabled(getPrinterPropertyManager());
      try{
        // Support is checked only against the receipt page mode capability, whatever the page mode
        // station is.
        if (!getCapRecPageMode())            
          throw new JposException(JPOS_E_ILLEGAL, notSupportedDevice);
        // Only PAGE_MODE, NORMAL and CANCEL pass; any other control, including PTR_PM_PRINT_SAVE,
        // fails here with "Wrong control".
        if( (control != POSPrinterConst.PTR_PM_PAGE_MODE) && (control != POSPrinterConst.PTR_PM_NORMAL) && (control != POSPrinterConst.PTR_PM_CANCEL) ){
					throw new JposException(JPOS_E_ILLEGAL, "Wrong control");
    		}
	      if( control == POSPrinterConst.PTR_PM_PRINT_SAVE ){
	        throw new JposException(JPOS_E_ILLEGAL, notSupportedDevice);
      	}else{
	        // Asking for the control already stored does nothing; for example, NORMAL while not in
	        // page mode sends no data. CANCEL is never stored, so it always runs.
	        if( getPrinterPropertyManager().getPagemodeControl() != control ){
    	      if( control == POSPrinterConst.PTR_PM_PAGE_MODE){      	    
        				LogManager.getInstance().writeHint("**Pagemode Start");
        	 			// Entering page mode discards anything still waiting in the transaction
        	 			// queue.
        	 			getTransactionQueue().clear();
        				getPrinterPropertyManager().setPagemodeControl(POSPrinterConst.PTR_PM_PAGE_MODE);
            }else if(control == POSPrinterConst.PTR_PM_NORMAL){
							LogManager.getInstance().writeHint("**Pagemode End");
							// The job starts with this fixed header followed by the print area
							// command from the property manager.
							byte buffer[] = {0x1b ,0x4c };
							buffer = EditByte.insertTail(buffer, getPrinterPropertyManager().getPageModePrintAreaCommand());		
	
							BXLPrintData bxlData = new BXLPrintData();
							bxlData.setPrintData(buffer);

							// Every collected entry is appended in the order pop returns it, and
							// the page mode queue ends up empty.
							while (!getPagemodeQueue().isEmpty()) {
								BXLPrintData temp = (BXLPrintData) getPagemodeQueue().pop();
								bxlData.getDataQueue().addLast(temp.getDataQueueToArrayByte());
							}

							// The trailing byte is set and the data is flagged as a page mode
							// print, then the job goes to the comms queue as one unit.
							bxlData.setPrintData(new byte[] {0x0c});
							bxlData.setPagemodePrint(true);
							getCommsQueueManager().addLast(bxlData);
							
							// The stored control goes back to NORMAL only after the job has been
							// queued.
							getPrinterPropertyManager().setPagemodeControl(POSPrinterConst.PTR_PM_NORMAL);	
	           	return;
            }else if(control == POSPrinterConst.PTR_PM_CANCEL){
							// Cancel drops collected data without sending it, goes back to NORMAL
							// and resets the station to 0.
							getPagemodeQueue().clear();	
							getPrinterPropertyManager().setPagemodeControl(POSPrinterConst.PTR_PM_NORMAL);
							getPrinterPropertyManager().setPageModeStation(0);
          	}
          	 
	        }
        }
      }
      catch (JposException je){
        // A JposException is logged and rethrown unchanged; other exceptions pass through without
        // being logged.
        LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(),je.getMessage()); 
        throw je;
      }


    }
  
  /**
   * Specifies the horizontal coordinate along the x axis of the next position
   * for print data in page mode.
   * @param position Horizontal coordinate along the x axis in characters.
   * 
   * @throws JposException
   */
	public void setPageModeHorizontalPosition(int position) throws JposException {
    // Any failure in the manager, runtime exceptions included, becomes JPOS_E_ILLEGAL with the
    // method name as the message; the other setters below do the same.
    try{
      getPrinterPropertyManager().setPageModeHorizontalPosition(position);
    }catch (Exception e) {
      throw new JposException(JposException.JPOS_E_ILLEGAL, "setPageModeHorizontalPosition", e); 
    }
	}

  /**
   * Specify an area in which to print data in page mode in units determined
   * by UnitsPerInch().
   * @param printArea Height and width of the area.
   * 
   * @throws JposException
   */
	public void setPageModePrintArea(String printArea) throws JposException {
    try{
      getPrinterPropertyManager().setPageModePrintArea(printArea);
    }
    catch (Exception e) {
      throw new JposException(JposException.JPOS_E_ILLEGAL, "setPageModePrintArea", e); 
    }
	}

  /**
   * Changes the printing direction in page mode.
   * @param direction Printing direction in page mode.
   * 
   * @throws JposException
   */
	public void setPageModePrintDirection(int direction) throws JposException {
    try{
      getPrinterPropertyManager().setPageModePrintDirection(direction);
      
	    // In page mode the new direction is also queued as a command, so it takes effect at its
	    // place among the collected data; outside page mode only the property changes.
	    if( getPrinterPropertyManager().getPagemodeControl() == POSPrinterConst.PTR_PM_PAGE_MODE){
					BXLPrintData bxlData = new BXLPrintData();
					bxlData.getDataQueue().addLast(getPrinterPropertyManager().getPageModePrintDirectionCommand());
					getPagemodeQueue().addLast(bxlData);
	     }
    }
    catch (Exception e) {
      throw new JposException(JposException.JPOS_E_ILLEGAL, "setPageModePrintDirection", e); 
    }
    
	}

  /**
   * Specifies the printing station to be used for page mode.
   * @param station Printing station.
   * 
   * @throws JposException
   */
	public void setPageModeStation(int station) throws JposException {
    try{
      getPrinterPropertyManager().setPageModeStation(station);
    }
    catch (Exception e) {
      throw new JposException(JposException.JPOS_E_ILLEGAL, "setPageModeStation", e); 
    }
	}

  /**
   * Specifies the vertical coordinate along the y axis of the next position
   * for print data in page mode.
   * @param position Vertical coordinate along the y axis in units determined
   *          by UnitsPerInch().
   * 
   * @throws JposException
   */
	public void setPageModeVerticalPosition(int position) throws JposException {
    try{
      getPrinterPropertyManager().setPageModeVerticalPosition(position);
    }
    catch (Exception e) {
      throw new JposException(JposException.JPOS_E_ILLEGAL, "setPageModeVerticalPosition", e); 
    }
	}

}

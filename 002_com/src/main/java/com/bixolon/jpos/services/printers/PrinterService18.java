package com.bixolon.jpos.services.printers;

import jpos.JposException;
import jpos.services.POSPrinterService18;

/**
 * Statistics calls are gated by the two capability flags read from the property manager.
 */
public class PrinterService18 extends PrinterService17 implements POSPrinterService18 {


  /**
   * True if the printer has the ability to store and retrieve statistics.
   * 
   * @return <code>true</code> if retrieve statistics is supported,
   *         <code>false</code> if not.
   */
	public boolean getCapStatisticsReporting(){
		return getPrinterPropertyManager().isCapStatisticsReporting();
	}
  
	/**
   * True if this CO can update statistics; otherwise, false.
   * 
   * @return True if this CO can update statistics; otherwise, false.
   */
	public boolean getCapUpdateStatistics(){
		return getPrinterPropertyManager().isCapUpdateStatistics();
	}

  /**
   * This method is used to clear one or more of the statistics counters
   * maintained by the printer as specified by the statistics reporting
   * requirements.
   * 
   * @param statisticsBuffer
   *          Buffer containing the list of the names of the counters to clear.
   * 
   * @throws JposException
   */
	public void resetStatistics(java.lang.String statisticsBuffer)
      throws JposException
	{
		// Both capabilities must be true, or the call fails; when both hold, the method returns
		// without touching any counter.
		if(!getCapStatisticsReporting() || !getCapUpdateStatistics() )
			throw new JposException(JPOS_E_ILLEGAL, notSupportedDevice);
	}

  /**
   * This method is used to retrieve the statistics.
   * 
   * @param statisticsBufferArray
   *          String array that contains the counter strings retrieved from the
   *          printer. This is one array element when passed in.
   * @throws JposException
   */
	public void retrieveStatistics(String[] statisticsBufferArray)
      throws JposException
	{
		// Returns at once, so the array keeps whatever the caller put in it.
		return;
	}

  /**
   * This method is used to update the statistics.
   * 
   * @param statisticsBuffer
   *          Buffer containing counter name/value pairs in the format:
   *          <p>
   *          <CR><LF>CounterName=Value
   * 
   * @throws JposException
   */
	public void updateStatistics(String statisticsBuffer)
      throws JposException
	{
		// Same gate as resetStatistics: both capabilities must be true, and after that nothing is
		// written.
		if(!getCapStatisticsReporting() || !getCapUpdateStatistics() )
			throw new JposException(JPOS_E_ILLEGAL, notSupportedDevice);
	} 
  
}

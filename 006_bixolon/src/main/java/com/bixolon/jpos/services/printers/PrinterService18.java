/*
 * Adds the JavaPOS 1.18 statistics members to PrinterService17, gated by the inherited
 * capStatisticsReporting and capUpdateStatistics flags. resetStatistics and updateStatistics write
 * only a trace entry when both flags are set and otherwise throw JPOS_E_ILLEGAL.
 * retrieveStatistics hands the device description and port parameters to the ServiceStatistical
 * singleton, then sends a printer information query over the inherited commsManager and portID and
 * returns the reply text in the caller's array.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.stat.ServiceStatistical;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService18;

/**
 * {@link PrinterService17} is superclass of this class.
 *
 *
 */
public class PrinterService18
	extends PrinterService17
	implements POSPrinterService18{

	// JavaPOS ver 1.18 new property & method - Start /////////////////////////////////////////////////////////////////////////////

	public boolean getCapStatisticsReporting(){
		return capStatisticsReporting;
	}

	public boolean getCapUpdateStatistics(){
		return capUpdateStatistics;
	}

	public void resetStatistics(String vendorMode) throws JposException {

		if (capStatisticsReporting==true && capUpdateStatistics==true){
			ServiceTracer.getInstance().writeLog(this,"resetStatistics");
		}else{
			throw new jpos.JposException
				(JposConst.JPOS_E_ILLEGAL,"Device does not support this method in current service");
		}
	}

	/**
	 * Records the device and port description and queries the printer
	 * for its information (GS I B, GS I C, GS I A, GS I E).
	 */
    public void retrieveStatistics(String[] pStatisticsBuffer) throws JposException {

        ServiceTracer.getInstance().writeLog(this,"retrieveStatistics");

        if (capStatisticsReporting==false){
        	 ServiceTracer.getInstance().writeError(this, "Device does not support this method in current service");
             throw new jpos.JposException
                     (JposConst.JPOS_E_ILLEGAL,"Device does not support this method in current service");

        }else{
        	ServiceTracer.getInstance().writeLog(this,"resetStatistics");
        	ServiceStatistical.getInstance().setBasicInformation(this.getDescString());
			ServiceStatistical.getInstance().setPortInformation(portParam.toString());

        	// The caller must supply an array of at least one element; only index 0 is written,
        	// with an empty string when the printer gave no reply.
        	pStatisticsBuffer[0] = readPrinterInfo();
        }
    }

	public void updateStatistics(String vendorMode) throws JposException {

		if ( capStatisticsReporting == true && capUpdateStatistics == true ) {
			ServiceTracer.getInstance().writeLog(this,"resetStatistics");
		} else {
			throw new jpos.JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}

	}

	private String readPrinterInfo() {

		// GS I B, GS I C, GS I A, GS I E
		byte[] command = {29, 73, 66, 29, 73, 67, 29, 73, 65, 29, 73, 69};
		String info = "";

		try {
			commsManager.write(portID, command, 1);
			
			long currTime = System.currentTimeMillis();
	        long waitTime = 4000;
	        int availableByte = 0;
	        byte[] total = null;
	        
	        // Polls for up to 4000 ms: each pass waits 50 ms, checks for pending bytes and, when
	        // none are there, waits another 100 ms, so an idle printer is checked about every 150
	        // ms, roughly 26 times. The loop ends once a read returns a nonzero count, so a read
	        // of 0 bytes keeps polling.
	        while( availableByte == 0 && waitTime > System.currentTimeMillis() - currTime ) {
	        	CommonUtility.Sleep(50);
		        availableByte = commsManager.readAvailable(portID, 1);
		        
		        if( availableByte == 0 ) {
		        	CommonUtility.Sleep(100);
		        } else {
		        	total =  new byte[availableByte];
		        	availableByte = commsManager.read(portID, total, availableByte, 1000, 1);
		        }
		        
	        }
	        
	        // No reply within the wait time
	        if (total != null) {
	        	// Decodes the reply with the platform default charset and also echoes it to
	        	// standard output.
	        	String screenBuffer = new String(total);
	        	System.out.println(screenBuffer);
	        	info = screenBuffer;
	        }
		
		} catch (JposException e) {
			// Port errors are logged rather than thrown, leaving info as the empty string.
			ServiceTracer.getInstance().writeError(this, e);
		}
		return info;
	}
}

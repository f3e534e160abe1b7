/*
 * Implements the JavaPOS 1.8 statistics members by querying the printer over the port for
 * firmware, device, serial number and maintenance counter data. The results, together with
 * connection and service properties, go into the shared Statistic singleton. retrieveStatistics
 * drives the path: it fills the property-based fields, calls getPOSPrinterInformation (which uses
 * getDeviceInformaition and getSerialNumber), then getMaintenanceCounterInformation, and finally
 * has Statistic write the stats. Each request is sent with writeBXLData, and its reply is gathered
 * byte by byte by readStatisticInformation or readStringInformation, so every read must follow its
 * matching write in the same order. resetStatistics and updateStatistics only check the
 * capabilities and log.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService18;

public class PrinterService18 extends PrinterService17 implements POSPrinterService18
{
	/**
	 * getDeviceInformaition fills these from its four replies, in this order. They stay null until
	 * that method runs, and getPOSPrinterInformation later slices fwVersion at fixed positions.
	 */
	String fwVersion;
	String vendorString;
	String deviceModelString;
	String codepageString;

	public PrinterService18()
	{
	}

	public boolean getCapStatisticsReporting()
	{
		return capStatisticsReporting;
	}
	
	public boolean getCapUpdateStatistics()
	{
		return capUpdateStatistics;
	}

	public void resetStatistics(String statisticsBuffer) throws JposException
	{
		// Both capabilities are required. If either is false the call fails with JPOS_E_ILLEGAL;
		// otherwise it only writes a trace entry.
		if((capStatisticsReporting == false) || (capUpdateStatistics == false))
		{
			throw new JposException(JposConst.JPOS_E_ILLEGAL,
			      "Device does not support this method in current service");
		}
		else
		{
			ServiceTracer.getInstance().writeLog(logicalName,this,"resetStatistics");
			return;
		}
	}
	
	public void updateStatistics(String statisticsBuffer) throws JposException
	{
			// Uses the same capability gate and trace-only behavior as resetStatistics.
			if((capStatisticsReporting == false) || (capUpdateStatistics == false))
			{
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
				      "Device does not support this method in current service");
			}
			else
			{
				ServiceTracer.getInstance().writeLog(logicalName,this,"updateStatistics");
				return;
			}
	
	}
	
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException
	{
		ServiceTracer.getInstance().writeLog(logicalName,this,"retrieveStatistics");
			// Only CapStatisticsReporting is checked here. The error is traced before it is
			// thrown, so it reaches the log even if the caller swallows it.
			if(capStatisticsReporting == false)
			{
				JposException e = new JposException(JposConst.JPOS_E_ILLEGAL,"Device does not support this method in current service");
				ServiceTracer.getInstance().writeError(logicalName,this,e.getErrorCode(),e);
				throw e;
			}
			else
			{
				Statistic bxlStats = Statistic.getInstance();
				// for application
				bxlStats.setOpenName(logicalName);
				
				// for service
				bxlStats.setServiceClass((String)getProperty("serviceClass"));
				bxlStats.setCategory("JavaPOS_" + (String)getProperty("deviceCategory")); 
				bxlStats.setDescription((String) getProperty("productDescription"));
				bxlStats.setDriverVersion((String)getProperty("DeviceServiceVersion"));
				bxlStats.setDriverDescription((String) getProperty("ServiceDescription"));
		        
				// for connection
		        StringBuilder conn = new StringBuilder();
				// The connection text depends on the bus prefix. A USB port gives the port name,
				// "=", then vid&pid. A COM or tty port gives, for example,
				// COM3,<baudRate>,<dataBits>,<parity>,<stopBits>,<flowControl>. Any other bus
				// leaves it empty.
				String portName = (String) getProperty("deviceBus");
		        if (portName.startsWith("USB"))
		        {
		        	conn.append(portName + "=");
		        	conn.append(getProperty("vid") + "&" + getProperty("pid")); 
		        }
		        else if (portName.startsWith("COM") || portName.startsWith("tty"))
		        {
		        	conn.append(portName + ",");
		        	conn.append(getProperty("baudRate") + ",");
		        	conn.append(getProperty("dataBits") + ",");
		        	conn.append(getProperty("parity") + ",");
		        	conn.append(getProperty("stopBits") + ",");
		        	conn.append(getProperty("flowControl"));
		        }
		        bxlStats.setConnection(conn.toString());
		        // These printer queries run after the property fields are set and before
		        // writePOSPrinterStats, so the written stats include the firmware, serial and
		        // counter values gathered here.
		        getPOSPrinterInformation();
		        getMaintenanceCounterInformation();

				bxlStats.writePOSPrinterStats();

			}
		return;	
	}
	
	/**
	 * Gathers one reply frame. Bytes are discarded until the first '_' or '8'; after that every
	 * byte is kept, up to and including a 0x00 terminator. Each empty poll sleeps 100 ms, and the
	 * retry counter is never reset, so ten empty polls in total end the read and return whatever
	 * was gathered, which may be an empty array.
	 */
	public byte[] readStatisticInformation()
	{
		byte[] buffer;
		int dwRead     = 0;
		int readed		= 0;
		int retryCout	= 0;
		boolean isValidData = false;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
 
		do {
			readed = commsManager.readAvailable(portID, 1);
			if (readed < 1) {
				retryCout++;
				if (retryCout == 10){
					break;
				}
				CommonUtility.Sleep(100);
				continue;
			}
			
			buffer = new byte[1];
			dwRead = commsManager.read(portID, buffer, 1, 1000, 1);
			if(dwRead == 0)
				continue;
			if (buffer[0] == '_' || buffer[0] == '8')
				isValidData = true;
			
			if (!isValidData)
				continue;
			
			try {
				bos.write(buffer);
				bos.flush();
			} catch (IOException e) {
			}
			
			if (buffer[0] == 0x00) {
				ServiceTracer.getInstance().writeDebug(logicalName,this,"statistical read OK!!");
				break;
			}
			
		} while (true);
		
		return bos.toByteArray();
	}
	
	/**
	 * Polls the same way as readStatisticInformation, but only '_' starts the frame. The kept
	 * bytes, including the leading '_' and the trailing 0x00, are decoded with the platform
	 * default charset.
	 */
	public String readStringInformation()
	{
		byte[] buffer;
		int dwRead     = 0;
		int readed		= 0;
		int retryCout	= 0;
		boolean isValidData = false;
		ArrayList<Byte> temp = new ArrayList<Byte>();
 
		do {
			readed = commsManager.readAvailable(portID, 1);
			if (readed < 1) {
				retryCout++;
				if (retryCout == 10){
					break;
				}
				CommonUtility.Sleep(100);
				continue;
			}
			
			buffer = new byte[1];
			dwRead = commsManager.read(portID, buffer, 1, 1000, 1);
			if(dwRead == 0)
				continue;
			if (buffer[0] == '_')
				isValidData = true;
			
			if (!isValidData)
				continue;
			
			temp.add(buffer[0]);
			
			if (buffer[0] == 0x00) {
				ServiceTracer.getInstance().writeDebug(logicalName,this,"statistical string read OK!!");
				break;
			}
			
		} while (true);
			int n = temp.size();
			byte[] ret = new byte[n];
			for(int i=0; i<n; i++) {
			    ret[i] = temp.get(i);
			}

			return new String(ret);
	}

	/**
	 * Sends the serial-number request and accepts the reply only if at least 19 bytes remain from
	 * the first "8!" pair and the frame ends in 0x00; otherwise it returns the empty string.
	 * Example: for a 20-byte reply that starts with "8!" and ends in 0x00, the string covers bytes
	 * 0 to 18. That keeps the "8!" prefix but drops the terminator.
	 */
	private String getSerialNumber() {
		String str = "";
		byte[] usbSerialNumber = new byte[7];
		byte[] buffer;
		int retryCount	= 0;
		int startIdx	= 0;
		
		try {
			usbSerialNumber[0] = 0x08;		// 0x08
			usbSerialNumber[1] = '^';		// 0x5e
			usbSerialNumber[2] = 'S';		// 0x53
			usbSerialNumber[3] = 0x02;		// 0x02
			usbSerialNumber[4] = 0x01;		// 0x01
			usbSerialNumber[5] = 'R';		// 0x52
			usbSerialNumber[6] = 0x01;		// 0x01
			writeBXLData(usbSerialNumber, usbSerialNumber.length);
			
			buffer = readStatisticInformation();
			
			/* Error check start */			
			if( buffer.length >= 19 ) {
				for(startIdx=0 ; startIdx < buffer.length ;startIdx++) {
					if( buffer[startIdx] == '8' && buffer[startIdx+1] == '!' ) {
						break;
					}
				}
			}
			// "8!" marks the start of the serial number
			if( (buffer.length - startIdx) >= 19 && buffer[startIdx] == '8' && buffer[startIdx+1] == '!'
					&& buffer[buffer.length-1] == 0x00 )
				str = new String(buffer,startIdx, buffer.length-1);
			/* Error check end */
			
			ServiceTracer.getInstance().writeDebug(logicalName, this, "serial number : "+ str);
			if( str == "" ) retryCount++;
			if( retryCount == 3 ) str ="";
			
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					"getSerialNumber in CommunicationManager : " + e.getMessage());
		}	
		return str;
	}
	
	/**
	 * Both counter requests are written before either reply is read, so the first frame is taken
	 * as the cut total and the second as the line-feed total; reordering the writes would swap
	 * them. Each reply is expected as '_', then decimal digits, then 0x00. Example: "_1234" plus
	 * NUL gives startIdx 0, text "1234" and a count of 1234.
	 */
	public void getMaintenanceCounterInformation()
	{
		Statistic bxlStats = Statistic.getInstance();
		byte[] cutTotalCmd;
		byte[] lfTotalCmd;
		byte[] buffer;
		// -1 stays when a reply fails the frame check. Only 0 is filtered out before storing, so
		// -1 is still passed to Statistic.
		long lf = -1;
		long cut = -1;
		int startIdx = 0;

		try{	
			//Get cut total
			cutTotalCmd = BXLCommand.getMaintenanceCounterCommand((byte) 'c');
			// Only the first 7 bytes of each command are written.
			writeBXLData(cutTotalCmd, 7);
			
			//Get line feed total
			lfTotalCmd = BXLCommand.getMaintenanceCounterCommand((byte) 'f');
			writeBXLData(lfTotalCmd, 7);
			
			buffer = readStatisticInformation();
			String temp;
			
			startIdx = 0;
			if( buffer.length >= 3 )
			{
				for(startIdx=0 ; startIdx < buffer.length ; startIdx++)
				{
					if( buffer[startIdx] == '_' ){
						break; 
					}
				}
			}
			if( (buffer.length - startIdx) >= 3 && buffer[startIdx] == '_' && buffer[buffer.length-1] == '\0' )
			{
				// The whole buffer is decoded, and the text after '_' is cut at the first NUL
				// before parsing.
				temp = new String(buffer);
				temp = temp.substring(startIdx+1);
				cut = Long.parseLong(temp.substring(0,temp.indexOf('\0')));
			}
			ServiceTracer.getInstance().writeDebug(logicalName,this,"Cut total : "+cut);
			if( cut != 0x00 ) bxlStats.setCUT_Total(cut); 
			
			buffer = readStatisticInformation();
			
			startIdx = 0;
			if( buffer.length >= 3 )
			{
				for(startIdx=0 ; startIdx < buffer.length ; startIdx++)
				{
					if( buffer[startIdx] == '_' ){
						break; 
					}
				}
			}
			if( (buffer.length - startIdx) >= 3 && buffer[startIdx] == '_' && buffer[buffer.length-1] == '\0' )
			{
				temp = new String(buffer);
				temp = temp.substring(startIdx+1);
				lf = Long.parseLong(temp.substring(0, temp.indexOf('\0')));
			}
			ServiceTracer.getInstance().writeDebug(logicalName,this,"LineFeed Total : "+lf);
			if( lf != 0x00 ) bxlStats.setLF_Total(lf);	
		}
		catch(JposException e) {
			ServiceTracer.getInstance().writeError(logicalName,
            		this, e.getErrorCode(), e);
		}
	}
	
	/**
	 * Calls getDeviceInformaition first because it fills fwVersion. The version is characters 1 to
	 * 6. The date is rebuilt as 20 plus characters 16-17, then 12-13, then 14-15, so the reply
	 * must be at least 18 characters long.
	 */
	public void getPOSPrinterInformation()
	{
        Statistic bxlStats = Statistic.getInstance();
		getDeviceInformaition(true);
		String serial;
		
		if( fwVersion != null && !fwVersion.equals("") ) {
			bxlStats.setFWVersion(fwVersion.substring(1, 7));
			bxlStats.setFWDate("20" + fwVersion.substring(16,18) + "-" + fwVersion.substring(12,14) + "-" + fwVersion.substring(14,16));
		}
		
        // for printer stats
		serial = getSerialNumber();
		// The serial text still starts with "8!", so the 16 characters from index 2 are stored as
		// the serial number. Characters 4-7, 8-9 and 10-11 form the production date.
		if( serial != "" ) {
			bxlStats.setSerialNumber(serial.substring(2,18));	
			bxlStats.setProductionDate(serial.substring(4,8) + "-" + serial.substring(8,10) + "-" + serial.substring(10,12));
		}
	}
	
	protected void getDeviceInformaition(boolean includeSerialNumber) {
		byte[] deviceInformationCommand = new byte[12];
		byte[] usbSerialNumberCommand = new byte[7];
		
		deviceInformationCommand[0] = 0x1d;		// GS
		deviceInformationCommand[1] = 'I';		// I
		deviceInformationCommand[2] = 'A';		//  0x41 - FW version
		deviceInformationCommand[3] = 0x1d;		// GS
		deviceInformationCommand[4] = 'I';		// I
		deviceInformationCommand[5] = 'B';		//  0x42 - Vendor String
		deviceInformationCommand[6] = 0x1d;		// GS
		deviceInformationCommand[7] = 'I';		// I
		deviceInformationCommand[8] = 'C';		//  0x43 - Device Model String
		deviceInformationCommand[9] = 0x1d;		// GS
		deviceInformationCommand[10] = 'I';		// I
		deviceInformationCommand[11] = 'E';		//  0x45 - Codepage String
		
		usbSerialNumberCommand[0] = 0x08;		// 0x08 - get the serial number
		usbSerialNumberCommand[1] = '^';		// ^
		usbSerialNumberCommand[2] = 'S';		// S	
		usbSerialNumberCommand[3] = 0x02;		// 0x02
		usbSerialNumberCommand[4] = 0x01;		// 0x01
		usbSerialNumberCommand[5] = 'R';		// R
		usbSerialNumberCommand[6] = 0x01;		// 0x01
		
		try {
			writeBXLData(deviceInformationCommand, deviceInformationCommand.length);
			
			fwVersion = readStringInformation();
			vendorString = readStringInformation();
			deviceModelString = readStringInformation();
			codepageString = readStringInformation();
			
			ServiceTracer.getInstance().writeDebug(logicalName, this, "fwVersion="+fwVersion);
			ServiceTracer.getInstance().writeDebug(logicalName, this, "vendorString="+vendorString);
			ServiceTracer.getInstance().writeDebug(logicalName, this, "deviceModelString="+deviceModelString);
			ServiceTracer.getInstance().writeDebug(logicalName, this, "codepageString="+codepageString);

			if(includeSerialNumber) {
				byte[] buffer;
				int startIdx	= 0;
				int endIdx		= 0;
				String str = "";
				
				writeBXLData(usbSerialNumberCommand, usbSerialNumberCommand.length);
				
				buffer = readStatisticInformation();
				
				/* Error check start */
				if( buffer.length >= 4 ) {
					for(int i=0 ; i < buffer.length ; i++) {
						if( buffer[i] == '8' && buffer[i+1] == '!' ) {
							startIdx = i + 2;
							i = i + 2;
						}
						
						if( startIdx > 0 ) {
							if( buffer[i] == 0x00 ) {
								endIdx = i;
								break;
							}
						}
					}
				}
				// Index errors from the extracted range are caught and traced here, leaving the
				// serial text empty.
				try {
					if( startIdx > 0 && endIdx > 0 )
						str = new String(buffer, startIdx, endIdx);
				} catch( StringIndexOutOfBoundsException sioe ) {
					ServiceTracer.getInstance().writeDebug(logicalName, this, "serial number is invaild:"+str);
				}
				/* Error check end */

				ServiceTracer.getInstance().writeDebug(logicalName, this, "serial number : "+ str);
			}
		}
		catch(JposException e) {
			ServiceTracer.getInstance().writeError(logicalName,
            		this, e.getErrorCode(), e);
		}
	}
}

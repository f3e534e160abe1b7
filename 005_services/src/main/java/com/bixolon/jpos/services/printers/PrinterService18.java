/*
 * Gathers printer statistics and device identity for the service layer. retrieveStatistics checks
 * capStatisticsReporting and fills the shared Statistic singleton with configuration properties
 * and a connection string. It then queries the device over commsManager for firmware data, the
 * serial number and the maintenance counters. Each query writes a command to portID and reads the
 * reply one byte at a time with readStatisticInformation or readStringInformation. Those readers
 * drop bytes before a start marker and stop at a 0x00 byte or after ten empty polls.
 * getDeviceInformaition stores four reply strings in fields that getPOSPrinterInformation then
 * slices at fixed offsets.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jpos.JposException;
import jpos.services.POSPrinterService18;

/**
 * BXL JavaPOS POSPrinterService18 spec implementation class.
 */
public class PrinterService18 extends PrinterService17 implements POSPrinterService18 {

	/**
	 * Filled by getDeviceInformaition in the order the four replies arrive; fwVersion keeps its
	 * trailing 0x00 character and is cut at fixed offsets in getPOSPrinterInformation.
	 */
	String fwVersion;
	String vendorString;
	String deviceModelString;
	String codepageString;
	
	public boolean getCapStatisticsReporting() {
		return capStatisticsReporting;
	}

	public boolean getCapUpdateStatistics() {
		return capUpdateStatistics;
	}

	/**
	 * Does no device I/O: when both capStatisticsReporting and capUpdateStatistics are true the
	 * call is only traced, otherwise it throws JPOS_E_ILLEGAL.
	 */
	public void resetStatistics(String statisticsBuffer) throws JposException {
		if(capStatisticsReporting && capUpdateStatistics)
			ServiceTracer.getInstance().writeLog(this, "resetStatistics");
		else
			throw new  JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	public void updateStatistics(String statisticsBuffer) throws JposException {
		if(capStatisticsReporting && capUpdateStatistics)
			ServiceTracer.getInstance().writeLog(this, "updateStatistics");
		else
			throw new  JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	
	/**
	 * Results land in the Statistic singleton, not in statisticsBuffer; device queries run last,
	 * after every property-based field is set.
	 */
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		
		ServiceTracer.getInstance().writeLog(this, "retrieveStatistics");

		if(!capStatisticsReporting) {
			JposException e = new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
			throw e;
		}

		Statistic bxlStats = Statistic.getInstance();

		// Set Logical Name.
		bxlStats.setOpenName(this.logicalName);
		
		// Set Service Class
		bxlStats.setServiceClass(this.getProperty("serviceClass")); 

		// Set Category
		bxlStats.setCategory("JavaPOS_" + this.getProperty("deviceCategory")); 

		// Set Device Description 
		bxlStats.setDescription(this.getProperty("productDescription")); 

		// Set Driver Version
		bxlStats.setDriverVersion(this.getProperty("DeviceServiceVersion")); 
		
		// Set Driver Description 
		bxlStats.setDriverDescription(this.getProperty("ServiceDescription")); 

		// USB: <port>=<vid>&<pid>
		// COM: COM1,115200,8,None,1,None
		StringBuilder conn = new StringBuilder();
		// The deviceBus prefix picks the format, e.g. "USB1" with vid "1234" and pid "5678" gives
		// "USB1=1234&5678"; any other prefix leaves conn empty, so the connection is set to "".
		String portName = this.getProperty("deviceBus");

		if(portName.startsWith("USB")) {
			conn.append(portName + "=" );
			conn.append(this.getProperty("vid") + "&" +  this.getProperty("pid")); 
		}

		else if(portName.startsWith("COM") || portName.startsWith("tty")) {
			conn.append(portName + "," );
			conn.append(this.getProperty("baudRate") + "," );
			conn.append(this.getProperty("dataBits") + "," );
			conn.append(this.getProperty("parity") + "," ); 
			conn.append(this.getProperty("stopBits") + "," ); 
			conn.append(this.getProperty("flowControl"));
		}

		bxlStats.setConnection(conn.toString());

		// Set Printer Information.
		getPOSPrinterInformation();

		// Set Maintenance Counter Information.
		getMaintenanceCounterInformation();
	}

	/**
	 * retryCout is never reset when data arrives, so ten empty polls in total, each followed by a
	 * 100 ms sleep, end the read; without a 0x00 terminator the bytes gathered so far are
	 * returned, and with no marker the array is empty.
	 */
	public byte[] readStatisticInformation() {
		int dwRead = 0;
		int retryCout = 0;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int readed = 0;
		boolean isValidData = false;
		
		while (true) {
			readed = commsManager.readAvailable(portID, 1);
			if (readed < 1) {
				if (++retryCout == 10)
					break;
				CommonUtility.Sleep(100);
				continue;
			}

			byte[] buffer = new byte[1];
			dwRead =  commsManager.read(portID, buffer, 1, 1000, 1);
			if (dwRead == 0)
				continue;

			// Once set, isValidData stays true, so every later byte is kept whatever its value.
			if (buffer[0] == 0x5F || buffer[0] == 0x38) isValidData = true;
        	if (!isValidData) continue;
			
			try {
				bos.write(buffer);
				bos.flush();
			} catch (IOException e) {
			}

			// The terminator is written before the break, so callers can test that the last byte
			// is 0x00.
			if (buffer[0] == (byte) 0x00) {
				ServiceTracer.getInstance().writeDebug(this, "statistical read OK!!");
				break;
			}
		}

		return bos.toByteArray();
	}

	/**
	 * Same polling loop as readStatisticInformation, but only 0x5F starts collection; bytes are
	 * decoded with the platform default charset and the String still ends with the 0x00 character.
	 */
	public String readStringInformation() {
        int dwRead = 0;
        int retryCout = 0;

        ArrayList<Byte> temp = new ArrayList<Byte>();

        int readed = 0;
        boolean isValidData = false;
        
        while (true) {
            readed = commsManager.readAvailable(portID, 1);

            if (readed < 1) {
                if (++retryCout == 10) break;
                CommonUtility.Sleep(100);
                continue;
            }

            byte[] buffer = new byte[1];
            dwRead =  commsManager.read(portID, buffer, 1, 1000, 1);
            if (dwRead == 0) continue;

            if (buffer[0] == 0x5F) isValidData = true;
        	if (!isValidData) continue;

            temp.add(buffer[0]);

            if (buffer[0] == (byte) 0x00) {
                ServiceTracer.getInstance().writeDebug(this, "statistical string read OK!!");
                break;
            }
        }

        int n = temp.size();
        byte[] ret = new byte[n];

        for (int i = 0; i < n; i++) {
            ret[i] = temp.get(i).byteValue();
        }

        return new String(ret);
    }
	
	/**
	 * Reply framing: the text runs from the 0x38 0x21 pair up to the byte before the final 0x00,
	 * so the result starts with those two marker characters, which getPOSPrinterInformation skips
	 * with substring(2,18). If no pair is found, i ends at buffer.length and "" is returned.
	 */
	private String getSerialNumber() {
    	String str = "";
    	int retryCount = 0;
    	
    	try {
    		commsManager.write(portID, new byte[] { (byte) 0x08, (byte) 0x5E, (byte) 0x53, (byte) 0x02, (byte) 0x01, (byte) 0x52, (byte) 0x01 }, 1);

    		byte[] buffer;
    		buffer = readStatisticInformation();
    		
    		int i = 0;
	        // 데이터가 있을 때 먼저 시작값부터 찾음
        	if (buffer.length >= 19) {
        		for (i = 0; i < buffer.length; i++) {
        			if (buffer[i] == 0x38 && buffer[i+1] == 0x21) {
        				break;
        			}
        		}
        	}
	        
	        // 읽은 데이터가 기본값보다 크고 데이터 마지막이 종료값일 때 문자열 추출
        	if (buffer.length - i >= 19 && buffer[i] == 0x38 && buffer[i+1] == 0x21 && buffer[buffer.length - 1] == 0x00) {
        		// Requiring 19 bytes from the pair through the terminator yields at least 18
        		// characters, enough for the substring calls in getPOSPrinterInformation.
        		str = new String(buffer, i,  buffer.length - 1 - i);
        	}
    		
            ServiceTracer.getInstance().writeDebug(this, "serial number : " + str);
            
        	if (str == "") {
        		retryCount++;
        	}
        	
        	if (retryCount == 3) {
        		str = "";
        	}
	    } catch (JposException e) {
       	 ServiceTracer.getInstance().writeError(this, "getSerialNumber in CommunicationManager : " + e.getMessage());
        }
    	
    	return str;
    }
	
	/**
	 * Both commands are written before any read, so the first reply is taken as the cut count and
	 * the second as the line-feed count. Each reply is parsed as decimal digits between 0x5F and
	 * the first 0x00, e.g. bytes '_','1','2','0',0x00 give 120. A reply without marker or
	 * terminator leaves -1, which is still stored because only 0 is skipped.
	 */
	public void getMaintenanceCounterInformation() {
		Statistic bxlStats = Statistic.getInstance();
		
		long cut = -1;

		try {
			// Cut count
			commsManager.write(portID, BXLCommand.getMaintenanceCounterCommand((byte)0x63), 1);
			
			// Set Maintenance Counter Information
			commsManager.write(portID, BXLCommand.getMaintenanceCounterCommand((byte)0x66), 1);

			String temp;
			byte[] buffer;
	        buffer = readStatisticInformation();
	        // 데이터가 있을 때 먼저 시작값부터 찾음
	        int i = 0;
	        if (buffer.length >= 3) {
	        	for (i = 0; i < buffer.length; i++) {
	        		if (buffer[i] == 0x5F) {
	        			break;
	        		}
	        	}
	        }

	        // 읽은 데이터가 기본값보다 크고 데이터 마지막이 종료값일 때 문자열 추출
	        if (buffer.length - i >= 3 && buffer[i] == 0x5F && buffer[buffer.length - 1] == 0x00) {
	        	// Offsets found in the byte array are reused on the decoded String, which assumes
	        	// one character per byte.
	        	temp = new String(buffer);
	        	temp = temp.substring(i + 1);
	        	cut = Long.parseLong(temp.substring(0, temp.indexOf(0x00)));
	        }
	        	        
	        ServiceTracer.getInstance().writeDebug(this, "Cut total : " + cut);
	        
	        if (cut != 0x00)
	        	bxlStats.setCUT_Total(cut);

	        long lf = -1;
	        buffer = readStatisticInformation();
	        i = 0;
	        if (buffer.length >= 3) {
	        	for (i = 0; i < buffer.length; i++) {
	        		if (buffer[i] == 0x5F) {
	        			break;
	        		}
	        	}
	        }

	        if (buffer.length - i >= 3 && buffer[i] == 0x5F && buffer[buffer.length - 1] == 0x00) {
	        	temp = new String(buffer);
	        	temp = temp.substring(i + 1);
				lf = Long.parseLong(temp.substring(0, temp.indexOf(0x00)));
			}
	        
	        ServiceTracer.getInstance().writeDebug(this, "LineFeed Total : " + lf);
	        
	        if (lf != 0x00)
	        	bxlStats.setLF_Total(lf);
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
		}
	}

	/**
	 * getDeviceInformaition must run first to fill fwVersion. The version is characters 1-6, and
	 * the date takes year from 16-17, month from 12-13 and day from 14-15: if characters 12-17 are
	 * "031524" the date is "2024-03-15". The string therefore needs at least 18 characters.
	 */
	public void getPOSPrinterInformation() {
		// Get POS Printer Information
		Statistic bxlStats = Statistic.getInstance();
		
		getDeviceInformaition(true);

		// Set Firmware Version
		if (fwVersion != null && !fwVersion.isEmpty()) {
			bxlStats.setFWVersion(fwVersion.substring(1, 7));
			bxlStats.setFWDate("20" + fwVersion.substring(16, 18) + "-" + fwVersion.substring(12, 14) + "-" + fwVersion.substring(14, 16));
		}

		// After the two marker characters, characters 2-17 are the serial, and characters 4-11
		// give the production date as year, month and day.
		String serial = getSerialNumber(); 

		// Set Serial Number
		if (serial != "") {
			bxlStats.setSerialNumber(serial.substring(2,18));

			bxlStats.setProductionDate(serial.substring(4,8) + "-" + serial.substring(8,10) + "-" + serial.substring(10,12));
		}
	}
	
	/**
	 * The four requests go out in one write, and the replies are read back in the same order into
	 * fwVersion, vendorString, deviceModelString and codepageString. With includeSerialNumber the
	 * serial is queried and parsed as well, but it goes to the trace log rather than to a field.
	 */
	protected void getDeviceInformaition(boolean includeSerialNumber) {
		final byte[] deviceInformationCommand = new byte[] {0x1D, 0x49, 0x41, 0x1D, 0x49, 0x42, 0x1D, 0x49, 0x43, 0x1D, 0x49, 0x45};
		final byte[] usbSerialNumberCommand   = new byte[] {0x08, 0x5E, 0x53, 0x02, 0x01, 0x52, 0x01};
		
		try	{
			commsManager.write(portID, deviceInformationCommand, 1);
			
			fwVersion = readStringInformation();
			vendorString = readStringInformation();
			deviceModelString = readStringInformation();
			codepageString = readStringInformation();
			
			ServiceTracer.getInstance().writeDebug(this, "fwVersion=" + fwVersion);
			ServiceTracer.getInstance().writeDebug(this, "vendorString=" + vendorString);
			ServiceTracer.getInstance().writeDebug(this, "deviceModelString=" + deviceModelString);
			ServiceTracer.getInstance().writeDebug(this, "codepageString=" + codepageString);
			
			if (includeSerialNumber) {
				String str = "";
				
				commsManager.write(portID, usbSerialNumberCommand, 1);
	    		byte[] buffer = readStatisticInformation();
	    		
	    		int i = 0, startIdx = 0, endIdx = 0;
		        // 데이터가 있을 때 먼저 시작값부터 찾음
	        	if (buffer.length >= 4) {
	        		for (i = 0; i < buffer.length; i++) {
	        			// After a match, i jumps past the pair so the terminator search starts on
	        			// the first serial byte: 0x38,0x21,'A','B',0x00 gives startIdx 2, endIdx 4
	        			// and "AB".
	        			if (buffer[i] == 0x38 && buffer[i+1] == 0x21) {
	        				startIdx = i+2;
	        				i += 2;
	        			}
	        			
	        			if (startIdx > 0 && buffer[i] == 0x00) {
	        				endIdx = i;
	        				break;
	        			}
	        		}
	        	}
	        	
	        	try {
		        	if (startIdx > 0 && endIdx > 0)
		        		str = new String(buffer, startIdx, endIdx - startIdx);
	        	}
	        	catch(StringIndexOutOfBoundsException sioe) {
	        		ServiceTracer.getInstance().writeDebug(this, "serial number is invaild:" + str);
	        	}
	        	
	            ServiceTracer.getInstance().writeDebug(this, "serial number : " + str);
			}
		}
		catch(JposException e) {
    		ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
    	}
	}
}

/*
 * Adds the JavaPOS 1.8 statistics methods to the printer service. Reset and update only write a
 * trace entry, and only when both statistics capabilities are set. retrieveStatistics fills the
 * inherited statistics object from configuration properties and from replies read back from the
 * printer. Device data is gathered by writing a batch of query commands with writeBXLData and then
 * reading framed replies in the order they were requested, so each read call consumes the next
 * reply on the port. fwVersion, vendorString, deviceModelString and codepageString are shared
 * between the reading helpers and getPOSPrinterInformation.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.POSPrinterService18;

public class PrinterService18 extends PrinterService17 implements POSPrinterService18 {

	/**
	 * Firmware reply text, written by getStatisticsInformation or getDeviceInformaition and sliced
	 * by fixed positions in getPOSPrinterInformation.
	 */
	private String fwVersion;
	private String vendorString;
	private String deviceModelString;
	private String codepageString;
	
	@Override
	public boolean getCapStatisticsReporting() {
		return capStatisticsReporting;
	}

	@Override
	public boolean getCapUpdateStatistics() {
		return capUpdateStatistics;
	}

	@Override
	public void resetStatistics(String statisticsBuffer) throws JposException {
		
		
		// Both capabilities must be true, otherwise JPOS_E_ILLEGAL is thrown; on the allowed path
		// statisticsBuffer is not read.
		if(capStatisticsReporting && capUpdateStatistics == true) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "resetStatistics");
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}
	}

	@Override
	public void updateStatistics(String statisticsBuffer) throws JposException {
		
		// Same gate as resetStatistics; the allowed path only writes a trace entry.
		if(capStatisticsReporting && capUpdateStatistics == true) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "updateStatistics");
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}
	}

	@Override
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {
		
		
		ServiceTracer.getInstance().writeLog(logicalName, this, "retrieveStatistics");
		// Only statistics reporting is required here; capUpdateStatistics is not checked. The
		// error is traced before it is thrown so it shows up in the service log.
		if(capStatisticsReporting != true) {
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
			throw e;
		}
		
		statistics.setOpenName(logicalName);
		statistics.setOpenName(getProperty("NAME"));
		statistics.setServiceClass(getProperty("serviceClass"));
		statistics.setCategory("JavaPOS_"+getProperty("deviceCategory"));
		statistics.setDescription(getProperty("productDescription"));
		statistics.setDriverVersion(getProperty("DeviceServiceVersion"));
		statistics.setDriverDescription(getProperty("ServiceDescription"));
		
		// Builds the connection text from the deviceBus prefix: for example, a bus "COM1" gives
		// "COM1,<baudRate>,<dataBits>,<parity>,<stopBits>,<flowControl>", while an unmatched
		// prefix is stored as it is.
		StringBuilder conn = new StringBuilder();
		String portName = getProperty("deviceBus");
		if (portName.startsWith("USB")) {
			conn.append(portName + "=");
			conn.append(getProperty("VID") + "&" + getProperty("PID"));
		} else if (portName.startsWith("COM") || portName.startsWith("tty")) {
			conn.append(portName + ",");
			conn.append(getProperty("baudRate") + ",");
			conn.append(getProperty("dataBits") + ",");
			conn.append(getProperty("parity") + ",");
			conn.append(getProperty("stopBits") + ",");
			conn.append(getProperty("flowControl"));
		} else if (portName.startsWith("Ethernet")) {
			conn.append(portName + ",");
			conn.append(getProperty("ipAddr"));
			conn.append(":");
			conn.append(getProperty("socPort"));
		} else {
			conn.append(portName);
		}
		statistics.setConnection(conn.toString());
		
		if("STD".equals("DIEBOLD")) {
			getPOSPrinterInformation();
			getMaintenanceCounterInformation();
			statistics.writePOSPrinterStats();			
		} else {
			// The result goes back through element 0 of the caller's array, so statisticsBuffer
			// must have at least one element.
			getStatisticsInformation();
			StringBuilder sb = statistics.getString();
			statisticsBuffer[0] = sb.toString();
		}


	}
	

	/**
	 * Sends every query in one write and then reads the replies one by one, so the order of the
	 * readInformation calls below must match the order in which the replies arrive. Each reply
	 * runs from a start byte up to a 0x00 terminator and is read with a 1000 ms limit; an empty
	 * result leaves that statistic unset. A JposException from the write is swallowed, so the
	 * reads still run and just return empty if nothing arrives.
	 */
	private void getStatisticsInformation() {
		byte[] usbSerialNumberCommand = new byte[] {0x08, 0x5E, 0x53, 0x02, 0x01, 0x52, 0x01}; // serial number for USB
		byte[] deviceInformationCommand = new byte[]{0x1d,0x49,0x41,0x1d,0x49,0x43,0x1d,0x49,0x42};
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			bos.write(usbSerialNumberCommand);
			bos.write(BXLCommand.getMaintenanceCounterCommand((byte)'c'));
			bos.write(BXLCommand.getMaintenanceCounterCommand((byte)'h'));
			bos.write(deviceInformationCommand);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] temp = bos.toByteArray();
        try {
			writeBXLData(temp, temp.length);
		} catch (JposException e) {
		}
        
        String serialNumber = "";
        // The serial reply starts with '8' and its "8!" prefix is stripped; later replies lose
        // their leading '_'. trim also drops the trailing 0x00 terminator, since String.trim
        // removes every leading and trailing character up to U+0020.
        temp = readInformation((byte)'8', (byte)0x00, 1000);
		if(temp != null && temp.length > 0) {
			serialNumber = new String(temp);
			if(serialNumber.startsWith("8!")) {
				serialNumber = serialNumber.substring(2);
			}
			statistics.setSerialNumber(serialNumber.trim());
		}
        
		String cutterCount = "";
        // The next two replies are taken as cutter count and head usage, matching the two
        // maintenance counter queries that follow the serial query in the write.
        temp = readInformation((byte)'_', (byte)0x00, 1000);
		if(temp != null && temp.length > 0) {
			cutterCount = new String(temp);
			if(cutterCount.startsWith("_")) {
				cutterCount = cutterCount.substring(1);
			}
			statistics.setCutterCounter(cutterCount.trim());
		}
        
		String headUsage = "";
        temp = readInformation((byte)'_', (byte)0x00, 1000);
		if(temp != null && temp.length > 0) {
			headUsage = new String(temp);
			if(headUsage.startsWith("_")) {
				headUsage = headUsage.substring(1);
			}
			statistics.setHeadUsage(headUsage.trim());
		}
        
        // The last three replies answer deviceInformationCommand and are stored, in reading order,
        // as firmware version, model and vendor in both the shared fields and statistics.
        temp = readInformation((byte)'_', (byte)0x00, 1000);
		if(temp != null && temp.length > 0) {
			fwVersion = new String(temp);
			if(fwVersion.startsWith("_")) {
				fwVersion = fwVersion.substring(1);
			}
			statistics.setFWVersion(fwVersion.trim());
		}
        
        temp = readInformation((byte)'_', (byte)0x00, 1000);
		if(temp != null && temp.length > 0) {
			deviceModelString = new String(temp);
			if(deviceModelString.startsWith("_")) {
				deviceModelString = deviceModelString.substring(1);
			}
			statistics.setModelName(deviceModelString.trim());
		}
       
        temp = readInformation((byte)'_', (byte)0x00, 1000);
		if(temp != null && temp.length > 0) {
			vendorString = new String(temp);
			if(vendorString.startsWith("_")) {
				vendorString = vendorString.substring(1);
			}
			statistics.setVendorName(vendorString.trim());
		}

	}	
	
	/**
	 * Returns the bytes from the first startChar up to and including endChar, or an empty array on
	 * timeout. The first loop polls without sleeping until any data is available or timeout ms
	 * pass; the second restarts the clock and reads one byte at a time, dropping bytes before
	 * startChar. The whole frame must arrive within timeout ms, or the partial frame is discarded.
	 * Example: with '_' and 0x00, incoming "x_12" plus 0x00 yields "_12" plus 0x00, 4 bytes.
	 */
	public byte[] readInformation(byte startChar, byte endChar, long timeout) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int readed = 0;
		boolean isValidData = false;

		// Application에서 입력된 timeout 시간동안 데이터 수신 대기
		long startTime = System.currentTimeMillis();
		do {
			readed = commsManager.readAvailable(portID, 1);
			if(readed==0 && System.currentTimeMillis()-startTime > timeout) {
				return bos.toByteArray();
			}
		} while (readed == 0);
		
		// 문제가 있어 시작문자가 누락된 경우 timeout 시간 후 에러로 처리
		startTime = System.currentTimeMillis();
		while(true) {
			
			// Application에서 입력된 timeout 시간동안 데이터 수신 대기
			byte[] buffer = new byte[1];
			if(!isValidData) {
				if(System.currentTimeMillis()-startTime > timeout) {
					bos.reset();
					return bos.toByteArray();
				}
			}
			
			// 프린터로 부터 데이터 수신
			if ( commsManager.read(portID, buffer, 1, 100, 1) == 0) {
				// A read that returns no byte is not fatal; it retries until the same overall
				// deadline.
				if(System.currentTimeMillis()-startTime > timeout) {
					bos.reset();
					return bos.toByteArray();
				}
				continue;
			}
			// startChar sets the flag and is itself kept as the first byte of the result.
			if(buffer[0]==startChar) {
				isValidData = true;
			}
			
			// ignore bytes received before the start character
			if(!isValidData) {
				continue;
			}

			try {
				bos.write(buffer);
				bos.flush();
			} catch (IOException e) {
			}
			
			// The byte is written before this check, so the terminator is the last byte returned.
			if(buffer[0] == endChar){
				ServiceTracer.getInstance().writeDebug(logicalName, this, "statistical read OK!!");
				break;
			}
			
			if(System.currentTimeMillis()-startTime > timeout) {
				bos.reset();
				return bos.toByteArray();
			}
		}
		return bos.toByteArray();
	}
	
	/**
	 * Reads one '_'-prefixed, 0x00-terminated reply and returns it as text with both markers
	 * included. Instead of a deadline it counts polls with no available data: on the 10th such
	 * poll it returns whatever was collected, possibly an empty or unterminated string, after 9
	 * sleeps of 100 ms. The count is kept across the whole call, not reset between bytes.
	 */
	public String readStringInformation() {

		int dwRead = 0;
		int retryCout = 0;
		ArrayList<Byte> temp = new ArrayList<Byte>();
		int readed = 0;
		boolean isValidData = false;

		while(true) {
			readed = commsManager.readAvailable(portID, 1);
			// 데이터 수신이 없을 경우 100m sec 대기 및 retry count 증가
			if(readed < 1) {
				if(++retryCout == 10) {
					break;	// no more rcv data
				}
				CommonUtility.Sleep(100);
				continue;
			} 

			// 데이터 수신이 있을경우
			byte[] buffer = new byte[1];

			// 프린터로 부터 데이터 수신
			dwRead = commsManager.read(portID, buffer, 1, 1000, 1);
			if(dwRead == 0) {	// no rcv data
				continue;
			}
			if(buffer[0]=='_') {
				isValidData = true;
			}

			// ignore bytes received before the '_' start character
			if(!isValidData) {
				continue;
			}

			temp.add(buffer[0]);
			if(buffer[0] == 0) {
				ServiceTracer.getInstance().writeDebug(logicalName, this, "statistical string read OK!!");
				break;
			}
		}

		byte[] ret = new byte[temp.size()];
		for(int i=0;i<ret.length;i++) {
			ret[i] = temp.get(i);
		}
		return new String(ret);
	}	
	
	/**
	 * Sends the serial query on its own and accepts the reply only if it is at least 19 bytes from
	 * the "8!" marker and ends in 0x00; otherwise it returns "". A JposException from the write is
	 * traced and also gives "".
	 */
	private String getSerialNumber() {
		String str = "";
		int retryCount = 0;
		
		try {
			writeBXLData(new byte[] {0x08, 0x5E, 0x53, 0x02, 0x01, 0x52, 0x01}, 7);
			
			byte[] buffer = readInformation((byte)'8', (byte)0x00, 1000);
		
			int i = 0 ;
			if(buffer.length >= 19 ) {
				while(i<buffer.length) {
					if (buffer[i]==0x38 && buffer[i+1] == 0x21) {
						break;
					}
					i++;
				}
			}
			
			if(buffer.length - i >= 19 && buffer[i]==0x38 && buffer[i+1] == 0x21 && buffer[buffer.length-1] == 0) {
				str = new String(buffer, i, buffer.length-1);
			}
			ServiceTracer.getInstance().writeDebug(logicalName, this, "serial number : " +str);
			
			if(str == "") {
				retryCount++;
			}
			
			if(retryCount==3) {
				str = "";
			}
			
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(logicalName, this, "getSerialNumber in CommunicationManager : "+e.getMessage());
		}
		return str;
	}
	
	/**
	 * Writes both maintenance counter queries back to back, then reads the two replies in the same
	 * order as the cut and line-feed totals. Each reply is parsed as the decimal digits between
	 * the first '_' and the first 0x00; for example, "_1234" plus 0x00 gives 1234. A missing or
	 * shorter reply leaves -1, which is still stored because only 0 is skipped.
	 */
	public void getMaintenanceCounterInformation( ) {

		long cut = -1;;
		try {
			writeBXLData(BXLCommand.getMaintenanceCounterCommand((byte)'c'),7);
			writeBXLData(BXLCommand.getMaintenanceCounterCommand((byte)'h'),7);

			byte[] buffer = readInformation((byte)'_', (byte)0x00, 1000);
		
			int i = 0 ;
			if(buffer.length >= 3 ) {
				while(i<buffer.length) {
					if (buffer[i] == '_') {
						break;
					}
					i++;
				}
			}
			
			if(buffer.length - i >= 3 && buffer[i] == '_' && buffer[buffer.length-1] == 0) {
				String temp = new String(buffer);
				temp = temp.substring(i+1);
				cut = Long.parseLong(temp.substring(0, temp.indexOf(0)));
			}
			ServiceTracer.getInstance().writeDebug(logicalName, this, "Cut total : "+cut);
			if(cut != 0) {
				statistics.setCUT_Total(cut);
			}
			
			
			long lf = -1;;

			buffer = readInformation((byte)'_', (byte)0x00, 1000);
		
			i = 0 ;
			if(buffer.length >= 3 ) {
				while(i<buffer.length) {
					if (buffer[i] == '_') {
						break;
					}
					i++;
				}
			}
			
			if(buffer.length - i >= 3 && buffer[i] == '_' && buffer[buffer.length-1] == 0) {
				String temp = new String(buffer);
				temp = temp.substring(i+1);
				lf = Long.parseLong(temp.substring(0, temp.indexOf(0)));
			}
			ServiceTracer.getInstance().writeDebug(logicalName, this, "LineFeed Total : "+lf);
			if(lf != 0) {
				statistics.setLF_Total(lf);
			}

		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
		}
	}
	
	/**
	 * Fills the firmware version, firmware date and serial-derived fields by fixed character
	 * positions. The date is "20" plus fwVersion chars 16–17, then chars 12–13, then chars 14–15,
	 * joined with '-'; the production date uses serial chars 4–7, 8–9 and 10–11. A non-empty
	 * fwVersion therefore needs at least 18 characters, and a non-empty serial needs at least 18
	 * as well.
	 */
	public void getPOSPrinterInformation() {
		getDeviceInformaition(true);
		if(!"".equals(fwVersion)) {
			statistics.setFWVersion(fwVersion.substring(1,7));
			statistics.setFWDate("20"+fwVersion.substring(16,18)+"-"+fwVersion.substring(12,14)+"-"+fwVersion.substring(14,16));
		}
		String serial = getSerialNumber();
		if(serial != "") {
			statistics.setSerialNumber(serial.substring(2, 18));
			statistics.setProductionDate(serial.substring(4,8) + "-"+ serial.substring(8, 10)+ "-"+ serial.substring(10, 12));
		}

	}
	
	/**
	 * Sends one batch of device information queries, then reads four replies with
	 * readStringInformation, assigned in order to firmware, vendor, model and code page. With
	 * includeSerialNumber it also sends the serial query and takes the text after the "8!" marker
	 * up to the next 0x00. For example, "_8!ABC" plus 0x00 sets startIdx 3 and endIdx 6 and gives
	 * "ABC". That result is only traced.
	 */
	protected void getDeviceInformaition(boolean includeSerialNumber) {
		byte[] deviceInformationCommand = new byte[]{0x1d,0x49,0x41,0x1d,0x49,0x42,0x1d,0x49,0x43,0x1d,0x49,0x45};
		byte[] usbSerialNumberCommand = new byte[] {0x08, 0x5E, 0x53, 0x02, 0x01, 0x52, 0x01};
				
		//일괄 정보 취득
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
			
			if (includeSerialNumber) {
	            //serial number
	            String str = "";
	            writeBXLData(usbSerialNumberCommand,usbSerialNumberCommand.length);
	            //serial number read
	            byte[] buffer = readInformation((byte)'_', (byte)0x00, 1000);
				
				int i = 0 ;
				int startIdx =0;
				int endIdx = 0;
				if(buffer.length >= 4 ) {
					while(i<buffer.length) {
						if(buffer[i] == 56 && buffer[i+1] == 33) {//38 21
							startIdx = i+2; 
							i+=2;
						}
						if(startIdx > 0 && buffer[i]==0) {
							endIdx = i;
							break;
						}
						i++;
					}
				}
				try {
					if (startIdx>0 && endIdx>0) {
						str = new String(buffer, startIdx, endIdx - startIdx);
					}
				}catch(StringIndexOutOfBoundsException sioe) {
	             ServiceTracer.getInstance().writeDebug(logicalName, this,
	                     "serial number is invaild:" + str);
	          }
	          ServiceTracer.getInstance().writeDebug(logicalName, this, "serial number : " +str);
			}
		} catch (JposException e) {

			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);

		}
	}
	
}

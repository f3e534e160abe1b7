/*
 * Collects printer identity strings and usage counters through setters and renders them in two
 * forms: a UnifiedPOS statistics XML document returned by getString, and, when DieboldStat is set,
 * a key=value stats file written by writePOSPrinterStats. Cut and line-feed setters take absolute
 * device totals and derive a per-session count from the change since the previous reading, while
 * power and error setters add into both a session count and a running total. In DieboldStat mode
 * the constructor restores saved power and error totals from a cfg file whose path comes from an
 * ini file, and resetPOWER_Count writes them back before starting a new session.
 */
package com.bixolon.jpos.services.util;

import com.bixolon.jpos.trace.ServiceTracer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class CommonStatistics {
	private String filename;
	private String LogicalName;
	private String ModelName;
	private String VendorName;
	private String ServiceClass;
	private String Category;
	private String Description;
	private String DriverVersion;
	private String DriverDescription;
	private String Connection;
	private String FWDate;
	private String FWVersion;
	private String SerialNumber;
	private String ProductionDate;
	private String CutterCounter;
	private String HeadUsage;
	/**
	 * Each *_Total holds the latest absolute reading or running sum, and each *_lastPower holds
	 * the count since the last power reset.
	 */
	private long LF_Total;
	private long CUT_Total;
	private long POWER_Total;
	private long ERROR_Total;
	private long LF_lastPower;
	private long CUT_lastPower;
	private long POWER_lastPower;
	private long ERROR_lastPower;

	/**
	 * A reset flag makes the next cut or line-feed reading replace the session count with a fresh
	 * delta, and an init flag makes the first reading of a counter only set its baseline.
	 */
	private boolean resetPower = false;
	private boolean resetError = false;
	private boolean resetCut = false;
	private boolean resetLF = false;
	private boolean initPower = false;
	private boolean initError = false;
	private boolean initCut = false;
	private boolean initLF = false;
	private boolean DieboldStat = false;

	public CommonStatistics(){
		//reset-init-flag
		initPower = true;
		initError = true;
		initCut = true;
		initLF = true;
		resetPower = true;
		resetError = true;
		resetCut = true;
		resetLF = true;

		DieboldStat = false;

		if("STD".equals("DIEBOLD")){
			DieboldStat = true;
		}

		if(DieboldStat){
			// restore operating hour and error counter from the saved configuration
			this.filename = loadini();

			// Element 0 is the power value and element 1 the error value; the init flags are still
			// true here, so these calls set the totals directly and leave the session counts at
			// zero, and text that does not parse, including loadCfg's defaults, becomes zero.
			String tempCfg[] = loadCfg();
			
			try{
				setPOWER_lastPower(Long.parseLong(tempCfg[0]));
			}catch(NumberFormatException e){
				setPOWER_lastPower(0);
			}

			try{
				setERROR_lastPower(Long.parseLong(tempCfg[1]));
			}catch(NumberFormatException e){
				setERROR_lastPower(0);
			}
		}
	}
	public void initialize() {
	}

	public StringBuilder getString() {

		StringBuilder stats = new StringBuilder();

		String temp;

		stats.append("<?xml version='1.0'?>\r\n");
		stats.append("<UPOSStat version=\"1.13.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.nrf-arts.org/UnifiedPOS/namespace/\" xsi:schemaLocation=\"http://www.nrf-arts.org/UnifiedPOS/namespace/ UPOSStat.xsd\">\r\n");

		stats.append("<Event>\r\n");
		stats.append("  <Parameter>\r\n");
			stats.append("    <Name>Cutter</Name>\r\n");
			// Values are concatenated as they are, so a field whose setter was never called
			// appears as the text null.
			temp = "    <Value>" + this.CutterCounter + "</Value>\r\n";
			stats.append(temp);
		stats.append("  </Parameter>\r\n");

		stats.append("  <Parameter>\r\n");
			stats.append("    <Name>Head</Name>\r\n");
			temp = "    <Value>" + this.HeadUsage + "</Value>\r\n";
			stats.append(temp);
		stats.append("  </Parameter>\r\n");
		stats.append("</Event>\r\n");

		stats.append("<Equipment>\r\n");
		temp = "  <UnifiedPOSVersion>" + this.DriverVersion + "</UnifiedPOSVersion>\r\n";
		stats.append(temp);
		temp = "  <DeviceCategory UPOS=\"" + this.Category + "\"/>\r\n";
		stats.append(temp);
		temp = "  <ManufacturerName>" + this.VendorName + "</ManufacturerName>\r\n";
		stats.append(temp);
		temp = "  <ModelName>" + this.ModelName + "</ModelName>\r\n";
		stats.append(temp);
		temp = "  <LogicalName>" + this.LogicalName + "</LogicalName>\r\n";
		stats.append(temp);
		temp = "  <SerialNumber>" + this.SerialNumber + "</SerialNumber>\r\n";
		stats.append(temp);
		temp = "  <FirmwareVersion>" + this.FWVersion + "</FirmwareVersion>\r\n";
		stats.append(temp);
		temp = "  <Interface>" + this.Connection + "</Interface>\r\n";
		stats.append(temp);
		stats.append("</Equipment>\r\n");
		stats.append("</UPOSStat>\r\n");

		return stats;
	}

	public void setCutterCounter(String CutterCounter) {
		this.CutterCounter = CutterCounter;
	}

	public void setHeadUsage(String HeadUsage) {
		this.HeadUsage = HeadUsage;
	}

	public void writePOSPrinterStats() {
		if(this.DieboldStat){

			StringBuilder stats = new StringBuilder();

			stats.append("<CONF_OPENNAME=");
			stats.append(this.LogicalName + ">\n");

			stats.append("<CONF_SERVICECLASS=");
			stats.append(this.ServiceClass + ">\n");

			stats.append("<CONF_CATEGORY=");
			stats.append(this.Category + ">\n");

			stats.append("<CONF_DESCRIPTION=");
			stats.append(this.Description + ">\n");

			stats.append("<CONF_DRIVER_VERSION=");
			stats.append(this.DriverVersion + ">\n");

			stats.append("<CONF_DRIVER_DESCRIPTION=");
			stats.append(this.DriverDescription + ">\n");

			stats.append("<CONF_CONNECTION=");
			stats.append(this.Connection + ">\n");

			stats.append("<DEVICE_FIRMWARE_DATE=");
			stats.append(this.FWDate + ">\n");

			stats.append("<DEVICE_FIRMWARE_VERSION=");
			stats.append(this.FWVersion + ">\n");

			stats.append("<DEVICE_SERIAL_NUMBER=");
			stats.append(this.SerialNumber + ">\n");

			stats.append("<DEVICE_PRODUCTION_DATE=");
			stats.append(this.ProductionDate + ">\n");

			stats.append("<STAT_T_POWER_ON_TOT=");
			// The divisions are integer divisions done before the cast, so the result is whole
			// hours, e.g. 7200000 gives 2.0.
			stats.append(((double) (((POWER_Total/1000) / 60) / 60)) + ">\n");

			stats.append("<STAT_T_POWER_ON=");
			stats.append(((double) (((POWER_lastPower/1000) / 60) / 60)) + ">\n");

			stats.append("<STAT_T_ERROR_TOT=");
			stats.append(ERROR_Total + ">\n");

			stats.append("<STAT_T_ERROR=");
			stats.append(ERROR_lastPower + ">\n");

			stats.append("<STAT_T_LF_TOT=");
			stats.append(LF_Total + ">\n");

			stats.append("<STAT_T_LF=");
			stats.append(this.LF_lastPower + ">\n");

			stats.append("<STAT_T_CUT_TOT=");
			stats.append(CUT_Total + ">\n");

			stats.append("<STAT_T_CUT=");
			stats.append(CUT_lastPower + ">\n");

			FileOutputStream fos = null;

			try{
				// The file is overwritten rather than appended, at the path chosen by loadini or
				// switched by loadCfg.
				File file = new File(this.filename);
				fos = new FileOutputStream(file, false);
				fos.write(stats.toString().getBytes());
				fos.flush();
				fos.close();
				ServiceTracer.getInstance().writeLog(LogicalName, this, "Save Stats file.");
			}catch(IOException e){
				ServiceTracer.getInstance().writeLog(LogicalName, this, "Can't save Stats file.");
			}
		}
	}

	public void setOpenName(String openName) {
		this.LogicalName = openName;
	}

	public void setServiceClass(String serviceClass) {
		this.ServiceClass = serviceClass;
	}

	public void setCategory(String category) {
		this.Category = category;
	}

	public void setDriverVersion(String driverVersion) {
		this.DriverVersion = driverVersion;
	}

	public void setDescription(String description) {
		this.Description = description;
	}

	public void setDriverDescription(String driverDescription) {
		this.DriverDescription = driverDescription;
	}

	public void setConnection(String connection) {
		this.Connection = connection;
	}

	public void setProductionDate(String productionDate) {
		this.ProductionDate = productionDate;
	}

	public void setSerialNumber(String serialNumber) {
		this.SerialNumber = serialNumber;
	}

	public void setFWVersion(String fWVersion) {
		this.FWVersion = fWVersion;
	}

	public void setFWDate(String fWDate) {
		this.FWDate = fWDate;
	}
	
	public void setCUT_Total(long cUT_Total) {
		// Example: a reading of 100 sets the baseline with session 0, then 130 gives session 30,
		// then 150 gives 50; after resetPOWER_Count, a reading of 170 gives session 20.
		if(initCut){
			this.CUT_lastPower = 0;
			this.CUT_Total = cUT_Total;
			initCut = false;
		}else if(resetCut){
			this.CUT_lastPower = cUT_Total - this.CUT_Total;
			this.CUT_Total = cUT_Total;
			resetCut = false;
		}else{
			this.CUT_lastPower += cUT_Total - this.CUT_Total;
			this.CUT_Total = cUT_Total;
		}
	}

	public void setLF_Total(long lF_Total) {
		if(initLF){
			this.LF_lastPower = 0;
			this.LF_Total = lF_Total;
			initLF = false;
		}else if(resetLF){
			this.LF_lastPower = lF_Total - this.LF_Total;
			this.LF_Total = lF_Total;
			resetLF = false;
		}else{
			this.LF_lastPower += lF_Total - this.LF_Total;
			this.LF_Total = lF_Total;
		}
	}

	public void resetPOWER_Count() {
		if(this.DieboldStat){
			// The cut and line-feed session counts are not cleared here; the flags make their next
			// readings start a new delta.
			this.resetCut = true;
			this.resetLF = true;

			// Saves the running totals, not the session counts, in the two-line form loadCfg reads
			// back.
			saveCfg(this.POWER_Total,this.ERROR_Total);
			
			POWER_lastPower = 0;
			ERROR_lastPower = 0;
		}
	}

	public void setPOWER_lastPower(long pOWER_lastPower) {
		// The first call treats its argument as the saved total; each later call adds the elapsed
		// amount to both the session count and the total.
		if(initPower){
			this.POWER_lastPower = 0;
			this.POWER_Total = pOWER_lastPower;
			initPower = false;
		}else{
			this.POWER_lastPower += pOWER_lastPower;
			this.POWER_Total += pOWER_lastPower;
		}
	}

	public void setERROR_lastPower(long eRROR_lastPower) {
		// After the first call, which restores the saved total, each call counts one error
		// whatever value is passed.
		if(initError){
			this.ERROR_lastPower = 0;
			this.ERROR_Total = eRROR_lastPower;
			initError = false;
		}else{
			this.ERROR_lastPower += 1;
			this.ERROR_Total += 1;
		}

	}

	private String loadini(){
		// This default is returned when neither ini file can be read or its content lacks the
		// outputpath prefix.
		String ret = "./bxlStats.ini";
		File file = null;
		FileInputStream fis = null;
		try{
			file = new File("/etc/opt/bixolon/javapos/config/bxlstats.ini");
			if(!file.exists()){
				file = new File("../config/bxlstats.ini");
			}
			fis = new FileInputStream(file);
			// The whole file is read in a single read call sized by the file length.
			byte[] temp = new byte[(int)file.length()];
			fis.read(temp, 0, temp.length);
			fis.close();
			String iniData = new String(temp);
			
			if(!iniData.equals("")){
				if(iniData.startsWith("outputpath")){
					// Index 11 skips "outputpath" and one separator character, so
					// "outputpath=/data/stats.cfg\r\n" yields "/data/stats.cfg".
					ret = iniData.substring(11).replace("\r", "").replace("\n", "");
				}
			}
			
		}catch(FileNotFoundException e){
			
		}catch(IOException e){
			
		}
		return ret;
	}
	
	private String[] loadCfg(){
		String ret[] = new String[2];
		ret[0] = "";
		ret[1] = "bxlstats.cfg";
		File file = null;
		FileInputStream fis = null;
		try{
			file = new File(this.filename);
			// Changing filename here also redirects every later saveCfg and writePOSPrinterStats
			// write.
			if(!file.exists()){
				this.filename = "../config/bxlstats.cfg";
				file = new File(this.filename);
			}
			fis = new FileInputStream(file);
			byte[] temp = new byte[(int)file.length()];
			fis.read(temp, 0, temp.length);
			fis.close();
			String[] iniData = new String(temp).split("\n");

			// split drops a trailing empty string, so "power=5\nerror=2\n" still gives exactly two
			// lines; the two checks accept the lines in either order.
			if((iniData != null) && (iniData.length == 2)){
				if(iniData[0].startsWith("power") && iniData[1].startsWith("error")){
					// Index 6 skips the six-character "power=" or "error=" prefix.
					ret[0] = iniData[0].substring(6).replace("\r", "").replace("\n", "");
					ret[1] = iniData[1].substring(6).replace("\r", "").replace("\n", "");
				}
				if(iniData[1].startsWith("power") && iniData[0].startsWith("error")){
					ret[0] = iniData[1].substring(6).replace("\r", "").replace("\n", "");
					ret[1] = iniData[0].substring(6).replace("\r", "").replace("\n", "");
				}
			}
		}catch(FileNotFoundException e){
			
		}catch(IOException e){
			
		}
		return ret;
	}

	private void saveCfg(long power, long error){
		try{
			BufferedWriter writer = new BufferedWriter(new FileWriter(this.filename));
			writer.write("power=" + power + "\n" + "error=" + error + "\n");
			writer.close();
		}catch(IOException e){
			
		}
	}
	
	public void setModelName(String modelName) {
		this.ModelName = modelName;
	}

	public void setVendorName(String vendorName) {
		this.VendorName = vendorName;
	}
}

/*
 * Collects printer usage counters and device descriptions in one shared instance, then writes them
 * as tagged text lines to a file whose path comes from an ini file. Cut and line-feed counters
 * arrive as running totals from the device. Each of their setters derives the amount since the
 * last power reset from the change in total. Power time and error counts start from values read
 * back from a cfg file at construction. resetPOWER_Count saves the totals there and clears the
 * per-power counts. File access, the text setters and the reset act only while useStat is true.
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

public class Statistic {

	/**
	 * Path read by loadCfg and later overwritten by both saveCfg and writePOSPrinterStats. loadCfg
	 * may replace it with the ../config fallback, and later writes then go to that path.
	 */
	String filename;
	
	private String OpenName;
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
	
	/**
	 * Running totals: cut and line feed hold the last device total seen, power time is in
	 * milliseconds, and errors are a count.
	 */
	private long LF_Total;
	private long CUT_Total;
	private long POWER_Total;
	private long ERROR_Total;
	
	/**
	 * Amounts since the last resetPOWER_Count, derived from the totals by the setters below.
	 */
	private long LF_lastPower;
	private long CUT_lastPower;
	private long POWER_lastPower;
	private long ERROR_lastPower;
	
	/**
	 * Set when the next total should replace, rather than add to, the per-power amount.
	 * resetPOWER_Count sets the cut and line-feed flags again.
	 */
	boolean resetPower = false;
	boolean resetError = false;
	boolean resetCut = false;
	boolean resetLF = false;
	
	/**
	 * Stays set until the first call of each setter. That call only records a baseline and leaves
	 * the per-power amount at 0.
	 */
	boolean initPower = false;
	boolean initError = false;
	boolean initCut = false;
	boolean initLF = false;
	
	private static Statistic mInstance;
	private boolean useStat = false;
	
	/**
	 * Both flag sets start true, so the first call of each counter setter takes the baseline
	 * branch, and the second call of the cut and line-feed setters takes the reset branch.
	 */
	private Statistic(){
		initPower = true;
		initError = true;
		initCut = true;
		initLF = true;
		
		resetPower = true;
		resetError = true;
		resetCut = true;
		resetLF = true;

		useStat = false;
		
		if("STD".equals("DIEBOLD")){
			useStat = true;
		}
		
		if(useStat){
			
			
			filename = loadini();
			
			// The cfg defaults are not numbers, so a missing or malformed file makes each parse
			// fail and the baseline fall back to 0. Because initPower and initError are still
			// true, these calls set the totals, not the per-power amounts.
			String[] tempCfg = loadCfg();
			
			try{
				setPOWER_lastPower(Long.parseLong(tempCfg[0]));
			}
			catch(NumberFormatException e){
				setPOWER_lastPower(0);
			}

			try{
				setERROR_lastPower(Long.parseLong(tempCfg[1]));
			}
			catch(NumberFormatException e){
				setERROR_lastPower(0);
			}

		}

	}
	
	public boolean isUseStat(){
		return useStat;
	}
	
	/**
	 * Creates the single instance on the first call, which also reads the ini and cfg files when
	 * statistics are on. Later calls return that same object.
	 */
	public static Statistic getInstance(){
		if(mInstance == null)
			mInstance = new Statistic();

		return mInstance;
	}
	
	/**
	 * Unset text fields print as null inside their tags, because string concatenation turns a null
	 * reference into the word null.
	 */
	public void writePOSPrinterStats(){
		
		if(useStat == false)
			return;

		StringBuilder stats = new StringBuilder();
		
		stats.append("<CONF_OPENNAME=");
		stats.append(OpenName+">\n");
		
		stats.append("<CONF_SERVICECLASS=");
		stats.append(ServiceClass+">\n");
		
		stats.append("<CONF_CATEGORY=");
		stats.append(Category+">\n");
		
		stats.append("<CONF_DESCRIPTION=");
		stats.append(Description+">\n");
		
		stats.append("<CONF_DRIVER_VERSION=");
		stats.append(DriverVersion+">\n");
		
		stats.append("<CONF_DRIVER_DESCRIPTION=");
		stats.append(DriverDescription+">\n");
		
		stats.append("<CONF_CONNECTION=");
		stats.append(Connection+">\n");
		
		
		stats.append("<DEVICE_FIRMWARE_DATE=");
		stats.append(FWDate+">\n");
		
		stats.append("<DEVICE_FIRMWARE_VERSION=");
		stats.append(FWVersion+">\n");
		
		stats.append("<DEVICE_SERIAL_NUMBER=");
		stats.append(SerialNumber+">\n");
		
		stats.append("<DEVICE_PRODUCTION_DATE=");
		stats.append(ProductionDate+">\n");

		// power-on times are kept in milliseconds and written as hours
		stats.append("<STAT_T_POWER_ON_TOT=");
		// Integer division runs before the cast, so only whole hours are kept: 5,400,000 ms gives
		// 1.0 and 7,200,000 ms gives 2.0.
		stats.append((double)(POWER_Total/1000/60/60) + ">\n");
		
		stats.append("<STAT_T_POWER_ON=");
		stats.append((double)(POWER_lastPower/1000/60/60) + ">\n");
		
		stats.append("<STAT_T_ERROR_TOT=");
		stats.append(ERROR_Total+">\n");
		
		stats.append("<STAT_T_ERROR=");
		stats.append(ERROR_lastPower+">\n");
		
		stats.append("<STAT_T_LF_TOT=");
		stats.append(LF_Total+">\n");
		
		stats.append("<STAT_T_LF=");
		stats.append(LF_lastPower+">\n");
		
		stats.append("<STAT_T_CUT_TOT=");
		stats.append(CUT_Total+">\n");
		
		stats.append("<STAT_T_CUT=");
		stats.append(CUT_lastPower+">\n");

		
		FileOutputStream fos = null;
		
		try {
			// The false flag truncates the file, so each call replaces the previous report instead
			// of appending to it.
			fos = new FileOutputStream(new File(filename), false);
			 
			fos.write(stats.toString().getBytes());
			fos.flush();
			fos.close();
			ServiceTracer.getInstance().writeLog(OpenName, this, "Save Stats file.");
		}
		catch (IOException e) {
			ServiceTracer.getInstance().writeLog(OpenName, this, "Can't save Stats file.");
		}
		
	}

	/**
	 * While statistics are off, this and the other text setters drop their argument and leave the
	 * field null.
	 */
	public void setOpenName(String openName) {
		if(useStat)
			OpenName = openName;
	}

	public void setServiceClass(String serviceClass) {
		if(useStat)
			ServiceClass = serviceClass;
	}

	public void setCategory(String category) {
		if(useStat)
			Category = category;
	}

	public void setDriverVersion(String driverVersion) {
		if(useStat)
			DriverVersion = driverVersion;
	}

	public void setDescription(String description) {
		if(useStat)
			Description = description;
	}

	public void setDriverDescription(String driverDescription) {
		if(useStat)
			DriverDescription = driverDescription;
	}

	public void setConnection(String connection) {
		if(useStat)
			Connection = connection;
	}

	public void setProductionDate(String productionDate) {
		if(useStat)
			ProductionDate = productionDate;
	}

	public void setSerialNumber(String serialNumber) {
		if(useStat)
			SerialNumber = serialNumber;
	}

	public void setFWVersion(String fWVersion) {
		if(useStat)
			FWVersion = fWVersion;
	}

	public void setFWDate(String fWDate) {
		if(useStat)
			FWDate = fWDate;
	}
	
	/**
	 * The argument is the device's running cut total. Example: a baseline of 100 sets the total to
	 * 100 and per-power to 0. A call with 130 takes the reset branch and sets per-power to 30. A
	 * call with 160 adds 30 more, giving 60. After resetPOWER_Count, a call with 170 sets
	 * per-power to 10.
	 */
	public void setCUT_Total(long cUT_Total) {
		if(initCut){
			CUT_lastPower = 0;
			CUT_Total = cUT_Total;
			initCut = false;
		}
		else if(resetCut){
			CUT_lastPower = cUT_Total - CUT_Total;
			CUT_Total = cUT_Total;
			resetCut = false;
		}
		else{
			CUT_lastPower += cUT_Total - CUT_Total;
			CUT_Total = cUT_Total;
		}
	}

	/**
	 * Uses the same three-branch scheme as setCUT_Total, applied to line-feed totals.
	 */
	public void setLF_Total(long lF_Total) {
		if(initLF){
			LF_lastPower = 0;
			LF_Total = lF_Total;
			initLF = false;
		}
		else if(resetLF){
			LF_lastPower = lF_Total - LF_Total;
			LF_Total = lF_Total;
			resetLF = false;
		}
		else{
			LF_lastPower += lF_Total - LF_Total;
			LF_Total = lF_Total;
		}
	}

	/**
	 * Saves the power and error totals before clearing the per-power counts, so the cfg file holds
	 * the totals that the next construction starts from. Cut and line feed are cleared lazily on
	 * their next setter call.
	 */
	public void resetPOWER_Count() {
		if(isUseStat()){
			resetCut = true;
			resetLF = true;
			saveCfg(POWER_Total,ERROR_Total);
			POWER_lastPower = 0;
			ERROR_lastPower = 0;
		}
	}

	/**
	 * The first call loads the stored total. Each later call adds a duration to both the per-power
	 * time and the total; for example, 60000 after a loaded 3600000 gives per-power 60000 and
	 * total 3660000.
	 */
	public void setPOWER_lastPower(long pOWER_lastPower) {
		if(initPower){
			POWER_lastPower = 0;
			POWER_Total = pOWER_lastPower;
			initPower = false;
		}
		else{
			POWER_lastPower += pOWER_lastPower;
			POWER_Total += pOWER_lastPower;
		}
	}

	/**
	 * After the first call, which loads the stored total, the argument is ignored and each call
	 * counts one error in both counters.
	 */
	public void setERROR_lastPower(long eRROR_lastPower) {
		if(initError){
			ERROR_lastPower = 0;
			ERROR_Total = eRROR_lastPower;
			initError = false;
		}
		else{
			ERROR_lastPower ++;
			ERROR_Total ++;
		}
	}
	
	/**
	 * Returns the stats output path. The ini file is tried first under /etc/opt and then at
	 * ../config. The default path is returned unless the file begins with outputpath, and a
	 * missing or unreadable file also yields the default.
	 */
	private String loadini(){
		
		final String DEFAULT_FILE_NAME = "./bxlStats.ini";
		
		String ret = DEFAULT_FILE_NAME;
		
		String iniData = "";
		File file = null;
		FileInputStream fis = null;
		
		try {
			file = new File("/etc/opt/bixolon/javapos/config/bxlstats.ini");
			
			if( !file.exists())
				file = new File("../config/bxlstats.ini");
			
			fis = new FileInputStream(file);
 
			byte[] temp = new byte[ (int)file.length() ];
			fis.read(temp, 0, temp.length);
 
			fis.close();
			
			iniData = new String(temp);

			// expected content: "outputpath=<path>"
			if( !iniData.equals("")
					&& iniData.startsWith("outputpath") ){
				// Index 11 skips the ten letters of outputpath plus the separator, so
				// outputpath=/tmp/stats.txt followed by a line break gives /tmp/stats.txt.
				ret = iniData.substring(11).replace("\r", "").replace("\n", "");
			}
		}
		catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
		}

		return ret;	
	}
	
	/**
	 * Returns the power value at index 0 and the error value at index 1, as text for the
	 * constructor to parse.
	 */
	private String[] loadCfg(){
		final String DEFAULT_FILE_NAME = "bxlstats.cfg";
		
		final String POWER = "power";
		final String ERROR = "error";
		
		String[] ret = new String[2];
		ret[0] = "";
		ret[1] = DEFAULT_FILE_NAME;
		
		String[] iniData;
		File file = null;
		FileInputStream fis = null;
		
		try {
			file = new File(filename);
			
			// Replacing the field here also redirects later saves and reports to the fallback
			// path.
			if( !file.exists() ){
				filename = "../config/"+DEFAULT_FILE_NAME;
				file = new File(filename);
			}
			
			fis = new FileInputStream(file);
 
			byte[] temp = new byte[ (int)file.length() ];
			fis.read(temp, 0, temp.length);
 
			fis.close();
			
			// Split drops trailing empty strings, so power=5, newline, error=2, newline gives
			// exactly two lines. An empty file or any other line count leaves the defaults.
			iniData = new String(temp).split("\n");

			// expected lines: "power=<value>" and "error=<value>", in either order
			if( iniData != null 
					&& iniData.length == 2){
				
				if(iniData[0].startsWith(POWER)
						&& iniData[1].startsWith(ERROR)){
					ret[0] = iniData[0].substring(POWER.length() + 1).replace("\r", "").replace("\n", "");
					ret[1] = iniData[1].substring(ERROR.length() + 1).replace("\r", "").replace("\n", "");
				}
				// This check is separate from the one above so that the error line may come first.
				// The substring skips the key and the one character after it.
				if(iniData[1].startsWith(POWER)
						&& iniData[0].startsWith(ERROR)){
					ret[0] = iniData[1].substring(POWER.length() + 1).replace("\r", "").replace("\n", "");
					ret[1] = iniData[0].substring(ERROR.length() + 1).replace("\r", "").replace("\n", "");
				}
			}
			
			
		} 
		catch (FileNotFoundException e) {
		} 
		catch (IOException e) {
		}
		
		return ret;
	}
	
	/**
	 * Overwrites the file with one power line and one error line, the two-line form that loadCfg
	 * accepts. Write failures are ignored.
	 */
	private void saveCfg(long power, long error){
		
		final String POWER = "power";
		final String ERROR = "error";
		
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
			writer.write(POWER+"="+power+"\n"+ERROR+"="+error+"\n");
			writer.close();
		} 
		catch (IOException e) {
		}
		
	}

}

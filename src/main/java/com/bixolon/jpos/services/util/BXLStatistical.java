/*
 * Keeps one shared set of printer statistics: identity strings and four counters (power-on time,
 * errors, line feeds, cuts). Each counter has a running total and an amount since the last power
 * reset. When useStat is true, the constructor loads the output path and the saved power and error
 * totals from configuration files. writePOSPrinterStats then logs every value and writes it as
 * <KEY=value> lines, and resetPOWER_Count saves the totals and starts a new power period. The
 * string setters, the file write and the power reset act only when useStat is true; the counter
 * setters always update.
 */
package com.bixolon.jpos.services.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class BXLStatistical {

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
	 * Each *_Total holds the latest total, and each *_lastPower holds the amount accumulated since
	 * the last power reset.
	 */
	private long LF_Total, CUT_Total, POWER_Total, ERROR_Total;
	private long LF_lastPower, CUT_lastPower, POWER_lastPower, ERROR_lastPower;

	/**
	 * The init flags make the first update of a counter set only a baseline; the reset flags make
	 * the next cut or line-feed update restart the since-reset count. The constructor sets all
	 * eight to true.
	 */
	boolean resetPower = false;
	boolean resetError = false;
	boolean resetCut = false;
	boolean resetLF = false;
	boolean initPower = false;
	boolean initError = false;
	boolean initCut = false;
	boolean initLF = false;

	private static BXLStatistical mInstance;

	private boolean useStat = false;

	private BXLStatistical() {
		this.initPower = true;
		this.initError = true;
		this.initCut = true;
		this.initLF = true;
		this.resetPower = true;
		this.resetError = true;
		this.resetCut = true;
		this.resetLF = true;

		// Loaded values go through the setters while the init flags are still true, so they become
		// totals with a since-reset value of 0.
		if (useStat) {
			filename = this.loadini();
			String[] temp = this.loadCfg();
			this.setPOWER_lastPower(Long.parseLong(temp[0]));
			this.setERROR_lastPower(Long.parseLong(temp[1]));
		}
	}

	public boolean isUseStat() {
		// 통계(stat)정보 수집기능을 사용할 것인지 여부
		return useStat;
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static BXLStatistical getInstance() {
		if (mInstance == null) {
			mInstance = new BXLStatistical();
		}

		return mInstance;
	}

	public void writePOSPrinterStats() {
		if (useStat) {
			StringBuilder stats = new StringBuilder();

			stats.append("<CONF_OPENNAME=");
			stats.append(OpenName + ">\n");
			stats.append("<CONF_SERVICECLASS=");
			stats.append(ServiceClass + ">\n");
			stats.append("<CONF_CATEGORY=");
			stats.append(Category + ">\n");
			stats.append("<CONF_DESCRIPTION=");
			stats.append(Description + ">\n");

			stats.append("<CONF_DRIVER_VERSION=");
			stats.append(DriverVersion + ">\n");
			stats.append("<CONF_DRIVER_DESCRIPTION=");
			stats.append(DriverDescription + ">\n");

			stats.append("<CONF_CONNECTION=");
			stats.append(Connection + ">\n");

			stats.append("<DEVICE_FIRMWARE_DATE=");
			stats.append(FWDate + ">\n");
			stats.append("<DEVICE_FIRMWARE_VERSION=");
			stats.append(FWVersion + ">\n");
			stats.append("<DEVICE_SERIAL_NUMBER=");
			stats.append(SerialNumber + ">\n");
			stats.append("<DEVICE_PRODUCTION_DATE=");
			stats.append(ProductionDate + ">\n");

			stats.append("<STAT_T_POWER_ON_TOT=");
			// Power values are treated as milliseconds and divided to hours with integer
			// arithmetic before the cast; for example 7,200,000 ms prints as 2.0.
			stats.append((double) (POWER_Total / 1000 / 60 / 60) + ">\n");
			stats.append("<STAT_T_POWER_ON=");
			stats.append((double) (POWER_lastPower / 1000 / 60 / 60) + ">\n");

			stats.append("<STAT_T_ERROR_TOT=");
			stats.append(ERROR_Total + ">\n");
			stats.append("<STAT_T_ERROR=");
			stats.append(ERROR_lastPower + ">\n");

			stats.append("<STAT_T_LF_TOT=");
			stats.append(LF_Total + ">\n");
			stats.append("<STAT_T_LF=");
			stats.append(LF_lastPower + ">\n");

			stats.append("<STAT_T_CUT_TOT=");
			stats.append(CUT_Total + ">\n");
			stats.append("<STAT_T_CUT=");
			stats.append(CUT_lastPower + ">\n");

			LogManager.getInstance().writeDebug(stats.toString());

			FileOutputStream fos = null;
			try {
				// The file is overwritten, not appended, and the text is encoded with the platform
				// default charset; a write failure is only logged.
				fos = new FileOutputStream(new File(filename), false);
				fos.write(stats.toString().getBytes());
				fos.flush();
				fos.close();
				LogManager.getInstance().writeHint("Save Stats file.");
			} catch (IOException e) {
				LogManager.getInstance().writeHint("Can't save Stats file.");
			}
		}
	}

	public void setOpenName(String openName) {
		if (useStat) {
			this.OpenName = openName;
		}
	}

	public void setServiceClass(String serviceClass) {
		if (useStat) {
			this.ServiceClass = serviceClass;
		}
	}

	public void setCategory(String category) {
		if (useStat) {
			this.Category = category;
		}
	}

	public void setDriverVersion(String driverVersion) {
		if (useStat) {
			this.DriverVersion = driverVersion;
		}
	}

	public void setDescription(String description) {
		if (useStat) {
			Description = description;
		}
	}

	public void setDriverDescription(String driverDescription) {
		if (useStat) {
			this.DriverDescription = driverDescription;
		}
	}

	public void setConnection(String connection) {
		if (useStat) {
			this.Connection = connection;
		}
	}

	public void setProductionDate(String productionDate) {
		if (useStat) {
			this.ProductionDate = productionDate;
		}
	}

	public void setSerialNumber(String serialNumber) {
		if (useStat) {
			SerialNumber = serialNumber;
		}
	}

	public void setFWVersion(String fWVersion) {
		if (useStat) {
			this.FWVersion = fWVersion;
		}
	}

	public void setFWDate(String fWDate) {
		if (useStat) {
			this.FWDate = fWDate;
		}
	}

	public void setCUT_Total(long cUT_Total) {
		// Example: the first call with 100 sets total 100 and since-reset 0. The next call with
		// 130 takes the reset branch, giving 30. A following call with 150 adds 20, giving 50.
		if (this.initCut) {
			CUT_lastPower = 0;
			CUT_Total = cUT_Total;
			this.initCut = false;
		} else if (this.resetCut) {
			CUT_lastPower = cUT_Total - CUT_Total;
			CUT_Total = cUT_Total;
			this.resetCut = false;
		} else {
			CUT_lastPower = CUT_lastPower + cUT_Total - CUT_Total;
			CUT_Total = cUT_Total;
		}
	}

	public void setLF_Total(long lF_Total) {
		// Works the same way as the cut counter: the first value is a baseline, the first value
		// after a reset gives the difference, and later values add their difference.
		if (this.initLF) {
			LF_lastPower = 0;
			LF_Total = lF_Total;
			this.initLF = false;
		} else if (this.resetLF) {
			LF_lastPower = lF_Total - LF_Total;
			LF_Total = lF_Total;
			this.resetLF = false;
		} else {
			LF_lastPower = LF_lastPower + lF_Total - LF_Total;
			LF_Total = lF_Total;
		}
	}

	public void resetPOWER_Count() {
		// Marks cut and line-feed for a restart, saves the power and error totals to the cfg file,
		// and then zeroes their since-reset values.
		if (this.isUseStat()) {
			this.resetCut = true;
			this.resetLF = true;
			this.saveCfg(POWER_Total, ERROR_Total);

			POWER_lastPower = 0;
			ERROR_lastPower = 0;
		}
	}

	public void setPOWER_lastPower(long pOWER_lastPower) {
		// Only the first call treats the argument as a total; every later call treats it as an
		// increment and adds it to both fields.
		if (this.initPower) {
			POWER_lastPower = 0;
			POWER_Total = pOWER_lastPower;
			this.initPower = false;
		} else {
			POWER_lastPower += pOWER_lastPower;
			POWER_Total += pOWER_lastPower;
		}
	}

	public void setERROR_lastPower(long eRROR_lastPower) {
		// After the first call the argument value is ignored and each call counts exactly one
		// error.
		if (this.initError) {
			ERROR_lastPower = 0;
			ERROR_Total = eRROR_lastPower;
			this.initError = false;
		} else {
			ERROR_lastPower += 1;
			ERROR_Total += 1;
		}
	}

	private String loadini() {
		// Reads the first config file found, the fixed system path or the relative fallback. If
		// the content starts with "outputpath", everything from index 11 on, minus CR and LF, is
		// used. For example "outputpath=stats.txt\n" gives "stats.txt". Otherwise the default path
		// is kept.
		String ret = "./bxlStats.ini";
		File file = null;
		FileInputStream fis = null;

		try {
			file = new File("/etc/opt/bixolon/javapos/config/bxlstats.ini");
			if (file.exists() == false) {
				file = new File("../config/bxlstats.ini");
			}
			fis = new FileInputStream(file);

			byte[] temp = new byte[(int) file.length()];
			fis.read(temp, 0, temp.length);
			fis.close();

			String iniData = new String(temp);
			// The whole file is read as one string, so any text after the first line becomes part
			// of the path.
			if (iniData != "" && true == iniData.startsWith("outputpath")) {
				ret = iniData.substring(11).replace("\r", "").replace("\n", "");
			}
		} catch (FileNotFoundException fnfe) {

		} catch (IOException ie) {
		}

		return ret;
	}

	/***
	 * bxlstats = power=15 error=0
	 */
	private String[] loadCfg() {
		// Returns {power, error}. The file must split into exactly two lines that start with
		// "power" and "error", in either order, and substring(6) drops the "power=" or "error="
		// prefix. For example "power=15\nerror=0\n" gives {"15", "0"}. Any other content returns
		// the defaults.
		String[] ret = new String[2];
		ret[0] = "";
		ret[1] = "bxlstats.cfg";

		File file = null;
		FileInputStream fis = null;

		try {
			file = new File(filename);
			if (file.exists() == false) {
				// The field itself is changed, so later saveCfg and writePOSPrinterStats calls use
				// this fallback path.
				filename = "../config/bxlstats.cfg";
				file = new File(filename);
			}
			fis = new FileInputStream(file);

			byte[] temp = new byte[(int) file.length()];
			fis.read(temp, 0, temp.length);
			fis.close();

			String[] iniData = new String(temp).split("\n");

			if (iniData != null) {

				if (iniData.length == 2) {
					if (true == iniData[0].startsWith("power")
							&& true == iniData[1].startsWith("error")) {
						ret[0] = iniData[0].substring(6).replace("\r", "")
								.replace("\n", "");
						ret[1] = iniData[1].substring(6).replace("\r", "")
								.replace("\n", "");
					}
					if (true == iniData[1].startsWith("power")
							&& true == iniData[0].startsWith("error")) {
						ret[0] = iniData[1].substring(6).replace("\r", "")
								.replace("\n", "");
						ret[1] = iniData[0].substring(6).replace("\r", "")
								.replace("\n", "");
					}
				}
			}
		} catch (FileNotFoundException fnfe) {

		} catch (IOException ie) {
		}

		return ret;
	}

	/**
	 * Writes the two-line power and error format that loadCfg reads back, to the same filename
	 * field that writePOSPrinterStats also writes; failures are ignored.
	 */
	private void saveCfg(long power, long error) {
		try {
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(filename));
			writer.write("power=" + power + "\n" + "error=" + error + "\n");
			writer.close();
		} catch (IOException e) {
		}
	}
}

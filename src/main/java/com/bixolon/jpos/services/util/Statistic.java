package com.bixolon.jpos.services.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Provides information about statistics recording.
 */
public class Statistic {
	/** Output path of stats. */
	String outputPath;

	private String openName;

	private String serviceClass;

	private String category;

	private String description;

	private String driverVersion;

	private String driverDescription;

	private String connection;

	private String fwDate;

	private String fwVersion;

	private String serialNumber;

	private String productionDate;

	/** LF number of accumulated. */
	private long lfTotal;

	/** Cut number of accumulated. */
	private long cutTotal;

	/** Accumulated POWER ON. */
	private long powerOnTotal;

	/** Accumulated ERROR. */
	private long errorTotal;

	/** LF number since open(). */
	private long lfCount;

	/** Cut number since open(). */
	private long cutCount;

	/** POWER ON since open(). */
	private long powerOnCount;

	/** ERROR since open(). */
	private long errorCount;

	boolean errorStatReady = false;
	boolean powerStatReady = false;

	boolean cutBaselineReset = false;
	boolean lfBaselineReset = false;

	boolean powerFirstCall = false;
	boolean errorFirstCall = false;
	boolean cutFirstCall = false;
	boolean lfFirstCall = false;

	private static Statistic instance = null;
	
	/** If true, the statistics will record. */
	private boolean useStat = false;

	/**
	 * Constructor.
	 * <p>
	 * Construction the object Statistic under singleton.
	 */
	private Statistic() {
		powerFirstCall = true;
		errorFirstCall = true;
		cutFirstCall = true;
		lfFirstCall = true;
		errorStatReady = true;
		powerStatReady = true;
		cutBaselineReset = true;
		lfBaselineReset = true;

		// useStat still holds its initializer value here; when it is false nothing is loaded and
		// the first setPOWER_lastPower and setERROR_lastPower calls seed the totals.
		if (useStat) {
			// Must run before loadCounters, which reads outputPath and may replace it.
			outputPath = loadOutputPath();
			String[] stats = loadCounters();

			setPOWER_lastPower(Long.parseLong(stats[0]));
			setERROR_lastPower(Long.parseLong(stats[1]));
		}
	}

	/**
	 * Peek into the status of stats recording.
	 * 
	 * @return boolean
	 */
	public boolean isUseStat() {
		return useStat;
	}

	/**
	 * Construction the object Statistic under singleton.
	 * 
	 * @return <code>Statistic</code>
	 */
	public static Statistic getInstance() {
		if (instance == null) {
			instance = new Statistic();
		}

		return instance;
	}

	/**
	 * Write configuration and counters to the output path.
	 */
	public void writePOSPrinterStats() {
		if (useStat) {
			FileOutputStream fos = null;
			StringBuilder data = new StringBuilder();
			data.append("<CONF_OPENNAME=").append(openName + ">\n");
			data.append("<CONF_SERVICECLASS=").append(serviceClass + ">\n");
			data.append("<CONF_CATEGORY=").append(category + ">\n");
			data.append("<CONF_DESCRIPTION=").append(description + ">\n");
			data.append("<CONF_DRIVER_VERSION=").append(driverVersion + ">\n");
			data.append("<CONF_DRIVER_DESCRIPTION=").append(driverDescription
					+ ">\n");
			data.append("<CONF_CONNECTION=").append(connection + ">\n");
			data.append("<DEVICE_FIRMWARE_DATE=").append(fwDate + ">\n");
			data.append("<DEVICE_FIRMWARE_VERSION=").append(fwVersion + ">\n");
			data.append("<DEVICE_SERIAL_NUMBER=").append(serialNumber + ">\n");
			data.append("<DEVICE_PRODUCTION_DATE=")
					.append(productionDate + ">\n");
			// Long division truncates to whole hours before the cast, so 5,400,000 becomes 1.0,
			// never 1.5.
			data.append("<STAT_T_POWER_ON_TOT=").append(
					((double) (powerOnTotal / 1000 / 60 / 60)) + ">\n");
			data.append("<STAT_T_POWER_ON=").append(
					((double) (powerOnCount / 1000 / 60 / 60)) + ">\n");
			data.append("<STAT_T_ERROR_TOT=").append(errorTotal + ">\n");
			data.append("<STAT_T_ERROR=").append(errorCount + ">\n");
			data.append("<STAT_T_LF_TOT=").append(lfTotal + ">\n");
			data.append("<STAT_T_LF=").append(lfCount + ">\n");
			data.append("<STAT_T_CUT_TOT=").append(cutTotal + ">\n");
			data.append("<STAT_T_CUT=").append(cutCount + ">\n");
			try {
				File file = new File(outputPath);
				// append=false: each report replaces the whole file at outputPath.
				fos = new FileOutputStream(file, false);
				fos.write(data.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				fos = null;
			}
		}
	}

	/**
	 * Set Open Name.
	 * 
	 * @param openName <code>String</code> .
	 */
	public void setOpenName(String openName) {
		// Setters do nothing while recording is off; fields never set print as "null" in the
		// report.
		if (useStat) {
			this.openName = openName;
		}
	}

	/**
	 * Set Service Class.
	 * 
	 * @param serviceClass
	 *            <code>String</code> .
	 */
	public void setServiceClass(String serviceClass) {
		if (useStat) {
			this.serviceClass = serviceClass;
		}
	}

	/**
	 * Set Category.
	 * 
	 * @param category
	 *            <code>String</code> .
	 */
	public void setCategory(String category) {
		if (useStat) {
			this.category = category;
		}
	}

	/**
	 * Set Driver Version.
	 * 
	 * @param driverVersion
	 *            <code>String</code> .
	 */
	public void setDriverVersion(String driverVersion) {
		if (useStat) {
			this.driverVersion = driverVersion;
		}
	}

	/**
	 * Set Description.
	 * 
	 * @param description
	 *            <code>String</code> .
	 */
	public void setDescription(String description) {
		if (useStat) {
			this.description = description;
		}
	}

	/**
	 * Set Driver Description.
	 * 
	 * @param driverDescription
	 *            <code>String</code> .
	 */
	public void setDriverDescription(String driverDescription) {
		if (useStat) {
			this.driverDescription = driverDescription;
		}
	}

	/**
	 * Set Connection.
	 * 
	 * @param connection
	 *            <code>String</code> .
	 */
	public void setConnection(String connection) {
		if (useStat) {
			this.connection = connection;
		}
	}

	/**
	 * Set Production Date.
	 * 
	 * @param productionDate
	 *            <code>String</code> .
	 */
	public void setProductionDate(String productionDate) {
		if (useStat) {
			this.productionDate = productionDate;
		}
	}

	/**
	 * Set Serial Number.
	 * 
	 * @param serialNumber
	 *            <code>String</code> .
	 */
	public void setSerialNumber(String serialNumber) {
		if (useStat) {
			this.serialNumber = serialNumber;
		}
	}

	/**
	 * Set FW Version.
	 * 
	 * @param fwVersion
	 *            <code>String</code> .
	 */
	public void setFWVersion(String fwVersion) {
		if (useStat) {
			this.fwVersion = fwVersion;
		}
	}

	/**
	 * Set FW Date.
	 * 
	 * @param fwDate
	 *            <code>String</code> .
	 */
	public void setFWDate(String fwDate) {
		if (useStat) {
			this.fwDate = fwDate;
		}
	}

	/**
	 * Calculate the accumulated and the current session. Determine whether to
	 * calculate the value of the current accumulated remains, initial closed
	 * and call open, should reset the baseline value.
	 * 
	 * @param cutTotal
	 *            The status value for the current device.
	 */
	public void setCUT_Total(long cutTotal) {
		// The device reports a running cut total. The first call only seeds the baseline; later
		// calls add the difference to the session count, and after resetPOWER_Count the next
		// difference becomes the new count. Example: 100 gives count 0; 130 gives 30; 150 gives
		// 50; reset, then 160 gives 10.
		if (cutFirstCall) {
			this.cutCount = 0;
			this.cutTotal = cutTotal;
			cutFirstCall = false;
		} else {
			if (cutBaselineReset) {
				this.cutCount = cutTotal - this.cutTotal;
				this.cutTotal = cutTotal;
				cutBaselineReset = false;
			} else {
				this.cutCount = this.cutCount + cutTotal - this.cutTotal;
				this.cutTotal = cutTotal;
			}
		}
	}

	/**
	 * Calculate the accumulated and the current session. Determine whether to
	 * calculate the value of the current accumulated remains, initial closed
	 * and call open, should reset the baseline value.
	 * 
	 * @param lfTotal
	 *            The status value for the current device.
	 */
	public void setLF_Total(long lfTotal) {
		// Same scheme as setCUT_Total for line feeds: the first call seeds lfTotal with count 0, a
		// reset makes the next difference the new count, otherwise differences accumulate.
		if (lfFirstCall) {
			this.lfCount = 0;
			this.lfTotal = lfTotal;
			lfFirstCall = false;
		} else {
			if (lfBaselineReset) {
				this.lfCount = lfTotal - this.lfTotal;
				this.lfTotal = lfTotal;
				lfBaselineReset = false;
			} else {
				this.lfCount = this.lfCount + lfTotal - this.lfTotal;
				this.lfTotal = lfTotal;
			}
		}
	}

	/**
	 * Set the parameters and save the current configuration to reset the
	 * accumulated and the current session.
	 */
	public void resetPOWER_Count() {
		if (isUseStat()) {
			// Cut and LF counts are not zeroed here; these flags make their next reading start a
			// new session.
			cutBaselineReset = true;
			lfBaselineReset = true;
			saveCounters(powerOnTotal, errorTotal);
			powerOnCount = 0;
			errorCount = 0;
		}
	}

	/**
	 * Calculate the accumulated and the current session.
	 * 
	 * @param lastPower
	 *            Current power status.
	 */
	public void setPOWER_lastPower(long lastPower) {
		// Unlike the cut and LF totals, lastPower is an increment: after the first call seeds
		// powerOnTotal, each value is added to both the total and the session count.
		if (powerFirstCall) {
			powerOnCount = 0;
			this.powerOnTotal = lastPower;
			powerFirstCall = false;
		} else {
			powerOnCount = powerOnCount + lastPower;
			this.powerOnTotal = this.powerOnTotal + lastPower;
		}
	}

	/**
	 * Calculate the accumulated and the current session.
	 * 
	 * @param lastError
	 *            Current error status.
	 */
	public void setERROR_lastPower(long lastError) {
		// Only the first call uses the argument, to seed errorTotal; every later call counts one
		// error whatever lastError is. Example: seeded with 7, two more calls give total 9 and
		// count 2.
		if (errorFirstCall) {
			errorCount = 0;
			this.errorTotal = lastError;
			errorFirstCall = false;
		} else {
			errorCount = errorCount + 1;
			this.errorTotal = this.errorTotal + 1;
		}
	}

	/**
	 * Load the access path of output.
	 * 
	 * @return Access path of output.
	 */
	private String loadOutputPath() {
		String astatfile = "./Stats.ini";
		String readdata = null;
		byte[] data = null;

		FileInputStream fis = null;

		try {
			File file = new File("/etc/opt/bixolon/javapos/config/stats.ini");
			if (file.exists() == false) {
				file = new File("../config/stats.ini");
			}
			fis = new FileInputStream(file);
			data = new byte[(int) file.length()];
			fis.read(data, 0, data.length);
			fis.close();
			readdata = new String(data);
			// The file must start with "outputpath" and one separator character; the rest, with CR
			// and LF removed, becomes the path. Any other content, a missing file or a read error
			// keeps "./Stats.ini".
			if (!readdata.equals("") && readdata.startsWith("outputpath")) {
				astatfile = readdata.substring(11).replace("\r", "")
						.replace("\n", "");
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return astatfile;
	}

	/**
	 * Load the saved power and error counters from the output path.
	 * 
	 * @return Power value at index 0 and error value at index 1.
	 */
	private String[] loadCounters() {
		String[] lastStats = { "", "stats.cfg" };
		String readdata = null;
		byte[] data = null;
		FileInputStream fis = null;
		try {
			File file = new File(outputPath);
			if (file.exists() == false) {
				// A missing file switches outputPath itself to the fallback, so later saves and
				// reports go there too.
				outputPath = "../config/stats.cfg";
				file = new File(outputPath);
			}
			fis = new FileInputStream(file);
			data = new byte[(int) file.length()];
			fis.read(data, 0, data.length);
			fis.close();
			readdata = new String(data);
			// saveCounters ends each line with "\n"; split drops the trailing empty string,
			// leaving exactly the two lines required below.
			String[] stats = readdata.split("\n");
			if (stats == null || stats.length != 2) {
				// On a mismatch, a missing file or a read error, the defaults "" and "stats.cfg"
				// come back unchanged.
				return lastStats;
			}

			if (stats[0].startsWith("power") && stats[1].startsWith("error")) {

				// substring(6) drops "power" or "error" plus one separator character.
				lastStats[0] = stats[0].substring(6).replace("\r", "")
						.replace("\n", "");

				lastStats[1] = stats[1].substring(6).replace("\r", "")
						.replace("\n", "");
			}

			// Accepts the two lines in either order; lastStats always gets power at 0 and error at
			// 1.
			if (stats[1].startsWith("power") && stats[0].startsWith("error")) {

				lastStats[0] = stats[1].substring(6).replace("\r", "")
						.replace("\n", "");

				lastStats[1] = stats[0].substring(6).replace("\r", "")
						.replace("\n", "");
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return lastStats;
	}

	/**
	 * Save the power and error counters to the output path.
	 * 
	 * @param lastPower
	 *            Accumulated power value.
	 * @param lastError
	 *            Accumulated error value.
	 */
	private void saveCounters(long lastPower, long lastError) {
		try {
			// FileWriter truncates the file; "power=N" and "error=N" lines are the format
			// loadCounters parses. I/O errors are dropped.
			BufferedWriter fos = new BufferedWriter(new FileWriter(outputPath));
			fos.write("power" + "=" + Long.toString(lastPower) + "\n" + "error"
					+ "=" + Long.toString(lastError) + "\n");
			fos.close();
		} catch (IOException e) {
		}
	}
}

/*
 * Keeps a single, lazily created instance that reads its settings once, at construction, from the
 * stat properties (file first, then bundle), and writes statisticalData to a log file on demand.
 * The constructor loads the directory, file name, extension and the posdevice, inventory and
 * overwrite switches, and writeFile later combines them into the target path. Settings changed on
 * disk after the first getInstance call are therefore not seen.
 */
package com.bixolon.jpos.stat;

import com.bixolon.jpos.prop.PropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceStatistical {
	private static ServiceStatistical mInstance = null;

	private String propName = "";

	private String logFilePath;
	private String fileName;
	private String fileExtension;
	
	private boolean posdevice, inventory;
	private boolean overwrite;
	
	private String statisticalData = "";

	
	public static ServiceStatistical getInstance() {
		if (mInstance == null) {
			mInstance = new ServiceStatistical();
		}
		return mInstance;
	}

	private ServiceStatistical() {
		propName = PropUtil.StatPropName;
		
		readTracePropertiesFile();
	}

	private void readTracePropertiesFile() {
		String defaultLoc = System.getProperty("user.dir") + System.getProperty("file.separator") + 
				"bxl" + "log" + System.getProperty("file.separator");
		this.logFilePath = PropUtil.getPropertyValue(PropUtil.CommonPropPackageUri, propName, "SaveDirectory", defaultLoc);
		// Guarantees a trailing separator, because writeFile appends the file name directly to
		// this path.
		if(!logFilePath.endsWith(System.getProperty("file.separator"))) {
			logFilePath = logFilePath + System.getProperty("file.separator");			
		}
		
		this.fileName = PropUtil.getPropertyValue(PropUtil.CommonPropPackageUri, propName, "Filename", "jpos.log");
		// Splits at the last dot: jpos.log gives jpos and .log. A dot at index 0, as in .log, is
		// not treated as an extension, so the whole name stays and the extension is empty.
		if (this.fileName.lastIndexOf(".") > 0) {
			this.fileExtension = this.fileName.substring(this.fileName.lastIndexOf("."));
			this.fileName = this.fileName.substring(0, this.fileName.lastIndexOf("."));
		} else {
			this.fileExtension = "";
		}
		
		// parseBoolean yields true only for the text true in any letter case; anything else,
		// including yes or 1, counts as false.
		this.posdevice = Boolean.parseBoolean(PropUtil.getPropertyValue(PropUtil.CommonPropPackageUri, propName, "posdevice", "false"));
		this.inventory = Boolean.parseBoolean(PropUtil.getPropertyValue(PropUtil.CommonPropPackageUri, propName, "inventory", "false"));
		this.overwrite = Boolean.parseBoolean(PropUtil.getPropertyValue(PropUtil.CommonPropPackageUri, propName, "overwrite", "true"));
	}
	
	public void setBasicInformation(String info) {
		if(inventory) {
			System.out.println("");
		}
	}
	
	public void setPortInformation(String info) {
		if(posdevice) {
			System.out.println("");
		}
	}
	
	public void writeFile() {
		FileOutputStream fos = null;
		
		try {
			String completedFilename = "";
			// With overwrite on, every call replaces the same file. Otherwise each call makes a
			// new file named like jpos_<12-digit yyMMddHHmmss stamp>.log, so two calls within one
			// second target the same name and the later one wins.
			if(overwrite) {
				completedFilename = logFilePath + fileName + fileExtension;				
			} else {
				DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmss");
				Date date = new Date();
				String currentFileTag = dateFormat.format(date);
				completedFilename = logFilePath + fileName + "_" + currentFileTag + fileExtension;
			}
			
			// FileOutputStream does not create missing directories, so a nonexistent SaveDirectory
			// makes this throw and the data is dropped silently.
			fos = new FileOutputStream(new File(completedFilename), false);
			fos.write(this.statisticalData.getBytes());
			fos.flush();
			fos.close();
        } catch (IOException e) {
        }
	}
}

/*
 * Builds the names of the files to install for serial and USB communication on Linux, based on the
 * "comms" property values. When a channel's value is "open", that channel's javax properties file,
 * extension jar and native library are listed. Otherwise only a bundled native library is listed,
 * chosen by JVM bitness. getinstallFilesList joins the library, ext and bin lists, in that order,
 * into one list that this instance reuses.
 */
package com.bixolon.jpos.comminstaller.linux;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;
import com.bixolon.jpos.prop.PropUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class LinuxCommunicationFiles extends CommunicationFiles {
	// Set from the "comms" property values
	private boolean useJavaxComm = true;
	private boolean useJavaxUsb = true;
	
	private List<String> SerialLibraryFilesList   	= Arrays.asList(new String[]{"javax.comm.properties"});
	private List<String> UsbLibraryFilesList   	    = Arrays.asList(new String[]{"javax.usb.properties"});
	
	private List<String> SerialLibraryExtFilesList = Arrays.asList(new String[]{"comm.jar"});
	private List<String> UsbLibraryExtFilesList    = Arrays.asList(new String[]{"javax.usb.api.jar"});
	
	private List<String> SerialBinFilesList 		  = Arrays.asList(new String[]{"libLinuxSerialParallel.so"});
	private List<String> UsbBinFilesList 		  = Arrays.asList(new String[]{"libJavaxUsb.so"});
	
	private List<String> installFilesList;
	
	private List<String> x86SerialBinFilesList	= Arrays.asList(new String[]{"libbxl32com.so"});
	private List<String> x86UsbBinFilesList 	    = Arrays.asList(new String[]{"libbxl32usb.so"});
	
	private List<String> x64SerialBinFilesList 	= Arrays.asList(new String[]{"libbxl64com.so"});
	private List<String> x64UsbBinFilesList 	    = Arrays.asList(new String[]{"libbxl64usb.so"});
	
	public LinuxCommunicationFiles() {
		
        // Both flags are reset to false, so on a non-Linux OS no javax files are listed and
        // getBinFilesList picks the 32- or 64-bit libraries.
        useJavaxComm = false;
        useJavaxUsb = false;		
		
		if ( SystemUtils.IS_OS_LINUX == true ) {
			String serialComm = PropUtil.getValueFromFile("comms", "serial", "open");
			String usbComm = PropUtil.getValueFromFile("comms", "usb", "open");
			
			// The comparison ignores case, so "OPEN" also enables the channel. Any other value,
			// such as "closed", turns off that channel's javax files.
			if(serialComm.equalsIgnoreCase("open")) {
				useJavaxComm = true;
			} else {
				useJavaxComm = false;
			}
			
			if(usbComm.equalsIgnoreCase("open")) {
				useJavaxUsb = true;
			} else {
				useJavaxUsb = false;
			}
		}

		// This single list belongs to the instance and is refilled on every getinstallFilesList
		// call.
		installFilesList = new ArrayList<String>();
	}
	
	/**
	 * The result is empty when both channels are off.
	 */
	protected List<String> getLibraryFilesList() {
		List<String> tmp = new ArrayList<String>();

		if ( useJavaxComm ) {
			tmp.addAll(this.SerialLibraryFilesList);
		}
		
		if ( useJavaxUsb ) {
		   tmp.addAll(this.UsbLibraryFilesList);
		}
		
		return tmp;
	}
	
	protected List<String> getLibraryExtFilesList() {
		List<String> tmp = new ArrayList<String>();
		
		if ( useJavaxComm ) {
			tmp.addAll(this.SerialLibraryExtFilesList);
		}
		
		if ( useJavaxUsb ) {
		   tmp.addAll(this.UsbLibraryExtFilesList);
		}
		
		return tmp;
	}
	
	/**
	 * Each channel always adds exactly one library. For example, serial open, USB not open and
	 * isX64 true give [libLinuxSerialParallel.so, libbxl64usb.so].
	 */
	protected List<String> getBinFilesList(boolean isX64) {
		List<String> tmp = new ArrayList<String>();
		
		if ( useJavaxComm ) {
			tmp.addAll(this.SerialBinFilesList);
		} else {
			if ( !isX64 ) {
				tmp.addAll(this.x86SerialBinFilesList);
			} else {
				tmp.addAll(this.x64SerialBinFilesList);
			}
		}
		
		if ( useJavaxUsb ) {
		   tmp.addAll(this.UsbBinFilesList);
		} else {
			if ( !isX64 ) {
				tmp.addAll(this.x86UsbBinFilesList);
			} else {
				tmp.addAll(this.x64UsbBinFilesList);
			}
		}
		
		return tmp;
	}
	
	protected List<String> getinstallFilesList(boolean isX64) {
		// Clearing first keeps repeated calls from adding duplicates. Because the same list object
		// is returned each time, a list a caller got earlier is overwritten by a later call.
		installFilesList.clear();
		installFilesList.addAll(getLibraryFilesList());
		installFilesList.addAll(getLibraryExtFilesList());
		installFilesList.addAll(getBinFilesList(isX64));
		
		return this.installFilesList;
	}
}

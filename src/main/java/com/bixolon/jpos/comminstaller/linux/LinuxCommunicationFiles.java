/*
 * Builds the Linux lists of file names to install as three groups in fixed order: properties
 * files, extension jars and native libraries. A serial setting read once in the constructor
 * decides whether the javax.comm properties file and jar are included. For 32-bit runtimes it also
 * decides which serial native library is used. Source and target lists line up entry by entry, so
 * a source name that differs from its target, such as the x64 USB library, pairs with the target
 * name at the same position.
 */
package com.bixolon.jpos.comminstaller.linux;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;
import com.bixolon.jpos.prop.PropUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.SystemUtils;

public class LinuxCommunicationFiles extends CommunicationFiles {
	
	// serial 설정(open 여부)에 따라 처리 분기가 달라짐
	private boolean useJavaxComm = true;
	
	// 사전 정의된 파일
	private List<String> SerialLibraryFilesList = Arrays.asList("javax.comm.properties"); 
	private List<String> UsbLibraryFilesList = Arrays.asList("javax.usb.properties"); 
	
	private List<String> SerialLibraryExtFilesList = Arrays.asList("comm.jar");
	private List<String> UsbLibraryExtFilesList = Arrays.asList("javax.usb.api.jar");
	
	private List<String> SerialBinFilesList = Arrays.asList("libLinuxSerialParallel.so");
	private List<String> javaxUsbX86BinFilesList = Arrays.asList("libJavaxUsb.so");
	private List<String> javaxUsbX64BinFilesList = Arrays.asList("libJavaxUsb_x64.so");
	private List<String> UsbBinFilesList = Arrays.asList("libJavaxUsb.so");
	
	private List<String> installSourceFilesList;
	private List<String> installTargetFilesList;
	
	// lib + [BRAND] + 32/64 + Com.so
	private List<String> x86SerialBinFilesList = Arrays.asList("lib" + "bxl".toUpperCase() + "32" + "Com.so");
	private List<String> x64SerialBinFilesList = Arrays.asList("lib" + "bxl".toUpperCase() + "64" + "Com.so");
	
	public LinuxCommunicationFiles() {
		
		// javax.comm.properties 파일을 복사할지 판단
		useJavaxComm = false;
		// useJavaxComm stays false off Linux; on Linux it becomes true only when the serial value
		// equals "open", ignoring case.
		if (SystemUtils.IS_OS_LINUX) {
			String serialComm = PropUtil.getValueFromFile("comms", "serial", "open");
			if (serialComm.equalsIgnoreCase("open")) {
				useJavaxComm = true;
			}
			else
				useJavaxComm = false;
		}
		
		installSourceFilesList = new ArrayList<String>();
		installTargetFilesList = new ArrayList<String>();
	}
	
	@Override
	protected List<String> getLibraryFilesList() {
		List<String> tmp = new ArrayList<String>();
		// USB entries always come first, so the serial entry, when added, is last in the group.
		tmp.addAll(UsbLibraryFilesList);
		if (useJavaxComm)
			tmp.addAll(SerialLibraryFilesList);
		return tmp;
		
	}

	@Override
	protected List<String> getLibraryExtFilesList() {
		List<String> tmp = new ArrayList<String>();
		tmp.addAll(UsbLibraryExtFilesList);
		if (useJavaxComm)
			tmp.addAll(SerialLibraryExtFilesList);
		return tmp;
	}

	@Override
	protected List<String> getBinSourceFilesList(boolean isX64) {
		List<String> tmp = new ArrayList<String>();
		// On x64 the serial library is the same whatever the setting; only 32-bit runtimes choose
		// between the javax.comm library and the named one.
		if (isX64) {
			tmp.addAll(javaxUsbX64BinFilesList);
			tmp.addAll(x64SerialBinFilesList);
		} else {
			tmp.addAll(javaxUsbX86BinFilesList);
			if (useJavaxComm)
				tmp.addAll(SerialBinFilesList);
			else
				tmp.addAll(x86SerialBinFilesList);
		}
		return tmp;
	}

	@Override
	protected List<String> getBinTargetFilesList(boolean isX64) {
		List<String> tmp = new ArrayList<String>();
		// The target USB name is the plain one for both bitnesses, so on x64 the source
		// libJavaxUsb_x64.so pairs with libJavaxUsb.so.
		tmp.addAll(UsbBinFilesList);
		if (isX64) {
			tmp.addAll(x64SerialBinFilesList);
		} else {
			if (useJavaxComm)
				tmp.addAll(SerialBinFilesList);
			else
				tmp.addAll(x86SerialBinFilesList);
		}
		return tmp;
	}

	@Override
	protected List<String> getinstallSourceFilesList(boolean isX64) {
		// The same list object is cleared and refilled on every call, so a result held from an
		// earlier call changes when this runs again.
		installSourceFilesList.clear();
		
		installSourceFilesList.addAll(getLibraryFilesList());
		installSourceFilesList.addAll(getLibraryExtFilesList());
		installSourceFilesList.addAll(getBinSourceFilesList(isX64));
		
		return installSourceFilesList;
	}

	@Override
	protected List<String> getinstallTargetFilesList(boolean isX64) {
		installTargetFilesList.clear();
		
		installTargetFilesList.addAll(getLibraryFilesList());
		installTargetFilesList.addAll(getLibraryExtFilesList());
		installTargetFilesList.addAll(getBinTargetFilesList(isX64));

		return installTargetFilesList;
	}

}

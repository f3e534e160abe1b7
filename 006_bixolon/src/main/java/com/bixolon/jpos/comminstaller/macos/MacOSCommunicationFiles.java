/*
 * Supplies fixed macOS names for both serial and USB support: the properties files, the extension
 * jars and the .dylib libraries. No property lookup or architecture choice is made.
 */
package com.bixolon.jpos.comminstaller.macos;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacOSCommunicationFiles extends CommunicationFiles {
	
	private List<String> LibraryFilesList   = Arrays.asList(new String[]{"javax.comm.properties", "javax.usb.properties"});
	private List<String> LibraryExtFilesList = Arrays.asList(new String[]{"comm.jar", "javax.usb.api.jar"});
	private List<String> BinFilesList       = Arrays.asList(new String[]{"libLinuxSerialParallel.dylib", "libJavaxUsb.dylib"});
	
	private List<String> installFilesList;
	
	/**
	 * The constructor fills the list, and getinstallFilesList clears and refills it with the same
	 * six names, so repeated calls never grow it.
	 */
	public MacOSCommunicationFiles() {
		installFilesList = new ArrayList<String>();
		installFilesList.addAll(LibraryFilesList);
		installFilesList.addAll(LibraryExtFilesList);
		installFilesList.addAll(BinFilesList);
	}
	
	/**
	 * The field lists come straight from Arrays.asList and are fixed-size, so adding to or
	 * removing from them throws UnsupportedOperationException.
	 */
	protected List<String> getLibraryFilesList() {
		return this.LibraryFilesList;
	}
	protected List<String> getLibraryExtFilesList() {
		return this.LibraryExtFilesList;
	}
	protected List<String> getBinFilesList(boolean isX64) {
		return this.BinFilesList;
	}
	
	protected List<String> getinstallFilesList(boolean isX64) {
		installFilesList.clear();
		installFilesList.addAll(LibraryFilesList);
		installFilesList.addAll(LibraryExtFilesList);
		installFilesList.addAll(BinFilesList);
		return this.installFilesList;
	}
}

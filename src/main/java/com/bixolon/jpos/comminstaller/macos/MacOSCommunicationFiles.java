/*
 * Supplies the macOS file names for the common installer: two properties files, two jars and two
 * dylib native libraries, the same for either processor width because the isX64 flag is ignored.
 * Source and target names match. The install lists rebuild one shared list in library, extension,
 * binary order, six names in all.
 */
package com.bixolon.jpos.comminstaller.macos;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacOSCommunicationFiles extends CommunicationFiles {
	
	/**
	 * Arrays.asList gives fixed-size lists, so these can be read or copied from, but adding or
	 * removing throws UnsupportedOperationException.
	 */
	private List<String> libraryFilesList = Arrays.asList(new String[] {
			"javax.comm.properties",
			"javax.usb.properties"		
	});
	
	private List<String> libraryExtFilesList = Arrays.asList(new String[] {
			"comm.jar",
			"javax.usb.api.jar"			
	});
	
	private List<String> binFilesList = Arrays.asList(new String[] {
			"libLinuxSerialParallel.dylib",
			"libJavaxUsb.dylib"
	});
	
	private List<String> installFilesList = new ArrayList<String>();
	
	public MacOSCommunicationFiles() {
		installFilesList.addAll(libraryFilesList);
		installFilesList.addAll(libraryExtFilesList);
		installFilesList.addAll(binFilesList);
	}
			
	@Override
	protected List<String> getLibraryFilesList() {
		return libraryFilesList;
	}
	
	@Override
	protected List<String> getLibraryExtFilesList() {
		return libraryExtFilesList;
	}

	@Override
	protected List<String> getBinSourceFilesList(boolean isX64) {
		return binFilesList;
	}
	
	@Override
	protected List<String> getBinTargetFilesList(boolean isX64) {
		return binFilesList;
	}
	
	@Override
	protected List<String> getinstallSourceFilesList(boolean isX64) {
		// Clearing is needed because the constructor already filled the list; without it each call
		// would add six more names.
		installFilesList.clear();
		installFilesList.addAll(libraryFilesList);
		installFilesList.addAll(libraryExtFilesList);
		installFilesList.addAll(binFilesList);
		return installFilesList;
	}
	
	@Override
	protected List<String> getinstallTargetFilesList(boolean isX64) {
		installFilesList.clear();
		installFilesList.addAll(libraryFilesList);
		installFilesList.addAll(libraryExtFilesList);
		installFilesList.addAll(binFilesList);
		return installFilesList;
	}
}

/*
 * Supplies the Windows file names for the common installer base class: no library or extension
 * files, and two native DLLs chosen by processor width. Bin source and target names are identical,
 * so each DLL keeps its name when it is copied. The install lists are built on demand into one
 * shared list that is cleared first, so each call returns the same instance with its contents
 * replaced.
 */
package com.bixolon.jpos.comminstaller.windows;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowsCommunicationFiles extends CommunicationFiles {
	
	private List<String> libraryFilesList = Arrays.asList(new String[] {
	});
	
	private List<String> libraryExtFilesList = Arrays.asList(new String[] {
	});
	
	private List<String> x86BinFilesList = Arrays.asList(new String[] {
			"bxl32COM.dll",
			"bxl32USB.dll"
	});
	
	private List<String> x64BinFilesList = Arrays.asList(new String[] {
			"bxl64COM.dll",
			"bxl64USB.dll"
	});
	
	private List<String> installFilesList = new ArrayList<String>();
	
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
		if (!isX64)
			return x86BinFilesList;
		return x64BinFilesList;
	}
	
	@Override
	protected List<String> getBinTargetFilesList(boolean isX64) {
		if (!isX64)
			return x86BinFilesList;
		return x64BinFilesList;
	}
	
	@Override
	protected List<String> getinstallSourceFilesList(boolean isX64) {
		// Clearing first stops entries from an earlier call, possibly made for the other width,
		// from piling up. Both library lists are empty here, so only the two DLLs end up in the
		// list.
		installFilesList.clear();
		installFilesList.addAll(libraryFilesList);
		installFilesList.addAll(libraryExtFilesList);
		
		if (!isX64)
			installFilesList.addAll(x86BinFilesList);
		else
			installFilesList.addAll(x64BinFilesList);
		
		return installFilesList;
	}
	
	@Override
	protected List<String> getinstallTargetFilesList(boolean isX64) {
		installFilesList.clear();
		installFilesList.addAll(libraryFilesList);
		installFilesList.addAll(libraryExtFilesList);
		
		if (!isX64)
			installFilesList.addAll(x86BinFilesList);
		else
			installFilesList.addAll(x64BinFilesList);
		
		return installFilesList;
	}

}

/*
 * Supplies the Windows file names to install: no properties files or jars, only two native DLLs
 * picked by bitness, with identical names on the source and target sides.
 */
package com.bixolon.jpos.comminstaller.windows;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowsCommunicationFiles extends CommunicationFiles {

	// 사전 정의된 파일
	private List<String> LibraryFilesList = Arrays.asList();
	private List<String> LibraryExtFilesList = Arrays.asList();

	private List<String> x86BinFilesList = Arrays.asList(
			"bxl".toUpperCase() + "32Com.dll",	// [BRAND]32Com.dll
			"bxl".toUpperCase() + "32Usb.dll");	// [BRAND]32Usb.dll
	
	private List<String> x64BinFilesList = Arrays.asList(
			"bxl".toUpperCase() + "64Com.dll",	// [BRAND]64Com.dll
			"bxl".toUpperCase() + "64Usb.dll");	// [BRAND]64Usb.dll
	
	private List<String> installFilesList;

	public WindowsCommunicationFiles() {
		installFilesList = new ArrayList<String>();
	}

	@Override
	protected List<String> getLibraryFilesList() {
		return LibraryFilesList;
	}

	@Override
	protected List<String> getLibraryExtFilesList() {
		return LibraryExtFilesList;
	}

	@Override
	protected List<String> getBinSourceFilesList(boolean isX64) {
		if (!isX64) {
			return x86BinFilesList;
		}
		return x64BinFilesList;
	}

	@Override
	protected List<String> getBinTargetFilesList(boolean isX64) {
		if (!isX64) {
			return x86BinFilesList;
		}
		return x64BinFilesList;
	}

	@Override
	protected List<String> getinstallSourceFilesList(boolean isX64) {
		// The source and target methods share installFilesList, so a list returned by either one
		// is cleared and refilled by the next call to either.
		installFilesList.clear();
		
		installFilesList.addAll(LibraryFilesList);
		installFilesList.addAll(LibraryExtFilesList);
		
		if (!isX64) {
			installFilesList.addAll(x86BinFilesList);
		} else {
			installFilesList.addAll(x64BinFilesList);
		}
		
		return installFilesList;
	}

	@Override
	protected List<String> getinstallTargetFilesList(boolean isX64) {
		installFilesList.clear();
		
		installFilesList.addAll(LibraryFilesList);
		installFilesList.addAll(LibraryExtFilesList);
		
		if (!isX64) {
			installFilesList.addAll(x86BinFilesList);
		} else {
			installFilesList.addAll(x64BinFilesList);
		}

		return installFilesList;
	}
}

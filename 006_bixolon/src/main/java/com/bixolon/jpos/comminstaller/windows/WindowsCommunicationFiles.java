/*
 * Supplies the names of the files to install on Windows. The library and library-extension lists
 * are empty. The binary list holds two DLL names, chosen by a 32- or 64-bit flag.
 */
package com.bixolon.jpos.comminstaller.windows;

import com.bixolon.jpos.comminstaller.common.CommunicationFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installed Communication files for Windows Platform
 *
 */
public class WindowsCommunicationFiles extends CommunicationFiles {

	private List<String> LibraryFilesList = Arrays.asList(new String[0]);
	private List<String> LibraryExtFilesList = Arrays.asList(new String[0]);
	private List<String> x86BinFilesList = Arrays.asList("bxl32COM.dll","bxl32USB.dll");
	private List<String> x64BinFilesList = Arrays.asList("bxl64COM.dll","bxl64USB.dll");
	private List<String> installFilesList = new <String> ArrayList();
	
	@Override
	protected List<String> getLibraryFilesList() {
		return LibraryFilesList;
	}

	@Override
	protected List<String> getLibraryExtFilesList() {
		return LibraryExtFilesList ;
	}

	@Override
	protected List<String> getBinFilesList(boolean isX64) {
		if(!isX64)
			return x86BinFilesList;
		else
			return x64BinFilesList;
	}

	@Override
	protected List<String> getinstallFilesList(boolean isX64) {		
		// installFilesList is one shared field, so each call clears and refills the same list, and
		// a list returned by an earlier call changes with it. Names are added in this order:
		// library, extension, then binary.
		installFilesList.clear();
		installFilesList.addAll(LibraryFilesList);
		installFilesList.addAll(LibraryExtFilesList);
		if(!isX64)
			installFilesList.addAll(x86BinFilesList);
		else
			installFilesList.addAll(x64BinFilesList);	
		return installFilesList;		
	}
}

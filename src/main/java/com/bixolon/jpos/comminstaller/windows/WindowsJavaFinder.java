/*
 * Finds installed Java homes on Windows by reading the JavaSoft keys under HKEY_LOCAL_MACHINE, in
 * the 32-bit or 64-bit registry view. Runtime entries are gathered first and, when requested, JDK
 * entries are appended to the same list. Only paths that exist, meet the minimum version, are not
 * duplicates and match the requested width are returned.
 */
package com.bixolon.jpos.comminstaller.windows;

import com.bixolon.jpos.comminstaller.common.IJavaFinder;
import com.bixolon.jpos.comminstaller.common.JavaFinder;
import com.bixolon.jpos.util.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WindowsJavaFinder extends JavaFinder implements IJavaFinder {
		
	/**
	 * Adds the JavaHome value of each version subkey to resultList, which is changed in place and
	 * returned. Any error stops the scan but keeps the paths already added.
	 */
	private List<String> getInstalledJavaListsFromRegistry(String baseKey, int keyExt, List<String> resultList) {
		
		List<String> result = resultList;
		
		try {
			int HKEY_LOCAL_MACHINE = 0x80000002;
			
			List<String> versionSubKeys = WindowsRegistry.readStringSubKeys(HKEY_LOCAL_MACHINE, baseKey, keyExt);
			for (int i=0; versionSubKeys != null && i < versionSubKeys.size(); i++) {
				
				String val = WindowsRegistry.readString(HKEY_LOCAL_MACHINE, baseKey+"\\"+ versionSubKeys.get(i), "JavaHome", keyExt);
				// Stripping makes C:\Java\jre\ and C:\Java\jre compare equal in the duplicate
				// check below.
				if (val.endsWith(SystemProperties.getFileSeparator()))
					val = val.substring(0, val.length()-1); // strip a trailing file separator

				if (!result.contains(val))
					result.add(val);
			}
		} catch (Throwable e) {
			// ignore this exception
		}
		
		return result;
	}
	
	@Override
	public List<String> getJVMList(double minimumVersion, boolean isX64, boolean includeJDK) {
		
		List<String> jreList = new ArrayList<String>();
		
		int KEY_WOW64_64KEY = 0x100;
		int KEY_WOW64_32KEY = 0x200;
		
		int wow64Key = KEY_WOW64_32KEY;
		
		if (isX64)
			wow64Key = KEY_WOW64_64KEY;
		
		jreList = getInstalledJavaListsFromRegistry("SOFTWARE\\JavaSoft\\Java Runtime Environment", wow64Key, jreList);
		
		if (includeJDK)	// include JDK
			jreList = getInstalledJavaListsFromRegistry("SOFTWARE\\JavaSoft\\Java Development Kit", wow64Key, jreList);
		
		List<String> result = new ArrayList<String>();
		
		// The conditions short-circuit in order, so the version and width checks only run on
		// directories that exist.
		for (int i=0; i < jreList.size(); i++) {
			// 1. verify the jre exists.
			// 2. check jre minimum version.
			// 3. skip duplicates.
			// 4. check the jre has 32bit or 64bit.
			
			if (new File(jreList.get(i)).exists() 
					&& checkMinimumVersion(jreList.get(i), minimumVersion) 
					&& !result.contains(jreList.get(i))
					&& isX64 == isX64(jreList.get(i))) {
				result.add(jreList.get(i));
			}
		}
		return result;
	}
}

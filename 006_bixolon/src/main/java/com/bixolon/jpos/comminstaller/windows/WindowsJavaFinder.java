/*
 * Collects Java home folders from the Windows registry under HKEY_LOCAL_MACHINE, reading either
 * the 32-bit or the 64-bit registry view. It keeps only the folders that exist on disk and pass
 * the inherited minimum-version check. getJVMList drives the search. The private helper appends
 * each subkey's JavaHome value to the list passed in and returns that same list, so runtime and
 * development-kit results build up in one list.
 */
package com.bixolon.jpos.comminstaller.windows;

import com.bixolon.jpos.comminstaller.common.IJavaFinder;
import com.bixolon.jpos.comminstaller.common.JavaFinder;
import com.bixolon.jpos.comminstaller.util.SystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Check for the Java Installation in Windows Platform
 * 
 * 
 */
public class WindowsJavaFinder extends JavaFinder implements IJavaFinder {

	@SuppressWarnings("restriction")
	private List<String> getInstalledJavaListsFromRegistry(String key,
			int wow64, List<String> JREList) {

		// Any Throwable, such as a missing key or a null JavaHome value, ends the scan silently,
		// and homes added before it stay in the list.
		try {
			List<String> JREKeys = null;
			String JreHome;

			JREKeys = WindowsRegistry.readStringSubKeys(
					WindowsRegistry.HKEY_LOCAL_MACHINE, key, wow64);

			for (int i = 0; (JREKeys != null) && (i < JREKeys.size()); i++) {
				JreHome = WindowsRegistry.readString(
						WindowsRegistry.HKEY_LOCAL_MACHINE, key + "\\"
								+ JREKeys.get(i), "JavaHome", wow64);

				// Drops one trailing separator, so C:\jre\ and C:\jre count as one entry in the
				// duplicate check below.
				if (JreHome.endsWith(SystemProperties.getFileSeparator())) {
					JreHome = JreHome.substring(0, JreHome.length() - 1);
				}

				if (!JREList.contains(JreHome)) {
					JREList.add(JreHome);
				}
			}
		} catch (Throwable e) {
		}

		return JREList;
	}

	/**
	 * Find the installed Java from the Windows Platform
	 * 
	 * @param minVersion
	 *            minimum Java version to check
	 * @param isX64Architecture
	 *            is x64 Architecture
	 * @param JDKFind
	 *            is JDK to be find
	 * @return the list of installed java in the system
	 */
	@Override
	public List<String> getJVMList(double minVersion,
			boolean isX64Architecture, boolean JDKFind) {
		List<String> JREList = new ArrayList();

		if (!isX64Architecture) {
			JREList = getInstalledJavaListsFromRegistry(
					"SOFTWARE\\JavaSoft\\Java Runtime Environment",
					WindowsRegistry.KEY_WOW64_32KEY, JREList);
			if (JDKFind) {
				JREList = getInstalledJavaListsFromRegistry(
						"SOFTWARE\\JavaSoft\\Java Development Kit",
						WindowsRegistry.KEY_WOW64_32KEY, JREList);
			}
		} else {
			JREList = getInstalledJavaListsFromRegistry(
					"SOFTWARE\\JavaSoft\\Java Runtime Environment",
					WindowsRegistry.KEY_WOW64_64KEY, JREList);
			if (JDKFind) {
				JREList = getInstalledJavaListsFromRegistry(
						"SOFTWARE\\JavaSoft\\Java Development Kit",
						WindowsRegistry.KEY_WOW64_64KEY, JREList);
			}
		}

		List<String> ValidJREList = new ArrayList();

		// A path is kept only if it exists, meets minVersion and is not already kept; registry
		// order is preserved.
		for (int i = 0; i < JREList.size(); i++) {

			File jvmPath = new File((String) JREList.get(i));
			if ((jvmPath.exists())
					&& (checkMinimumVersion((String) JREList.get(i), minVersion))
					&& (!ValidJREList.contains(JREList.get(i)))) {
				ValidJREList.add(JREList.get(i));
			}
		}
		return ValidJREList;
	}
}

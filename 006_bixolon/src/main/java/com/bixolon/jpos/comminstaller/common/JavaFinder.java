/*
 * Checks a JRE directory by running its java launcher with -version and reading the text it
 * prints. isX64 looks for "64-BIT" in that text, and checkMinimumVersion compares the quoted
 * version number with a minimum. verifiedJVM and getDefaultJVM first require the directory to
 * exist, then require the version check to pass, and throw InstallerException when either fails.
 * getDefaultJVM applies these checks to the running JVM's java.home. The Linux and macOS finders
 * override getJVMList.
 */
package com.bixolon.jpos.comminstaller.common;

import com.bixolon.jpos.comminstaller.util.OSSpecificSystemProperties;
import com.bixolon.jpos.comminstaller.util.SystemProperties;
import com.bixolon.jpos.util.RuntimeStreamer;

import java.io.File;
import java.util.List;

public class JavaFinder implements IJavaFinder {
	public JavaFinder() {
		
	}
	
	@Override
	public boolean isX64(String targetJREPath) {
		String binPath = OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath);
		
		String versionInfo = RuntimeStreamer.execute(new String[]{binPath, "-version"});

		// The output is upper-cased first, so text such as "64-Bit Server VM" matches.
		return (versionInfo.toUpperCase().contains("64-BIT"));
	}
	
	
	/******************************************************************************************
	 * Check Minimum version 
	 * 
	 * @param targetJREPath
	 * @param minimumVersion
	 * @return true: use java/javac boolean false: not use java/javac
	 ******************************************************************************************/
	protected boolean checkMinimumVersion(final String targetJREPath, double minimumVersion) {
		String binPath = OSSpecificSystemProperties.getExecuteJavaBinPath(targetJREPath);
		
		String versionInfo = RuntimeStreamer.execute(new String[]{binPath, "-version"});
		
		// Splitting on double quotes leaves the first quoted text at index 1, so `java version
		// "1.8.0_292"` gives "1.8.0_292". Fewer than two tokens means the output had no quote at
		// all.
		String[] tokens = versionInfo.split("\"");
		if (tokens.length < 2) {
			return false;
		} 
		
		double currentVersion = minimumVersion;
		boolean parseSuccess = false;
		
		// Shorten the quoted version string until it parses as a number
		int idx = tokens[1].length();
		// Trace for "1.8.0_292": each longer prefix fails to parse until "1.8", which gives 1.8.
		// "17.0.2" stops at "17.0" and "11" parses at once. If no prefix parses, the method
		// returns false.
		while (! parseSuccess && idx > 0) {
			try {
				currentVersion = Double.parseDouble(tokens[1].substring(0, idx--));
				parseSuccess = true;
			}
			catch (NumberFormatException e) {
				//nop
			}
		}
		
		// Double.compare >= 0 lets an equal version pass, so 1.8 against a minimum of 1.8 is
		// accepted.
		if (parseSuccess && Double.compare(currentVersion, minimumVersion) >= 0) {
			return true;
		}
		
		return false;
	}

	
	/******************************************************************************************
	 * Check that the java files exist and the java version is not below the minimum
	 * 
	 * @param minimumVersion
	 * @param jrePath
	 * @throws InstallerException 
	 ******************************************************************************************/
	public void verifiedJVM(double minimumVersion, String jrePath) throws InstallerException {
		// The directory must exist before the launcher inside it is run for the version check.
		if (! new File(jrePath).exists()) {
			throw new InstallerException("not exist java files : " + jrePath);
		}
		
		else if (! checkMinimumVersion(jrePath, minimumVersion)) {
			throw new InstallerException("required java version " + minimumVersion + " or higher.");
		}
	}
	
	public String getDefaultJVM(double minimumVersion, boolean isX64) throws InstallerException  {

		String defaultJVM = "";

		// Uses java.home of the JVM running the installer, so the checks apply to that runtime.
		defaultJVM = SystemProperties.getJavaHomePath();

		if (! new File(defaultJVM).exists()) {
			throw new InstallerException("not exist java files : " + defaultJVM);
		}
		else if (! checkMinimumVersion(defaultJVM, minimumVersion)) {
			throw new InstallerException("required java version " + minimumVersion + " or higher.");	
		}

		return defaultJVM;
	}


	public List<String> getJVMList(double minimumVersion, boolean isX64, boolean includeJDK) {
		return null;
	}
}

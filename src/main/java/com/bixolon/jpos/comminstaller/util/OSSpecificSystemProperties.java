/*
 * Picks strings that depend on the operating system, using the commons-lang SystemUtils flags.
 * Linux is checked first, then macOS, and any other OS gets the Windows form. JavaFinder uses
 * getExecuteJavaBinPath to find the java launcher it runs.
 */
package com.bixolon.jpos.comminstaller.util;

import com.bixolon.jpos.util.SystemProperties;

import org.apache.commons.lang.SystemUtils;

public class OSSpecificSystemProperties extends SystemProperties {
	public OSSpecificSystemProperties() {
		
	}
	
	public static String getJavaBinFileExtension() {
		
		// The launcher has no extension on Linux or macOS, while any other OS gets ".exe".
		if( SystemUtils.IS_OS_LINUX == true )
			return "";

		else if( SystemUtils.IS_OS_MAC == true || SystemUtils.IS_OS_MAC_OSX == true )
			return "";

		else
			return ".exe";
	}
	
	
	/**
	 * Only Linux gets the "lib" prefix, and macOS and other systems get an empty prefix.
	 */
	public static String getJNIFileHeader() {
		
		if(SystemUtils.IS_OS_LINUX == true ) {
			return "lib";
		} else {
			return "";
		}
	}
	
	/**
	 * macOS gets an empty extension, unlike ".so" on Linux and ".dll" elsewhere.
	 */
	public static String getJNIFileExtension() {
		if(SystemUtils.IS_OS_LINUX == true ) { 
			return ".so";
		} else if( SystemUtils.IS_OS_MAC == true || SystemUtils.IS_OS_MAC_OSX == true ) {
			return "";
		} else {
			return ".dll";
		}
	}
	
	
	public static String getExecuteJavaBinPath(String targetJREPath) {
		// Example: on Linux, "/usr/lib/jvm/jre" with separator "/" gives
		// "/usr/lib/jvm/jre/bin/java".
		if( SystemUtils.IS_OS_LINUX == true ) { 
			return targetJREPath + getFileSeparator()
					                                 + "bin"
					                                 + getFileSeparator()
					                                 + "java" 
					                                 + getJavaBinFileExtension();
		} else if( SystemUtils.IS_OS_MAC == true || SystemUtils.IS_OS_MAC_OSX == true ) {
			return targetJREPath + getFileSeparator()
					                                 + "bin"
					                                 + getFileSeparator()
					                                 + "java" 
					                                 + getJavaBinFileExtension();
		} else {
			// On other systems the whole path is wrapped in double quotes, for example
			// "C:\jre\bin\java.exe" including the quotes, so a path with spaces stays one token.
			return "\"" + targetJREPath + getFileSeparator()
					                                        + "bin"
					                                        + getFileSeparator()
					                                        + "java" 
					                                        + getJavaBinFileExtension() 
					                                        + "\"";
		}
	}
	
	
	/************************************************************************
	 * BatchParametes : positional parameters for a shell or batch script
	 * 
	 * e.g. " $1 $2 $3" or " %1 %2 %3"
	 *************************************************************************/
	public static String getBatchParametes(int numOfParam) {
		
		String ret = "";
		// A numOfParam of zero or less gives an empty string. Each parameter is added with a
		// leading space.
		for(int i=0;i<numOfParam;i++) {
			if(SystemUtils.IS_OS_LINUX == true ) { 
				ret += " $" + (i+1); 
			} else if( SystemUtils.IS_OS_MAC == true || SystemUtils.IS_OS_MAC_OSX == true ) {
				ret += " $" + (i+1);
			} else {
				ret += " %" + (i+1);
			}
		}
		
		return ret;
	}
}

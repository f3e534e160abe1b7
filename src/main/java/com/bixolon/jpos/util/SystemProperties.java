/*
 * Thin static wrappers over System.getProperty, each returning null when the key is not set. Some
 * keys, such as java.ext.dirs and the sun.* keys, are not present on every JVM.
 */
package com.bixolon.jpos.util;

import java.util.Enumeration;

public class SystemProperties {
	public SystemProperties () {
		
	}

	public static String getFileSeparator() {
		return System.getProperty("file.separator");
	}

	public static String getPathSeparator() {
		return System.getProperty("path.separator");
	}

	public static String getLFString() {
		return System.getProperty("line.separator");
	}

	public static String getJavaHomePath() {
		return System.getProperty("java.home");
	}
	
	public static String getJavaBinPath() {
		return System.getProperty("sun.boot.library.path");
	}

	public static String getCurrentPath() {
		return System.getProperty("user.dir");
	}
	
	public static String getOSArch() {
		return System.getProperty("os.arch");
	}
	
	public static String getJavaVersion() {
		return System.getProperty("java.specification.version");
	}
	
	public static String getJavaArch() {
		return System.getProperty("sun.arch.data.model");
	}
	
	public static String getJavaExtDirectory() {
		return System.getProperty("java.ext.dirs");
	}
	
	public static String getJavaBootClassPath() {
		return System.getProperty("sun.boot.class.path");
	}
	
	public static String getJavaLibraryPath() {
		return System.getProperty("java.library.path");
	}
	
	/**
	 * Prints every system property name with its current value to standard output, one per line,
	 * after a header line.
	 */
	public static void displayAllProperties(){
		String key;
		Enumeration<?> enu = System.getProperties().propertyNames();
		
		System.out.println("Display all properties.");
		
		while(enu.hasMoreElements())
		{
			key = (String)enu.nextElement();			
			System.out.println(key + " ====> " + System.getProperty(key));
		}
	}
}

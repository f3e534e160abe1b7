/*
 * Builds OS-dependent names for launching Java and loading native libraries. Linux and macOS share
 * Unix-style results, and every other OS gets Windows-style ones.
 */
package com.bixolon.jpos.util;

import org.apache.commons.lang.SystemUtils;

public class OSSpecificSystemProperties extends SystemProperties{
	public static String getJavaBinFileExtension()
	{
		if(SystemUtils.IS_OS_LINUX)
		{
			return "";
		}else if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX){
			return "";
		}
		
		return ".exe";
	}
	
	/**
	 * On Linux a library name gets the "lib" prefix; elsewhere it gets none.
	 */
	public static String getJNIFileHeader()
	{
		if(SystemUtils.IS_OS_LINUX)
		{
			return "lib";
		}
		
		return "";
	}
	
	public static String getJNIFileExtension()
	{
		if(SystemUtils.IS_OS_LINUX)
		{
			return ".so";
		}else if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX){
			return "";
		}
		
		return ".dll";
	}
	
	/**
	 * The result is the JRE path plus bin and java, joined with the separator from
	 * SystemProperties, plus getJavaBinFileExtension. Outside Linux and macOS the whole path is
	 * wrapped in double quotes.
	 */
	public static String getExecuteJavaBinPath(String targetJREPath)
	{
		if(SystemUtils.IS_OS_LINUX)
		{
			return targetJREPath + SystemProperties.getFileSeparator()+"bin" + SystemProperties.getFileSeparator() +"java"+getJavaBinFileExtension();
		}
		else if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX){
			return targetJREPath + SystemProperties.getFileSeparator()+"bin" + SystemProperties.getFileSeparator() +"java"+getJavaBinFileExtension();
		}
		// other systems: path is quoted
		return "\""+targetJREPath + SystemProperties.getFileSeparator()+"bin" + SystemProperties.getFileSeparator() +"java"+getJavaBinFileExtension() + "\"";
	}
	
	/**
	 * Builds script argument placeholders, each preceded by a space: 2 gives " $1 $2" on Linux or
	 * macOS and " %1 %2" elsewhere. Zero or a negative count gives an empty string.
	 */
	public static String getBatchParametes(int numOfParam)
	{
		String ret="";
		for(int i=0; i < numOfParam; i++)
		{
			if(SystemUtils.IS_OS_LINUX)
			{
				ret += " "+"$"+(i + 1); // expected : $1 $2
			}
			else if(SystemUtils.IS_OS_MAC || SystemUtils.IS_OS_MAC_OSX){
				ret += " "+"$"+(i + 1); // expected : $1 $2
			}
			
			else{
				ret += " "+"%"+(i + 1); // expected : %1 %2
			}
		}
		
		return ret;
	}
}

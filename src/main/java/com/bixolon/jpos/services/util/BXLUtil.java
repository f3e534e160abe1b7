/*
 * Holds static helpers for sleeping and for parsing decimal or 0x-prefixed hexadecimal strings
 * into an int.
 */
package com.bixolon.jpos.services.util;

public class BXLUtil {
	/**
	 * An InterruptedException is swallowed, so the call returns early without reporting it.
	 */
	public static void Sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
	
	/**
	 * "0xff" 형식의 16진수 문자열 또는 10진수 문자열을 정수로 바꾸는 함수.
	 * @throws ClassCastException
	 */
	public static int hexStringToInt(String hexStr) throws ClassCastException {
		int	retVal = 0;
		
		try {
			// Example: "0x1F" gives 31 and "42" gives 42. A parse error, and a null string (the
			// NullPointerException is caught), both become a ClassCastException.
			if ((hexStr.startsWith("0x")) || (hexStr.startsWith("0X"))) {
				retVal = Integer.parseInt(hexStr.substring(2, hexStr.length()), 16);				
			} else {
				retVal = Integer.parseInt(hexStr);
			}
		} catch (Exception e) {
			throw new ClassCastException();
		}
		
		return retVal;
	}
}

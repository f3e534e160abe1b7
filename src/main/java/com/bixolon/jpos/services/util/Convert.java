/*
 * Parses a decimal string, or a hexadecimal string with a 0x or 0X prefix, into an int; for
 * example "0x10" gives 16 and "-5" gives -5, and any failure becomes a ClassCastException.
 */
package com.bixolon.jpos.services.util;

public class Convert {
	public static int hexStringToInt(String hexStr) throws ClassCastException {
		int	retVal = 0;
		
		try {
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

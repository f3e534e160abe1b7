/*
 * Integer model codes and company text constants for this printer family.
 */
package com.torrafen.jpos.services.printers;

public interface ISenorPrinterModel 
{
	public static final int GTP250 = 101;
	public static final int GTP250II = 107;

	
	public static final String COMPANY = "SENOR";
	public static final String COPYRIGHTS = ", (C) 2011 " + COMPANY;
}

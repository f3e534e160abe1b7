/*
 * Integer model codes and company text constants for this printer family.
 */
package com.zalmevik.jpos.services.printers;

public interface IHisensePrinterModel 
{
	public static final int PT350II = 206;
	public static final int PT350PLUSII = 207;
	
	public static final String COMPANY = "HISENSE";
	public static final String COPYRIGHTS = ", (C) 2012 " + COMPANY;
}

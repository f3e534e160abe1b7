/*
 * Lazily creates one shared DeviceTest and, through it, one POSPrinter, CashDrawer and MSR object
 * each, so repeated getter calls return the same device object. Only the multi-printer getter
 * builds new objects on every call.
 */
package com.bixolon.jpos.test;

import jpos.CashDrawer;
import jpos.MSR;
import jpos.POSPrinter;

public class DeviceTest {

	private static DeviceTest mInstance;
	private POSPrinter devPrinter = null;
	private CashDrawer devCashDrawer = null;
	private MSR devMSR = null;
	private POSPrinter[] multiDevPrinter = null;
	
	
	public static DeviceTest getInstance()
	{
		if(mInstance == null)
			mInstance = new DeviceTest();
		return mInstance;
	}
	
	private DeviceTest()
	{
		
	}
	
	public POSPrinter getPrinterDevice()
	{
		if(devPrinter == null)
			devPrinter = new POSPrinter();
		return devPrinter;
	}
	
	public CashDrawer getCashDrawerDevice()
	{
		if(devCashDrawer == null)
			devCashDrawer = new CashDrawer();
		return devCashDrawer;
	}

	public MSR getMSRDevice()
	{
		if(devMSR == null)
			devMSR = new MSR();
		return devMSR;
	}
	
	/**
	 * Replaces the stored array with a fresh one of nCount new printers on every call; zero gives
	 * an empty array and a negative count makes the allocation throw NegativeArraySizeException.
	 */
	public POSPrinter[] getMultiPrinterDevice(int nCount)
	{
		multiDevPrinter = new POSPrinter[nCount];
		for(int i = 0; i < nCount; i++)
			multiDevPrinter[i] = new POSPrinter();
		return multiDevPrinter;
	}
}

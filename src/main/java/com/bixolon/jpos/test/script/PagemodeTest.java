/*
 * Each pass of run opens, claims and enables the printer, puts the receipt station into page mode,
 * prints one label in each of the four page-mode print directions, leaves page mode, then releases
 * and closes the printer. A JposException at any step ends all remaining passes.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class PagemodeTest
{

	POSPrinter P1;
	String printerName;
	int timeout = 100;


	public PagemodeTest(String PrinterName)
	{
		this.printerName = PrinterName;
		P1 = new POSPrinter();
	}

	String fileName = "24b_test9.bmp";

	public void run(int loopCount)
	{
		try
		{
			for (int i = 0; i < loopCount; i++)
			{
				System.out.println((i + 1) + ": try open Printer");
				P1.open(this.printerName); //1. open
				System.out.println((i + 1) + ": try claim Printer");
				P1.claim(timeout); //2. claim
				System.out.println((i + 1) + ": try DeviceEnale Printer");
				P1.setDeviceEnabled(true);

				int station = POSPrinterConst.PTR_S_RECEIPT;
				P1.setPageModeStation(station);
				P1.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE);

				// The page-mode area is reported as width and height, so a reported 512,832
				// becomes 0,0,512,832.
				P1.setPageModePrintArea("0,0," + P1.getPageModeArea()); // the whole page: the services refuse ""
				P1.setPageModeHorizontalPosition(0);
				P1.setPageModeVerticalPosition(50);

				// Each direction change applies to the printNormal right after it; all four share
				// the print area and starting position set above.
				P1.setPageModePrintDirection(POSPrinterConst.PTR_PD_LEFT_TO_RIGHT);
				P1.printNormal(station, "PTR_PD_LEFT_TO_RIGHT" + "\n");

				P1.setPageModePrintDirection(POSPrinterConst.PTR_PD_TOP_TO_BOTTOM);
				P1.printNormal(station, "PTR_PD_TOP_TO_BOTTOM" + "\n");

				P1.setPageModePrintDirection(POSPrinterConst.PTR_PD_RIGHT_TO_LEFT);
				P1.printNormal(station, "PTR_PD_RIGHT_TO_LEFT" + "\n");

				P1.setPageModePrintDirection(POSPrinterConst.PTR_PD_BOTTOM_TO_TOP);
				P1.printNormal(station, "PTR_PD_BOTTOM_TO_TOP" + "\n");

				P1.pageModePrint(POSPrinterConst.PTR_PM_NORMAL);

				P1.release(); //5.Release
				System.out.println((i + 1) + ": try release Printer");
				P1.close(); //6.Close
				System.out.println((i + 1) + ": try close Printer");
			}
			System.out.println("DefaultTest Finsh!!");

		}
		catch (JposException e)
		{
			e.printStackTrace();
		}
	}

}

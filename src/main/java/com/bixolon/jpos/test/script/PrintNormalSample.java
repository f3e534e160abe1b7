/*
 * Runs passes that open, claim and enable the printer, print a blank feed and cut the receipt,
 * then release and close it, logging the cover state after open, claim and enable.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class PrintNormalSample
{

	POSPrinter p1;
	String printerName;
	int timeout = 100;


	public PrintNormalSample(String PrinterName)
	{
		this.printerName = PrinterName;
		p1 = new POSPrinter();
	}

	public void run(int loopCount)
	{
		int station = POSPrinterConst.PTR_S_RECEIPT;
		try
		{
			for (int i = 0; i < loopCount; i++)
			{
				System.out.println((i + 1) + ": try open Printer");
				p1.open(this.printerName); //1. open
				System.out.println("cover open : " + p1.getCoverOpen());
				System.out.println((i + 1) + ": try claim Printer");
				p1.claim(timeout); //2. claim
				System.out.println("cover open : " + p1.getCoverOpen());
				System.out.println((i + 1) + ": try DeviceEnale Printer");
				p1.setDeviceEnabled(true);
				p1.setCharacterSet(864);

				System.out.println("cover open : " + p1.getCoverOpen());
				p1.printNormal(station, "");
				// Ten line feeds move the printed area past the cutter before the cut; cutPaper
				// takes a percentage, and 90 is below 100, which asks for a partial cut.
				p1.printNormal(station, "\n\n\n\n\n\n\n\n\n\n");
				p1.cutPaper(90);

				System.out.println((i + 1) + ":try kick off CashDrawer");

				p1.release(); //5.Release
				System.out.println((i + 1) + ": try release Printer");
				p1.close(); //6.Close
				System.out.println((i + 1) + ": try close Printer");
			}
			System.out.println("DefaultTest Finsh!!");

		}
		catch (JposException e)
		{
			// Only the message is printed, and the first failure ends every remaining pass.
			System.out.println(e.getMessage());
		}
	}
}

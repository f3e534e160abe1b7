/*
 * Prints barcodes whose data grows from 10 to 130 characters in steps of 10 while every other
 * argument stays fixed. Each pass opens, claims and enables the printer, reads the receipt line
 * width, prints thirteen barcodes, then releases and closes it. A JposException ends all remaining
 * passes.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class QRBarcodeSample
{

	POSPrinter P1;
	String printerName;
	String CashdrawerName;
	int timeout = 100;


	public QRBarcodeSample(String PrinterName)
	{
		this.printerName = PrinterName;
		P1 = new POSPrinter();
	}

	public void run(int loopCount)
	{
		try
		{
			for (int i = 0; i < loopCount; i++)
			{
				P1.open(this.printerName); //1. open
				P1.claim(timeout); //2. claim
				P1.setDeviceEnabled(true);
				int station = POSPrinterConst.PTR_S_RECEIPT;
				// Read once per pass after enabling and passed as the barcode width, so each
				// barcode is given the full receipt line.
				int Width = P1.getRecLineWidth();

				// Every call passes 501 as the symbology, height 60, left alignment and text
				// above; only the data changes.
				P1.printBarCode(station, "abcdefghij", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);

				// Lengths run 20, 30, up to 130. Odd tens start with abcdefghij and add blocks of
				// abcdefghij1234567890. Even tens are made of those blocks only, so 40 is two
				// blocks.
				P1.printBarCode(station, "abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghijabcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghijabcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghijabcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghijabcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghijabcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				P1.printBarCode(station, "abcdefghijabcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890abcdefghij1234567890", 501, 60, Width, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);

				// Release comes before close on each pass, and the next pass reopens the printer
				// with the same logical name.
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

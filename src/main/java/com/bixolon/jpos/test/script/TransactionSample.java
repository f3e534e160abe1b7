/*
 * Each pass opens, claims and enables the printer and switches to asynchronous mode. Inside one
 * print transaction on the receipt station it sends text lines, logo settings, a paper cut, three
 * UPC-A barcodes and three bitmaps. It then ends the transaction and releases and closes the
 * printer. A JposException ends all remaining passes.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class TransactionSample
{

	POSPrinter p1;
	String printerName;
	int timeout = 100;


	public TransactionSample(String PrinterName)
	{
		this.printerName = PrinterName;
		p1 = new POSPrinter();

	}

	public void run(int loopCount)
	{
		try
		{
			final int station = POSPrinterConst.PTR_S_RECEIPT;
			final String fileName = "24b_test9.bmp";
			final String ESC = "";

			for (int i = 0; i < loopCount; i++)
			{

				System.out.println((i + 1) + ": try open Printer");
				p1.open(this.printerName); //1. open
				System.out.println((i + 1) + ": try claim Printer");
				p1.claim(timeout); //2. claim
				System.out.println((i + 1) + ": try DeviceEnale Printer");
				p1.setDeviceEnabled(true);

				// In asynchronous mode print calls return once queued, and print errors arrive as
				// error events instead of exceptions from those calls.
				p1.setAsyncMode(true);

				//Start transaction
				p1.transactionPrint(2, POSPrinterConst.PTR_TP_TRANSACTION);

				p1.printNormal(2, "transaction test start.\n");

				// setLogo only stores the top and bottom logo text; these two calls print nothing
				// themselves.
				p1.setLogo(POSPrinterConst.PTR_L_TOP, "TopLogo\n");
				p1.setLogo(POSPrinterConst.PTR_L_BOTTOM, "BottomLogo\n");

				String srcStr = ESC + "0fT" + "Default typeface" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "1fT" + "1st typeface" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "2fT" + "2nd typeface" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "100u" + "C" + "Underline" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "1C" + "SingleHeightWidth" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "2C" + "DoubleWidth" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "3C" + "DoubleHeight" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "4C" + "DoubleHeightWidth" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "3hC" + "3TimesWidth" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "3vC" + "3TimesHeight" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "cA" + "Center" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "rA" + "Right" + "\n";
				p1.printNormal(station, srcStr);

				srcStr = ESC + "";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "";
				p1.printNormal(station, srcStr);
				// The pieces are joined into one string so they go out in a single printNormal
				// ending with the Normal label.
				srcStr = ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "";
				srcStr += ESC + "N" + "Normal" + "\n";
				p1.printNormal(station, srcStr);
				srcStr = ESC + "";
				p1.printNormal(station, srcStr);

				// Inside the transaction, the full cut (100 percent) happens in order with the
				// text before it and the barcodes after it.
				p1.cutPaper(100);

				srcStr = "PTR_BCS_UPCA Start. data range is digits\n";
				p1.printNormal(station, srcStr);

				// Eleven digits of UPC-A data, printed three times at height 80 and width 120,
				// pairing left, center and right alignment with text above, below and none.
				p1.printBarCode(station, "12345678901", POSPrinterConst.PTR_BCS_UPCA, 80, 120, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
				p1.printBarCode(station, "12345678901", POSPrinterConst.PTR_BCS_UPCA, 80, 120, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
				p1.printBarCode(station, "12345678901", POSPrinterConst.PTR_BCS_UPCA, 80, 120, POSPrinterConst.PTR_BC_RIGHT, POSPrinterConst.PTR_BC_TEXT_NONE);

				// The same bitmap at width 400 is printed left, center and right aligned.
				p1.printBitmap(station, fileName, 400, POSPrinterConst.PTR_BM_LEFT);
				p1.printBitmap(station, fileName, 400, POSPrinterConst.PTR_BM_CENTER);
				p1.printBitmap(station, fileName, 400, POSPrinterConst.PTR_BM_RIGHT);

				p1.printNormal(2, "transaction test end.\n");

				//End transaction
				p1.transactionPrint(2, POSPrinterConst.PTR_TP_NORMAL);

				p1.release(); //5.Release
				System.out.println((i + 1) + ": try release Printer");
				p1.close(); //6.Close
				System.out.println((i + 1) + ": try close Printer");

			}
			System.out.println("Transaction test Finsh!!");

		}
		catch (JposException e)
		{
			e.printStackTrace();
		}
	}
}

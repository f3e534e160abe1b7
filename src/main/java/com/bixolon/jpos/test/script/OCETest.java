/*
 * Repeatedly opens, claims and enables a JavaPOS printer and, when a drawer name was given, does
 * the same for a cash drawer, opens the drawer, then releases and closes both devices. Each step
 * is logged to standard output with its pass number. A JposException ends the current pass and is
 * counted. The printer is then closed if still open, followed by a half-second pause. The run
 * stops once five failures are counted.
 */
package com.bixolon.jpos.test.script;

import jpos.CashDrawer;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;

public class OCETest
{

	POSPrinter P1;
	/**
	 * Stays null unless the two-argument constructor runs; run checks it to decide whether to
	 * drive the drawer at all.
	 */
	CashDrawer C2 = null;
	String printerName;
	String CashdrawerName;
	int timeout = 100;


	public OCETest(String PrinterName)
	{
		this.printerName = PrinterName;
		P1 = new POSPrinter();
	}

	public OCETest(String PrinterName, String CashdrawerName)
	{
		this.printerName = PrinterName;
		this.CashdrawerName = CashdrawerName;
		P1 = new POSPrinter();
		C2 = new CashDrawer();
	}

	public void run(int loopCount)
	{
		try
		{
			// Counted across passes and checked at the top of each one, so with every pass failing
			// and loopCount 10, five passes run and the sixth breaks out.
			int exceptionCnt = 0;
			for (int i = 0; i < loopCount; i++)
			{
				try
				{
					// stop after five failed attempts
					if (exceptionCnt == 5)
						break;
					System.out.println((i + 1) + ": try open Printer");
					P1.open(this.printerName); //1. open
					System.out.println((i + 1) + ": try claim Printer");
					P1.claim(timeout); //2. claim
					System.out.println((i + 1) + ": try DeviceEnale Printer");
					P1.setDeviceEnabled(true);

					if (C2 != null)
					{
						System.out.println((i + 1) + ":try open CashDrawer");
						C2.open(this.CashdrawerName); //1. open
						System.out.println((i + 1) + ": try claim CashDrawer");
						C2.claim(timeout); //2. claim
						System.out.println((i + 1) + "  try DeviceEnale CashDrawer");
						C2.setDeviceEnabled(true);
						System.out.println((i + 1) + ":try kick off CashDrawer");
						C2.openDrawer(); //kick
						System.out.println((i + 1) + ": try release CashDrawer");
						C2.release(); //5.Release
						System.out.println((i + 1) + ": try close CashDrawer");
						C2.close(); //6.Close
					}

					System.out.println((i + 1) + ": try release Printer");
					P1.release(); //5.Release
					System.out.println((i + 1) + ": try close Printer");
					P1.close(); //6.Close
				}
				catch (JposException e)
				{
					exceptionCnt++;
					System.out.println("Exception.. " + e.getMessage() + " count : " + exceptionCnt);
					if (P1.getState() != JposConst.JPOS_S_CLOSED)
						P1.close(); //6.Close
					Thread.sleep(500);
				}

			}
			System.out.println("OCETest Finsh!!");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Drives up to three receipt printers from one thread, each opened under its own logical name. A
 * POSPrinter with a status listener is created for each non-empty name, and the first printer also
 * gets an error listener. run opens, claims and enables every created printer with the chosen
 * async mode, then waits three seconds. On each pass it prints a numbered block and cuts paper on
 * each printer in turn, pausing 100 ms after each one. A finally block releases and closes
 * whatever was created, whether or not a JposException occurred.
 */
package com.bixolon.jpos.test.script;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class MultiConnection {
	
	POSPrinter p1;
	POSPrinter p2;
	POSPrinter p3;
	
	String printerName1 ;
	String printerName2 ;
	String printerName3 ;
	
	/**
	 * Claim timeout in milliseconds, here five seconds.
	 */
	int timeout = 5000;
			
	public MultiConnection(String printerName1, String printerName2, String printerName3){
		this.printerName1 = printerName1;
		this.printerName2 = printerName2;
		this.printerName3 = printerName3;
		
		// An empty name leaves that field null, and every later step checks for null, so that
		// printer is skipped everywhere.
		if ( printerName1.equals("") == false  )
		{
			p1 = new POSPrinter();
			p1.addStatusUpdateListener( new Printer1SUEListener() );
			p1.addErrorListener( new Printer1ErrorListener()) ;
		}
		
		if ( printerName2.equals("") == false )
		{
			p2 = new POSPrinter();
			p2.addStatusUpdateListener( new Printer2SUEListener() );
		}
		
		if ( printerName3.equals("") == false )
		{
			p3 = new POSPrinter();
			p3.addStatusUpdateListener( new Printer3SUEListener() );
		}
	}
	
	public void run(int testCount, boolean asyncMode) 
	{						
		final int station = POSPrinterConst.PTR_S_RECEIPT;		
		try {			
			if ( p1 != null )
			{
				p1.open(printerName1);
				p1.claim(timeout);   
				p1.setDeviceEnabled(true);
				p1.setAsyncMode(asyncMode);
			}
			
			if ( p2 != null )
			{
				p2.open(printerName2);
				p2.claim(timeout);   
				p2.setDeviceEnabled(true);
				p2.setAsyncMode(asyncMode);
			}
			
			if ( p3 != null )
			{
				p3.open(printerName3);
				p3.claim(timeout);   
				p3.setDeviceEnabled(true);
				p3.setAsyncMode(asyncMode);
			}	 
						
        	// This three-second pause happens once, after all printers are enabled and before the
        	// first print.
        	try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}        	
			
			for( int i=0; i<testCount; i++ )
			{			
				if ( p1 != null )
				{
					// The lines and the cut issued between the TRANSACTION and NORMAL calls are
					// held and sent as one unit when the transaction ends. Printer 3 below prints
					// without a transaction, one call at a time.
					p1.transactionPrint(station, POSPrinterConst.PTR_TP_TRANSACTION);					
					p1.printNormal(station, "      1111111111111111111\n");
					p1.printNormal(station, String.valueOf(i+1) + " count \n");
					p1.printNormal(station, printerName1 + " JavaPOS Driver\n");
					p1.printNormal(station, "      1111111111111111111\n");
		
					p1.cutPaper(90);
					
					
		            p1.transactionPrint(station, POSPrinterConst.PTR_TP_NORMAL);						    		
				}
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				
				if ( p2 != null )
				{
					p2.transactionPrint(station, POSPrinterConst.PTR_TP_TRANSACTION);
					p2.printNormal(station, "            2222222222222222\n");
					p2.printNormal(station, String.valueOf(i+1) + " count \n");
					p2.printNormal(station, printerName2 + " JavaPOS Driver\n");
					p2.printNormal(station, "            2222222222222222\n");
		
					p2.cutPaper(90);
					
					
					p2.transactionPrint(station, POSPrinterConst.PTR_TP_NORMAL);					
				}				
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				} 
				
				if ( p3 != null )
				{
					p3.printNormal(station, "                 3333333333333\n");
					p3.printNormal(station, String.valueOf(i+1) + " count \n");
					p3.printNormal(station, printerName3 + " JavaPOS Driver\n");
					p3.printNormal(station, "                 3333333333333\n");
		
					p3.cutPaper(90);										
				}		
				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}            
			
        } catch (JposException e) {
        	System.out.println(e.getMessage());
        } finally {
        	closePrinter(p1);
        	closePrinter(p2);
        	closePrinter(p3);
        }
	}
	
	/**
	 * Each step has its own try, so a failed release still lets close be tried. Release happens
	 * only while the printer is claimed, and close only while its state is not closed, so a
	 * printer that never opened or is already closed is left alone. Close errors are printed;
	 * release errors are ignored.
	 */
	private void closePrinter(POSPrinter p) {
		if ( p == null )
			return;
		try {
			if ( p.getClaimed() )
				p.release();
		} catch (JposException e) {
		}
		try {
			if ( p.getState() != JposConst.JPOS_S_CLOSED )
				p.close();
		} catch (JposException e) {
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Status events for each printer are received and ignored.
	 */
	class Printer1SUEListener implements StatusUpdateListener {		
		public void statusUpdateOccurred(StatusUpdateEvent e) {
		}		
	}
		
	class Printer2SUEListener implements StatusUpdateListener {		
		public void statusUpdateOccurred(StatusUpdateEvent e) {
		}		
	}
	
	class Printer3SUEListener implements StatusUpdateListener {		
		public void statusUpdateOccurred(StatusUpdateEvent e) {
		}		
	}
	   
	class Printer1ErrorListener implements ErrorListener {
				
		@Override
		public void errorOccurred(ErrorEvent error) {
			// Answers every error on printer 1 with the retry response, so the service retries the
			// failed request. Printers 2 and 3 have no error listener.
			error.setErrorResponse(JposConst.JPOS_ER_RETRY);
		}
	}
}

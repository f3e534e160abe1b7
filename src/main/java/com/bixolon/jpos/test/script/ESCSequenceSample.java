/*
 * Opens, claims and enables one receipt printer once, then on each pass prints a series of lines.
 * Most lines start with an escape sequence and are followed by text naming the effect being
 * exercised. Each pass also sets top and bottom logos, stores and prints one numbered bitmap,
 * sends one line that chains many sequences, and ends with two more sequences. The printer is
 * released and closed only after all passes. A JposException at any point ends the run with its
 * message printed.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class ESCSequenceSample {
	
	POSPrinter p1;       
	
	String printerName ;
	
	int timeout = 100;
			
	public ESCSequenceSample(String printerName){
		this.printerName = printerName;
		p1 = new POSPrinter();
		
	}
	
	public void run(int testCount) {
		
		final int station = POSPrinterConst.PTR_S_RECEIPT;
        String fileName = "24b_test9.bmp"; 
        
        try {		           		
			p1.open(printerName);
			p1.claim(timeout);   
			p1.setDeviceEnabled(true);		
			
			for( int i=0; i<testCount; i++ ){
				
				System.out.println(String.valueOf(i+1) + ":try kick off CashDrawer");
																																							
				p1.printNormal(POSPrinterConst.PTR_S_RECEIPT, "ESC Seq. test start.\n");
				
				// The logo text is stored again on every pass; these calls set the logos but do
				// not print them.
				p1.setLogo(POSPrinterConst.PTR_L_TOP, "Top\n") ;
				p1.setLogo(POSPrinterConst.PTR_L_BOTTOM, "Bottom\n" );
				
				// Every sequence begins with the ESC character followed by a vertical bar, the
				// prefix UnifiedPOS uses for escape sequences in printNormal text.
				final String ESC = "\u001B|";
				
				String text = ESC + "0fTDefault typeface\n";
				p1.printNormal(station, text);
				text = ESC + "1fT1st typeface\n" ;
				p1.printNormal(station, text);
				text = ESC + "2fT2nd typeface\n" ;
				p1.printNormal(station, text);
				// From here on, a sequence with an exclamation mark follows the same sequence
				// without it, so one line shows text with the effect and then text without it, as
				// the labels say.
				text = ESC + "bCBold" + ESC + "!bC !Bold\n" ;
				p1.printNormal(station, text);
				text = ESC + "100uCUnderline" + ESC + "!uC !Underline\n" ;
				p1.printNormal(station, text);
				text = ESC + "1CSingleHeightWidth\n" ;
				p1.printNormal(station, text);
				text = ESC + "2CDoubleWidth\n" ;
				p1.printNormal(station, text);
				text = ESC + "3CDoubleHeight\n" ;
				p1.printNormal(station, text);
				text = ESC + "4CDoubleHeightWidth\n" ;
				p1.printNormal(station, text);
				text = ESC + "3hC3hC\n" ;
				p1.printNormal(station, text);
				text = ESC + "3vC3vC\n" ;
				p1.printNormal(station, text);
				text = ESC + "3vC" + ESC + "3hC3vC3hC\n" ;
				p1.printNormal(station, text);
				text = ESC + "3hC" + ESC + "3vC3hC3vC\n" ;
				p1.printNormal(station, text);		
								
				text = ESC + "1rC1st Color\n" ;                            
                p1.printNormal(station,text);
                text = ESC + "2rC2nd Color\n" ;
                p1.printNormal(station,text);
                text = ESC + "cACenter\n";
                p1.printNormal(station,text);
                text = ESC + "rARight\n";
                p1.printNormal(station,text);
                text = ESC + "lALeft\n";
                p1.printNormal(station,text);
                // These two sequences are sent with no text or newline of their own.
                text = ESC + "tL";
                p1.printNormal(station,text);
                text = ESC + "bL";
                p1.printNormal(station,text);
                
                text = ESC + "20uF" + "20uF\n" ;                
                p1.printNormal(station,text);

                // Slot numbers run from 1 to 20 and wrap. Pass i uses slot i%20+1, with alignment
                // chosen by that index mod 3; e.g. pass 23 gives index 3, slot 4 and left
                // alignment. The width is fixed at 300.
                int idx = i % 20;
				switch(idx%3)
				{
				case 0:
					p1.setBitmap(idx + 1, station, fileName, 300, POSPrinterConst.PTR_BM_LEFT );
					break;
				case 1:
					p1.setBitmap(idx + 1, station, fileName, 300, POSPrinterConst.PTR_BM_CENTER);
					break;
				case 2:
					p1.setBitmap(idx + 1, station, fileName, 300, POSPrinterConst.PTR_BM_RIGHT);
					break;
				}
              	// Prints the slot just stored, by number, with its label.
              	p1.printNormal(station, ESC + (idx + 1) + "B bitmap Number " + (idx+1) + "\n");
              	
              	// Builds one string that chains many sequences and short labels. It is sent in a
              	// single printNormal call, so the device receives all of them in this order in one
              	// request.
              	text = ESC + "0fT" ;
                text += ESC + "1fT" ;
                text += ESC + "2fT" ;
                text += ESC + "bCBold\n" ;
                text += ESC + "100uCUnderline\n" ;
                text += ESC + "1C";
                text += ESC + "2C" ;
                text += ESC + "3C" ;
                text += ESC + "4C" ;
                text += ESC + "3hC3TimesWidth\n" ;
                text += ESC + "3vC3TimesHeight\n" ;                
                text += ESC + "cA";
                text += ESC + "rA";
                text += ESC + "lA";
                text += ESC + "tL";
                text += ESC + "bL";                
                text += ESC + "NNormal\n" ;
                p1.printNormal(station,text);                
                
                p1.printNormal(POSPrinterConst.PTR_S_RECEIPT, "ESC Seq. test end.\n");     
								
				// Each pass ends with two more sequences sent in one call.
				text = ESC + "5lF\n" ;
                text += ESC + "75P\n" ;
                p1.printNormal(station, text);
			}
			
			p1.release();
	        p1.close();
	        System.out.println("ESC Seq. test Finsh!!");
			
        } catch (JposException e) {
        	System.out.println(e.getMessage()) ;
        }
	}
	
}

/*
 * Stress loop that opens, claims and enables a receipt printer in synchronous mode, then prints
 * one bitmap file at three widths and alignments. It then stores twenty bitmaps and prints each by
 * number before releasing and closing the printer. Each pass repeats the whole device cycle, and a
 * JposException stops all remaining passes and is printed.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class BitmapSample {
    
    POSPrinter P1;
    
    String printerName ;
    
    int timeout = 100;
            
    public BitmapSample(String printerName){
        
        this.printerName = printerName;
        P1 = new POSPrinter();        
        
    }
        
    public void run(int testCount) {
        final int station = POSPrinterConst.PTR_S_RECEIPT;
        String fileName = "24b_test9.bmp";
        
        try {            
            for( int i=0; i<testCount; i++ ){
                
                System.out.println(String.valueOf(i+1) + ": try open Printer");
                P1.open(printerName);
                System.out.println(String.valueOf(i+1) + ": try claim Printer");
                P1.claim(timeout);                                                
                System.out.println(String.valueOf(i+1) + ": try DeviceEnale Printer");
                P1.setDeviceEnabled(true);
                // With AsyncMode false, each print call returns only after its output has been
                // processed.
                P1.setAsyncMode(false);
                
                // The three widths are fractions of the receipt line width: a quarter aligned
                // left, a half centered and the full width aligned right.
                int maxWidth = P1.getRecLineWidth(); 
                
                // bitmap
                P1.printBitmap(station, fileName, maxWidth/4, POSPrinterConst.PTR_BM_LEFT);
                P1.printBitmap(station, fileName, maxWidth/2, POSPrinterConst.PTR_BM_CENTER);
                P1.printBitmap(station, fileName, maxWidth, POSPrinterConst.PTR_BM_RIGHT);

                final String ESC = "\u001B|";
                // Slots 1 to 20 get the same file, with alignment cycling left, center, right by
                // k%3 and width maxWidth/(k+1). With a line width of 576, slot 1 is 576 left, slot
                // 2 is 288 centered, slot 3 is 192 right and slot 4 is 144 left.
                for( int k = 0 ; k < 20 ; k++ ) 
                {
					switch(k%3)
					{
					case 0:
						P1.setBitmap(k + 1, station, fileName, maxWidth / (k+1), POSPrinterConst.PTR_BM_LEFT);
						break;
					case 1:
						P1.setBitmap(k + 1, station, fileName, maxWidth / (k+1), POSPrinterConst.PTR_BM_CENTER);
						break;
					case 2:
						P1.setBitmap(k + 1, station, fileName, maxWidth / (k+1), POSPrinterConst.PTR_BM_RIGHT);
						break;
					}					                	
                }
                for( int k = 0 ; k < 20 ; k++ ) 
                {
					// Each line sends the escape prefix, the slot number and B to print the bitmap
					// stored under that number by setBitmap above, followed by its label.
					P1.printNormal(station, ESC + (k + 1) + "B bitmap Number " + (k+1 )+ "\n");
                }
                	
                
                // close Printer
                P1.release();
                System.out.println(String.valueOf(i+1) + ": try release Printer");
                P1.close();
                System.out.println(String.valueOf(i+1) + ": try close Printer");            
            }
            
            System.out.println("Bitmap Test Finsh!!");
            
        } catch (JposException e) {
            e.printStackTrace();
        }
        
        
    }
}

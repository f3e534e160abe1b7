/*
 * Runs a full open, claim, enable, print, release and close cycle on one receipt printer, repeated
 * for the given count. Each pass prints a barcode and then the same digits as plain text. A
 * JposException at any step ends the whole run and is printed.
 */
package com.bixolon.jpos.test.script;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class BarcodeSample {
    
    POSPrinter P1;
    
    String printerName;
    String CashdrawerName;
    
    int timeout = 100;
            
    public BarcodeSample(String printerName){
        
        this.printerName = printerName;
        P1 = new POSPrinter();        
        
    }
    
    public void run(int testCount) {
        try {
            
            for( int i=0; i<testCount; i++ ){

                // open Printer
                P1.open(printerName);
                P1.claim(timeout);   
                P1.setDeviceEnabled(true);
                
                final int station = POSPrinterConst.PTR_S_RECEIPT;
                // The barcode width is half the receipt line width, e.g. 288 when the line width
                // is 576; 160 is passed as the height.
                int maxWidth = P1.getRecLineWidth();
                
                P1.printBarCode(station, "0998200000555", 133, 160, maxWidth/2, POSPrinterConst.PTR_BC_LEFT, POSPrinterConst.PTR_BC_TEXT_ABOVE);
                P1.printNormal(station, "0998200000555\n");
                
                // close Printer
                P1.release();
                System.out.println(String.valueOf(i+1) + ": try release Printer");
                P1.close();
                System.out.println(String.valueOf(i+1) + ": try close Printer");                                
            }
            
            System.out.println("DefaultTest Finsh!!");
            
            
        } catch (JposException e) {
            e.printStackTrace();
        }        
    }
}

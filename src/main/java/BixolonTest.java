/*
 * Drives a receipt printer through JavaPOS using one shared static device. openDevice opens,
 * claims, enables and switches the printer to asynchronous output, and closeDevice undoes this in
 * reverse order; main runs open, statistics retrieval and close. Each print example wraps its
 * output in a transaction, so the service prints it together when the transaction ends. A static
 * completion flag is set by the output-complete callback and polled by waitPrint.
 */
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;

public class BixolonTest implements OutputCompleteListener {
  static POSPrinter printerDev = new POSPrinter();
  public static final String CRLF = "\n";
  private static final String fileName = "C:\\test_24b.bmp";
  
  public static void openDevice() throws JposException {
    printerDev.open("SRP-350plusII");
    // A zero timeout makes the claim fail at once if another application holds the printer.
    printerDev.claim(0);
    printerDev.setDeviceEnabled(true);
    // In async mode, print calls return before printing finishes and completion is reported
    // through output-complete events.
    printerDev.setAsyncMode(true);
  }

  public static void closeDevice() throws JposException {
    printerDev.setDeviceEnabled(false);
    printerDev.release();
    printerDev.close();
  }
  
  public static void storeImage() throws JposException {
  }
  
  public static void printExample1() throws JposException {
    int _station = POSPrinterConst.PTR_S_RECEIPT;

    // Output between this call and the PTR_TP_NORMAL call at the end is buffered and printed as
    // one transaction.
    printerDev.transactionPrint(_station, POSPrinterConst.PTR_TP_TRANSACTION);
    
    int width = POSPrinterConst.PTR_BM_ASIS;
    int alignment = POSPrinterConst.PTR_BM_CENTER;
    printerDev.printBitmap(_station, fileName, width, alignment);

    // UPC-A from 11 digits, 100 high and 300 wide in the current map mode units, centred with its
    // readable text below.
    printerDev.printBarCode(_station,
                            "12345678901",
                            POSPrinterConst.PTR_BCS_UPCA,
                            100,
                            300,
                            POSPrinterConst.PTR_BC_CENTER,
                            POSPrinterConst.PTR_BC_TEXT_BELOW);
    
    printerDev.printNormal(_station, CRLF);

    printerDev.printNormal(_station, "\u001b|rC   German characters: \u00c4\u00cb\u00d6\u00dc \u00e4\u00eb\u00f6\u00fc \u00df            "+CRLF);

    printerDev.printNormal(_station, "\u001b|2CB      *** EINWEG PFANDBON ***         "+CRLF+CRLF+CRLF+CRLF+CRLF+CRLF);
    
    // A cut of 100 percent requests a full cut.
    printerDev.cutPaper(100);
    
    printerDev.transactionPrint(_station, POSPrinterConst.PTR_TP_NORMAL);

  }
  
  public static void printExample2() throws JposException {
    int _station = POSPrinterConst.PTR_S_RECEIPT;


    printerDev.transactionPrint(_station, POSPrinterConst.PTR_TP_TRANSACTION);
    printerDev.printNormal(_station, "Line1"+CRLF);
    printerDev.printNormal(_station, "Line2"+CRLF);
    printerDev.printNormal(_station, "Line3"+CRLF);
    printerDev.printNormal(_station, "Line4"+CRLF);
    printerDev.printNormal(_station, "Line5"+CRLF);
    printerDev.printNormal(_station, CRLF);
    printerDev.printNormal(_station, CRLF);
    printerDev.printNormal(_station, "\u001b|1B");
    printerDev.transactionPrint(_station, POSPrinterConst.PTR_TP_NORMAL);

    printerDev.transactionPrint(_station, POSPrinterConst.PTR_TP_TRANSACTION);
    
    printerDev.cutPaper(100);
    
    printerDev.transactionPrint(_station, POSPrinterConst.PTR_TP_NORMAL);

  }

  
  public static void retrieveStatistics() throws JposException {
    // The empty string in the single element asks the service for all statistics, and the service
    // writes its result back into that element, which is printed below.
    String[] statisticsBuffer = new String[1];
    statisticsBuffer[0] = "";

    printerDev.retrieveStatistics(statisticsBuffer);

    if(statisticsBuffer != null){
      for(int i = 0; i < statisticsBuffer.length; i++)
      {
        System.out.println(statisticsBuffer[i]);
      }

    }
  }
  
  
  public static void main(String args[]){
    try{	
      openDevice();

      retrieveStatistics();
      
      closeDevice();

    } catch (JposException e) {
      e.printStackTrace();
    }
  } 

  /**
   * Shared by the listener and waitPrint. It is never reset, so once it is set every later
   * waitPrint returns at once.
   */
  static boolean isCompleted = false;

  public static void waitPrint() {
    // Polls every 300 ms, swallowing interrupts, and keeps looping until an output-complete event
    // sets the flag.
    while (!isCompleted ) {
      try {
        Thread.sleep(300) ;
      } catch (InterruptedException e){
      }
    }
  }

  public void outputCompleteOccurred(OutputCompleteEvent e) {
    isCompleted = true;
    System.out.println("==================================================   "+e.getOutputID()+" ");
  }

}

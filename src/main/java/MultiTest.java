/*
 * Stress-tests JavaPOS devices by opening several printers, an optional magnetic stripe reader and
 * an optional cash drawer. It then repeatedly releases, closes, reopens and re-enables them,
 * printing a sample receipt on each printer every cycle. test() drives everything: boolean flags
 * pick the devices, and each device gets a listener that logs its status events. Every device must
 * go through open, claim and enable before use, and release before close. receiptSample builds its
 * item rows with fulfillRecLine, which pads them to a fixed width.
 */
import com.bixolon.jpos.test.posprinter.TransactionTestPanel;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.MSR;
import jpos.POSPrinter;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class MultiTest {

	/**
	 * Kept as a field rather than a local because MSR1DataListener reads the track data from it;
	 * it stays null unless useMSR is set in test().
	 */
	MSR msr1 = null;

	public void test() throws JposException {
		
		// When false, the devices stay open across all cycles and each cycle only prints and kicks
		// the drawer.
		boolean reconnect 		= true;		// open, close 반복

		boolean useCashDrawer	= false;	// 캐쉬 드로워 

		boolean usePrinter 		= true;		// 프린터 1 사용 
		boolean usePrinter2 	= true;		// 프린터 2 사용
		boolean usePrinter3 	= true;		// 프린터 3 사용
		boolean usePrinter4 	= false;	// 프린터 4 사용

		boolean useMSR 			= false;	// MSR 사용 
		
		// The loop starts at cycle 1 and stops before repeat, so 100 gives 99 reconnect-and-print
		// cycles.
		int repeat 				= 100;		// 테스트 반복
		
		String logicalDeviceName  = "DefaultPrinter1";
		String logicalDeviceName2 = "DefaultPrinter2";
		String logicalDeviceName3 = "DefaultPrinter3";
		String logicalDeviceName4 = "SPP-R400";
		
		String LDN_MSR = "SPP-R400_MSR";

		String LDN_CDW = "SRPCDW";
		
		int cycle = 0;
		// Log label for the main loop; it starts at 2 because the initial open is labeled 1, and
		// it grows by one per cycle.
		int step = 2;
		
		// Milliseconds each claim waits for exclusive access before the call throws.
		int timeout = 2000;
		
		System.out.println("Cash Drawer Test");
		
		POSPrinter P1 = null;
		POSPrinter P2 = null;
		POSPrinter P3 = null;
		POSPrinter P4 = null;
		
		CashDrawer CDW1 = null;
		
		// Listeners are registered right after construction, so they are in place before any
		// device is opened.
		if(usePrinter) {
			P1 = new POSPrinter();
			P1.addStatusUpdateListener(new POSPrinterSUEListener());
		}
		
		if(usePrinter2) {
			P2 = new POSPrinter();
			P2.addStatusUpdateListener(new POSPrinter2SUEListener());
		}
		
		if(usePrinter3) {
			P3 = new POSPrinter();
			P3.addStatusUpdateListener(new POSPrinter3SUEListener());
		}
		
		if(usePrinter4) {
			P4 = new POSPrinter();
			P4.addStatusUpdateListener(new POSPrinter4SUEListener());
		}
		
		if(useMSR) {
			msr1 = new MSR();
			msr1.addStatusUpdateListener(new MSR1SUEListener());
			msr1.addDataListener(new MSR1DataListener());
		}
		
		if(useCashDrawer) {
			CDW1 = new CashDrawer();
			CDW1.addStatusUpdateListener(new CashSUEListener());
		}

		// Each device follows the JavaPOS order open, claim, enable; a JposException here leaves
		// test() and main with the devices opened so far still open.
		if(usePrinter) {
			P1.open(logicalDeviceName);
			System.out.println("1:Printer Open");
			P1.claim(timeout);
			System.out.println("1:Printer claim");
			P1.setDeviceEnabled(true);
			System.out.println("1:Printer Enable");
		}
		
		if(usePrinter2) {
			P2.open(logicalDeviceName2);
			System.out.println("1:Printer2 Open");
			P2.claim(timeout);
			System.out.println("1:Printer2 claim");
			P2.setDeviceEnabled(true);
			System.out.println("1:Printer2 Enable");
		}
		
		if(usePrinter3) {
			P3.open(logicalDeviceName3);
			System.out.println("1:Printer3 Open");
			P3.claim(timeout);
			System.out.println("1:Printer3 claim");
			P3.setDeviceEnabled(true);
			System.out.println("1:Printer3 Enable");
		}
		
		if(usePrinter4) {
			P4.open(logicalDeviceName4);
			System.out.println("1:Printer4 Open");
			P4.claim(timeout);
			System.out.println("1:Printer4 claim");
			P4.setDeviceEnabled(true);
			System.out.println("1:Printer4 Enable");
		}

		if(useMSR) {
			msr1.open(LDN_MSR);
			System.out.println("1:msr1 Open");
			msr1.claim(timeout);
			System.out.println("1:msr1 claim");
			msr1.setDeviceEnabled(true);
			// Data events are delivered only while DataEventEnabled is true; MSR1DataListener
			// turns it back on after each swipe.
			msr1.setDataEventEnabled(true);
			System.out.println("1:msr1 Enable");
		}

		if(useCashDrawer) {
			
			CDW1.open(LDN_CDW);
			System.out.println("1:Drawer Open");
			
			CDW1.claim(timeout);
			System.out.println("1:Drawer Claim");
			
			CDW1.setDeviceEnabled(true);
			System.out.println("1:Drawer Enable");
			
			CDW1.openDrawer();
			System.out.println("1:Drawer kick off");
			
			// Pauses one second after the kick so the first cycle's release and close do not
			// follow it at once; an interrupt only prints the stack trace.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		// Each cycle first releases and closes every selected device, then reopens them all, so
		// all devices are down together before any comes back; without reconnect both phases are
		// skipped.
		for(cycle = 1; cycle < repeat; cycle++) {

			if(usePrinter && reconnect) {
				
				// Release comes before close, undoing the claim made when the device was opened.
				P1.release();
				System.out.println(step+":Printer release");
				
				P1.close();
				System.out.println(step+":Printer close");
			}
			
			if(usePrinter2 && reconnect) {
				
				P2.release();
				System.out.println(step+":Printer2 release");
				
				P2.close();
				System.out.println(step+":Printer2 close");
			}

			if(usePrinter3 && reconnect) {
				
				P3.release();
				System.out.println(step+":Printer3 release");
				
				P3.close();
				System.out.println(step+":Printer3 close");
			}

			if(usePrinter4 && reconnect) {
				
				P4.release();
				System.out.println(step+":Printer4 release");
				
				P4.close();
				System.out.println(step+":Printer4 close");
			}
			
			if(useMSR && reconnect) {
				
				msr1.release();
				System.out.println(step+":msr1 release");
				
				msr1.close();
				System.out.println(step+":msr1 close");
			}

			if(useCashDrawer && reconnect) {
				
				CDW1.release();
				System.out.println(cycle+":Drawer release");
				
				CDW1.close();
				System.out.println(cycle+":Drawer close");
			}	
			
			if(usePrinter && reconnect) {
				
				P1.open(logicalDeviceName);
				System.out.println(step+":Printer Open");
				
				P1.claim(timeout);
				System.out.println(step+":Printer claim");
				
				P1.setDeviceEnabled(true);
				System.out.println(step+":Printer Enable");
			}
			
			if(usePrinter2 && reconnect) {
				
				P2.open(logicalDeviceName2);
				System.out.println(step+":Printer2 Open");
				
				P2.claim(timeout);
				System.out.println(step+":Printer2 claim");
				
				P2.setDeviceEnabled(true);
				System.out.println(step+":Printer2 Enable");
			}
			
			if(usePrinter3 && reconnect) {
				
				P3.open(logicalDeviceName3);
				System.out.println(step+":Printer3 Open");
				
				P3.claim(timeout);
				System.out.println(step+":Printer3 claim");
				
				P3.setDeviceEnabled(true);
				System.out.println(step+":Printer3 Enable");
			}
			
			if(usePrinter4 && reconnect) {
				
				P4.open(logicalDeviceName4);
				System.out.println(step+":Printer4 Open");
				
				P4.claim(timeout);
				System.out.println(step+":Printer4 claim");
				
				P4.setDeviceEnabled(true);
				System.out.println(step+":Printer4 Enable");
			}

			if(useMSR && reconnect) {
				
				msr1.open(LDN_MSR);
				System.out.println("1:msr1 Open");
				
				msr1.claim(timeout);
				System.out.println("1:msr1 claim");
				
				// Unlike the first open, data events are enabled here before the device itself is
				// enabled.
				msr1.setDataEventEnabled(true);
				msr1.setDeviceEnabled(true);
				
				System.out.println("1:msr1 Enable");
				
			}
			
			if(useCashDrawer && reconnect) {
				
				CDW1.open(LDN_CDW);
				System.out.println(step+":Drawer Open");
				
				CDW1.claim(timeout);
				System.out.println(step+":Drawer Claim");
				
				CDW1.setDeviceEnabled(true);
				System.out.println(step+":Drawer Enable");
				
			}

			// Printers print one after another; a failure on one is caught inside receiptSample,
			// so the next one still prints.
			if(usePrinter) receiptSample(P1);
			if(usePrinter2) receiptSample(P2);
			if(usePrinter3) receiptSample(P3);
			if(usePrinter4) receiptSample(P4);
			
			if(useCashDrawer) {
				
				CDW1.openDrawer();
				System.out.println(step+":Drawer Kick off");
			}
			
			step++;
		}

		// After the main loop cycle equals repeat, so this prints 99 successive values starting at
		// 100.
		for(step = 1; step < 100; step++) {
			System.out.println(cycle);
			cycle ++;
		}

		System.out.println("Finsh!!");

		// Never returns: the thread sleeps forever, so the process keeps running with the devices
		// still open and their listeners still logging.
		while (true) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds count spaces one at a time; zero or a negative count gives an empty string.
	 */
	private String getSpaceChars(int count){
		String spaceString = "";
		for(int i=0; i< count; i++)
			spaceString += " ";
		return spaceString;
	}
	
	/**
	 * Spreads the parts across a 42-character line with equal gaps between them, adding the
	 * division's leftover spaces to the gap before the last part. Example: parts of lengths 7, 6,
	 * 1, 5 and 6 (the last measured without its newline) sum to 25. That leaves 17 spaces over 4
	 * gaps, so gaps of 4, 4, 4 and 5 give 42 visible characters. At least two parts are needed,
	 * since one makes the divisor zero.
	 */
	private String fulfillRecLine(String... args){
		int recLineChars = 42;
		int paramsCount = args.length;
		int paramsStrLength=0;
		for(String part: args){
			// A part with CR or LF is measured trimmed, so the line break does not count toward
			// the width; trim also drops any other leading or trailing whitespace of that part.
			if(part.contains("\r")||part.contains("\n")) {
				paramsStrLength += part.trim().length();
			}
			else
				paramsStrLength += part.length();
		}
		
		// If the parts are longer than 42, both counts go negative and getSpaceChars adds nothing,
		// so the line simply runs past the width.
		int spaceCharsCount = (recLineChars - paramsStrLength)/(paramsCount-1);
		int spcaeRemainCount = (recLineChars - paramsStrLength)%(paramsCount-1);
		
		String retStr = "";
		int idx=0;
		for(String part: args){
			retStr += part;
			idx++;
			// idx is one-based after the increment, so paramsCount-1 marks the gap before the last
			// part; nothing follows the last part.
			if(idx==paramsCount-1)
				retStr += getSpaceChars(spaceCharsCount + spcaeRemainCount);
			else if(idx<paramsCount)
				retStr += getSpaceChars(spaceCharsCount);
		}
		return retStr;
	}

	private final String imageResPath = "com/bixolon/jpos/test/res/";
	/**
	 * Resolves a resource under imageResPath through TransactionTestPanel's class loader and
	 * returns its canonical file path. If the URL cannot become a File, as for a resource inside a
	 * jar, the File constructor throws IllegalArgumentException. The method then falls back to a
	 * path relative to the working directory. A URISyntaxException or IOException prints a stack
	 * trace and returns an empty string.
	 */
	private String getImageResPath(String imageFile){
		ClassLoader loader = TransactionTestPanel.class.getClassLoader();
		URL resource = loader.getResource(imageResPath + imageFile);
		
		String imageFullPath = "";
		try {
			File file = new File(resource.toURI());
			imageFullPath = file.getCanonicalPath();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			return "./"+imageFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageFullPath;
	}
	
	/**
	 * Prints one sample receipt on the given printer: logo, header, 17 item rows, totals, a
	 * barcode, a feed and a cut. Any JposException stops the rest of this receipt, prints its
	 * stack trace and returns normally, so test() carries on.
	 */
	private void receiptSample(POSPrinter posPrinter){
		
		try {
		
			// Stores ./logo.bmp, relative to the working directory, as bitmap 1 so the ESC|1B
			// sequence below prints it; it is stored again on every receipt.
			posPrinter.setBitmap(1, 2, "./logo.bmp", -11, -2);
			int station=2;
			String line = null;
			// JavaPOS escape prefix, ESC followed by a bar; the text after it names the print
			// command.
			String ESC = "\u001b|";
			
			line = ESC + "1B";
			posPrinter.printNormal(station, line);
			line = "1234-5, SampleDong, TestGu,   Sample Korea\n";
			posPrinter.printNormal(station, line);
			line = "Korea Visit Goverment         Lee Sang woo\n";			
			posPrinter.printNormal(station, line);
			line = "123-45-67890             TEL: 032)555-0100\n\n";
			posPrinter.printNormal(station, line);
			line = "2005/07/17 A402 00031          Park Ji Hoo\n";
			posPrinter.printNormal(station, line);
			line = "------------------------------------------\n";
			posPrinter.printNormal(station, line);
			line = "Item      Price  Qty Discount       Amount\n";
			posPrinter.printNormal(station, line);
			line = "------------------------------------------\n";
			posPrinter.printNormal(station, line);
			
			//items
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
		    // Ends in CR LF instead of LF; fulfillRecLine trims it for the width, so this row pads
		    // the same as the others.
		    line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\r\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	

			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	

			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	

			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			line = fulfillRecLine("LarkOne", "15.00$", "1", "0.00$", "15.00$\n");
			posPrinter.printNormal(station, line);	
			
			//total amount (double size)
			line = ESC + "3C" + " [Total]\n\n";
			// ESC|3C switches the character size for the total line; the ESC|N that follows
			// restores normal printing.
			posPrinter.printNormal(station, line);
			//restore font
			line =  ESC + "N";
			posPrinter.printNormal(station, line);
			line = "                    (YEN =          1,680)\n";
			posPrinter.printNormal(station, line);
			line = "                    (WON =         15,560)\n";
			posPrinter.printNormal(station, line);
			line = "                    (EUR =          12.45)\n";
			posPrinter.printNormal(station, line);
			line = "------------------------------------------\n";
			posPrinter.printNormal(station, line);
			line = ESC + "3C" + "[CASH]  20,000 (1$ = 1,037.70)\n\n";
			posPrinter.printNormal(station, line);
			//restore font
			line =  ESC + "N";
			posPrinter.printNormal(station, line);
			//change				
			line = " - Change  -4,440\n";				
			posPrinter.printNormal(station, line);
			line = "------------------------------------------\n";
			posPrinter.printNormal(station, line);
			//barcode
			posPrinter.printBarCode(station, "123456789012", 110, 100, 512, -2, -11); 
			//feed 5 lines
			line =  ESC +"5lF";
			// Feeds five lines between the barcode and the cut; cutPaper(100) then asks for a
			// full, 100 percent cut.
			posPrinter.printNormal(station, line);		

			//Cutting
			posPrinter.cutPaper(100);
		}
		catch( JposException je ){
			je.printStackTrace();
		}			
		
	}
	
	public static void main(String[] args) throws JposException {
		new MultiTest().test();
	}

	/**
	 * Each status listener only prints the event's status code, indented differently per device so
	 * their events can be told apart in one console.
	 */
	public class POSPrinterSUEListener implements StatusUpdateListener {

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			System.out.println("Priner1 : "+e.getStatus());
		}
	}

	public class POSPrinter2SUEListener implements StatusUpdateListener {

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			System.out.println("        Priner2 : "+e.getStatus());
		}
	}

	public class POSPrinter3SUEListener implements StatusUpdateListener {

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			System.out.println("        Priner3 : "+e.getStatus());
		}
	}

	public class POSPrinter4SUEListener implements StatusUpdateListener {

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			System.out.println("                Priner4 : "+e.getStatus());
		}
	}

	public class MSR1SUEListener implements StatusUpdateListener {

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			System.out.println(" msr1 : "+e.getStatus());
		}
	}

	
	public class MSR1DataListener implements DataListener {
		/**
		 * Reads all three tracks from the msr1 field, then re-enables data events. JavaPOS turns
		 * DataEventEnabled off when a data event is delivered, so without this no further swipe
		 * would be reported.
		 */
		public void dataOccurred(DataEvent e) {
			String track1;
			String track2;
			String track3;
			try {	
				track1 = new String(msr1.getTrack1Data());
				track2 = new String(msr1.getTrack2Data());
				track3 = new String(msr1.getTrack3Data());
				System.out.println("track1="+track1);
				System.out.println("track2="+track2);
				System.out.println("track3="+track3);
				msr1.setDataEventEnabled(true);
			} catch (JposException e1) {
				e1.printStackTrace();
			}
		}
		
	}

	
	
	public class CashSUEListener implements StatusUpdateListener {

		public void statusUpdateOccurred(StatusUpdateEvent e) {
			System.out.println("        CashDrawer  : "+e.getStatus());
		}
	}
	
}

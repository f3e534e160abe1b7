/*
 * Exercises a receipt printer and an optional cash drawer through the JavaPOS API. The printer is
 * opened, claimed and enabled, prints one line in a selected character set followed by blank
 * lines, and then each device is released, closed and reopened inside a loop before being released
 * and closed at the end. The two boolean flags decide which devices are touched; every device call
 * is guarded by its flag except the final printer release and close.
 */
import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class ArabicTest {
	public static void main(String[] args) throws JposException {
		String ESC = "\u001B";
		String LF = "\n";

		boolean useCashDrawer = false ;
		boolean usePrinter = true;
		String logicalDeviceName = "SRP-350plusIII";
		String logicalDeviceName2 = "SRPCDW";

		int drawerNo = 0;
		int printerNo = 2;
		int timeout = 5000;

		System.out.println( "Cash Drawer Test" );

		POSPrinter printer = null;
		CashDrawer cashDrawer = null;
		
		if(usePrinter) printer = new POSPrinter();
		if(useCashDrawer) cashDrawer = new CashDrawer();

		if(usePrinter) {
			// Open, claim and enable have to run in this order, since JavaPOS rejects output on a
			// device that is not both claimed and enabled.
			printer.open(logicalDeviceName); System.out.println( "1:Printer Open" );
			printer.claim(timeout); System.out.println( "1:Printer claim" );
			printer.setDeviceEnabled(true); System.out.println( "1:Printer Enable" );
			
			// Set after enabling and before printNormal, so the text below is converted with this
			// character set.
			printer.setCharacterSet(864);
		    String data = "";
		    data += " \ufffd\ub16a\uadcb\ufffd\u78bc\ufffd\ufffd " + LF;
            data += LF+LF+LF+LF+LF+LF+LF;
		    printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, data);
		}
		if(useCashDrawer) {
			cashDrawer.open(logicalDeviceName2); System.out.println( "1:Drawer Open" );
			cashDrawer.claim(timeout); System.out.println( "1:Drawer Claim" );
			cashDrawer.setDeviceEnabled(true); System.out.println( "1:Drawer Enable" );
			cashDrawer.openDrawer(); System.out.println( "1:Drawer kick off" );
		}

		// Starting at 4 makes the loop run exactly once: 4 < 5 enters, drawerNo goes from 4 to 5
		// and printerNo from 2 to 3, and 5 < 5 ends it. The final messages therefore print 5 and
		// 3.
		drawerNo = 4;
		while (drawerNo < 5) {
			if(useCashDrawer) {
				cashDrawer.release(); System.out.println( drawerNo + ":Drawer release" );
				cashDrawer.close(); System.out.println( drawerNo + ":Drawer close" );
			}
			if(usePrinter) {
				printer.release(); System.out.println( printerNo + ":Printer release" );
				printer.close(); System.out.println( printerNo + ":Printer close" );
				printer.open(logicalDeviceName); System.out.println( printerNo + ":Printer Open" );
				printer.claim(timeout); System.out.println( printerNo + ":Printer claim" );
				printer.setDeviceEnabled(true); System.out.println( printerNo + ":Printer Enable" );
			}
			if(useCashDrawer) {
				cashDrawer.open(logicalDeviceName2); System.out.println( printerNo + ":Drawer Open" );
				cashDrawer.claim(timeout); System.out.println( printerNo + ":Drawer Claim" );
				cashDrawer.setDeviceEnabled(true); System.out.println( printerNo + ":Drawer Enable" );
				cashDrawer.openDrawer(); System.out.println( printerNo + ":Drawer Kick off" );
			}
			printerNo++;
			drawerNo++;
		}
		
		if(useCashDrawer) {
			cashDrawer.release(); System.out.println( drawerNo + ":Drawer release" );
			cashDrawer.close(); System.out.println( drawerNo + ":Drawer close" );
		}
		printer.release(); System.out.println( printerNo + ":Printer release" );
		printer.close(); System.out.println( printerNo + ":Printer close" );
		
		System.out.println( "Finsh!!" );
	}
}

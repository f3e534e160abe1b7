/*
 * Opens a receipt printer and a cash drawer through JavaPOS, prints a header line and the same
 * digit string as three barcodes, and kicks the drawer open. Both devices are then cycled four
 * times through release, close, reopen, claim, enable and another drawer kick, and are finally
 * released and closed. Both flags are true here, so every guarded branch runs.
 */
import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class CASH {
	@SuppressWarnings("unused")
	public static void main(String[] args) throws JposException {

		boolean useCashDrawer = true ;
		boolean usePrinter = true;
		String logicalDeviceName = "SRP-350";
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
			printer.open(logicalDeviceName); System.out.println( "1:Printer Open" );
			printer.claim(timeout); System.out.println( "1:Printer claim" );
			printer.setDeviceEnabled(true); System.out.println( "1:Printer Enable" );
		    

			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "PTR_BCS_GS1DATABAR Start. data range is digits\n");

			printer.getRecLineWidth();
			// Symbologies are passed as raw integers rather than named constants; each barcode is
			// 127 high and 300 wide, centred with its text below.
			printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "1205140424113",  131 , 127, 300, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
			printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "1205140424113",  133 , 127, 300, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
			printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "1205140424113",  132 , 127, 300, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
		}
		if(useCashDrawer) {
			cashDrawer.open(logicalDeviceName2); System.out.println( "1:Drawer Open" );
			cashDrawer.claim(timeout); System.out.println( "1:Drawer Claim" );
			cashDrawer.setDeviceEnabled(true); System.out.println( "1:Drawer Enable" );
			cashDrawer.openDrawer(); System.out.println( "1:Drawer kick off" );
		}


		// Runs with drawerNo from 1 to 4, giving four cycles. printerNo climbs from 2 to 6 and
		// drawerNo ends at 5, and these are the numbers shown by the final release and close
		// messages.
		for (drawerNo = 1; drawerNo < 5; drawerNo++ ) {
			if(useCashDrawer) {
				// Each cycle takes down the drawer and then the printer, and rebuilds them in the
				// same order, kicking the drawer again each time.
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

/*
 * Prints a sample receipt through JavaPOS. A printer is opened, claimed and enabled, together with
 * a cash drawer when its flag is set, each drawer step coming just before the matching printer
 * step. The receipt text is built with lines padded to the printer's receipt width by makeLine and
 * sent in one printNormal call. The devices are then disabled, released and closed in that order.
 */
import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

public class CASH_ORPOS {
	public static void main(String[] args) throws JposException {

		boolean useCashDrawer = false ;
		boolean usePrinter = true;
		String logicalDeviceName = "SPP-R310";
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
			// Each if guards only the call on its line; the status message after it prints either
			// way.
			if(useCashDrawer) cashDrawer.open(logicalDeviceName2); System.out.println( "1:Drawer Open" );
			printer.open(logicalDeviceName); System.out.println( "1:Printer Open" );
			if(useCashDrawer) cashDrawer.claim(timeout); System.out.println( "1:Drawer Claim" );
			printer.claim(timeout); System.out.println( "1:Printer claim" );
			if(useCashDrawer) cashDrawer.setDeviceEnabled(true); System.out.println( "1:Drawer Enable" );
			printer.setDeviceEnabled(true); System.out.println( "1:Printer Enable" );
			if(useCashDrawer) cashDrawer.openDrawer(); System.out.println( "1:Drawer kick off" );
		    byte[] ESCSquence = {0x1B, 0x7C};
			String data;


			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "\n");
		    data = "";
			data += ("05-07-17/04:49/7159/29027/101/444\r\n");
		    // getRecLineChars supplies the characters per receipt line, so each padded line fills
		    // the width. For example, if it reports 48, "Sales: 157915" (13 chars) gains 35
		    // spaces.
		    data += makeLine("Cashier: 157915", printer.getRecLineChars(), false);
		    data += makeLine("Sales: 157915", printer.getRecLineChars(), false);
		    data += makeLine("Served by :                   Alex Sample", printer.getRecLineChars(), false);
		    data += makeLine("------------------------------------------------", printer.getRecLineChars(), false);
			// Unlike the padded lines, these end with an explicit CR LF.
			data += "Change Due                              0.00    \r\n";
			data += " \ufffd\ub335\u3078\uadfc\uaeb3\ub4f0\ufffd \ufffd\ub335\u3078\ub2e2\u3394\ufffd \ufffd\ub336\ub06e\u2126\uaf94\ufffd \ufffd\ub335\u2126\uaf93\ub128\ub169\ubd95\u2126\ufffd \ufffd\ub335\u03a9\uadf9\u3079\ub4f0\uadfc\ub4f0\ufffd \ufffd\ufffd \r\n";
			data += " \ufffd\ub335\u3078\uadfc\uaeb3\ub4f0\u3394\ub125\u3168\ucb3cchool \ufffd\ub336\ub06e\u2126\uaf94\ufffd 12345 \ufffd\ub335\u03a9\uadf9\u3079\ub4f0\uadfc\ub4f0\ufffd \ufffd\ufffd \u746a\u9ebb\ufffd\ub4f2\ub335\u24dc\ub4f0\ufffd";
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, data);
		}
		if(useCashDrawer) {
			cashDrawer.setDeviceEnabled(false);
		}
		// Shutdown mirrors startup in reverse: disable, then release, then close, with the drawer
		// step before the printer step each time.
		printer.setDeviceEnabled(false);
		if(useCashDrawer) cashDrawer.release();
		System.out.println( drawerNo + ":Drawer release" );
		printer.release(); System.out.println( printerNo + ":Printer release" );
		if(useCashDrawer) cashDrawer.close();
		System.out.println( drawerNo + ":Drawer close" );
		printer.close(); System.out.println( printerNo + ":Printer close" );
		
		System.out.println( "Finsh!!" );
	}

	
	// Pads str with spaces up to width, optionally ending it with CR LF.
	private static String makeLine(String str, int width, boolean isEnter)
	{

		// No space is added when str is already width long or longer, and the string is never
		// truncated.
		for(int i=str.length();i<width;i++)
		{
			str+=" ";
		}
		if (isEnter) {
			str+="\r\n";
		}
		return str;
	}
		
	
}

/*
 * Runs the older printer service through the JavaPOS host against the StandIn. It prints text, an
 * EAN-13 barcode and a cut, opens the drawer and sees it report open and then closed, and fails to
 * open entries whose service class cannot be found. Before the tests, two such entries are added
 * to the StandIn's temporary jpos.xml, so the host reads them from the same file as the working
 * entries.
 */
package com.bixolon.jpos.services.printers;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;

/** The older generation's BIXOLONPrinterService through the JavaPOS host against the stand-in printer */
class BixolonPrinterServiceTest {
	@RegisterExtension
	static final StandIn standIn = new StandIn();

	@BeforeAll
	static void addEntryWithNoService() throws Exception {
		// the shipped jpos.xml on the stand-in's port, plus entries whose service class does not exist
		String bad = "<JposEntry logicalName=\"NoService\"><creation factoryClass=\"com.bixolon.jpos.services.create."
				+ "BixolonJposServiceInstanceFactory\" serviceClass=\"com.bixolon.jpos.services.printers.NoSuchService\"/>"
				+ "<vendor name=\"BIXOLON\" url=\"\"/><jpos category=\"POSPrinter\" version=\"1.13\"/>"
				+ "<product description=\"\" name=\"\" url=\"\"/></JposEntry>"
				+ "<JposEntry logicalName=\"NoHisenseService\"><creation factoryClass=\"com.zalmevik.jpos.services.create."
				+ "HisenseJposServiceInstanceFactory\" serviceClass=\"com.zalmevik.jpos.services.printers.NoSuchService\"/>"
				+ "<vendor name=\"BIXOLON\" url=\"\"/><jpos category=\"POSPrinter\" version=\"1.13\"/>"
				+ "<product description=\"\" name=\"\" url=\"\"/></JposEntry></JposEntries>";
		// The StandIn extension's beforeAll has already run by now, so this property names its
		// temporary copy, and the file in the working directory stays unchanged.
		Path xml = Path.of(System.getProperty("jpos.config.populatorFile"));
		// The entries are spliced in by replacing the closing tag, which is why the added text
		// ends with </JposEntries>.
		Files.writeString(xml, Files.readString(xml).replace("</JposEntries>", bad));
	}

	@Test
	void printsTextAndBarcodeAndCuts() throws Exception {
		POSPrinter printer = new POSPrinter();
		printer.open("BIXOLONPrinter");
		try {
			printer.claim(1000);
			printer.setDeviceEnabled(true);
			printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "Old generation\n");
			printer.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "123456789012", POSPrinterConst.PTR_BCS_EAN13, 80, 2,
					POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
			printer.cutPaper(90);
		} finally {
			printer.close();
		}
		// Waits up to five seconds for the cut and does not check the result. The asserts below
		// check the whole output, joined by newlines, for the text, the barcode, and a cut placed
		// after the barcode.
		standIn.shows("[CUT]");
		String out = String.join("\n", standIn.shown);
		assertTrue(out.contains("Old generation"), out);
		assertTrue(out.contains("[BARCODE 67 123456789012]"), out);
		assertTrue(out.indexOf("[CUT]") > out.indexOf("[BARCODE"), out);
	}

	@Test
	void drawerOpensAndReportsOpenThenClosed() throws Exception {
		CashDrawer drawer = new CashDrawer();
		drawer.open("BIXOLONCashDrawer");
		try {
			drawer.claim(1000);
			drawer.setDeviceEnabled(true);
			assertFalse(drawer.getDrawerOpened());
			drawer.openDrawer();
			assertTrue(standIn.shows("[DRAWER OPEN]"));
			// The state is read only after a 300 ms pause following each drawer mark, giving the
			// service time to see the change.
			Thread.sleep(300);
			assertTrue(drawer.getDrawerOpened());
			assertTrue(standIn.shows("[DRAWER CLOSED]"));
			Thread.sleep(300);
			assertFalse(drawer.getDrawerOpened());
		} finally {
			drawer.close();
		}
	}

	@Test
	void serviceClassThatDoesNotExistFailsToOpen() {
		// Both entries name a service class that does not exist. The first only has to throw; the
		// second must fail with error code 104.
		assertThrows(JposException.class, () -> new POSPrinter().open("NoService"));
		assertEquals(104, assertThrows(JposException.class, () -> new POSPrinter().open("NoHisenseService")).getErrorCode());
	}
}

/*
 * Drives a POSPrinter opened as "SLP-DX420" and checks the label output that StandIn reports
 * through shows(). Text with escape sequences, a barcode and a directIO block are all checked only
 * after markFeed(1), whose output includes "P1". Other tests cover a refused DataMatrix barcode,
 * code page 864 output, validateData leaving no trace on the label, and a cover-open status
 * turning markFeed into an extended error. The StandIn extension is static, so every test shares
 * one instance. closePrinter runs after each test so the next test can open the device again.
 */
package com.bixolon.jpos.services.labelprinter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** The label printer job through the JavaPOS host (jpos.POSPrinter on the LabelPrinter entry) against the stand-in */
class StandardLabelPrinterServiceTest {
	/**
	 * Every print call in this class targets this station constant.
	 */
	static final int RECEIPT = POSPrinterConst.PTR_S_RECEIPT;
	@RegisterExtension
	static final StandIn standIn = new StandIn();
	POSPrinter printer = new POSPrinter();

	@AfterEach
	void closePrinter() throws JposException {
		// Guarded so teardown does not call close on a device that a failed test never opened.
		if (printer.getState() != JposConst.JPOS_S_CLOSED)
			printer.close();
	}

	/**
	 * Open, claim, enable is the JavaPOS order; output methods need a claimed and enabled device.
	 */
	void openClaimEnable() throws JposException {
		printer.open("SLP-DX420");
		printer.claim(1000);
		printer.setDeviceEnabled(true);
	}

	@Test
	void printsTextBarcodeAndBlockAsSlcsLabel() throws Exception {
		openClaimEnable();
		// The second line's ESC|cA and ESC|bC sequences are checked only through the
		// ",B,F,'Centred'" ending expected below.
		printer.printNormal(RECEIPT, "Label text\n\u001b|cA\u001b|bCCentred\n");
		printer.printBarCode(RECEIPT, "CODE128DATA", POSPrinterConst.PTR_BCS_Code128, 80, 2,
				POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
		// The assertion below expects these comma-separated bytes to appear unchanged after a "BD"
		// prefix.
		printer.directIO(100, null, "10,10,200,200,B".getBytes());
		// markFeed(1) ends the label, so every shows() check follows it.
		printer.markFeed(1);
		assertTrue(standIn.shows("T0,0,1,1,1,0,0,N,N,F,'Label text'"));
		assertTrue(standIn.shows(",B,F,'Centred'"));
		assertTrue(standIn.shows("'CODE128DATA'"));
		assertTrue(standIn.shows("BD10,10,200,200,B"));
		assertTrue(standIn.shows("P1"));
	}

	@Test
	void dataMatrixThatMakesNoLabelCommandIsRefused() throws Exception {
		openClaimEnable();
		// DataMatrix at 100 by 100 must fail with JPOS_E_ILLEGAL rather than print anything.
		JposException e = assertThrows(JposException.class, () -> printer.printBarCode(RECEIPT, "DATA",
				POSPrinterConst.PTR_BCS_DATAMATRIX, 100, 100, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_NONE));
		assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
	}

	@Test
	void arabicCommaInCodePage864IsPrintedAsItsOwnByte() throws Exception {
		openClaimEnable();
		printer.setCharacterSet(864);
		printer.printNormal(RECEIPT, "1\u060C2\n");
		printer.markFeed(1);
		// On failure the message lists every shown line, so the actual byte for U+060C is visible.
		assertTrue(standIn.shows("'1\u00AC2'"), String.join("\n", standIn.shown));
	}

	@Test
	void labelHasThePrintedLeadTextAndNothingOfValidateData() throws Exception {
		openClaimEnable();
		printer.validateData(RECEIPT, "NOTPRINTED\n");
		printer.printNormal(RECEIPT, "Lead \u001b|bCBold\n");
		printer.markFeed(1);
		assertTrue(standIn.shows("'Lead '"));
		assertTrue(standIn.shows("P1"));
		// Joins all shown output so NOTPRINTED is rejected anywhere, not only in one line.
		assertFalse(String.join("", standIn.shown).contains("NOTPRINTED"));
	}

	@Test
	void coverOpenGivesStatusUpdateAndThePrintIsRefused() throws Exception {
		LinkedBlockingQueue<Integer> status = new LinkedBlockingQueue<>();
		// Registered before open so status events raised during enable are captured.
		printer.addStatusUpdateListener(e -> status.add(e.getStatus()));
		// Set before open, so the device is already in this state when enabled; sent again in
		// finally so later tests sharing the static StandIn don't start with it.
		standIn.command("cover");
		try {
			openClaimEnable();
			Integer s;
			// Skips other status events until COVER_OPEN arrives; a 5-second poll timeout leaves s
			// null and fails the next assertion.
			while ((s = status.poll(5, TimeUnit.SECONDS)) != null && s != POSPrinterConst.PTR_SUE_COVER_OPEN)
				;
			assertEquals(POSPrinterConst.PTR_SUE_COVER_OPEN, s);
			// printNormal is accepted; the cover error surfaces only at markFeed.
			printer.printNormal(RECEIPT, "not printed\n");
			JposException e = assertThrows(JposException.class, () -> printer.markFeed(1));
			assertEquals(JposConst.JPOS_E_EXTENDED, e.getErrorCode());
			assertEquals(POSPrinterConst.JPOS_EPTR_COVER_OPEN, e.getErrorCodeExtended());
		} finally {
			standIn.command("cover");
		}
	}
}

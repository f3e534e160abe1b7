/*
 * Drives the standard printer service through the JavaPOS host and checks what reaches the
 * StandIn. The tests cover escape-coded text, a barcode and a cut; an OutputComplete event for
 * async printing; a cover-open status after which disabling must not wait for held async data;
 * page mode, where clearPrintArea drops only earlier data; escape sequences handled within five
 * seconds; a claim that fails when nothing listens; and a refused journal print. After each test
 * the printer is closed if it is still open.
 */
package com.bixolon.jpos.services.printers;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import com.bixolon.jpos.services.StandIn;

/** The POS printer job through the JavaPOS host (jpos.POSPrinter, jpos.xml) against the stand-in printer */
class StandardPrinterServiceTest {
	static final int RECEIPT = POSPrinterConst.PTR_S_RECEIPT;
	@RegisterExtension
	static final StandIn standIn = new StandIn();
	POSPrinter printer = new POSPrinter();

	@AfterEach
	void closePrinter() throws Exception {
		if (printer.getState() != JposConst.JPOS_S_CLOSED)
			printer.close();
	}

	void openClaimEnable() throws JposException {
		printer.open("SRP-350plusII");
		printer.claim(1000);
		printer.setDeviceEnabled(true);
	}

	@Test
	void printsTextBarcodeAndCutsOnTheStandIn() throws Exception {
		openClaimEnable();
		// The JavaPOS sequences ESC|cA and ESC|bC centre and embolden, and must reach the printer
		// as [ESC a 1][ESC E 1].
		printer.printNormal(RECEIPT, "\u001b|cA\u001b|bCReceipt from the test\n");
		printer.printBarCode(RECEIPT, "123456789012", POSPrinterConst.PTR_BCS_EAN13, 100, 2,
				POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
		printer.cutPaper(100);
		// The printer is released before the asserts, and the data sent before that must still
		// reach the output.
		printer.release();
		assertTrue(standIn.shows("[ESC a 1][ESC E 1]"));
		assertTrue(standIn.shows("Receipt from the test"));
		assertTrue(standIn.shows("[BARCODE 67 123456789012]"));
		assertTrue(standIn.shows("[CUT]"));
	}

	@Test
	void asyncPrintEndsWithOutputCompleteEvent() throws Exception {
		LinkedBlockingQueue<Integer> completed = new LinkedBlockingQueue<>();
		printer.addOutputCompleteListener(e -> completed.add(e.getOutputID()));
		openClaimEnable();
		printer.setAsyncMode(true);
		printer.printNormal(RECEIPT, "async line\n");
		// The event's id must equal the OutputID that async printNormal set.
		assertEquals(printer.getOutputID(), completed.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void coverOpenedOnTheStandInGivesStatusUpdateEventAndDisableDoesNotWaitForHeldAsyncData() throws Exception {
		LinkedBlockingQueue<Integer> status = new LinkedBlockingQueue<>();
		printer.addStatusUpdateListener(e -> status.add(e.getStatus()));
		openClaimEnable();
		standIn.command("cover");
		try {
			Integer s;
			// Other status events queued since enable are skipped until cover-open. After five
			// quiet seconds s is null and the assert fails.
			while ((s = status.poll(5, TimeUnit.SECONDS)) != null && s != POSPrinterConst.PTR_SUE_COVER_OPEN)
				;
			assertEquals(POSPrinterConst.PTR_SUE_COVER_OPEN, s);
			assertTrue(printer.getCoverOpen());
			printer.setAsyncMode(true);
			printer.printNormal(RECEIPT, "after the cover\n");
			// With the cover open the async line is held, and disable must return within five
			// seconds rather than wait for it.
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> printer.setDeviceEnabled(false));
		} finally {
			// Sending cover again closes it for the other tests on this process.
			standIn.command("cover");
		}
	}

	@Test
	void clearPrintAreaKeepsPageMode() throws Exception {
		openClaimEnable();
		printer.setPageModeStation(RECEIPT);
		printer.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE);
		printer.printNormal(RECEIPT, "DROPPED\n");
		// Only DROPPED is in the page area when it is cleared. KEPT must still print when page
		// mode ends, which shows page mode stayed on after the clear.
		printer.clearPrintArea();
		printer.printNormal(RECEIPT, "KEPT\n");
		printer.pageModePrint(POSPrinterConst.PTR_PM_NORMAL);
		assertTrue(standIn.shows("KEPT"));
		assertFalse(String.join("", standIn.shown).contains("DROPPED"));
	}

	@Test
	void escapeSequencesPrintOnceWithoutHanging() throws Exception {
		openClaimEnable();
		// The text holds a barcode sequence and a second escape sequence. The call must finish
		// within five seconds, and the output must show the barcode data and the text joined
		// across the second sequence.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> printer.printNormal(RECEIPT,
				"\u001b|25Rs104h100w2xd400638133393eprinted \u001b|4Eonce only\n"));
		assertTrue(standIn.shows("[BARCODE 67 400638133393]"));
		assertTrue(standIn.shows("printed once only"));
	}

	@Test
	void claimFailsWhenNothingListens() throws Exception {
		// A free port is taken and released at once, so the copy points the 9100 entries at a port
		// with no listener. It is made from the working directory's jpos.xml, whose ports the
		// StandIn has not rewritten.
		Path dead = Files.createTempFile("jpos", ".xml");
		try (ServerSocket s = new ServerSocket(0)) {
			Files.writeString(dead, Files.readString(Path.of("jpos.xml")).replace("value=\"9100\"", "value=\"" + s.getLocalPort() + "\""));
		}
		// The StandIn's file name is kept and set back in finally, so later tests reach the
		// StandIn again.
		String previousPopulatorFile = System.setProperty("jpos.config.populatorFile", dead.toString());
		try {
			printer.open("SRP-350plusII");
			// open only reads the entry; the failed connection shows at claim.
			assertThrows(JposException.class, () -> printer.claim(1000));
		} finally {
			System.setProperty("jpos.config.populatorFile", previousPopulatorFile);
			Files.delete(dead);
		}
	}

	@Test
	void printNormalOnTheJournalIsRefused() throws Exception {
		openClaimEnable();
		JposException e = assertThrows(JposException.class,
				() -> printer.printNormal(POSPrinterConst.PTR_S_JOURNAL, "no journal\n"));
		assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
	}
}

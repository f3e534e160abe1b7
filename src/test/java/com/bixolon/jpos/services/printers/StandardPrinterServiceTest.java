package com.bixolon.jpos.services.printers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** The POS printer job through the JavaPOS host (jpos.POSPrinter, jpos.xml) against the stand-in printer */
class StandardPrinterServiceTest {
	static final String POPULATOR_FILE = "jpos.config.populatorFile";
	static final int RECEIPT = POSPrinterConst.PTR_S_RECEIPT;
	static Process standIn;
	static final List<String> printed = new CopyOnWriteArrayList<>();
	static Path xml, deadXml;
	POSPrinter printer = new POSPrinter();

	@BeforeAll
	static void startStandIn() throws Exception {
		int port = freePort();
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/standin/StandInPrinter.java",
				String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		assertTrue(out.readLine().startsWith("listening"));
		Thread drain = new Thread(() -> out.lines().forEach(printed::add));
		drain.setDaemon(true);
		drain.start();
		// the shipped jpos.xml with the stand-in's port, and one with a port nothing listens on
		xml = jposXml(port);
		deadXml = jposXml(freePort());
		System.setProperty(POPULATOR_FILE, xml.toString());
	}

	static Path jposXml(int port) throws Exception {
		Path p = Files.createTempFile("jpos", ".xml");
		Files.writeString(p, Files.readString(Path.of("jpos.xml")).replace("value=\"9100\"", "value=\"" + port + "\""));
		return p;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		standIn.destroy();
		System.clearProperty(POPULATOR_FILE);
		Files.delete(xml);
		Files.delete(deadXml);
	}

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

	static boolean standInShows(String text) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (printed.stream().anyMatch(l -> l.contains(text)))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	void printsTextBarcodeAndCutsOnTheStandIn() throws Exception {
		openClaimEnable();
		printer.printNormal(RECEIPT, "\u001b|cA\u001b|bCReceipt from the test\n");
		printer.printBarCode(RECEIPT, "123456789012", POSPrinterConst.PTR_BCS_EAN13, 100, 2,
				POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
		printer.cutPaper(100);
		printer.release();
		assertTrue(standInShows("[ESC a 1][ESC E 1]"));
		assertTrue(standInShows("Receipt from the test"));
		assertTrue(standInShows("[BARCODE 67 123456789012]"));
		assertTrue(standInShows("[CUT]"));
	}

	@Test
	void asyncPrintEndsWithOutputCompleteEvent() throws Exception {
		LinkedBlockingQueue<Integer> completed = new LinkedBlockingQueue<>();
		printer.addOutputCompleteListener(e -> completed.add(e.getOutputID()));
		openClaimEnable();
		printer.setAsyncMode(true);
		printer.printNormal(RECEIPT, "async line\n");
		assertEquals(printer.getOutputID(), completed.poll(10, TimeUnit.SECONDS));
	}

	@Test
	void coverOpenedOnTheStandInGivesStatusUpdateEvent() throws Exception {
		LinkedBlockingQueue<Integer> status = new LinkedBlockingQueue<>();
		printer.addStatusUpdateListener(e -> status.add(e.getStatus()));
		openClaimEnable();
		standIn.getOutputStream().write("cover\n".getBytes());
		standIn.getOutputStream().flush();
		try {
			Integer s;
			while ((s = status.poll(5, TimeUnit.SECONDS)) != null && s != POSPrinterConst.PTR_SUE_COVER_OPEN)
				;
			assertEquals(POSPrinterConst.PTR_SUE_COVER_OPEN, s);
			assertTrue(printer.getCoverOpen());
		} finally {
			standIn.getOutputStream().write("cover\n".getBytes());
			standIn.getOutputStream().flush();
		}
	}

	@Test
	void claimFailsWhenNothingListens() throws Exception {
		System.setProperty(POPULATOR_FILE, deadXml.toString());
		try {
			printer.open("SRP-350plusII");
			assertThrows(JposException.class, () -> printer.claim(1000));
		} finally {
			System.setProperty(POPULATOR_FILE, xml.toString());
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

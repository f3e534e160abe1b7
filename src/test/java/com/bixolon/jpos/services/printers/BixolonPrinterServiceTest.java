package com.bixolon.jpos.services.printers;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The older generation's BIXOLONPrinterService through the JavaPOS host against the stand-in printer */
class BixolonPrinterServiceTest {
	static Process standIn;
	static final List<String> printed = new CopyOnWriteArrayList<>();
	static Path xml;

	@BeforeAll
	static void startStandIn() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/standin/StandInPrinter.java",
				String.valueOf(port)).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		assertTrue(out.readLine().startsWith("listening"));
		Thread drain = new Thread(() -> out.lines().forEach(printed::add));
		drain.setDaemon(true);
		drain.start();
		// the shipped jpos.xml on the stand-in's port, plus an entry whose service class does not exist
		String bad = "<JposEntry logicalName=\"NoService\"><creation factoryClass=\"com.bixolon.jpos.services.create."
				+ "BixolonJposServiceInstanceFactory\" serviceClass=\"com.bixolon.jpos.services.printers.NoSuchService\"/>"
				+ "<vendor name=\"BIXOLON\" url=\"\"/><jpos category=\"POSPrinter\" version=\"1.13\"/>"
				+ "<product description=\"\" name=\"\" url=\"\"/></JposEntry></JposEntries>";
		xml = Files.createTempFile("jpos", ".xml");
		Files.writeString(xml, Files.readString(Path.of("jpos.xml")).replace("value=\"9100\"", "value=\"" + port + "\"")
				.replace("</JposEntries>", bad));
		System.setProperty("jpos.config.populatorFile", xml.toString());
	}

	@AfterAll
	static void stopStandIn() throws Exception {
		standIn.destroy();
		System.clearProperty("jpos.config.populatorFile");
		Files.delete(xml);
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
		for (int i = 0; i < 50 && printed.stream().noneMatch(l -> l.contains("[CUT]")); i++)
			Thread.sleep(100);
		String out = String.join("\n", printed);
		assertTrue(out.contains("Old generation"), out);
		assertTrue(out.contains("[BARCODE 67 123456789012]"), out);
		assertTrue(out.indexOf("[CUT]") > out.indexOf("[BARCODE"), out);
	}

	@Test
	void serviceClassThatDoesNotExistFailsToOpen() {
		assertThrows(JposException.class, () -> new POSPrinter().open("NoService"));
	}
}

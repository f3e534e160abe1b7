/*
 * Runs the sample programs TestMain, PagemodeTest, MultiConnection and OCETest against the
 * "defaultPrinter" entry. Results are checked in StandIn's shown output or in captured console
 * text. Here StandIn is a plain instance field started before and stopped after each test, so each
 * test method gets its own instance rather than a static one shared by the class.
 */
package com.bixolon.jpos.test.script;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.bixolon.jpos.services.StandIn;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The script samples through the JavaPOS host against the stand-in printer ("defaultPrinter" of jpos.xml) */
class ScriptSamplesTest {
	StandIn standIn = new StandIn();

	@BeforeEach
	void start() throws Exception {
		standIn.start();
	}

	@AfterEach
	void stop() throws Exception {
		standIn.stop();
	}

	@Test
	void testMainPrintsAndCuts() throws Exception {
		TestMain.main(new String[0]);
		assertTrue(standIn.shows("[CUT]"), String.join("\n", standIn.shown));
		// "[disconnected]" shown means the sample released and closed its connection.
		assertTrue(standIn.shows("[disconnected]"), "released and closed");
	}

	@Test
	void pagemodeTestRunsOnToRelease() throws Exception {
		new PagemodeTest("defaultPrinter").run(1);
		assertTrue(standIn.shows("[GS a 0]"), String.join("\n", standIn.shown));
	}

	@Test
	void multiConnectionReleasesAndClosesItsPrinters() throws Exception {
		new MultiConnection("defaultPrinter", "", "").run(1, false);
		assertTrue(standIn.shows("[CUT]"), String.join("\n", standIn.shown));
		assertTrue(standIn.shows("[disconnected]"), "released and closed");
	}

	@Test
	void oceTestRetriesAnOpenThatFailsUntilFiveFailures() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream previous = System.out;
		// Console output goes to a buffer with autoflush and is restored in finally even if run
		// throws.
		System.setOut(new PrintStream(out, true));
		try {
			// The open of this name is expected to fail; asked for 10 runs, the output must report
			// "count : 5", so retries stop after five failures.
			new OCETest("NoSuchPrinter").run(10);
		} finally {
			System.setOut(previous);
		}
		assertTrue(out.toString().contains("count : 5"), out.toString());
		assertTrue(out.toString().contains("OCETest Finsh!!"));
	}
}

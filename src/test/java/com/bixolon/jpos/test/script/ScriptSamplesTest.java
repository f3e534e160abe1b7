/*
 * Each test gets its own StandIn, started before and stopped after, because JUnit 5 creates a new
 * test instance for each method. The test runs one sample program to its end and then checks the
 * text that StandIn recorded, using shows(). When a check fails, its message joins every recorded
 * line, so the failure shows the whole run.
 */
package com.bixolon.jpos.test.script;

import static org.junit.jupiter.api.Assertions.assertTrue;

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
		assertTrue(standIn.shows("[disconnected]"), "released and closed");
	}

	@Test
	void pagemodeTestRunsOnToRelease() throws Exception {
		// The sample is run against the "defaultPrinter" entry with an argument of 1, and the call
		// must return before the assertion runs.
		new PagemodeTest("defaultPrinter").run(1);
		assertTrue(standIn.shows("[GS a 0]"), String.join("\n", standIn.shown));
	}

	@Test
	void multiConnectionReleasesAndClosesItsPrinters() throws Exception {
		new MultiConnection("defaultPrinter", "", "").run(1, false);
		assertTrue(standIn.shows("[CUT]"), String.join("\n", standIn.shown));
		assertTrue(standIn.shows("[disconnected]"), "released and closed");
	}
}

/*
 * Opens a LineDisplay by logical name, claims and enables it, then writes two rows and clears
 * them. Each step is checked against the bracketed markers in StandIn's shown text. Output for
 * BCD-2000 carries only cursor and attribute markers. Output for BCD-3000 is additionally wrapped
 * in [ESC = 32] … [ESC = 48]. Further tests re-enable with a running marquee, exceed the window
 * count and write to the last column with an inter-character wait.
 */
package com.bixolon.jpos.services.linedisplay;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;

/** The line display job through the JavaPOS host (jpos.LineDisplay, jpos.xml) against the stand-in */
class StandardLinedisplayServiceTest {
	@RegisterExtension
	static final StandIn standIn = new StandIn();
	LineDisplay display = new LineDisplay();

	@AfterEach
	void closeDisplay() throws JposException {
		// Only closes an open device, so tests that fail before open don't also fail in teardown.
		if (display.getState() != JposConst.JPOS_S_CLOSED)
			display.close();
	}

	/**
	 * Leaves the display open, enabled and cleared for the calling test.
	 */
	void showRowsAndClear(String ldn) throws Exception {
		display.open(ldn);
		display.claim(1000);
		display.setDeviceEnabled(true);
		display.displayTextAt(0, 0, "Row one", LineDisplayConst.DISP_DT_NORMAL);
		display.displayTextAt(1, 2, "Row two", LineDisplayConst.DISP_DT_REVERSE);
		assertTrue(standIn.shows("Row two"));
		display.clearText();
		assertTrue(standIn.shows("[CLEAR]"));
	}

	@Test
	void displaysTwoRowsAndClearsOnTheStandIn() throws Exception {
		showRowsAndClear("BCD-2000");
		display.displayTextAt(0, 10, "7", LineDisplayConst.DISP_DT_NORMAL);
		// Markers are 1-based column,row: displayTextAt(0, 10) gives [CURSOR 11,1], and (1, 2)
		// gives [CURSOR 3,2].
		assertTrue(standIn.shows("[CURSOR 11,1]7"));
		assertTrue(standIn.shows("[CURSOR 1,1]Row one"));
		// The reverse attribute is bracketed by [US r 1] before the text and [US r 0] after it.
		assertTrue(standIn.shows("[CURSOR 3,2][US r 1]Row two[US r 0]"));
	}

	@Test
	void linkedDisplayTalksThroughThePrinterPortFramed() throws Exception {
		showRowsAndClear("BCD-3000");
		assertTrue(standIn.shows("[ESC = 32][CURSOR 3,2][US r 1]Row two[US r 0][ESC = 48]"));
		assertTrue(standIn.shows("[CLEAR][ESC = 48]"));
	}

	@Test
	void reEnablingWithARunningMarqueeDoesNotThrow() throws Exception {
		showRowsAndClear("BCD-2000");
		display.createWindow(0, 0, 1, 20, 1, 40);
		display.setMarqueeUnitWait(100);
		display.displayText("A marquee text longer than the display", LineDisplayConst.DISP_DT_NORMAL);
		display.setMarqueeType(LineDisplayConst.DISP_MT_LEFT);
		// Disabling while the marquee runs, then re-enabling, must not throw.
		display.setDeviceEnabled(false);
		assertDoesNotThrow(() -> display.setDeviceEnabled(true));
	}

	@Test
	void windowBeyondDeviceWindowsIsIllegal() throws Exception {
		showRowsAndClear("BCD-2000");
		// Creates as many windows as getDeviceWindows reports, so the next createWindow exceeds
		// the limit.
		for (int i = 0; i < display.getDeviceWindows(); i++)
			display.createWindow(0, 0, 2, 20, 2, 20);
		JposException e = assertThrows(JposException.class, () -> display.createWindow(0, 0, 2, 20, 2, 20));
		assertEquals(JposConst.JPOS_E_ILLEGAL, e.getErrorCode());
	}

	@Test
	void textToTheLastColumnWithInterCharacterWaitSetsTheScrollModes() throws Exception {
		showRowsAndClear("BCD-2000");
		display.setInterCharacterWait(10);
		display.displayTextAt(1, 18, "CD", LineDisplayConst.DISP_DT_NORMAL);
		// "CD" from column 18 puts C at 1-based column 19 and D at 20, the last; D alone is
		// expected with [US 03] before it and [US 01] after.
		assertTrue(standIn.shows("[CURSOR 20,2][US 03]D[US 01]"), String.join("\n", standIn.shown));
	}
}

/*
 * UI tests that run CheckHealth's POS printer command on a separate thread, wait for its dialog
 * among all open windows, press its buttons on the Swing event thread and check that the command
 * thread then ends. One test passes an unknown logical name and closes the error box; the other
 * prints the test page and checks that the StandIn shows the text and a cut. Tests are skipped
 * when there is no display.
 */
package com.bixolon.jpos.checkhealth;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;

/**
 * The check-health command through the JavaPOS host against the stand-in; its windows need a display
 * (CI: xvfb-run)
 */
public class CheckHealthCommandTest {
	@RegisterExtension
	static final StandIn standIn = new StandIn();

	@BeforeEach
	void needsDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
	}

	/** the first dialog showing with this title, waited for up to 20 s */
	static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
			Thread.sleep(100);
		}
		// fail has a generic return type, so it can serve as this return value; it throws rather
		// than returning.
		return fail("no dialog " + title);
	}

	public static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			// Searches nested containers depth first; the first button with exactly this text is
			// returned, or null when none matches.
			AbstractButton b = k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
					? (AbstractButton) k : k instanceof Container ? button((Container) k, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}

	static Thread run(Runnable command) {
		// The command runs off the test thread, so the test can find and press its dialog while
		// the command waits.
		Thread t = new Thread(command);
		t.start();
		return t;
	}

	@Test
	void unknownLogicalNameEndsWithTheErrorBox() throws Exception {
		Thread command = run(() -> new CheckHealth().executePOSPrinter("NoSuchDevice"));
		JDialog box = dialog("Check Health - Interactive : NoSuchDevice");
		// Swing changes go through invokeAndWait, so they happen on the event thread and are
		// finished before the join.
		SwingUtilities.invokeAndWait(box::dispose);
		// Gives the command up to 10 s to end once its window is gone.
		command.join(10000);
		assertFalse(command.isAlive());
	}

	@Test
	void posPrinterDialogPrintsItsTestPageOnTheStandIn() throws Exception {
		Thread command = run(() -> new CheckHealth().executePOSPrinter("SRP-350plusII"));
		JDialog d = dialog("POSPrinter Check Health - Interactive");
		SwingUtilities.invokeAndWait(button(d, "Print")::doClick);
		assertTrue(standIn.shows("SRP-350plusII Thermal Receipt Printer"));
		assertTrue(standIn.shows("[CUT]"));
		SwingUtilities.invokeAndWait(button(d, "Close")::doClick);
		command.join(10000);
		assertFalse(command.isAlive());
	}
}

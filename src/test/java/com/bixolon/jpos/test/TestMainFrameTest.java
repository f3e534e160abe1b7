/*
 * Opens the test program's main window and, on its POS printer tab, selects the label printer
 * entry, opens it with the O/C/E button and prints from the label panel. The StandIn's output must
 * show the label text and its ending print command, after which the device is closed and the frame
 * disposed. The test is skipped without a display, and every Swing action runs on the event thread
 * through invokeAndWait.
 */
package com.bixolon.jpos.test;

import static com.bixolon.jpos.checkhealth.CheckHealthCommandTest.button;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;
import com.bixolon.jpos.test.posprinter.LabelPanel;

/** The test program's window (CI: xvfb-run) through the JavaPOS host against the stand-in */
class TestMainFrameTest {
	@RegisterExtension
	static final StandIn standIn = new StandIn();

	/**
	 * Depth-first search for the first component matching the predicate. A container is searched
	 * inside only when it does not match itself.
	 */
	static Component find(Container c, Predicate<Component> which) {
		for (Component k : c.getComponents()) {
			Component found = which.test(k) ? k : k instanceof Container ? find((Container) k, which) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void labelPageOfThePosPrinterTabPrintsOnTheLabelPrinter() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		SwingUtilities.invokeAndWait(TestMainFrame::new);
		JFrame frame = null;
		// The constructor's result is not kept, so the frame is looked up among all open windows
		// by its title; the last match wins.
		for (Window w : Window.getWindows())
			if (w instanceof JFrame && "BIXOLON JPOS Test Program".equals(((JFrame) w).getTitle()))
				frame = (JFrame) w;
		Container tab = frame.getContentPane();
		// The first combo box in the content pane selects the device entry to open.
		SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) find(tab, k -> k instanceof JComboBox)).setSelectedItem("SLP-DX420"));
		SwingUtilities.invokeAndWait(button(tab, "O/C/E")::doClick);
		SwingUtilities.invokeAndWait(button((Container) find(tab, k -> k instanceof LabelPanel), "Print Text")::doClick);
		assertTrue(standIn.shows("'Label Print Test(0fT)'"), String.join("\n", standIn.shown));
		assertTrue(standIn.shows("(right)'P1"), "the label ends in its print command");
		SwingUtilities.invokeAndWait(button(tab, "Close")::doClick);
		frame.dispose();
	}
}

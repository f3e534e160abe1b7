/*
 * Runs the cash drawer through the JavaPOS host against the StandIn process, with a printer open
 * on the same port. Opening the drawer must give a drawer-open status event and then a
 * drawer-closed one. The StandIn output must show both drawer marks and the text printed in
 * between. After each test, whichever device is still open is closed, so the next test can open it
 * again.
 */
package com.bixolon.jpos.services.cashdrawer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;

import jpos.CashDrawer;
import jpos.CashDrawerConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinter;
import jpos.POSPrinterConst;

/** The cash drawer job through the JavaPOS host (jpos.CashDrawer, SRPCDW) on the stand-in printer's port */
class StandardCashdrawerServiceTest {
	@RegisterExtension
	static final StandIn standIn = new StandIn();
	CashDrawer drawer = new CashDrawer();
	POSPrinter printer = new POSPrinter();

	@AfterEach
	void close() throws Exception {
		if (drawer.getState() != JposConst.JPOS_S_CLOSED)
			drawer.close();
		if (printer.getState() != JposConst.JPOS_S_CLOSED)
			printer.close();
	}

	@Test
	void drawerOpensAndClosesWhileThePrinterPrintsOnTheSamePort() throws Exception {
		// Status events come on another thread. The queue lets the test wait up to five seconds
		// for each one, in order.
		LinkedBlockingQueue<Integer> status = new LinkedBlockingQueue<>();
		drawer.addStatusUpdateListener(e -> status.add(e.getStatus()));
		printer.open("SRP-350");
		printer.claim(5000);
		printer.setDeviceEnabled(true);
		drawer.open("SRPCDW");
		drawer.claim(5000);
		drawer.setDeviceEnabled(true);
		assertFalse(drawer.getDrawerOpened());

		drawer.openDrawer();
		printer.printNormal(POSPrinterConst.PTR_S_RECEIPT, "printed while the drawer is open\n");
		assertEquals(CashDrawerConst.CASH_SUE_DRAWEROPEN, status.poll(5, TimeUnit.SECONDS));
		// Once this returns, the drawer must read closed and the closed status event must follow.
		drawer.waitForDrawerClose(100, 0, 0, 0);
		assertFalse(drawer.getDrawerOpened());
		assertEquals(CashDrawerConst.CASH_SUE_DRAWERCLOSED, status.poll(5, TimeUnit.SECONDS));
		assertTrue(standIn.shows("[DRAWER OPEN]"));
		assertTrue(standIn.shows("printed while the drawer is open"));
		assertTrue(standIn.shows("[DRAWER CLOSED]"));
	}

	@Test
	void openDrawerOnADrawerNotEnabledIsRefused() throws Exception {
		drawer.open("SRPCDW");
		drawer.claim(5000);
		// The drawer is claimed but never enabled, so openDrawer is refused.
		JposException e = assertThrows(JposException.class, () -> drawer.openDrawer());
		assertEquals(JposConst.JPOS_E_DISABLED, e.getErrorCode());
	}
}

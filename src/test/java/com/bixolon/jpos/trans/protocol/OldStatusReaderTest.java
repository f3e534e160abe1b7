/*
 * Each test runs a small printer as a daemon thread on a loopback ServerSocket and drives the
 * CommunicationManager that manager() configures. The first test checks that a 4-byte status block
 * inside a reply is kept out of the data stream and sets near-end on the PrinterPropertyManager.
 * The second test checks that closing and reopening a one-way model makes a second TCP connection.
 */
package com.bixolon.jpos.trans.protocol;

import static org.junit.jupiter.api.Assertions.*;

import com.bixolon.jpos.services.printers.PrinterPropertyManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import jpos.config.simple.SimpleEntry;
import jpos.events.*;
import jpos.services.EventCallbacks;

import org.junit.jupiter.api.Test;

/** The 002 reader (trans CommunicationManager over EthernetConnection) splits status blocks from data. */
class OldStatusReaderTest {

	@Test
	void asbBlockInsideReplyGoesToStatusTheRestToInput() throws Exception {
		// Port 0 picks a free port, and manager() reads it back with getLocalPort().
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread printer = new Thread(() -> {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					OutputStream out = s.getOutputStream();
					// prev holds the byte before b so that two-byte GS commands can be matched.
					// asbEnables makes only the first GS a answer with a status block.
					int prev = -1, b, asbEnables = 0;
					while ((b = in.read()) >= 0) {
						if (prev == 0x1D && b == 0x61 && ++asbEnables == 1)
							out.write(new byte[] { 0x14, 0, 0, 0x0F });	// status on ASB enable: all fine
						if (prev == 0x1D && b == 0x49)	// GS I: a reply with a status block (paper near end) inside
							out.write(new byte[] { '_', '1', '2', 0x14, 0, 0x03, 0x0F, 0 });
						prev = b;
					}
				} catch (Exception e) {
				}
			});
			// As a daemon, a thread still blocked in accept or read does not keep the JVM alive
			// after the test.
			printer.setDaemon(true);
			printer.start();

			PrinterPropertyManager ppm = new PrinterPropertyManager();
			ppm.setPrinterModel(7);
			ppm.setCapPowerReporting(1);
			ppm.setCapRecNearEndSensor(true);
			ppm.setDeviceEnabled(true);
			CommunicationManager cm = manager(server, ppm);
			assertTrue(cm.openPort(2000));
			try {
				cm.readPortClear();
				// This writes GS a 0x0F and then GS I 'E'. The printer answers the first with a
				// bare status block and the second with its 8-byte reply.
				cm.writePort(new byte[] { 0x1D, 0x61, 0x0F, 0x1D, 0x49, 0x45 });
				byte[] data = new byte[4];
				// Take the 4 status bytes 14 00 03 0F out of the 8-byte reply and only '_', '1',
				// '2', 0 remain, which is exactly the 4 bytes requested.
				assertEquals(4, cm.readPort(data, 4, 3000));
				assertArrayEquals(new byte[] { '_', '1', '2', 0 }, data);
				// This polls up to 100 times at 20 ms each, about 2 s, because the near-end flag
				// is not set by this thread.
				for (int i = 0; i < 100 && !ppm.isRecNearEnd(); i++)
					Thread.sleep(20);
				assertTrue(ppm.isRecNearEnd());
				// No byte of either status block is left in the input.
				assertEquals(0, cm.readAvailable());
			} finally {
				cm.closePort();
			}
		}
	}

	@Test
	void nonDuplexCloseLetsTheNextOpenConnect() throws Exception {
		// A backlog of 2 lets both connections queue.
		try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
			AtomicInteger connections = new AtomicInteger();
			Thread printer = new Thread(() -> {
				try {
					while (true)
						try (Socket s = server.accept()) {
							connections.incrementAndGet();
							// readAllBytes blocks until the client closes, so the next accept only
							// runs after each close.
							s.getInputStream().readAllBytes();
						}
				} catch (Exception e) {
				}
			});
			printer.setDaemon(true);
			printer.start();

			PrinterPropertyManager ppm = new PrinterPropertyManager();
			ppm.setPrinterModel(112);	// one-way model: no status thread
			CommunicationManager cm = manager(server, ppm);
			assertTrue(cm.openPort(2000));
			assertDoesNotThrow(cm::closePort);
			assertTrue(cm.openPort(2000));
			cm.closePort();
			// Connections are counted on the printer thread, so the test waits up to about 2 s for
			// the second one.
			for (int i = 0; i < 100 && connections.get() < 2; i++)
				Thread.sleep(20);
			assertEquals(2, connections.get());
		}
	}

	/** The old transport's manager on an Ethernet entry for the server's port. */
	private static CommunicationManager manager(ServerSocket server, PrinterPropertyManager ppm) {
		SimpleEntry entry = new SimpleEntry();
		entry.addProperty("deviceBus", "Ethernet");
		entry.addProperty("ipAddr", "127.0.0.1");
		entry.addProperty("socPort", String.valueOf(server.getLocalPort()));
		entry.addProperty("Wireless", "false");
		// Each test sets its own entry, property manager and callbacks on the instance returned by
		// getInstance before it opens the port.
		CommunicationManager cm = CommunicationManager.getInstance();
		cm.setJposEntry(entry);
		cm.setPrinterPropertyManager(ppm);
		cm.setPrinterEventCallbacks(new Callbacks());
		return cm;
	}

	/**
	 * These callbacks drop every event, and getEventSource returns null.
	 */
	static class Callbacks implements EventCallbacks {
		public void fireDataEvent(DataEvent e) {}
		public void fireDirectIOEvent(DirectIOEvent e) {}
		public void fireErrorEvent(ErrorEvent e) {}
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {}
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {}
		public jpos.BaseControl getEventSource() { return null; }
	}
}

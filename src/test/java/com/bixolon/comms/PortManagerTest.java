/*
 * Tests of PortManager talking to the StandIn that the registered extension runs: first over a TCP
 * port, then through a pty that socat links to the same TCP port. exchange sends commands and
 * checks that status blocks are kept apart from command replies. The two sharing tests show that
 * equal parameters get one port id and that the link stays up until every open is matched by a
 * close. The other tests cover a refused open, a dropped link that is reported and reconnected,
 * and the serial path. Each test deletes the ports it creates.
 */
package com.bixolon.comms;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.jpos.services.StandIn;

/** PortManager against the stand-in printer (stubs/standin), over TCP and over a socat pty pair */
class PortManagerTest {
	/**
	 * Static, so every test in the class uses this one manager.
	 */
	static final PortManager pm = PortManager.getInstance();
	@RegisterExtension
	static final StandIn standIn = new StandIn();

	static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes when the try ends, so nothing
		// listens there afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static PortParameters ethernet(int tcpPort) {
		PortParameters p = new PortParameters();
		p.setPortType("Ethernet");
		p.setEthernetPort("127.0.0.1", tcpPort, false, 0);
		return p;
	}

	/**
	 * Lets byte values be written as int literals; each keeps only its low 8 bits.
	 */
	static byte[] bytes(int... b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = (byte) b[i];
		return r;
	}

	static byte[] status(int id) throws InterruptedException {
		// Up to 40 polls 50 ms apart, about 2 s, since status data may come in after the write
		// returns; null when none came.
		for (int i = 0; i < 40; i++) {
			byte[] s = pm.getStatusData(id);
			if (s != null)
				return s;
			Thread.sleep(50);
		}
		return null;
	}

	/** what the printer claim does: ASB on, GS I B; then replies that look like ASB or come four at once */
	static void exchange(int id) throws Exception {
		byte[] asb = bytes(0x14, 0, 0, 0x0F), buf = new byte[32];
		// write returns the number of bytes sent, here all 6.
		assertEquals(6, pm.write(id, bytes(0x1B, 0x3D, 0x01, 0x1D, 0x61, 0x0F), 1));
		assertArrayEquals(asb, status(id));
		assertEquals(3, pm.write(id, bytes(0x1D, 0x49, 0x42), 1));
		// read returns the byte count, which bounds the decoded string; ISO-8859-1 maps each byte
		// to one char, so the trailing NUL is kept.
		assertEquals("_BIXOLON\0", new String(buf, 0, pm.read(id, buf, 9, 2000, 1), StandardCharsets.ISO_8859_1));
		// The reply must not also have been taken as status data.
		assertNull(pm.getStatusData(id));
		// the counter reply "_1234\0" ends like the start of an ASB ('4' 0x00), an ASB right behind it
		pm.write(id, bytes(0x08, 0x0E, 0x53, 0x23, 0x1E, 0x01, 0x63, 0x1D, 0x61, 0x0F), 1);
		assertEquals("_1234\0", new String(buf, 0, pm.read(id, buf, 6, 2000, 1), StandardCharsets.ISO_8859_1));
		assertArrayEquals(asb, status(id));
		// four DLE EOT replies arriving together are replies, not a status block
		pm.write(id, bytes(0x10, 0x04, 1, 0x10, 0x04, 2, 0x10, 0x04, 3, 0x10, 0x04, 4), 1);
		assertEquals(4, pm.read(id, buf, 4, 2000, 1));
		assertNull(pm.getStatusData(id));
		// Nothing may be left unread after the four replies.
		assertEquals(0, pm.readAvailable(id, 1));
	}

	@Test
	void ethernetExchangeAndSharing() throws Exception {
		int id = pm.createPort(1, ethernet(standIn.port));
		assertNotEquals(0, id);
		// The same parameters under number 2 give back the same port id.
		assertEquals(id, pm.createPort(2, ethernet(standIn.port)));
		assertTrue(pm.openPort(id, 1000, 1));
		assertTrue(pm.openPort(id, 1000, 2));
		exchange(id);
		pm.closePort(id, 1);
		// Still connected for number 2 after number 1 closes, because the link is shared.
		assertTrue(pm.isConnected(id, 2));
		pm.closePort(id, 2);
		assertFalse(pm.isConnected(id, 2));
		// After the last close, write throws PortException instead of returning a count.
		assertThrows(PortException.class, () -> pm.write(id, bytes(0x1D, 0x61, 0), 2));
		assertTrue(pm.deletePort(id, 1));
		assertTrue(pm.deletePort(id, 2));
	}

	@Test
	void twoDevicesOfOneTypeKeepTheLinkUntilBothReleaseIt() throws Exception {
		int id = pm.createPort(1, ethernet(standIn.port));
		assertEquals(id, pm.createPort(1, ethernet(standIn.port)));
		assertTrue(pm.openPort(id, 1000, 1));
		// Two opens under the same number count twice, so one close and one delete still leave a
		// link that writes all 3 bytes.
		assertTrue(pm.openPort(id, 1000, 1));
		pm.closePort(id, 1);
		assertTrue(pm.deletePort(id, 1));
		assertEquals(3, pm.write(id, bytes(0x1D, 0x61, 0), 1));
		pm.closePort(id, 1);
		assertFalse(pm.isConnected(id, 1));
		assertTrue(pm.deletePort(id, 1));
	}

	@Test
	void nothingListeningFailsToOpen() throws Exception {
		int id = pm.createPort(1, ethernet(freePort()));
		// With nothing listening on the freed port and a timeout of 0, openPort returns false
		// instead of throwing.
		assertFalse(pm.openPort(id, 0, 1));
		pm.deletePort(id, 1);
	}

	@Test
	void lostLinkIsReportedAndReconnected() throws Exception {
		int id = pm.createPort(4, ethernet(standIn.port));
		List<Integer> events = new CopyOnWriteArrayList<Integer>();
		PortEventListener listener = e -> events.add(e.getStatus());
		pm.addPortEventListener(listener, 4);
		assertTrue(pm.openPort(id, 1000, 4));
		byte[] buf = new byte[9]; // a reply first, so that the stand-in holds the connection before the drop
		pm.write(id, bytes(0x1D, 0x49, 0x42), 4);
		assertEquals(9, pm.read(id, buf, 9, 2000, 4));
		standIn.command("drop");
		// Waits up to 300 × 50 ms = 15 s for two events.
		for (int i = 0; i < 300 && events.size() < 2; i++)
			Thread.sleep(50);
		// Disconnect is reported before connect, and the port is connected again without another
		// openPort call.
		assertEquals(List.of(PortEvent.DEVICE_DISCONNECT, PortEvent.DEVICE_CONNECT), events);
		assertTrue(pm.isConnected(id, 4));
		pm.removePortEventListener(listener, 4);
		pm.deletePort(id, 4);
	}

	@Test
	void serialExchangeOverPty() throws Exception {
		Assumptions.assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
		// The file name carries the StandIn port, so each run gets its own link path.
		File tty = new File(System.getProperty("java.io.tmpdir"), "standin-tty-" + standIn.port);
		// socat makes a raw pty with echo off at that link and forwards its bytes to the StandIn's
		// TCP port.
		Process socat = new ProcessBuilder("socat", "pty,link=" + tty + ",raw,echo=0", "tcp:127.0.0.1:" + standIn.port).start();
		try {
			// The link exists only once socat is up; this waits up to 100 × 50 ms = 5 s.
			for (int i = 0; i < 100 && !tty.exists(); i++)
				Thread.sleep(50);
			PortParameters p = new PortParameters();
			p.setPortType("Serial");
			p.SetSerialPort(tty.getPath(), 9600, 8, 1, 0, 2, 4096, 8192);
			int id = pm.createPort(1, p);
			assertTrue(pm.openPort(id, 1000, 1));
			// Same exchange as over TCP, so status splitting is also checked on the serial path.
			exchange(id);
			pm.closePort(id, 1);
			pm.deletePort(id, 1);
		} finally {
			// socat is stopped even when an assertion fails.
			socat.destroy();
		}
	}
}

/*
 * Drives an MSR opened as "SPP-R400_MSR", and in two tests a POSPrinter opened as "SPP-R400",
 * triggering swipes with StandIn commands. Results are collected on blocking queues, so each
 * assertion waits up to a timeout, and a null poll means no event arrived. The data listener
 * registered in openClaimEnable reads the track properties inside the event and queues them. The
 * last two tests skip the JavaPOS host: they set sentinel fields on a StandardMSRService directly,
 * feed a byte frame to SPP_DynamicParser with checkhealthMode on, and read tracks back through the
 * check-health getters.
 */
package com.bixolon.jpos.services.msr;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

import com.bixolon.jpos.services.StandIn;

import jpos.JposConst;
import jpos.MSR;
import jpos.POSPrinter;

/** The MSR job through the JavaPOS host (jpos.MSR SPP-R400_MSR, jpos.POSPrinter directIO 2) on the stand-in */
class StandardMSRServiceTest {
	/**
	 * Swipe commands list tracks each followed by "|"; tests that send only track 2 leave the
	 * first field empty.
	 */
	static final String TRACK1 = "%B1234567890123456^DOE/JOHN^2512101?";
	static final String TRACK2 = ";1234567890123456=25121011234?";
	@RegisterExtension
	static final StandIn standIn = new StandIn();
	MSR msr = new MSR();
	/**
	 * Each element is {track1, track2} from one DataEvent, or a one-element array holding an
	 * exception message.
	 */
	LinkedBlockingQueue<String[]> data = new LinkedBlockingQueue<>();

	@AfterEach
	void close() throws Exception {
		if (msr.getState() != JposConst.JPOS_S_CLOSED)
			msr.close();
	}

	void openClaimEnable() throws Exception {
		msr.addDataListener(e -> {
			try {
				// Tracks are read inside the event, while the swipe's data is current.
				data.add(new String[] { new String(msr.getTrack1Data()), new String(msr.getTrack2Data()) });
			} catch (jpos.JposException x) {
				data.add(new String[] { x.getMessage() });
			}
		});
		msr.open("SPP-R400_MSR");
		msr.claim(5000);
		msr.setDeviceEnabled(true);
		msr.setDataEventEnabled(true);
	}

	@Test
	void swipeOfTracks1And2GivesDataEventWithTheTracks() throws Exception {
		openClaimEnable();
		standIn.command("swipe " + TRACK1 + "|" + TRACK2 + "|");
		// SentinelOption 0 (the stand-in's memory switch): the tracks come as the card gave them
		assertArrayEquals(new String[] { TRACK1, TRACK2 }, data.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void noDataEventWhileDataEventEnabledIsFalse() throws Exception {
		openClaimEnable();
		msr.setDataEventEnabled(false);
		standIn.command("swipe |" + TRACK2 + "|");
		// A null after 2 seconds shows the swipe gave no event while disabled.
		assertNull(data.poll(2, TimeUnit.SECONDS));
		msr.setDataEventEnabled(true);
		standIn.command("swipe |;5555=2512?|");
		// The first event after re-enabling must be the new swipe, so the earlier one is never
		// delivered.
		assertEquals(";5555=2512?", data.poll(5, TimeUnit.SECONDS)[1]);
	}

	@Test
	void clearInputDropsTheHeldSwipeAndLeavesEventsFlowing() throws Exception {
		openClaimEnable();
		// Frozen events keep the swipe queued, where getDataCount sees it, instead of delivering
		// it.
		msr.setFreezeEvents(true);
		standIn.command("swipe |" + TRACK2 + "|");
		// Waits up to 50 × 100 ms = 5 s for the held swipe to be counted.
		for (int i = 0; i < 50 && msr.getDataCount() == 0; i++)
			Thread.sleep(100);
		msr.clearInput();
		assertEquals(0, msr.getDataCount());
		msr.setFreezeEvents(false);
		// Nothing arrives after unfreezing, so clearInput dropped the held swipe.
		assertNull(data.poll(1, TimeUnit.SECONDS));
		standIn.command("swipe |;5555=2512?|");
		assertEquals(";5555=2512?", data.poll(5, TimeUnit.SECONDS)[1]);
	}

	@Test
	void malformedFrameGivesNoDataEventAndTheNextSwipeDoes() throws Exception {
		openClaimEnable();
		standIn.command("badswipe");
		// No event for the malformed frame; the next swipe still arriving shows parsing recovers.
		assertNull(data.poll(2, TimeUnit.SECONDS));
		standIn.command("swipe |" + TRACK2 + "|");
		assertEquals(TRACK2, data.poll(5, TimeUnit.SECONDS)[1]);
	}

	@Test
	void swipeReachesTheMsrWhileItsPrinterOnTheSameLinkIsEnabled() throws Exception {
		POSPrinter printer = new POSPrinter();
		// The printer is opened and enabled first, sharing the device link with the MSR.
		printer.open("SPP-R400");
		try {
			printer.claim(5000);
			printer.setDeviceEnabled(true);
			openClaimEnable();
			standIn.command("swipe |" + TRACK2 + "|");
			assertEquals(TRACK2, data.poll(5, TimeUnit.SECONDS)[1]);
		} finally {
			printer.close();
		}
	}

	@Test
	void printerDirectIO2ReadsTheSwipeAndDirectIO3And4ReturnTheTracks() throws Exception {
		POSPrinter printer = new POSPrinter();
		LinkedBlockingQueue<Object> tracks = new LinkedBlockingQueue<>();
		printer.addDirectIOListener(e -> tracks.add(e.getObject()));
		printer.open("SPP-R400");
		try {
			printer.claim(5000);
			printer.setDeviceEnabled(true);
			// Delays the swipe by one second on another thread so directIO(2) is already running
			// when it arrives. Exceptions are ignored; a lost swipe shows up as a poll timeout
			// instead.
			Thread swipe = new Thread(() -> {
				try {
					Thread.sleep(1000);
					standIn.command("swipe " + TRACK1 + "|" + TRACK2 + "|");
				} catch (Exception e) {
				}
			});
			swipe.start();
			int[] d = new int[1];
			printer.directIO(2, d, null);
			printer.directIO(3, d, null);
			printer.directIO(4, d, null);
			// DirectIO events arrive in call order: an empty string for command 2, then track 1
			// and track 2 for commands 3 and 4.
			assertEquals("", tracks.poll(5, TimeUnit.SECONDS));
			assertEquals(TRACK1, tracks.poll(5, TimeUnit.SECONDS));
			assertEquals(TRACK2, tracks.poll(5, TimeUnit.SECONDS));
		} finally {
			printer.close();
		}
	}

	@Test
	void encryptedDynamicSentinelTrackIsDecrypted() throws Exception {
		// the frame DeviceReadRunnable hands on with Encryption on: <start sentinel><DESede data><end sentinel> CR LF
		StandardMSRService service = new StandardMSRService();
		// Fields are set directly with no open; with checkhealthMode on, parsed tracks are read
		// back through the getCheckHealthTrack getters.
		service.encryption = true;
		service.checkhealthMode = true;
		service.startSentinel1 = "%".getBytes();
		service.endSentinel1 = "?".getBytes();
		service.startSentinel2 = service.startSentinel3 = ";".getBytes();
		service.endSentinel2 = service.endSentinel3 = "?".getBytes();
		// ECB with NoPadding needs whole 8-byte blocks: the 35-character track is zero-filled to
		// 40 bytes (5 blocks), and the assertion expects the fill removed.
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(TripleDes.KEY, "DESede"));
		// the device pads the track to whole 8-byte blocks
		byte[] encrypted = cipher.doFinal(java.util.Arrays.copyOf("B4111111111111111^CARD/TEST^2512101".getBytes(), 40));
		// Frame is '%' + 40 cipher bytes + '?' + CR LF = 44 bytes.
		byte[] frame = new byte[encrypted.length + 4];
		frame[0] = '%';
		System.arraycopy(encrypted, 0, frame, 1, encrypted.length);
		frame[encrypted.length + 1] = '?';
		frame[encrypted.length + 2] = '\r';
		frame[encrypted.length + 3] = '\n';
		service.SPP_DynamicParser(frame.length, frame);
		assertEquals("B4111111111111111^CARD/TEST^2512101", service.getCheckHealthTrack1Data());
	}

	@Test
	void dynamicSentinelTrack3IsTheTrackAfterTrack2() throws Exception {
		StandardMSRService service = new StandardMSRService();
		service.checkhealthMode = true;
		service.startSentinel1 = "%".getBytes();
		service.endSentinel1 = "?".getBytes();
		service.startSentinel2 = service.startSentinel3 = ";".getBytes();
		service.endSentinel2 = service.endSentinel3 = "?".getBytes();
		// Tracks 2 and 3 share the same sentinels, so order decides: the first ';' frame after
		// track 1 is track 2, the next is track 3.
		byte[] frame = "%AAA?\r\n;222?\r\n;333?\r\n".getBytes();
		service.SPP_DynamicParser(frame.length, frame);
		assertEquals("222", service.getCheckHealthTrack2Data());
		assertEquals("333", service.getCheckHealthTrack3Data());
	}
}

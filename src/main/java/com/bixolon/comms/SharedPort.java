package com.bixolon.comms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

/**
 * @class SharedPort
 * @brief one physical port, shared by the device types whose PortParameters are equal; its reader thread
 * feeds the AsbSplitter and, when the link is lost, reconnects and reports it
 */
final class SharedPort implements Runnable {
	private static final int RECONNECT_INTERVAL = 1000;

	final int id;
	final PortParameters param;
	/** the device type of each device that created the port / that has it open (several devices of one type may share it) */
	final List<Integer> registered = new ArrayList<Integer>();
	final List<Integer> opened = new ArrayList<Integer>();
	final AsbSplitter data = new AsbSplitter();
	/**
	 * False while the reader reconnects; writes fail meanwhile.
	 */
	volatile boolean connected;
	private final PortManager manager;
	private final Object writeLock = new Object();
	private volatile PortLink link;
	/**
	 * The reader keeps running only while it is this thread; clearing the field stops it.
	 */
	private volatile Thread reader;

	SharedPort(int id, PortParameters param, PortManager manager) {
		this.id = id;
		this.param = param;
		this.manager = manager;
	}

	boolean isOpen() {
		return link != null;
	}

	/** opens the link and starts the reader; false when the device can't be reached */
	boolean connect(PortLink newLink) {
		// A failed open leaves link null, so the port counts as closed.
		if (!newLink.open())
			return false;
		link = newLink;
		connected = true;
		reader = new Thread(this, "PortReader-" + id);
		reader.setDaemon(true);
		reader.start();
		return true;
	}

	void disconnect() {
		PortLink l = link;
		// Cleared before the close so the reader, whose read now fails, sees it was stopped and
		// doesn't reconnect.
		reader = null;
		link = null;
		connected = false;
		if (l != null)
			l.close();
	}

	int write(byte[] buffer) throws PortException {
		// Devices sharing the port write one at a time, so their data don't interleave.
		synchronized (writeLock) {
			PortLink l = link;
			if (l == null || !connected)
				throw new PortException("Port " + id + " is not connected.", null);
			try {
				return l.write(buffer);
			} catch (IOException e) {
				throw new PortException(e.getMessage(), e);
			}
		}
	}

	public void run() {
		// Reconnect reopens this same link object, so the copy stays valid.
		PortLink l = link;
		// At least 64 bytes, whatever the input buffer size.
		byte[] buffer = new byte[Math.max(64, param.getInputBufferSize())];
		while (reader == Thread.currentThread()) {
			int n;
			try {
				n = l.read(buffer);
			} catch (IOException e) {
				n = -1;
			}
			// 0 (nothing came) just reads again.
			if (n > 0)
				data.put(buffer, n);
			else if (n < 0 && reader == Thread.currentThread())
				reconnect(l);
		}
	}

	private void reconnect(PortLink l) {
		connected = false;
		// Closed before reopening; listeners hear of the loss first.
		l.close();
		manager.fire(id, PortEvent.DEVICE_DISCONNECT);
		while (reader == Thread.currentThread()) {
			PortManager.sleep(RECONNECT_INTERVAL);
			// Checked before open so a port closed during the sleep isn't reopened.
			if (reader == Thread.currentThread() && l.open()) {
				if (reader != Thread.currentThread()) { // closed meanwhile
					l.close();
					return;
				}
				connected = true;
				manager.fire(id, PortEvent.DEVICE_CONNECT);
				return;
			}
		}
	}
}

/*
 * Routes each service call by port id to a SharedPort, its link and its AsbSplitter. createPort
 * reuses a port with equal parameters and records the device type. openPort connects only on the
 * first open, and closePort and deletePort disconnect when their list empties. Events fired from a
 * port's reader thread reach the listeners of every device type registered on that port. newLink
 * picks the link implementation from the port type.
 */
package com.bixolon.comms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bixolon.comms.port.IPortType;
import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;
import com.bixolon.comms.port.serial.ISerialPort;
import com.bixolon.comms.port.serial.JSerialCommPort;
import com.bixolon.comms.port.usb.IUsbPort;
import com.bixolon.comms.port.usb.LinuxUsbPort;
import com.bixolon.jpos.trace.ServiceTracer;

/**
 * @class PortManager
 * @brief 포트 생성, 공유, 읽기/쓰기와 자동 상태(ASB) 분리를 맡는 싱글턴
 *
 * Device types whose PortParameters are equal share one port (one id, one link). Each open port has a
 * reader thread that puts ASB blocks aside for getStatusData and the rest into the input for read(); a lost
 * link is reported (DEVICE_DISCONNECT), reopened by the reader and reported again (DEVICE_CONNECT).
 */
public class PortManager implements IPortManager {
	private static PortManager instance;

	/**
	 * A concurrent map lets read, write and fire look up ports without taking the manager lock.
	 */
	private final Map<Integer, SharedPort> ports = new ConcurrentHashMap<Integer, SharedPort>();
	/**
	 * Keyed by device type and guarded by locking the map itself.
	 */
	private final Map<Integer, List<PortEventListener>> listeners = new HashMap<Integer, List<PortEventListener>>();
	/** events go out on their own thread: listeners sleep and write in their handlers */
	private final ExecutorService eventThread = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "PortEvent");
		// The thread is a daemon, so a queued event never keeps the JVM alive.
		t.setDaemon(true);
		return t;
	});
	/**
	 * Ids start at 1 and are never reused in the process, even after deletePort.
	 */
	private int lastPortID;

	public static synchronized PortManager getInstance() {
		if (instance == null) {
			instance = new PortManager();
		}
		return instance;
	}

	public synchronized int createPort(int deviceType, PortParameters param) throws PortException {
		// This call matters only for its exception: an unknown port type fails here before any
		// port is created or shared, and the link it builds is discarded.
		newLink(param); // checks the port type
		SharedPort port = null;
		for (SharedPort p : ports.values()) {
			if (same(p.param, param)) {
				port = p;
				break;
			}
		}
		if (port == null) {
			port = new SharedPort(++lastPortID, param, this);
			ports.put(port.id, port);
		}
		// registered is a List, so a device type added twice is counted twice and needs two
		// deletePort calls.
		port.registered.add(deviceType);
		if (param.getLogicalName() != null)
			ServiceTracer.getInstance().addTracerInfo(param.getLogicalName(), port.id);
		return port.id;
	}

	private static boolean same(PortParameters a, PortParameters b) {
		try {
			return a.equals(b);
		} catch (NullPointerException e) { // a field the comparison needs is not set
			return false;
		}
	}

	public synchronized boolean deletePort(int portID, int deviceType) {
		SharedPort port = ports.get(portID);
		if (port == null)
			return false;
		// Integer.valueOf selects remove(Object), which removes one occurrence of the type rather
		// than the element at that index.
		boolean removed = port.registered.remove(Integer.valueOf(deviceType));
		if (port.registered.isEmpty()) {
			// The port lock keeps this from interleaving with openPort or closePort on the same
			// port; once it is removed from the map, the id is no longer valid.
			synchronized (port) {
				port.opened.clear();
				port.disconnect();
			}
			ports.remove(portID);
		}
		return removed;
	}

	public void addPortEventListener(PortEventListener listener, int deviceType) {
		synchronized (listeners) {
			List<PortEventListener> list = listeners.get(deviceType);
			if (list == null)
				listeners.put(deviceType, list = new ArrayList<PortEventListener>());
			// A listener added twice for one type is kept only once.
			if (!list.contains(listener))
				list.add(listener);
		}
	}

	public void removePortEventListener(PortEventListener listener, int deviceType) {
		synchronized (listeners) {
			List<PortEventListener> list = listeners.get(deviceType);
			if (list != null)
				list.remove(listener);
		}
	}

	/** tells the listeners of the device types on the port; each filters by port id */
	void fire(int portID, int status) {
		SharedPort port = ports.get(portID);
		if (port == null)
			return;
		final List<PortEventListener> targets = new ArrayList<PortEventListener>();
		synchronized (this) {
			synchronized (listeners) {
				// registered is read under the manager lock. Copying it into a HashSet drops
				// repeated types, so listeners of a type registered twice hear each event once.
				for (Integer type : new java.util.HashSet<Integer>(port.registered))
					if (listeners.containsKey(type))
						targets.addAll(listeners.get(type));
			}
		}
		final PortEvent e = new PortEvent(this, portID, status);
		// The reader thread returns at once, and handlers run one at a time in firing order.
		eventThread.execute(() -> {
			for (PortEventListener l : targets) {
				try {
					l.portEvent(e);
				} catch (RuntimeException ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	public boolean openPort(int portID, int timeout, int deviceType) throws PortException {
		SharedPort port = ports.get(portID);
		if (port == null)
			throw new PortException("No port " + portID, null);
		synchronized (port) {
			// A failed connect returns false and leaves opened unchanged. Each connect builds a
			// fresh link from the parameters.
			if (!port.isOpen() && !port.connect(newLink(port.param)))
				return false;
			port.opened.add(deviceType);
			return true;
		}
	}

	public void closePort(int portID, int deviceType) {
		SharedPort port = ports.get(portID);
		if (port == null)
			return;
		synchronized (port) {
			port.opened.remove(Integer.valueOf(deviceType));
			// The link closes only when the last opener closes. disconnect clears reader, which
			// ends the reader loop.
			if (port.opened.isEmpty())
				port.disconnect();
		}
	}

	public void clear(int portID, int deviceType) {
		SharedPort port = ports.get(portID);
		// Only buffered input is dropped; queued status blocks and held partial blocks stay.
		if (port != null)
			port.data.clear();
	}

	public int write(int portID, byte[] data, int deviceType) throws PortException {
		SharedPort port = ports.get(portID);
		if (port == null)
			throw new PortException("No port " + portID, null);
		// Throws PortException while the link is down, including while the reader is reconnecting.
		return port.write(data);
	}

	public int read(int portID, byte[] buffer, int length, int timeout, int deviceType) {
		SharedPort port = ports.get(portID);
		// Capping to buffer.length keeps a larger request from overflowing. A length of zero or
		// less returns 0 without waiting.
		length = Math.min(length, buffer.length);
		if (port == null || length <= 0)
			return 0;
		// Waits up to timeout ms for length bytes, then returns whatever has arrived.
		return port.data.read(buffer, length, timeout);
	}

	public int readAvailable(int portID, int deviceType) {
		SharedPort port = ports.get(portID);
		return port == null ? 0 : port.data.available();
	}

	public boolean isConnected(int portID, int deviceType) {
		SharedPort port = ports.get(portID);
		// connected is false during a reconnect even though the port stays open.
		return port != null && port.connected;
	}

	public byte[] getStatusData(int portID) {
		SharedPort port = ports.get(portID);
		// Gives one 4-byte block per call, oldest first.
		return port == null ? null : port.data.takeStatus();
	}

	/** brackets a print job; this port layer sends no probes, so there is nothing to hold off meanwhile */
	public void setWriting(int portID, int deviceType, boolean writing) {
	}

	public String checkUsbPort(String usbDeviceName, String vid, String pid) {
		// A fresh LinuxUsbPort works here because the lookup only reads sysfs and needs no open
		// channel.
		return new LinuxUsbPort().checkUsbPort(vid, pid, usbDeviceName);
	}

	public String[] searchUsbPort(String vid, String pid) {
		return new LinuxUsbPort().searchUsbPort(vid, pid);
	}

	/** the link for the port type: Ethernet (TCP), Serial and Bluetooth (SPP) over ISerialPort, USB over IUsbPort */
	private static PortLink newLink(final PortParameters param) throws PortException {
		// A null param gives a null type, which matches no case and ends in the PortException.
		String type = param == null ? null : param.getPortType();
		if (IPortType.ETHERNET.equalsIgnoreCase(type))
			return new EthernetLink(param);
		if (IPortType.SERIAL.equalsIgnoreCase(type) || IPortType.BLUETOOTH.equalsIgnoreCase(type)) {
			final ISerialPort serial = new JSerialCommPort();
			final int id = serial.createPort();
			return new PortLink() {
				public boolean open() { return serial.open(param, id); }
				public void close() { serial.close(id); }
				public int write(byte[] data) throws IOException {
					// A negative count from jSerialComm becomes an IOException, so SharedPort
					// reports it like any other write failure.
					int n = serial.write(data, 0, data.length, 0);
					if (n < 0)
						throw new IOException("Serial write failed.");
					return n;
				}
				// Returns -1 once the port is closed, which the reader treats as a lost link.
				public int read(byte[] buffer) { return serial.read(buffer, buffer.length); }
			};
		}
		if (IPortType.USB.equalsIgnoreCase(type)) {
			final IUsbPort usb = new LinuxUsbPort();
			final int id = usb.createPort();
			return new PortLink() {
				public boolean open() { return usb.open(param, id); }
				public void close() { usb.close(id); }
				public int write(byte[] data) throws IOException {
					try {
						return usb.write(data, 0, data.length, 0);
					} catch (PortException e) {
						// Rewraps the USB PortException to fit PortLink; SharedPort.write wraps it
						// back into a PortException.
						throw new IOException(e.getMessage(), e);
					}
				}
				public int read(byte[] buffer) { return usb.read(buffer, buffer.length); }
			};
		}
		throw new PortException("Invalid port type: " + type, null);
	}

	static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restoring the flag lets callers still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}
}

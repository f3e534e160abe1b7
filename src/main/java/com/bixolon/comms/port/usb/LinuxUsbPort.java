/*
 * Drives a USB printer through its device file. open takes the PnP name, or the first device file
 * found for vid and pid, and opens it as a read-write FileChannel that write, read and close
 * share. read returns the channel's count and sleeps readInterval ms when nothing came; -1 means
 * closed or failed. The lookup finds sysfs device directories whose idVendor and idProduct match,
 * then lists the usbmisc entries of their interface directories to get the lpN names.
 */
package com.bixolon.comms.port.usb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.bixolon.comms.port.PortException;
import com.bixolon.comms.port.PortParameters;

/**
 * @class LinuxUsbPort
 * @brief IUsbPort on Linux over the printer-class device file (usblp, e.g. /dev/usb/lp0) named by the PnP
 * name; the devices are found by vendor and product id under /sys/bus/usb/devices
 */
public class LinuxUsbPort implements IUsbPort {
	private static final File DEVICES = new File("/sys/bus/usb/devices");
	private static int lastID;
	private volatile FileChannel channel;
	/**
	 * Stays at 100 ms until open copies ReadingThreadInterval.
	 */
	private int readInterval = 100;

	public synchronized boolean open(PortParameters ptp, int identifier) {
		String name = ptp.getPnPName();
		if (name == null || name.isEmpty()) {
			String[] found = searchUsbPort(ptp.getVid(), ptp.getPid());
			if (found == null)
				return false;
			// When several devices match, the first in sysfs listing order is used.
			name = found[0];
		}
		try {
			channel = new RandomAccessFile(name, "rw").getChannel();
		} catch (IOException e) {
			return false;
		}
		readInterval = ptp.getReadingThreadInterval();
		return true;
	}

	public synchronized boolean close(int PortID) {
		// Closing is readHalt; it returns true even if no channel was open.
		readHalt();
		return true;
	}

	public int write(byte[] byteBuffer, int offset, int length, int flushTime) throws PortException {
		FileChannel c = channel;
		if (c == null)
			throw new PortException("USB port is not open.", null);
		try {
			ByteBuffer b = ByteBuffer.wrap(byteBuffer, offset, length);
			// FileChannel.write may write only part of the buffer, so it loops until all length
			// bytes are out.
			while (b.hasRemaining())
				c.write(b);
			return length;
		} catch (IOException e) {
			throw new PortException(e.getMessage(), e);
		}
	}

	public int read(byte[] byteBuffer, int size) {
		FileChannel c = channel;
		if (c == null)
			return -1;
		try {
			int n = c.read(ByteBuffer.wrap(byteBuffer, 0, size));
			if (n == 0)
				Thread.sleep(readInterval);
			return n;
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			// An interrupt during the idle sleep returns 0 and keeps the flag set.
			Thread.currentThread().interrupt();
			return 0;
		}
	}

	/** closing the channel ends a read that waits */
	public void readHalt() {
		FileChannel c = channel;
		// channel is cleared before closing, so write and read see null and fail at once.
		channel = null;
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public int readAvailable(int PortID) {
		// Always 0, since the device file gives no count of waiting bytes.
		return 0;
	}

	public boolean isConnected(int PortID) {
		FileChannel c = channel;
		return c != null && c.isOpen();
	}

	/** the PnP name when the device with vid/pid has it, else its first device file; "" when none is attached */
	public String checkUsbPort(final String vid, final String pid, final String _pnpPortName) {
		String[] found = searchUsbPort(vid, pid);
		if (found == null)
			return "";
		for (String name : found)
			if (name.equals(_pnpPortName))
				return name;
		return found[0];
	}

	/** the printer device files (/dev/usb/lpN) of the attached devices with vid/pid ("1504" or "VID_1504"), or null */
	public String[] searchUsbPort(final String _vid, final String _pid) {
		List<String> names = new ArrayList<String>();
		File[] entries = DEVICES.listFiles();
		// Also null when sysfs cannot be listed.
		if (entries == null || _vid == null || _pid == null)
			return null;
		// Only the last four characters are compared, so "VID_ABCD" and "abcd" match the same
		// idVendor file; shorter ids are compared whole.
		String vid = _vid.substring(Math.max(0, _vid.length() - 4)), pid = _pid.substring(Math.max(0, _pid.length() - 4));
		for (File device : entries) {
			// An unreadable id file gives null, which never equals the id, so that entry is
			// skipped.
			if (!vid.equalsIgnoreCase(idOf(device, "idVendor")) || !pid.equalsIgnoreCase(idOf(device, "idProduct")))
				continue;
			for (File iface : entries) {
				File[] misc = new File(iface, "usbmisc").listFiles();
				// Interface directories are siblings named device:config.interface, such as
				// 1-2:1.0 for device 1-2. The colon keeps 1-2 from matching 1-20.
				if (iface.getName().startsWith(device.getName() + ":") && misc != null)
					for (File lp : misc)
						names.add("/dev/usb/" + lp.getName());
			}
		}
		return names.isEmpty() ? null : names.toArray(new String[0]);
	}

	private static String idOf(File device, String file) {
		try {
			return new String(Files.readAllBytes(new File(device, file).toPath())).trim();
		} catch (IOException e) {
			return null;
		}
	}

	public int createPort() {
		synchronized (LinuxUsbPort.class) {
			// The class lock makes every instance draw a distinct id from one process-wide
			// counter.
			return ++lastID;
		}
	}

	public int deletePort(int PortID) {
		close(PortID);
		return 0;
	}
}

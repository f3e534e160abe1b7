// Stand-in for javax.comm (Java Communications API, served by no registry): only what
// com.bixolon.jpos.trans.serial.SerialConnection calls; the port work is done by com.fazecast:jSerialComm.
// The ports are those jSerialComm finds, plus the paths listed in the system property
// javax.comm.SerialPorts (separated by the path separator), e.g. a pty made by socat.
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class CommPortIdentifier {
	private final String name;
	private SerialPort owned;

	private CommPortIdentifier(String name) {
		this.name = name;
	}

	public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
		Vector<CommPortIdentifier> ids = new Vector<>();
		for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts())
			ids.add(new CommPortIdentifier(p.getSystemPortPath()));
		for (String path : System.getProperty("javax.comm.SerialPorts", "").split(File.pathSeparator))
			if (!path.isEmpty())
				ids.add(new CommPortIdentifier(path));
		return ids.elements();
	}

	public String getName() {
		return name;
	}

	public synchronized SerialPort open(String appName, int timeout) throws PortInUseException {
		if (owned != null && owned.isOpen())
			throw new PortInUseException(appName);
		com.fazecast.jSerialComm.SerialPort port = com.fazecast.jSerialComm.SerialPort.getCommPort(name);
		if (!port.openPort(Math.max(timeout, 0)))
			throw new PortInUseException("another application");
		owned = new SerialPort(name, port);
		return owned;
	}
}

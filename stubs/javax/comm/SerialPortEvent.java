// Stand-in for javax.comm (Java Communications API, served by no registry): only what
// com.bixolon.jpos.trans calls; the port work is done by com.fazecast:jSerialComm.
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject {
	public static final int DATA_AVAILABLE = 1;
	public static final int CTS = 3;

	private final int eventType;

	public SerialPortEvent(SerialPort source, int eventType) {
		super(source);
		this.eventType = eventType;
	}

	public int getEventType() {
		return eventType;
	}
}

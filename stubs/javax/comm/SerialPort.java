// Stand-in for javax.comm (Java Communications API, served by no registry): only what
// com.bixolon.jpos.trans calls; the port work is done by com.fazecast:jSerialComm.
// A pseudo-terminal (/dev/pts/*, as socat makes) has no modem lines: its CTS reads as on.
package javax.comm;

import com.fazecast.jSerialComm.SerialPortDataListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Passes each call on to a jSerialComm port; unlike javax.comm, only data-available and CTS events
 * ever reach the listener.
 */
public class SerialPort {
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;

	private final com.fazecast.jSerialComm.SerialPort port;
	private final boolean pty;
	private boolean notifyData, notifyCTS;
	private SerialPortEventListener listener;

	SerialPort(String name, com.fazecast.jSerialComm.SerialPort port) {
		this.port = port;
		boolean p;
		try {
			p = new File(name).getCanonicalPath().startsWith("/dev/pts/");
		} catch (IOException e) {
			p = false;
		}
		this.pty = p;
		port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
	}

	boolean isOpen() {
		return port.isOpen();
	}

	public void setOutputBufferSize(int size) {
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws UnsupportedCommOperationException {
		// javax.comm STOPBITS_2 = 2 and STOPBITS_1_5 = 3; jSerialComm numbers them the other way round
		if (!port.setComPortParameters(baudrate, dataBits, stopBits == 1 ? 1 : 5 - stopBits, parity))
			throw new UnsupportedCommOperationException("setSerialPortParams");
	}

	public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
		int mode = 0;
		if ((flowcontrol & FLOWCONTROL_RTSCTS_IN) != 0)
			mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
		if ((flowcontrol & FLOWCONTROL_RTSCTS_OUT) != 0)
			mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
		if (!port.setFlowControl(mode))
			throw new UnsupportedCommOperationException("setFlowControlMode");
	}

	public void notifyOnCTS(boolean enable) {
		notifyCTS = enable;
	}

	public void notifyOnDataAvailable(boolean enable) {
		notifyData = enable;
	}

	/**
	 * This and the notifyOn methods below do nothing, so their events are never delivered, unlike
	 * javax.comm, which sends them once enabled.
	 */
	public void notifyOnDSR(boolean enable) {
	}

	public void notifyOnBreakInterrupt(boolean enable) {
	}

	public void notifyOnCarrierDetect(boolean enable) {
	}

	public void notifyOnFramingError(boolean enable) {
	}

	public void notifyOnOutputEmpty(boolean enable) {
	}

	public void notifyOnOverrunError(boolean enable) {
	}

	public void notifyOnParityError(boolean enable) {
	}

	public void notifyOnRingIndicator(boolean enable) {
	}

	/**
	 * On a pty this gives true without reading the line, where javax.comm reports the actual CTS
	 * state.
	 */
	public boolean isCTS() {
		if (!port.isOpen())
			throw new IllegalStateException("Port closed");
		return pty || port.getCTS();
	}

	public InputStream getInputStream() throws IOException {
		return port.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return port.getOutputStream();
	}

	public void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = l;
		port.addDataListener(new SerialPortDataListener() {
			public int getListeningEvents() {
				return com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE
						| (notifyCTS && !pty ? com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_CTS : 0);
			}

			public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent e) {
				if ((e.getEventType() & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE) != 0 && notifyData)
					l.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
				if ((e.getEventType() & com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_CTS) != 0)
					l.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.CTS));
			}
		});
	}

	public void removeEventListener() {
		port.removeDataListener();
		listener = null;
	}

	public void close() {
		port.closePort();
	}
}

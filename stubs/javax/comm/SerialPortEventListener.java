// Stand-in for javax.comm (Java Communications API, served by no registry): only what
// com.bixolon.jpos.trans calls; the port work is done by com.fazecast:jSerialComm.
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {
	void serialEvent(SerialPortEvent event);
}

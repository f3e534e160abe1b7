// Stand-in for javax.comm (Java Communications API, served by no registry): only what
// com.bixolon.jpos.trans.serial.SerialConnection calls; the port work is done by com.fazecast:jSerialComm.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
	public UnsupportedCommOperationException(String message) {
		super(message);
	}
}

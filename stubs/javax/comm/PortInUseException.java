// Stand-in for javax.comm (Java Communications API, served by no registry): only what
// com.bixolon.jpos.trans.serial.SerialConnection calls; the port work is done by com.fazecast:jSerialComm.
package javax.comm;

public class PortInUseException extends Exception {
	public String currentOwner;

	public PortInUseException(String currentOwner) {
		super("Port currently owned by " + currentOwner);
		this.currentOwner = currentOwner;
	}
}

package com.bixolon.jpos.services.util.charset;

/** Code page 928, Greek: ELOT 928, the Greek standard that ISO 8859-7 is. */
public class Cp928 extends SingleByteCodePage {

	public Cp928() {
		super("Cp928", new String[0]);
		// Construction throws if this JDK does not provide ISO-8859-7.
		lookupTable = tableOf("ISO-8859-7");
	}
}

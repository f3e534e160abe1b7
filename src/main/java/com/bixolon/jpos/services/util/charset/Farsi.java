package com.bixolon.jpos.services.util.charset;

/** Code page 27, Farsi: IBM PC Farsi (IBM-1098). */
public class Farsi extends SingleByteCodePage {

	public Farsi() {
		super("Farsi", new String[0]);
		// Construction throws if this JDK does not provide x-IBM1098.
		lookupTable = tableOf("x-IBM1098");
	}
}

package com.bixolon.jpos.services.util.charset;

/** Code page 1, Katakana: JIS X 0201 (half-width katakana in the upper half). */
public class Katakana extends SingleByteCodePage {

	public Katakana() {
		super("Katakana", new String[0]);
		// Construction throws if this JDK does not provide JIS_X0201.
		lookupTable = tableOf("JIS_X0201");
	}
}

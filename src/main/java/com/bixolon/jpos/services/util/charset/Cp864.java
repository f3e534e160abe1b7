/*
 * Code page 864 charset whose byte table is the JDK's IBM864 table.
 */
package com.bixolon.jpos.services.util.charset;

/** Code page 864, Arabic: IBM-864. */
public class Cp864 extends SingleByteCodePage {

	public Cp864() {
		super("Cp864", new String[0]);
		lookupTable = tableOf("IBM864");
	}
}

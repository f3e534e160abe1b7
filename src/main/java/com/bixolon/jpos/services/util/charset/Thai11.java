package com.bixolon.jpos.services.util.charset;

/** Code page 34, Thai character code 11: the Thai letters at their TIS-620 places (the printer's own table is not in this package). */
public class Thai11 extends SingleByteCodePage {

	public Thai11() {
		super("Thai11", new String[0]);
		// Assigned after super() returns, so the parent constructor cannot see this table.
		lookupTable = tableOf("TIS-620");
	}
}

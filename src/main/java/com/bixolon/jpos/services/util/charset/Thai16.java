package com.bixolon.jpos.services.util.charset;

/** Code page 39, Thai character code 16: the Thai letters at their TIS-620 places (the printer's own table is not in this package). */
public class Thai16 extends SingleByteCodePage {

	public Thai16() {
		super("Thai16", new String[0]);
		// Same table name as Thai11, Thai18 and Thai42; only the name passed to super differs.
		lookupTable = tableOf("TIS-620");
	}
}

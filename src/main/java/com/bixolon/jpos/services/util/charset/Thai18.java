package com.bixolon.jpos.services.util.charset;

/** Code page 35, Thai character code 18: the Thai letters at their TIS-620 places (the printer's own table is not in this package). */
public class Thai18 extends SingleByteCodePage {

	public Thai18() {
		super("Thai18", new String[0]);
		// Same table name as Thai11, Thai16 and Thai42; only the name passed to super differs.
		lookupTable = tableOf("TIS-620");
	}
}

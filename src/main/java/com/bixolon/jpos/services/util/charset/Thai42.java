package com.bixolon.jpos.services.util.charset;

/** Code page 23, Thai character code 42: TIS-620. */
public class Thai42 extends SingleByteCodePage {

	public Thai42() {
		super("Thai42", new String[0]);
		// Same table name as Thai11, Thai16 and Thai18; only the name passed to super differs.
		lookupTable = tableOf("TIS-620");
	}
}

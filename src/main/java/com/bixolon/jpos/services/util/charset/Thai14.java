package com.bixolon.jpos.services.util.charset;

/** Code page 31, Thai character code 14: PC874 (IBM-874), as POSPrinterServiceConst.SS_CS_PC874_THAI14 names it. */
public class Thai14 extends SingleByteCodePage {

	public Thai14() {
		super("Thai14", new String[0]);
		// x-IBM874 is Java's charset name for IBM-874; the other Thai pages here use TIS-620.
		lookupTable = tableOf("x-IBM874");
	}
}

package com.bixolon.jpos.services.util.charset;

/**
 * Code page 42, Khmer: ASCII in the lower half, the Khmer block U+1780..U+17FF in order in the upper half
 * (no JDK or ICU charset has a Khmer single-byte table; the printer's own table is not in this package).
 */
public class KhmerCambodia extends SingleByteCodePage {

	public KhmerCambodia() {
		super("KhmerCambodia", new String[0]);
		// E.g. byte 0x41 stays 'A', 0x80 maps to U+1780 and 0xFF to U+17FF.
		for (int i = 0; i < 256; i++)
			lookupTable[i] = (char) (i < 0x80 ? i : 0x1780 + i - 0x80);
	}
}

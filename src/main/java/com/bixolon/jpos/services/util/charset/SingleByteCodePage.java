package com.bixolon.jpos.services.util.charset;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * A printer code page of one byte per character: lookupTable[b] is the character of byte b.
 * Written for this package (Cp437 and the code pages CodePageManager encodes with); most tables
 * are taken from the JDK's charset for the same code page (tableOf).
 */
public class SingleByteCodePage extends Charset {

	/**
	 * Must hold 256 entries indexed by unsigned byte value; subclasses fill it in their
	 * constructor.
	 */
	protected char[] lookupTable = new char[256];

	protected SingleByteCodePage(String canonicalName, String[] aliases) {
		super(canonicalName, aliases);
	}

	/** the 256 characters of a single-byte JDK charset, byte 0 to 255 */
	protected static char[] tableOf(String jdkCharset) {
		byte[] all = new byte[256];
		for (int i = 0; i < 256; i++)
			all[i] = (byte) i;
		// A single-byte charset decodes each byte to one char; bytes it cannot map become U+FFFD
		// in the table.
		return new String(all, Charset.forName(jdkCharset)).toCharArray();
	}

	public boolean contains(Charset cs) {
		return cs.equals(this);
	}

	public CharsetDecoder newDecoder() {
		return new CharsetDecoder(this, 1, 1) {
			protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
				while (in.hasRemaining()) {
					if (!out.hasRemaining())
						return CoderResult.OVERFLOW;
					// & 0xff turns a negative byte into 128..255, e.g. -1 into 255.
					out.put(lookupTable[in.get() & 0xff]);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}

	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1, 1) {
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				while (in.hasRemaining()) {
					// Peeked, not consumed, so an unmappable or overflow result leaves the char in
					// the input as CharsetEncoder expects.
					char c = in.get(in.position());
					int b = 0;
					// Linear search per char; when a char occurs at several bytes the lowest byte
					// wins.
					while (b < 256 && lookupTable[b] != c)
						b++;
					if (b == 256)
						return CoderResult.unmappableForLength(1);
					if (!out.hasRemaining())
						return CoderResult.OVERFLOW;
					out.put((byte) b);
					in.position(in.position() + 1);
				}
				return CoderResult.UNDERFLOW;
			}
		};
	}
}

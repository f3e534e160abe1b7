/*
 * Static helpers for parsing and formatting hex text, joining and slicing byte arrays, sleeping,
 * and reading JVM and OS system properties.
 */
package com.bixolon.jpos.util;

import java.io.ByteArrayOutputStream;

public class CommonUtility {

	/**
	 * Interruption is swallowed, so the call may return before millis have passed.
	 */
	public static void Sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {}
	}

	/**
	 * Parses decimal unless the text starts with 0x or 0X, in which case the rest is read as base
	 * 16: "12" gives 12, "0x1F" gives 31. Any parse failure, including null input, becomes a
	 * ClassCastException.
	 */
	public static int hexStringToInt(String hexStr) throws ClassCastException {
		int retVal = 0;

		if ("".equals(hexStr))
			return retVal;
		
		try {
			if (!hexStr.startsWith("0x") && !hexStr.startsWith("0X")) {
				retVal = Integer.parseInt(hexStr);
			} else {
				retVal = Integer.parseInt(hexStr.substring(2, hexStr.length()),
						16);
			}
		} catch (Exception e) {
			throw new ClassCastException();
		}

		return retVal;
	}

	/**
	 * Left-pads with zeros to max digits, then keeps the last min digits: 255 with min 2, max 4
	 * gives "ff" → "00ff" → "ff", and with min 4 gives "00ff". Longer hex text is cut to its
	 * low-order digits.
	 */
	public static String toHexString(long value, int min, int max) {
		StringBuffer sb = new StringBuffer(Long.toHexString(value));

		if (max < min)
			return sb.toString();

		while (sb.length() < max)
			sb.insert(0, '0');

		return sb.substring(sb.length() - min);
	}

	/**
	 * A null insert returns source itself. A null source returns a copy of insert. Otherwise the
	 * result is a new array with source followed by insert.
	 */
	public static byte[] insertTail(byte[] source, byte[] insert) {
		byte[] temp = null;

		if (insert == null)
			return source;

		if (source == null) {
			temp = insert.clone();
			insert = null;
		} else {
			temp = new byte[source.length + insert.length];
		}

		if (source != null) {
			int i;
			for (i = 0; i < source.length; i++) {
				temp[i] = source[i];
			}
			for (i = 0; i < insert.length; i++) {
				temp[i + source.length] = insert[i];
			}
		} else
			return temp;

		return temp;
	}

	public static byte[] insertTail(byte[] source, byte insert) {
		byte[] temp = null;

		if (source != null) {
			temp = new byte[source.length + 1];
			for (int i = 0; i < source.length; i++) {
				temp[i] = source[i];
			}
			temp[source.length] = insert;
		} else {
			temp = new byte[1];
			temp[0] = insert;
		}

		return temp;
	}

	/**
	 * An empty array is returned unless the range offset..offset+length fits inside source.
	 */
	public static byte[] subBytes(byte[] source, int offset, int length) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		if (source != null)
			if (source.length > offset) {
				if (source.length >= offset + length) {
					bos.write(source, offset, length);
				}
			}

		return bos.toByteArray();
	}

	public static boolean isX64Java() {
		return java.lang.System.getProperty("sun.arch.data.model").equals("64") == true ? true
				: false;
	}

	public static String getJavaBitsString() {
		return java.lang.System.getProperty("sun.arch.data.model");
	}

	/**
	 * Each entry ends with CRLF, and the JVM version is followed directly by the data-model bits.
	 */
	public static String getOSInformation() {
		String info = "";
		info = info + "OS:"
				+ java.lang.System.getProperty("os.name") + "\r\n";
		info = info + "JVM:"
				+ java.lang.System.getProperty("java.vm.version")
				+ java.lang.System.getProperty("sun.arch.data.model") + "\r\n";
		info = info + "ClassPath:"
				+ java.lang.System.getProperty("java.class.path") + "\r\n";

		return info;
	}
}

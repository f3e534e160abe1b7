/*
 * Converts text into printer bytes for the selected character set, including an Arabic path that
 * shapes letters with ICU ArabicShaping, puts them in visual order with ICU Bidi, and maps the
 * UTF-8 result to code page 864 bytes. It also builds the initialization command sequence and
 * handles directIO commands that read magnetic-stripe tracks into shared fields. Other methods
 * compare the device firmware version with a file, and turn device status bytes into printer state
 * and StatusUpdateEvents. Command 2 must run before commands 3 to 5, because readMSRData fills the
 * msrTrack array that those commands return. checkRealTimeStatus polls the device and feeds the
 * four-byte status it builds into processASBData, which ends each block by calling
 * checkPowerState.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.util.charset.CodePageManager;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Standard printer service.
 */
public class StandardPrinterService extends PrinterService113 {

	/**
	 * MSR data. Parse the data, will be assigned to msrTrack array.
	 */
	private byte[] msrTrack1, msrTrack2, msrTrack3, readMSRBuffer;
	/**
	 * Set by NormalTrackProc when a track yields bytes; readMSRData copies only flagged tracks
	 * into msrTrack, and both readMSRData and directIO 6 reset them to false.
	 */
	private boolean bMSRTrack1, bMSRTrack2, bMSRTrack3;
	/**
	 * Indices 0, 1 and 2 hold tracks 1, 2 and 3 as text; an empty string means no data, and that
	 * is what directIO commands 3 to 5 return before any successful read.
	 */
	String[] msrTrack = { "", "", "" };

	/**
	 * Returns true only when every character is an ASCII control character; the first other
	 * character returns false at once, and an empty string returns true because the loop never
	 * runs.
	 */
	private boolean isAsciiControl(String str) {
		boolean ret = true;
		for (int i = 0; i < str.length(); i++) {

			if (!CharUtils.isAsciiControl(str.charAt(i))) {
				ret = false;
				return ret;

			}
		}

		return ret;
	}

	private String reverseArabicNumerics(String araNum) {

		String ret = "";
		for (int i = araNum.length(); i > 0; i--) {
			ret += araNum.substring(i - 1, i);

		}
		return ret;

	}

	/**
	 * A first pass sorts characters into classes, and their counts pick one of the segmenting
	 * loops below. Each loop gathers runs of Arabic-Indic digits, which are reversed, and runs of
	 * other non-ASCII text, which go through the ICU overload. ASCII characters are copied in
	 * place and close any open run.
	 */
	private String reorderArabic(String text) {
		String ret = "";
		int alphaCount = 0;
		int arabicCharCount = 0;
		int araNumericCount = 0;
		int asciiCount = 0;
		for (int i = 0; i < text.length(); i++) {
			// ASCII lower-case letters, upper-case letters and digits all count toward alphaCount.
			if (text.charAt(i) >= 0x0061 && text.charAt(i) <= 0x007A) {
				alphaCount++;

			} else if (text.charAt(i) >= 0x0041 && text.charAt(i) <= 0x005A) {
				alphaCount++;

			} else if (text.charAt(i) >= 0x0030 && text.charAt(i) <= 0x0039) {
				alphaCount++;

			} else if (text.charAt(i) < 0x0080) {
				asciiCount++;

			} else if (text.charAt(i) >= 0x0660 && text.charAt(i) <= 0x0669) {
				araNumericCount++;

			} else if (text.charAt(i) >= 0x0627 && text.charAt(i) <= 0x064B) {
				// Every U+0627 U+064B pair in the whole text becomes U+0623 before segmenting.
				// Because text can get shorter, the loop condition rereads its length on each
				// pass.
				text = text.replace("\u0627\u064b", "\u0623");
				arabicCharCount++;

			}
		}

		// Neither Arabic letters nor Arabic-Indic digits are present, so the text is returned
		// unchanged.
		if (arabicCharCount == 0 && araNumericCount == 0) {
			ret = text;

		} else if (araNumericCount > 0 && arabicCharCount == 0) {
			String Numeric = "";
			String RtoL = "";
			String str = "";

			for (int i = 0; i < text.length(); i++) {

				if (text.charAt(i) >= 0x0660 && text.charAt(i) <= 0x0669) {

					// Starting a digit run first flushes any pending non-ASCII run, so runs come
					// out in the same order as the input.
					if (!RtoL.equals("")) {
						str += this.reorderArabic(RtoL, (byte) 1);
						RtoL = "";
					}
					Numeric += text.substring(i, i + 1);

				} else if (text.charAt(i) < 0x0080) {
					if (!Numeric.equals("")) {
						str += this.reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					if (!RtoL.equals("")) {
						str += this.reorderArabic(RtoL, (byte) 1);
						RtoL = "";
					}

					str += text.substring(i, i + 1);

				} else {
					if (!Numeric.equals("")) {
						str += this.reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					RtoL += text.substring(i, i + 1);

				}
			}

			// Each append to one buffer flushes the other, so at most one buffer can still hold
			// text at the end.
			if (!Numeric.equals("")) {
				str += this.reverseArabicNumerics(Numeric);
				Numeric = "";
			}
			if (!RtoL.equals("")) {
				str += this.reorderArabic(RtoL, (byte) 1);
				RtoL = "";
			}
			ret = str;

		} else if (arabicCharCount > 0 && araNumericCount == 0
				&& alphaCount == 0) {
			String Numeric = "";
			String RtoL = "";
			String str = "";

			for (int i = 0; i < text.length(); i++) {
				// A space that another space follows ends both runs, and this first space is
				// written out directly. The second space then meets empty buffers and also goes
				// straight to str, so "xy  z" splits at the double space.
				if (text.charAt(i) == 0x0020) {
					if (i + 1 < text.length() && text.charAt(i + 1) == 0x0020) {
						if (!Numeric.equals("")) {
							str += this.reverseArabicNumerics(Numeric);
							Numeric = "";
						}
						if (!RtoL.equals("")) {
							str += this.reorderArabic(RtoL, (byte) 2);
							RtoL = "";
						}
						str += text.substring(i, i + 1);
					} else {
						// A lone space extends whichever run is open, or goes straight to the
						// output when neither is open.
						if (!Numeric.equals("")) {
							Numeric += text.substring(i, i + 1);
						} else if (!RtoL.equals("")) {
							RtoL += text.substring(i, i + 1);
						} else {
							str += text.substring(i, i + 1);
						}
					}

				} else if (text.charAt(i) >= 0x0660 && text.charAt(i) <= 0x0669) {

					if (!RtoL.equals("")) {
						str += this.reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}
					Numeric += text.substring(i, i + 1);

				} else if (text.charAt(i) < 0x0080) {
					if (!Numeric.equals("")) {
						str += this.reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					if (!RtoL.equals("")) {
						str += this.reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}

					str += text.substring(i, i + 1);

				} else {
					if (!Numeric.equals("")) {
						str += this.reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					RtoL += text.substring(i, i + 1);
				}

			}
			if (!Numeric.equals("")) {
				str += this.reverseArabicNumerics(Numeric);
				Numeric = "";
			}
			if (!RtoL.equals("")) {
				str += this.reorderArabic(RtoL, (byte) 2);
				RtoL = "";
			}
			ret = str;

		} else if (arabicCharCount > 0
				&& (araNumericCount > 0 || alphaCount > 0)) {

			String Numeric = "";
			String RtoL = "";
			String str = "";

			for (int i = 0; i < text.length(); i++) {

				if (text.charAt(i) == 0x0020) {
					if (i + 1 < text.length() && text.charAt(i + 1) == 0x0020) {
						if (!Numeric.equals("")) {
							str += this.reverseArabicNumerics(Numeric);
							Numeric = "";
						}
						if (!RtoL.equals("")) {
							str += this.reorderArabic(RtoL, (byte) 2);
							RtoL = "";
						}
						str += text.substring(i, i + 1);
					} else {
						if (!Numeric.equals("")) {
							Numeric += text.substring(i, i + 1);
						} else if (!RtoL.equals("")) {
							RtoL += text.substring(i, i + 1);
						} else {
							str += text.substring(i, i + 1);
						}
					}

				} else if (text.charAt(i) >= 0x0660 && text.charAt(i) <= 0x0669) {
					if (!RtoL.equals("")) {
						str += this.reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}
					Numeric += text.substring(i, i + 1);

				} else if (text.charAt(i) < 0x0080) {
					if (!Numeric.equals("")) {
						str += this.reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					if (!RtoL.equals("")) {
						str += this.reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}

					str += text.substring(i, i + 1);

				} else {
					if (!Numeric.equals("")) {
						str += this.reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					RtoL += text.substring(i, i + 1);
				}

			}

			if (!Numeric.equals("")) {
				str += this.reverseArabicNumerics(Numeric);
				Numeric = "";
			}
			if (!RtoL.equals("")) {
				str += this.reorderArabic(RtoL, (byte) 2);
				RtoL = "";
			}
			ret = str;
		} else {

			ret += this.reorderArabic(text, (byte) 2);
		}

		return ret;

	}

	/**
	 * Shapes the letters into contextual presentation forms, reorders them into visual order, and
	 * returns a Cp864-decoded String of the mapped bytes. bidiParam is passed to Bidi.setPara as
	 * the paragraph level: the odd value 1 gives a right-to-left paragraph and the even value 2 a
	 * left-to-right one.
	 */
	private String reorderArabic(String text, byte bidiParam) {
		int options = ArabicShaping.LETTERS_SHAPE;

		ArabicShaping arabicShaping = new ArabicShaping(options);
		String shaped = null;
		String reordered = null;
		try {
			byte[] temp = null;
			try {
				// UTF-8 is always available in Java, so this catch block is not expected to run.
				temp = text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			String log = "";
			for (int i = 0; i < temp.length; i++) {
				log += " 0x" + CommonUtility.toHexString(temp[i], 2, 2);
			}
			// Logs each UTF-8 byte as hex; the same label is used for the input, the shaped text
			// and the reordered text.
			ServiceTracer.getInstance().writeDebug(logicalName, this,
					"reordered.getBytes() data :" + log);
			// LETTERS_SHAPE replaces each Arabic letter with the presentation form that fits its
			// joining position.
			shaped = arabicShaping.shape(text);
			try {
				temp = shaped.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			log = "";
			for (int i = 0; i < temp.length; i++) {
				log += " 0x" + CommonUtility.toHexString(temp[i], 2, 2);
			}
			ServiceTracer.getInstance().writeDebug(logicalName, this,
					"reordered.getBytes() data :" + log);
		} catch (ArabicShapingException e) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					106, e);

			// If shaping fails, the error is traced and the original text is returned without
			// reordering or conversion.
			return text;
		}
		Bidi bidi = new Bidi();
		bidi.setPara(shaped, bidiParam, null);
		// writeReordered produces visual order, and DO_MIRRORING swaps mirrored characters such as
		// parentheses in right-to-left runs.
		reordered = bidi.writeReordered(Bidi.DO_MIRRORING);

		try {
			byte[] temp = reordered.getBytes("UTF-8");
			String log = "";
			for (int i = 0; i < temp.length; i++) {
				log += " 0x" + CommonUtility.toHexString(temp[i], 2, 2);
			}
			ServiceTracer.getInstance().writeDebug(logicalName, this,
					"reordered.getBytes() data :" + log);
			// The visual-order UTF-8 bytes are mapped to code page 864 bytes and then decoded with
			// the Cp864 charset, so the caller gets a String back.
			byte[] cp864Temp = convertToCP864(temp);
			String ret = new String(cp864Temp, Charset.forName("Cp864")
					.name());
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"-reorderArabic:" + ret);
			return ret;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					106, e);
		}
		// Reached only when the mapping or the Cp864 decoding throws; the shaped, reordered text
		// is returned without conversion.
		return reordered;

	}

	/**
	 * Maps UTF-8 encoded Arabic text to code page 864 bytes.
	 */
	private byte[] convertToCP864(byte[] data) {

		int i, j, k;

		// Lookup table read only for three-byte sequences that start with 0xEF; its index k is
		// computed in the loop below.
		byte[] CP864 = { (byte) 0xC1, (byte) 0xC2, (byte) 0xA2, (byte) 0xC3,
				(byte) 0xA5, (byte) 0xC4, (byte) 0xC4, (byte) 0xC7, (byte) 0xA8,
				(byte) 0xE9, (byte) 0xF5, (byte) 0xC6, (byte) 0xC6, (byte) 0xC7,
				(byte) 0xA8, (byte) 0xA9, (byte) 0xA9, (byte) 0xC8, (byte) 0xC8,
				(byte) 0xC9, (byte) 0xC9, (byte) 0xAA, (byte) 0xAA, (byte) 0xCA,
				(byte) 0xCA, (byte) 0xAB, (byte) 0xAB, (byte) 0xCB, (byte) 0xCB,
				(byte) 0xAD, (byte) 0xAD, (byte) 0xCC, (byte) 0xCC, (byte) 0xAE,
				(byte) 0xAE, (byte) 0xCD, (byte) 0xCD, (byte) 0xAF, (byte) 0xAF,
				(byte) 0xCE, (byte) 0xCE, (byte) 0xCF, (byte) 0xCF, (byte) 0xD0,
				(byte) 0xD0, (byte) 0xD1, (byte) 0xD1, (byte) 0xD2, (byte) 0xD2,
				(byte) 0xBC, (byte) 0xBC, (byte) 0xD3, (byte) 0xD3, (byte) 0xBD,
				(byte) 0xBD, (byte) 0xD4, (byte) 0xD4, (byte) 0xBE, (byte) 0xBE,
				(byte) 0xD5, (byte) 0xD5, (byte) 0xEB, (byte) 0xEB, (byte) 0xD6,
				(byte) 0xD6, (byte) 0xD7, (byte) 0xD7, (byte) 0xD7, (byte) 0xD7,
				(byte) 0xD8, (byte) 0xD8, (byte) 0xD8, (byte) 0xD8, (byte) 0xDF,
				(byte) 0xC5, (byte) 0xD9, (byte) 0xEC, (byte) 0xEE, (byte) 0xED,
				(byte) 0xDA, (byte) 0xF7, (byte) 0xBA, (byte) 0xBA, (byte) 0xE1,
				(byte) 0xE1, (byte) 0xF8, (byte) 0xF8, (byte) 0xE2, (byte) 0xE2,
				(byte) 0xFC, (byte) 0xFC, (byte) 0xE3, (byte) 0xE3, (byte) 0xFB,
				(byte) 0xFB, (byte) 0xE4, (byte) 0xE4, (byte) 0xEF, (byte) 0xEF,
				(byte) 0xE5, (byte) 0xE5, (byte) 0xF2, (byte) 0xF2, (byte) 0xE6,
				(byte) 0xE6, (byte) 0xF3, (byte) 0xE7, (byte) 0xE7, (byte) 0xF4,
				(byte) 0xE8, (byte) 0xE8, (byte) 0xE9, (byte) 0xF5, (byte) 0xFD,
				(byte) 0xF6, (byte) 0xEA, (byte) 0xEA, (byte) 0xF9, (byte) 0xFA,
				(byte) 0x99, (byte) 0x9A, (byte) 0x9D, (byte) 0x9E, (byte) 0x9D,
				(byte) 0x9E };

		// Each recognized multi-byte sequence becomes one output byte, so the output is never
		// longer than the input. Arrays.copyOf then trims it to the j bytes written.
		byte[] convertedData = new byte[data.length];
		byte d_17 = (byte) 0xEF;
		byte d_D9 = (byte) 0xD9;
		byte d_D8 = (byte) 0xD8;
		byte d_BB = (byte) 0xBB;
		byte d_B9 = (byte) 0xB9;
		byte d_7D = (byte) 0x7D;
		byte d_A1 = (byte) 0xA1;
		byte v = 0;

		String log = "";
		for (int i1 = 0; i1 < data.length; i1++) {
			log += " 0x" + CommonUtility.toHexString(data[i1], 2, 2);
		}
		ServiceTracer.getInstance().writeDebug(logicalName, this,
				"convertToCP864 data :" + log);

		// For D9 xx the output is xx + 16, so D9 84 gives 0x94. For D8 xx it is 0xC1 when xx is A1
		// and xx + 32 otherwise, so D8 A7 gives 0xC7. Bytes of any other value are copied
		// unchanged.
		for (i = j = k = 0; i < data.length; i++) {
			if (data[i] == d_D9) {
				i++;
				v = (byte) (data[i] + 16);
			}

			else if (data[i] == d_17) {
				// i moves to the second byte and v takes the third byte. A second byte of B9 gives
				// 0x7D. Otherwise k = 128 plus the signed third byte, plus 64 when the second byte
				// is BB: EF BA 8D gives k = 128 - 115 = 13, and EF BB 85 gives 5 + 64 = 69. The
				// final i++ skips the third byte.
				i++;
				v = data[i + 1];
				if (data[i] == d_B9)
					v = d_7D;
				else {
					k = 128 + v;
					if (data[i] == d_BB)
						k += 64;
					v = CP864[k];
				}
				i++;
			}

			else if (data[i] == d_D8) {
				i++;
				if (data[i] == d_A1)
					v = (byte) 0xC1;
				else
					v = (byte) (data[i] + 32);
			} else
				v = data[i];
			convertedData[j++] = v;
		}

		return Arrays.copyOf(convertedData, j);
	}

	/**
	 * Reorder and/or convert a String with specific codepage.
	 * 
	 * @param srcStr
	 *            The String to be converted.
	 * @return converted bytes.
	 */
	public byte[] getMapCodepageByte(String srcStr) {
		// Public entry point to the mapping below; it returns null for an empty string.
		return getMapCodepage(srcStr);

	}

	/**
	 * Reorder and/or convert a String with specific codepage.
	 * 
	 * @param srcStr
	 *            The String to be converted.
	 * @return converted bytes.
	 */
	private byte[] getMapCodepage(String srcStr) {
		// An empty input returns null rather than an empty array.
		byte[] ret = null;
		if (srcStr.equals("")) {
			return ret;
		}

		// Character set 997 encodes with charsetName. UTF-8 encodes the whole string, the two wide
		// encodings are handled run by run, and any other charsetName leaves ret null.
		if (characterSet == 997) {
			try {
				if (charsetName.equals("UTF-8")) {
					ret = srcStr.getBytes(charsetName);
				} else if (charsetName.equals("UTF-16BE")
						|| charsetName.equals("UTF-32")) {
					// splitByCharacterType groups consecutive characters of the same Character
					// type, so "AB\n12" gives "AB", "\n" and "12".
					String[] list = StringUtils.splitByCharacterType(srcStr);

					// The first run is always encoded with charsetName, even when it consists of
					// control characters.
					ret = list[0].getBytes(charsetName);

					if (list.length > 1) {
						for (int i = 1; i < list.length; i++) {
							if (StringUtils.isAlphanumericSpace(list[i])) {
								ret =  CommonUtility.insertTail(ret, list[i]
										.getBytes(charsetName));
							} else if (isAsciiControl(list[i])) {
								ret = CommonUtility.insertTail(ret, list[i]
										.getBytes());
							} else {

								ret =  CommonUtility.insertTail(ret, list[i]
										.getBytes(charsetName));
							}

						}
					}

				}

			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset for the whole string.
				ret = srcStr.getBytes();
			}
		} else if (getMapCharacterSet()) {
			try {
				// Code pages 864 and 1256 go through Arabic reordering line by line; every other
				// mapped character set is encoded directly by CodePageManager.
				if (getCharacterSet() == 864
						|| getCharacterSet() == 1256) {
					ServiceTracer.getInstance().writeDebug(logicalName, this,
							"current Characterset is arabic : "
									+ getCharacterSet());

					// Non-breaking spaces become plain spaces, so the space rules in
					// reorderArabic, which test only for 0x20, also apply to them.
					srcStr = srcStr.replace("\u00A0", " ");
					// Each line is reordered on its own, and each line or chunk gets a trailing
					// "\n", so the output always ends with a newline. Because split drops trailing
					// empty strings, "abc" and "abc\n" both give "abc\n" after reordering.
					String[] tempArr = srcStr.split("\n");
					srcStr = "";

					for (int i = 0; i < tempArr.length; i++) {
						if (tempArr[i].length() > recLineChars) {
							// Lines longer than recLineChars are cut into chunks that are
							// reordered separately. With recLineChars 42, a 100-character line
							// gives the chunks 0 to 42, 42 to 84 and 84 to 100.
							for (int k = 0; k < tempArr[i].length(); k += recLineChars) {
								// The last chunk takes the rest of the line, including the case
								// where it ends exactly at the line's end.
								if (k + recLineChars >= tempArr[i].length()) {

									srcStr += this.reorderArabic(tempArr[i]
											.substring(k, tempArr[i].length()));

								} else {

									srcStr += this.reorderArabic(tempArr[i]
											.substring(k, k + recLineChars));

								}
								srcStr += "\n";

							}
						} else {

							srcStr += this.reorderArabic(tempArr[i]);
							srcStr += "\n";

						}
					}

					ServiceTracer.getInstance().writeDebug(logicalName, this,
							"arabic process : " + srcStr);

					ret = CommonUtility.insertTail(ret, CodePageManager.getBytes(srcStr,
							getCharacterSet()));

				} else {
					ret = CodePageManager.getBytes(srcStr, getCharacterSet());
				}

			} catch (UnsupportedEncodingException e) {
				ServiceTracer.getInstance().writeLog(logicalName, this,
						"current Characterset : " + getCharacterSet());
				ServiceTracer
						.getInstance()
						.writeLog(
								logicalName,
								this,
								"UnsupportedEncodingException in getMapCodepageByte : "
										+ e.getMessage());
				// On the Arabic path, if the exception came from the final encoding, srcStr
				// already holds the reordered lines here.
				ret = srcStr.getBytes();
			}
		} else {
			// Character-set mapping is off, so the platform default charset is used.
			ret = srcStr.getBytes();
		}

		return ret;
	}

	/**
	 * Get initialization Data.
	 * 
	 * @return initialization data.
	 */
	public byte[] getInitializeSetting() {
		return getInitializeSettingData();
	}

	/**
	 * Get initialization Data.
	 * 
	 * @return initialization data.
	 */
	private byte[] getInitializeSettingData() {
		// Builds the command bytes in a fixed order: alignment, two-colour selection for some
		// printer types, print mode, optional font C, code page and international set, rotate,
		// line spacing, and reverse off.
		byte[] ret = null;
		ret = CommonUtility.insertTail(ret, BXLCommand.getAlignmentCommand(-1)); 
		if (getCapRec2Color()) {
			if (getPrinterType() == 1) {
				// A three-byte array of which only the first two bytes are set; the third stays 0
				// from array creation.
				byte[] bs = new byte[3];
				bs[0] = (byte) 0x1B;
				bs[1] = (byte) 0x72;
				ret = CommonUtility.insertTail(ret, bs); 


			} else if (getPrinterType() == 2
					|| getPrinterType() == 10) {
				// A seven-byte array in which index 4 is never assigned, so it keeps the value 0.
				byte[] bs = new byte[7];
				bs[0] = (byte) 0x1D;
				bs[1] = (byte) 0x28;
				bs[2] = (byte) 0x4E;
				bs[3] = (byte) 0x02;
				bs[5] = (byte) 0x30;
				bs[6] = (byte) 0x31;
				ret = CommonUtility.insertTail(ret, bs);

			}
		}
		// Called before printBaseMode is read for the print-mode command and for the font C test.
		SetPrintBaseMode();
		ret = CommonUtility.insertTail(ret, BXLCommand.getPrintModeCommand(printBaseMode)); 

		// Font C is selected only when useFontC is set and bit 0 of printBaseMode is 1; a
		// printBaseMode of 0x01 sends it, while 0x10 does not.
		if (useFontC && (printBaseMode & 0x01) == 0x01)
			ret = CommonUtility.insertTail(ret, BXLCommand.getBSM_FontSelectCommand(0x43)); 

		// A negative codepage skips the command. Clearing the flag stops later calls from
		// resending it until checkPowerState sets the flag again when the power state changes to
		// 2001.
		if (codepage >= 0 && changeCodepage) {
			ret = CommonUtility.insertTail(ret, BXLCommand.getCharacterSetCommand(codepage)); 
			changeCodepage = false;
		}
		if (internationalCharSet >= 0 && changeIntlCharSet) {
			ret = CommonUtility.insertTail(ret, BXLCommand.getInternationalCharSetCommand(internationalCharSet)); 
			changeIntlCharSet = false;
		}
		ret = CommonUtility.insertTail(ret, BXLCommand.getRotateCommand(1)); 
		// The spacing is converted from the current map-mode units to dots before the command is
		// built.
		ret = CommonUtility.insertTail(ret, BXLCommand.getLineSpacingCommand(BXLCommand.Mapmode2Dots(getMapMode(),
				getRecLineSpacing())));
		ret = CommonUtility.insertTail(ret, BXLCommand.getReverseWhiteBlackCommand(0));
		return ret;
	}

	/**
	 * Send data to input/output device by DirectIO command. DirectIO command
	 * defines standard commands and custom commands. Used to send commands that
	 * cannot be sent by JavaPOS.
	 * 
	 * @param command
	 *            Command number.
	 * @param data
	 *            pass/receive data from device.
	 * @param object
	 *            the data to send the device.
	 */
	@Override
	public void directIO(int command, int[] data, Object object)
			throws JposException {
		// Command 0 writes the raw bytes in object, and 1 sets the international character set
		// from data[0]. Command 2 reads stripe data, while 3, 4 and 5 fire an event carrying track
		// 1, 2 or 3. Command 6 clears the stored tracks. Any other number does nothing apart from
		// the trace.
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"directIO <command:" + command + ">");
		if (command == 0) {

			// object must be a byte array; another type causes a ClassCastException, and null
			// causes a NullPointerException on temp.length.
			byte[] temp = (byte[]) object;

			writeBXLData(temp, temp.length);

		} else if (command == 1) {

			setInternationalCharSet(data[0]);

		} else if (command == 2) {

			readMSRData();

			// The event for command 2 carries an empty string; the tracks are fetched afterwards
			// with commands 3 to 5.
			DirectIOEvent e = new DirectIOEvent(this, command, 0, "");

			getEventCallbacks().fireDirectIOEvent(e);
		} else if (command == 3) {
			DirectIOEvent e = new DirectIOEvent(this, command, 0,
					msrTrack[0]);

			getEventCallbacks().fireDirectIOEvent(e);

		} else if (command == 4) {
			DirectIOEvent e = new DirectIOEvent(this, command, 0,
					msrTrack[1]);

			getEventCallbacks().fireDirectIOEvent(e);

		} else if (command == 5) {
			DirectIOEvent e = new DirectIOEvent(this, command, 0,
					msrTrack[2]);

			getEventCallbacks().fireDirectIOEvent(e);

		} else if (command == 6) {

			// Waits 500 ms, then clears the same state that readMSRData resets before fresh
			// reading.
			CommonUtility.Sleep(500);
			for (int i = 0; i < msrTrack.length; i++) {
				msrTrack[i] = "";

			}
			bMSRTrack1 = false;
			bMSRTrack2 = false;
			bMSRTrack3 = false;
			readMSRBuffer = null;

			DirectIOEvent e = new DirectIOEvent(this, command, 0, "");
			getEventCallbacks().fireDirectIOEvent(e);

		}

	}

	private void readMSRData() throws JposException {

		// Results from the previous read are cleared first, so a failed or short read leaves every
		// track empty.
		for (int i = 0; i < msrTrack.length; i++)
			msrTrack[i] = "";
		bMSRTrack1 = false;
		bMSRTrack2 = false;
		bMSRTrack3 = false;
		readMSRBuffer = null;
		int dwRead = 0;
		int dwTotalCnt = 0;
		int retryCout = 0;

		// Each round reads whatever is available with a 500 ms timeout and then sleeps 500 ms. The
		// loop ends when the buffer ends with 03 0D 0A after at least 7 bytes, or on the fifth
		// round that returns nothing once data has started. Until the first byte arrives, empty
		// rounds are not counted.
		while (true) {
			int readed = commsManager.readAvailable(portID, 1);
			byte[] buffer = new byte[readed];
			dwRead = commsManager.read(portID, buffer,
					readed, 500, 1);

			if (dwRead != 0) {
				readMSRBuffer = CommonUtility.insertTail(readMSRBuffer, buffer);
				dwTotalCnt += dwRead;

				if (readMSRBuffer != null && readMSRBuffer.length >= 7
						&& readMSRBuffer[dwTotalCnt - 1] == 0x0A
						&& readMSRBuffer[dwTotalCnt - 2] == 0x0D
						&& readMSRBuffer[dwTotalCnt - 3] == 0x03) {
					break;

				}
			}
			// retryCout is never reset, so empty rounds count cumulatively rather than
			// consecutively.
			if (dwTotalCnt != 0 && (dwRead == 0)) {
				retryCout++;
				if (retryCout == 5)
					break;
			}

			CommonUtility.Sleep(500);
		}

		// Fewer than 7 bytes means no frame is parsed and all tracks stay empty.
		if (readMSRBuffer == null || readMSRBuffer.length < 7) {

			return;
		}

		int startAdd = 0;

		// Scans backwards from three bytes before the end for the last 0x02 whose byte two places
		// later is 0x31. dwTotalCnt becomes the length from that point to the end.
		for (int i = dwTotalCnt - 3; i >= 0; --i) {

			if (readMSRBuffer[i] == 0x02 && readMSRBuffer[i + 2] == 0x31) {

				startAdd = i;
				dwTotalCnt -= i;
				break;
			}

		}

		// With no match, startAdd stays 0, and parsing happens only if the buffer itself starts
		// with 0x02.
		if (readMSRBuffer[startAdd] == 0x02) {
			try {
				// A frame too short for the track offsets raises ArrayIndexOutOfBoundsException,
				// which is traced and rethrown as JPOS_E_FAILURE.
				NormalTrackProc(CommonUtility.subBytes(
						readMSRBuffer, startAdd, readMSRBuffer.length
								- startAdd), dwTotalCnt);
			} catch (ArrayIndexOutOfBoundsException aioe) {

				ServiceTracer.getInstance().writeError(
						logicalName,
						this,
						"ArrayIndexOut in readMSR in DirectIO : "
								+ aioe.getMessage());
				throw new JposException(
						JposConst.JPOS_E_FAILURE,
						"failed reading msr data.");
			}

			if (bMSRTrack1) {
				// new String uses the platform default charset to decode the track bytes.
				msrTrack[0] = new String(msrTrack1);
			}

			if (bMSRTrack2) {
				msrTrack[1] = new String(msrTrack2);
			}

			if (bMSRTrack3) {
				msrTrack[2] = new String(msrTrack3);
			}

		}

	}

	/**
	 * Byte 1 of the frame selects the track layout, following the inline labels below. After the
	 * first two bytes are dropped, a single track starts at offset 3 and multi-track data at
	 * offset 4. Tracks are separated by 0x1C and end with 0x03, and each is capped at readCount,
	 * or 150, bytes.
	 */
	private void NormalTrackProc(byte[] dbRdData, int dwTotalCnt) {
		int i = 0;
		int j = 0;
		int k = 0;
		int reRead = 0;
		int readCount = 150;
		switch (dbRdData[1]) {
		case 0x41: // 65 'Track#1
			reRead = 0x52; // 82
			break;
		case 0x42: // 66 'Track#2
			reRead = 0x2b; // 43
			break;
		case 0x43: // 67 'Track#1/#2
			reRead = 0x79; // 121
			break;
		case 0x44: // 68 'Track#3
			reRead = 0x6e; // 110
			break;
		case 0x45: // 69 'Track#2/#3
			reRead = 0x95; // 149
			break;
		case 0x46: // 70 'Track#1/#2/#3
			reRead = 0xe4; // 228
			break;

		default:
			reRead = 0;
			break;
		}

		// Offsets used below refer to this shortened array, not to the original frame.
		dbRdData = CommonUtility.subBytes(dbRdData, 2, dbRdData.length -2);
		// Tracks are nulled here, but the b flags are not reset; readMSRData clears them before
		// calling.
		msrTrack1 = null;
		msrTrack2 = null;
		msrTrack3 = null;

		switch (reRead) {
		case 0x52: // 82
			for (i = 0; i < readCount && dbRdData[3 + i] != 0x03; i++) {
				msrTrack1 = CommonUtility.insertTail(msrTrack1, new byte[] { dbRdData[3 + i] }); 
			}
			if (i > 0) {
				bMSRTrack1 = true;
			}
			break;

		case 0x2b: // 43
			for (i = 0; i < readCount && dbRdData[3 + i] != 0x03; i++) {
				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[3 + i] }); 
			}
			if (i > 0) {
				bMSRTrack2 = true;
			}

			break;

		case 0x6e: // 110
			// On 0x03, i is incremented before the break, so the flag needs i > 1. One data byte
			// followed by 0x03 gives i = 2 and sets the flag, while an immediate 0x03 gives i = 1
			// and does not.
			for (i = 0; i < readCount; i++) {
				if (dbRdData[3 + i] == 0x03) {
					i++;
					break;
				}
				msrTrack3 = CommonUtility.insertTail(msrTrack3, new byte[] { dbRdData[3 + i] }); 
			}
			if (i > 1) {
				bMSRTrack3 = true;
			}

			break;

		case 0x79: // 121
			// Reads track 1 up to the 0x1C separator, skips it, and then reads track 2 up to 0x03.
			// j counts track 2 bytes, while i keeps the offset into the data.
			for (i = 0; i < readCount && dbRdData[4 + i] != 0x1C; i++) {
				msrTrack1 = CommonUtility.insertTail(msrTrack1, new byte[] { dbRdData[4 + i] }); 
			}
			if (i > 0) {
				bMSRTrack1 = true;
			}

			i++; /* for 0x1C seperator */
			for (j = 0; (j < readCount) && (dbRdData[4 + i] != 0x03); i++, j++) {
				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[4 + i] }); 
			}
			if (j > 0) {
				bMSRTrack2 = true;
			}

			break;

		case 0x95: // 149
			for (i = 0; i < readCount && dbRdData[4 + i] != 0x1C; i++) {
				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[4 + i] }); 
			}
			if (i > 0) {
				bMSRTrack2 = true;
			}

			i++; /* for 0x1C seperator */
			for (j = 0; (j < readCount) && (dbRdData[4 + i] != 0x03); i++, j++) {
				msrTrack3 = CommonUtility.insertTail(msrTrack3, new byte[] { dbRdData[4 + i] }); 
			}
			if (j > 0) {
				bMSRTrack3 = true;
			}
			break;

		case 0xe4: // 228
			// Three tracks with two 0x1C separators; i carries the offset across all three loops,
			// while i, j and k each decide one track's flag.
			for (i = 0; i < readCount && dbRdData[4 + i] != 0x1C; i++) {
				msrTrack1 = CommonUtility.insertTail(msrTrack1, new byte[] { dbRdData[4 + i] }); 
			}
			if (i > 0) {
				bMSRTrack1 = true;
			}

			i++; /* for 0x1C seperator */
			for (j = 0; (j < readCount) && (dbRdData[4 + i] != 0x1C); i++, j++) {
				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[4 + i] }); 
			}
			if (j > 0) {
				bMSRTrack2 = true;
			}

			i++; /* for 0x1C seperator */
			for (k = 0; (k < readCount) && (dbRdData[4 + i] != 0x03); i++, k++) {
				msrTrack3 = CommonUtility.insertTail(msrTrack3, new byte[] { dbRdData[4 + i] }); 
			}
			if (k > 0) {
				bMSRTrack3 = true;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Compares the firmware version of the device with the version in a
	 * firmware file.
	 * 
	 * @param firmwareFileName
	 *            Firmware file name (including the Path)
	 * @param result
	 *            result[0] receives the comparison result.
	 *            1:The device firmware is newer than the file.
	 *            2:The device firmware and the file are the same.
	 *            3:The device firmware is older than the file.
	 *            5:The versions cannot be compared.
	 */
	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException {
		// Checks run in order: capability, a non-empty name, then file existence. The device
		// exchange then sends getASBCommand(0), waits 1 s, requests the version, waits 500 ms,
		// reads up to 64 bytes, and sends getASBCommand(0x0F).
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"compareFirmwareVersion <firmwareFileName : "
						+ firmwareFileName + ">");
		if (!getCapCompareFirmwareVersion()) {
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device does not support this method in current service");

			ServiceTracer.getInstance().writeError(logicalName, this,
					e.getErrorCode(), e);

			throw e;
		}

		if (firmwareFileName.equals("")) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					"filename is empty.");

			throw new JposException(JposConst.JPOS_E_NOEXIST,
					"filename is empty.");
		}

		File file = new File(firmwareFileName);

		if (!file.exists()) {

			ServiceTracer.getInstance().writeError(logicalName, this,
					"Invalid filename.");

			throw new JposException(JposConst.JPOS_E_NOEXIST,
					"Invalid filename.");
		}

		commsManager.write(portID, BXLCommand.getASBCommand((byte) 0), 1,
				printerType);

		CommonUtility.Sleep(1000);

		commsManager.write(portID, BXLCommand.getFWVersion(), 1, printerType);

		CommonUtility.Sleep(500);

		byte[] ptrFV = new byte[64];

		commsManager.read(portID, ptrFV, 64, 500, 1);
		commsManager.write(portID, BXLCommand.getASBCommand((byte) 0x0F), 1,
				printerType);

		// The device version is the six characters starting at offset 1 of the reply.
		String ptrVersion = new String(ptrFV, 1, 6);
		FileInputStream fis = null;
		int size = 0;
		byte[] buffer = null;
		try {
			// result[0] is preset to 5, so a missing model name, a read error or any exception,
			// all of which are swallowed, leave 5.
			result[0] = 5;
			fis = new FileInputStream(file);
			buffer = new byte[(int) file.length()];
			size = buffer.length;
			fis.read(buffer, 0, buffer.length);

			// The model name plus a trailing space is searched for in the file, and the six bytes
			// right after it are taken as the file's version.
			byte[] modelName = (getPhysicalDeviceName() + " ").getBytes();
			int idx = 0;
			for (int i = 0; i < size; i++) {
				// A match on the first byte starts a full comparison that advances i, so after a
				// complete match i points just past the name.
				if (buffer[i] == modelName[idx]) {
					boolean sameModel = true;
					idx = 0;
					while (idx < modelName.length) {
						if (buffer[i++] != modelName[idx++]) {
							sameModel = false;
							break;
						}
					}
					if (sameModel) {
						String fileVersion = new String(buffer, i, 6);

						// If either version starts with "T", no comparison is made and the result
						// is 5.
						if (fileVersion.startsWith("T")
								|| ptrVersion.startsWith("T")) {
							result[0] = 5;
							return;
						}

						// String comparison is lexicographic: with the file at "V02.00" and the
						// device at "V01.05", res is positive and the result is 3.
						int res = fileVersion.compareTo(ptrVersion);

						if (res == 0) {
							result[0] = 2;
						} else if (res > 0) {
							result[0] = 3;
						} else
							result[0] = 1;
						return;
					}
				}
				idx = 0;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ex) {
			}
		}

	}

	/**
	 * The file that FDThread.run reads and sends.
	 */
	private File FDfile = null;

	/**
	 * Firmware update command. Only checks whether the device supports
	 * firmware updates.
	 * 
	 * @param firmwareFileName
	 *            Firmware file name (including the Path).
	 */
	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"updateFirmware <firmwareFileName : " + firmwareFileName + ">");
		if (!getCapUpdateFirmware()) {
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL,
					"Device does not support this method in current service");

			ServiceTracer.getInstance().writeError(logicalName, this,
					e.getErrorCode(), e);

			throw e;
		}

	}

	class FDThread implements Runnable {

		public FDThread() {

		}

		/**
		 * Reads FDfile whole and sends getASBCommand(0), then pauses for 1 s. If the data is
		 * missing or empty, it queues 2203. Otherwise it queues 2100 and sends the file in
		 * 4096-byte chunks, with a progress event and a 200 ms pause after each full chunk.
		 */
		public void run() {
			FileInputStream fis = null;
			int size = 0;
			byte[] buffer = null;
			try {
				fis = new FileInputStream(FDfile);
				buffer = new byte[(int) FDfile.length()];
				size = buffer.length;
				fis.read(buffer, 0, buffer.length);
			} catch (Exception e) {
			} finally {
				try {

					if (fis != null)
						fis.close();

				} catch (IOException ex) {
				}
			}
			try {
				commsManager.write(portID, BXLCommand.getASBCommand((byte) 0), 1,
						printerType);
			} catch (JposException e) {

			}
			CommonUtility.Sleep(1000);

			int sentSize = 0;
			final int outputBuffer = 4096;

			if (buffer == null || size == 0) {

				// A file that could not be opened and an empty file both end here with event 2203.
				addEventQueue(new StatusUpdateEvent(this, 2203));

			} else {
				try {

					addEventQueue(new StatusUpdateEvent(this, 2100));
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"start UpdateFirmware");
					for (int i = 0; i < size; i += outputBuffer) {
						// The final partial chunk is sent without a progress event. For a
						// 10000-byte file, progress is 2140 after 4096 bytes and 2181 after 8192,
						// then the last 1808 bytes are sent.
						if ((size - i) < outputBuffer) {
							byte[] temp = new byte[size - i];
							for (int k = 0; k < (size - i); k++) {
								temp[k] = buffer[i + k];
							}
							sentSize += commsManager.write(portID, temp, 1,
									printerType);
							break;
						} else {
							byte[] temp = new byte[outputBuffer];
							for (int k = 0; k < outputBuffer; k++) {
								temp[k] = buffer[i + k];
							}
							sentSize += commsManager.write(portID, temp, 1,
									printerType);
							addEventQueue(new StatusUpdateEvent(
									this,
									(2100 + 100 * sentSize / size)));

							ServiceTracer
									.getInstance()
									.writeLog(
											logicalName,
											this,
											(2100 + 100 * sentSize / size)
													+ "UpdateFirmware");
							CommonUtility.Sleep(200);

						}

					}
					// sentSize adds up the write return values, and a total different from the
					// file size is reported as 2204.
					if (size != sentSize) {
						throw new JposException(
								JposConst.JPOS_E_FAILURE,
								"sending size different firmware data!!");
					}

				} catch (JposException je) {

					addEventQueue(new StatusUpdateEvent(this, 2204));

				}

				// 2200 is queued after the loop whether or not 2204 was queued.
				addEventQueue(new StatusUpdateEvent(this, 2200));
				ServiceTracer.getInstance().writeLog(logicalName, this,
						"End UpdateFirmware");
			}

		}
	}

	/**
	 * Processes auto status back data.
	 * 
	 * @param ASBData
	 *            ASB data
	 */
	public void validateASBData(byte[] ASBData) {
		// Public entry point for status data; processing happens in processASBData.
		processASBData(ASBData);

	}

	/**
	 * Updates the printer status from ASB data, four bytes per status.
	 * 
	 * @param ASBData
	 *            ASB data
	 */
	private void processASBData(byte[] ASBData) {

		// Each four-byte block is processed in turn, and trailing bytes beyond a multiple of four
		// are ignored. Only the first three bytes of each block are examined.
		for (int i = 0; i < (ASBData.length / 4); i++) {
			byte firstByte = ASBData[0 + (i * 4)];
			byte secondByte = ASBData[1 + (i * 4)];
			byte thirdByte = ASBData[2 + (i * 4)];
			int currentSUEReceipt;
			// Paper end is tested before near end, so a third byte of 0x0F counts as paper end.
			if ((thirdByte & 0x0c) == 0x0c) { // Paper End
				recEmpty = true;
				recNearEnd = false;
				currentSUEReceipt = 24;
				errorStatusBack = true;
				statistics.setERROR_lastPower(1);

				// Logs only when the value differs from the last reported one; lastSUEReceipt
				// changes only when an event is queued below.
				if (lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName,
							this, "PTR_SUE_REC_EMPTY");
				}

			} else if ((thirdByte & 0x03) == 0x03) { // Paper Near End
				recEmpty = false;
				recNearEnd = true;
				currentSUEReceipt = 25;
				if (lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName,
							this, "PTR_SUE_REC_NEAREMPTY");
				}

			} else { // Paper OK
				recEmpty = false;
				recNearEnd = false;
				currentSUEReceipt = 26;

				if (lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName,
							this, "PTR_SUE_REC_PAPEROK");
				}
			}

			int currentSUECover = lastSUECover;
			if ((firstByte & 0x20) == 0x20) { // Cover is open
				coverOpen = true;
				currentSUECover = 11;
				errorStatusBack = true;
				statistics.setERROR_lastPower(1);

				if (lastSUECover != currentSUECover) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName,
							this, "PTR_SUE_COVER_OPEN");
				}

			} else { // Cover is closed
				coverOpen = false;
				currentSUECover = 12;
				if (lastSUECover != currentSUECover) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName,
							this, "PTR_SUE_COVER_OK");
				}
			}

			// The first matching bit wins, with 0x20 before 0x08 before 0x04, so 0x28 gives 401.
			if ((secondByte & 0x20) == 0x20) {
				failureStatusExt = 401;
				errorStatusBack = true;
				statistics.setERROR_lastPower(1);
			} else if ((secondByte & 0x08) == 0x08) {
				failureStatusExt = 402;
				errorStatusBack = true;
				statistics.setERROR_lastPower(1);
			} else if ((secondByte & 0x04) == 0x04) {
				failureStatusExt = 403;
				errorStatusBack = true;
				statistics.setERROR_lastPower(1);
			} else {
				failureStatusExt = 0;
			}

			// 501 when bit 0 of the second byte is set and 0 otherwise; only 501 and 502 are ever
			// queued below.
			int currentSUEBattery = 0;
			if ((secondByte & 0x01) == 0x01) {
				currentSUEBattery = 501;
			}

			// errorStatusBack is cleared whenever the cover is closed and paper is not empty, so
			// the second-byte failure bits alone leave it false.
			if (!coverOpen && !recEmpty) {
				errorStatusBack = false;
			}

			// Without an error, the error fields are reset and state becomes IDLE unless it is
			// already BUSY or IDLE.
			if (!errorStatusBack) {
				errorLevel = 1;

				errorStation = 2;
				errorString = "";

				if ((state != JposConst.JPOS_S_BUSY)
						&& (state != JposConst.JPOS_S_IDLE)) {
					state = JposConst.JPOS_S_IDLE;
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"setState is IDLE in validateASBData");
				}
			}

			// Stays 601 unless hasTaken is set and bit 0x80 of the third byte is 1, which gives
			// 602.
			int currentSUETaken = 601;
			if (hasTaken) {
				if ((thirdByte & 0x80) == 0x80) {
					currentSUETaken = 602;
				} else {
					currentSUETaken = 601;
				}
			}

			// Set before the enabled check, so the flag is raised even while the device is
			// disabled.
			initCheckedAsbProcess = true;

			// return leaves the whole method, so later blocks and the power check are skipped
			// while the device is disabled.
			if (!deviceEnabled) {
				// don't fire any events while the device is disabled
				return;
			}

			// During an error, only a paper-empty receipt change and a cover change are queued. A
			// near-end change waits until the error clears.
			if (errorStatusBack) { // error detected or persisting

				if (capRecEmptySensor && recEmpty) {
					if (lastSUEReceipt != currentSUEReceipt) {
						lastSUEReceipt = currentSUEReceipt;
						addEventQueue(new StatusUpdateEvent(this,
								currentSUEReceipt));
					}
				}

				if (capCoverSensor) {
					if (lastSUECover != currentSUECover) {
						lastSUECover = currentSUECover;
						addEventQueue(new StatusUpdateEvent(this,
								currentSUECover));
					}
				}

			} else { // back to normal operation

				// In normal operation, receipt, cover, battery and taken events are each queued
				// once per change, because each last value is updated when its event is queued.
				if (capRecEmptySensor || capRecNearEndSensor) {
					if (lastSUEReceipt != currentSUEReceipt) {
						lastSUEReceipt = currentSUEReceipt;
						addEventQueue(new StatusUpdateEvent(this,
								currentSUEReceipt));
					}
				}

				if (capCoverSensor) {
					if (lastSUECover != currentSUECover) {
						lastSUECover = currentSUECover;
						addEventQueue(new StatusUpdateEvent(this,
								currentSUECover));
					}
				}
				if (lastSUEBattery != currentSUEBattery) {
					if (currentSUEBattery == 501
							|| currentSUEBattery == 502) {
						lastSUEBattery = currentSUEBattery;
						addEventQueue(new StatusUpdateEvent(this,
								currentSUEBattery));
					}
				}

				if (hasTaken) {
					if (lastSUETaken != currentSUETaken) {
						lastSUETaken = currentSUETaken;
						addEventQueue(new StatusUpdateEvent(this,
								currentSUETaken));
					}
				}
			}

			// Bit 0x08 of the first byte chooses 2003 and its absence 2001; checkPowerState acts
			// only when this differs from lastPower.
			int curPower;
			if ((firstByte & 0x08) == 0x08) {
				curPower = 2003;
			} else {
				curPower = 2001;
			}
			checkPowerState(curPower);

		}

	}

	/**
	 * Check and fire status update event for power status.
	 * 
	 * @param currentPower
	 *            The status code of power State.
	 */
	public void checkPowerState(int currentPower) {
		// Ignored while the device is disabled, and otherwise acts only when the value differs
		// from lastPower.
		if (!deviceEnabled) {
			return;
		}

		boolean reported = false;
		if (lastPower != currentPower) {
			lastPower = currentPower;
			reported = true;

			// For 2001, logged as JPOS_PS_ONLINE, getASBCommand(0x0F) is re-sent and the change
			// flags are set, so the next getInitializeSettingData resends code page and
			// international set. Errors are cleared, and state becomes IDLE unless it is BUSY.
			if (lastPower == 2001) {
				try {
					commsManager.write(portID,
							BXLCommand.getASBCommand((byte) 0x0f), 1,
							printerType);
					changeCodepage = true;
					changeIntlCharSet = true;
					changeRotate180 = true;
					changeLineSpacing = true;
				} catch (JposException ex) {
				}

				errorLevel = 1;
				errorStation = 2;
				errorString = "";
				if (state != JposConst.JPOS_S_BUSY) {
					state = JposConst.JPOS_S_IDLE;
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"setState is IDLE in checkPowerState");
				} else {
					ServiceTracer.getInstance().writeDetailDebug(logicalName,
							this, "setState is IDLE, but current state is busy.");

				}
				ServiceTracer.getInstance().writeDebug(logicalName, this,
						"JPOS_PS_ONLINE");
			} else if (lastPower == JposConst.JPOS_PS_OFF) {
				prePowerState = JposConst.JPOS_PS_OFF;
				ServiceTracer.getInstance().writeDebug(logicalName, this,
						"JPOS_PS_OFF");
			} else {
				ServiceTracer.getInstance().writeDebug(logicalName, this,
						"JPOS_PS_OFFLINE");
			}

			// The event is queued only when power reporting is supported and powerNotify is
			// enabled; powerState is updated in either case.
			if ((capPowerReporting != JposConst.JPOS_PR_NONE)
					&& (powerNotify == JposConst.JPOS_PN_ENABLED)) {
				if (reported) {

					ServiceTracer.getInstance().writeDebug(
							logicalName,
							this,
							" [StatusUpdateEvent] fire "
									+ lastPower);
					addEventQueue(new StatusUpdateEvent(this, lastPower));
				}
			}
			powerState = lastPower;
		}

	}

	/**
	 * Send real-time status request commands to device.
	 */
	public void checkRealTimeStatus() {
		// Does nothing unless the device is claimed.
		if (!getClaimed()) {
			return;
		}

		ServiceTracer.getInstance().writeLog(logicalName, this,
				"checkRealTimeStatus");

		try {

			// Pending input is discarded first, so the next four bytes read are the reply to this
			// request.
			if (commsManager.readAvailable(portID, 1) > 0) {

				commsManager.clear(portID, 1);
			}
			int nCnt = statusCheckRetryCount;
			// Serial devices without a paper cutter get 40 extra attempts.
			if (!getCapRecPapercut() && portType.equals("Serial")) {
				nCnt = nCnt + 40;
				ServiceTracer.getInstance().writeLog(logicalName, this,
						"This is Mobile and serial I/F.");
			}
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"begin nCnt : " + nCnt);

			while (nCnt > 0) {
				int written = 0;
				// Ethernet sends the four three-byte requests as separate writes 50 ms apart;
				// other ports send the same 12 bytes in one write.
				if (portType.equals("Ethernet")) {
					byte[][] realtimeStatus = { { 0x10, 0x04, 0x01 },
							{ 0x10, 0x04, 0x02 }, { 0x10, 0x04, 0x03 },
							{ 0x10, 0x04, 0x04 } };

					for (int i = 0; i < 4; i++) {
						written += commsManager.write(portID,
								realtimeStatus[i], 1, printerType);

						CommonUtility.Sleep(50);
					}

				} else {

					byte[] realtimeStatus = { 0x10, 0x04, 0x01, 0x10, 0x04,
							0x02, 0x10, 0x04, 0x03, 0x10, 0x04, 0x04 };

					written = commsManager.write(portID, realtimeStatus, 1,
							printerType);

				}

				// A reply is read only when all 12 request bytes were written, as a four-write
				// total or a single write.
				if (written == 12) {
					byte[] buffer = new byte[4];
					int readed = commsManager.read(portID, buffer,
							4, 500, 1);

					if (readed == 4) {
						ServiceTracer
								.getInstance()
								.writeLog(
										logicalName,
										this,
										"readed : "
												+ readed
												+ ", buffer : "
												+ buffer[0]
												+ ","
												+ buffer[1]
												+ ","
												+ buffer[2]
												+ ","
												+ buffer[3]);
						// Builds a block in the layout processASBData reads. Reply byte 0 bit 0x08
						// sets the power bit and byte 1 bit 0x04 the cover bit. Byte 2 bit 0x08
						// gives failure 402, byte 3 bits 0x60 give paper end, and byte 3 bits 0x0C
						// give near end. Bit 0x10 of the first byte and the fourth byte 0x0F are
						// always set.
						byte[] asb = new byte[4];
						asb[0] |= 0x10;

						if ((buffer[0] & 0x08) > 0)
							asb[0] |= 0x08;

						if ((buffer[1] & 0x04) > 0)
							asb[0] |= 0x20;

						if ((buffer[2] & 0x08) > 0)
							asb[1] |= 0x08;

						if ((buffer[3] & 0x60) > 0)
							asb[2] |= 0x0c;

						if ((buffer[3] & 0x0c) > 0)
							asb[2] |= 0x03;

						asb[3] = 0x0f;

						validateASBData(asb);

						// Serial devices without a paper cutter are also sent 1D 61 0F after a
						// successful reply.
						if (!getCapRecPapercut() && portType.equals("Serial")) {
							byte[] asbEnable = { 0x1D, 0x61, 0x0F };
							commsManager.write(portID, asbEnable, 1,
									printerType);
						}

						// A four-byte reply ends polling; any other outcome uses up one attempt
						// and waits 100 ms.
						break;

					} else {
						ServiceTracer.getInstance().writeLog(logicalName, this,
								"readed : " + readed);
					}
				}

				nCnt--;
				CommonUtility.Sleep(100);
			}

			ServiceTracer.getInstance().writeLog(logicalName, this,
					"end nCnt : " + nCnt);
		} catch (JposException ex) {
		}
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"-checkRealTimeStatus");
	}

}

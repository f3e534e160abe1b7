/*
 * Turns text into printer code-page bytes and turns 4-byte status records from the device into
 * JavaPOS state and StatusUpdateEvents. On the text path, getMapCodepageByte calls getMapCodepage,
 * which picks an encoding from characterSet, charsetName and getCharacterSet(). For code pages 864
 * and 1256 it splits the text into lines or recLineChars-sized chunks and passes each one to
 * reorderArabic(String). That method cuts the text into runs, and each run goes through ICU
 * shaping, ICU Bidi reordering and convertToCP864. On the status path, validateASBData runs
 * processASBData, which updates inherited fields such as recEmpty, coverOpen, errorStatusBack and
 * the lastSUE* codes, queues events only on change, and then calls checkPowerState.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.util.charset.CodePageManager;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Relies on fields inherited from LabelPrinterService113, such as logicalName, recLineChars,
 * characterSet, charsetName, deviceEnabled, state and the lastSUE* codes.
 */
public class StandardLabelPrinterService extends LabelPrinterService113 {

	/**
	 * Returns true only if every char is an ASCII control char (0 to 31 or 127). An empty string
	 * also gives true because the loop never runs.
	 */
	private boolean isAsciiControl(String str) {
		int length = str.length();
		for (int i = 0; i < length; i++) {
			if (CharUtils.isAsciiControl(str.charAt(i)) == false) {
				return false;
			}
		}
		return true;
	}
	
	private String reverseArabicNumerics(String araNum) {
		String ret = "";
		int length = araNum.length();
		for (int i = length; i > 0; i--) {
			ret += araNum.substring(i - 1, i);
		}
		return ret;
	}
	
	/**
	 * First counts the kinds of char in the text, then picks one of four run-splitting strategies.
	 * Each piece is either copied, reversed (digit runs) or sent to reorderArabic(String, byte),
	 * and the pieces are joined in their original logical order.
	 */
	private String reorderArabic(String text) {
		String ret = "";
		int alphaCount = 0;
		int arabicCharCount = 0;
		int araNumericCount = 0;
		
		// 문자 종류별 개수 집계 및 특수 문자 치환 -> ICU에서 보정 안됨 
		for (int i = 0; i < text.length(); i++) {
			// ASCII lower-case letters, upper-case letters and digits all add to alphaCount, which
			// gates the mixed-content branch below.
			if (text.charAt(i) >= 0x61 && text.charAt(i) <= 0x7a)
				alphaCount ++;
			else if (text.charAt(i) >= 0x41 && text.charAt(i) <= 0x5a)
				alphaCount ++;
			else if (text.charAt(i) >= 0x30 && text.charAt(i) <= 0x39)
				alphaCount ++;
			else if (text.charAt(i) >= 0x660 && text.charAt(i) <= 0x669) {
				// Only Arabic-Indic digits U+0660 to U+0669 are counted here; ASCII digits were
				// already counted as alpha above.
				araNumericCount ++;
			}
			else if (text.charAt(i) >= 0x627 && (i + 1 >= text.length() || text.charAt(i+1) <= 0x064B)) {
				// The replace rewrites the whole text, so later iterations and every branch below
				// see U+0623 where the pair U+0627 U+064B stood, and the text gets one char
				// shorter for each pair.
				text  = text.replace("\u0627\u064B", "\u0623");
				arabicCharCount ++;
			}
		}
		
		// With no Arabic letters and no Arabic-Indic digits (for example plain Latin text), the
		// text is returned unchanged.
		if (arabicCharCount == 0 && araNumericCount == 0) {
			ret = text;
		} 
		else if (araNumericCount > 0 && arabicCharCount == 0) { // 아랍숫자 + 아랍문자 외의 문자
			// 숫자문자열과 우->좌 문자열 분류 	
			String Numeric = "";
			String RtoL = "";
			String result = "";
			for (int i = 0; i < text.length() ; i ++) {
				if (text.charAt(i) >= 0x660 && text.charAt(i) <= 0x669) { // Numeric
					// A digit flushes any pending non-ASCII run, and a non-ASCII char flushes any
					// pending digit run. So at most one of Numeric and RtoL is non-empty at any
					// moment, which keeps the output in order.
					if (!RtoL.equals("")) {
						// 아랍 문자열 조립
						// RtoL 문자열이 있다면 ICU로 보정
						result += reorderArabic(RtoL, (byte) 1);
						RtoL = "";
					}
					Numeric += text.substring(i, i+1);
				}
				else if (text.charAt(i) < 0x80) { 
					// An ASCII char ends both kinds of run. The runs are flushed before the char
					// itself is appended.
					if (!Numeric.equals("")) {
						// 숫자 문자열 조립
						result += reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					if (!RtoL.equals("")) {
						// RtoL 문자열이 있다면 ICU로 보정
						result += reorderArabic(RtoL, (byte) 1);
						RtoL = "";
					}
					result += text.substring(i, i+1);
				}
				else {
					if (!Numeric.equals("")) {
						// Numeric 문자열이 있다면 역으로 조립한다. 아랍은 왼쪽으로 읽으므로 숫자도...
						// 이전까지의 숫자 문자열...
						result += reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					
					RtoL += text.substring(i, i+1);
				}
			}
			
			// Whatever run is still open when the text ends is flushed here.
			if (!Numeric.equals("")) {
				result += reverseArabicNumerics(Numeric);
				Numeric = "";
			}
			if (!RtoL.equals("")) {
				result +=  reorderArabic(RtoL, (byte) 1);
				RtoL = "";
			}
			ret = result;
		}
		else if (arabicCharCount > 0 && araNumericCount == 0 && alphaCount == 0) { // 아랍문자로만 이루어진 문자열
			// This branch handles Arabic letters with no ASCII letters, ASCII digits or
			// Arabic-Indic digits. Runs are reordered with paragraph level 2.
			String Numeric = "";
			String RtoL = "";
			String result = "";
			for (int i = 0; i < text.length() ; i ++) {
				// A single space joins whichever run is open, so words separated by one space are
				// reordered together. Two spaces in a row flush the runs and are emitted as they
				// are. For example, with letters a, b, c, the text "a b  c" gives reorder("a b") +
				// "  " + reorder("c").
				if (text.charAt(i) == ' ') {
					if ((i + 1 < text.length()) && (text.charAt(i+1) == ' ')) {
						if (!Numeric.equals("")) {
							result += reverseArabicNumerics(Numeric);
							Numeric = "";
						}
						if (!RtoL.equals("")) {
							result +=  reorderArabic(RtoL, (byte) 2);
							RtoL = "";
						}
						result += text.substring(i, i+1);
					}
					else if (!Numeric.equals("")) {
						Numeric += text.substring(i, i+1);
					}
					else if (!RtoL.equals("")) {
						RtoL += text.substring(i, i+1);
					}
					else 
						result += text.substring(i, i+1);
				}
				else if (text.charAt(i) >= 0x660 && text.charAt(i) <= 0x669) { // Numeric
					if (!RtoL.equals("")) {
						// 아랍 문자열 조립
						// RtoL 문자열이 있다면 ICU로 보정
						result += reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}
					Numeric += text.substring(i, i+1);
				}
				else if (text.charAt(i) < 0x80) { 
					if (!Numeric.equals("")) {
						// 숫자 문자열 조립
						result += reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					if (!RtoL.equals("")) {
						// RtoL 문자열이 있다면 ICU로 보정
						result += reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}
					result += text.substring(i, i+1);
				}
				else {
					if (!Numeric.equals("")) {
						// Numeric 문자열이 있다면 역으로 조립한다. 아랍은 왼쪽으로 읽으므로 숫자도...
						// 이전까지의 숫자 문자열...
						result += reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					
					RtoL += text.substring(i, i+1);
				}
			}
			
			if (!Numeric.equals("")) {
				result += reverseArabicNumerics(Numeric);
				Numeric = "";
			}
			if (!RtoL.equals("")) {
				result +=  reorderArabic(RtoL, (byte) 2);
				RtoL = "";
			}
			ret = result;
		}
		else if (arabicCharCount > 0 && (araNumericCount > 0 || alphaCount > 0)) { // 아랍문자 + 숫자 또는 영문
			// Same space and run handling as the branch above, but reached when Arabic letters
			// appear together with Arabic-Indic digits or ASCII letters and digits. The ASCII
			// chars are copied in logical order between the reordered runs.
			String Numeric = "";
			String RtoL = "";
			String result = "";
			for (int i = 0; i < text.length() ; i ++) {
				if (text.charAt(i) == ' ') {
					if ((i + 1 < text.length()) && (text.charAt(i+1) == ' ')) {
						if (!Numeric.equals("")) {
							result += reverseArabicNumerics(Numeric);
							Numeric = "";
						}
						if (!RtoL.equals("")) {
							result +=  reorderArabic(RtoL, (byte) 2);
							RtoL = "";
						}
						result += text.substring(i, i+1);
					}
					else if (!Numeric.equals("")) {
						Numeric += text.substring(i, i+1);
					}
					else if (!RtoL.equals("")) {
						RtoL += text.substring(i, i+1);
					}
					else 
						result += text.substring(i, i+1);
				}
				else if (text.charAt(i) >= 0x660 && text.charAt(i) <= 0x669) { // Numeric
					if (!RtoL.equals("")) {
						// 아랍 문자열 조립
						// RtoL 문자열이 있다면 ICU로 보정
						result += reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}
					Numeric += text.substring(i, i+1);
				}
				else if (text.charAt(i) < 0x80) { 
					if (!Numeric.equals("")) {
						// 숫자 문자열 조립
						result += reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					if (!RtoL.equals("")) {
						// RtoL 문자열이 있다면 ICU로 보정
						result += reorderArabic(RtoL, (byte) 2);
						RtoL = "";
					}
					result += text.substring(i, i+1);
				}
				else {
					if (!Numeric.equals("")) {
						// Numeric 문자열이 있다면 역으로 조립한다. 아랍은 왼쪽으로 읽으므로 숫자도...
						// 이전까지의 숫자 문자열...
						result += reverseArabicNumerics(Numeric);
						Numeric = "";
					}
					
					RtoL += text.substring(i, i+1);
				}
			}
			
			if (!Numeric.equals("")) {
				result += reverseArabicNumerics(Numeric);
				Numeric = "";
			}
			if (!RtoL.equals("")) {
				result +=  reorderArabic(RtoL, (byte) 2);
				RtoL = "";
			}
			ret = result;
		}
		else {
			ret +=  reorderArabic(text, (byte) 2);
		}
		return ret;
	}
	
	// arabic reorder code start!
	private String reorderArabic(String text, byte bidiParam) {
		// Shapes the text with ICU, reorders it into visual order with Bidi, and converts the
		// result to CP864. If shaping throws, the input is returned unchanged. If any later step
		// throws, the reordered but unconverted string is returned.
		ArabicShaping arabicShaping = null; 
	    arabicShaping = new ArabicShaping( ArabicShaping.LETTERS_SHAPE); 
	    
        String shaped = null;
		try {
			byte [] temp = null;
			try {
				temp = text.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			// Hex dumps like this one only feed the debug trace; they do not affect the returned
			// text.
			String log = "";
			for (int i = 0; i < temp.length; i++) {
				log += " 0x" + CommonUtility.toHexString(temp[i],2,2);
			}
			
			ServiceTracer.getInstance().writeDebug(logicalName, this, "reordered.getBytes() data :" + log);
			
			// LETTERS_SHAPE replaces Arabic letters with their contextual presentation forms.
			// Those forms are the three-byte UTF-8 sequences that convertToCP864 maps through its
			// table.
			shaped = arabicShaping.shape(text);
			
			try {
				temp = shaped.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			}

			log = "";
			for (int i = 0; i < temp.length; i++) {
				log += " 0x" + CommonUtility.toHexString(temp[i],2,2);
			}
			
			ServiceTracer.getInstance().writeDebug(logicalName, this, "reordered.getBytes() data :" + log);
		} catch (ArabicShapingException e) {
			ServiceTracer.getInstance().writeError(logicalName, this, 106, e);
			return text;
		}
		Bidi bidi = new Bidi();
		// bidiParam is the paragraph embedding level. An odd value such as 1 makes a right-to-left
		// paragraph, and an even value such as 2 a left-to-right one.
		bidi.setPara(shaped, bidiParam, null);
		// DO_MIRRORING swaps mirrored chars, such as parentheses, inside right-to-left runs as it
		// writes the visual order.
		String reordered = bidi.writeReordered(Bidi.DO_MIRRORING); // 2 : Bidi.DO_MIRRORING
		try {
			byte [] temp = reordered.getBytes("UTF-8");
			String log = "";
			for (int i = 0; i < temp.length; i++) {
				log += " 0x" + CommonUtility.toHexString(temp[i],2,2);
			}
			
			ServiceTracer.getInstance().writeDebug(logicalName, this, "reordered.getBytes() data :" + log);
			// 코드 변환 처리. UTF-8으로 고정하였으므로 CP864 등으로 변경한다. 

			byte [] cp864Temp = null;
			// The UTF-8 bytes of the visual string are mapped to single CP864 bytes and decoded
			// back with the Cp864 charset, so the String returned already holds CP864 characters.
			// If the JVM lacks Cp864, the catch below returns the unconverted string.
			cp864Temp = convertToCP864(temp);
			String ret = new String(cp864Temp, Charset.forName("Cp864").name());
			
			ServiceTracer.getInstance().writeLog(logicalName, this, "-reorderArabic:" + ret);
			return ret;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(logicalName, this, 106, e);
			return reordered;
		}
	}
	
	/**
	 * Walks UTF-8 bytes and emits one byte per character. Lead bytes D9, D8 and EF are rewritten,
	 * and every other byte, including ASCII, is copied as it is.
	 */
	private byte [] convertToCP864 (byte [] data) {
		// 아랍 표현형(Presentation Forms) 문자의 CP864 대응 값 테이블
		byte [] CP864	=	{
				(byte)0xC1, (byte)0xC2, (byte)0xA2, (byte)0xC3, (byte)0xA5, 
				(byte)0xC4, (byte)0xC4, (byte)0xC7, (byte)0xA8, (byte)0xE9,
				(byte)0xF5, (byte)0xC6, (byte)0xC6, (byte)0xC7, (byte)0xA8, 
				(byte)0xA9, (byte)0xA9, (byte)0xC8, (byte)0xC8, (byte)0xC9, 
				(byte)0xC9, (byte)0xAA, (byte)0xAA, (byte)0xCA, (byte)0xCA,
				(byte)0xAB, (byte)0xAB, (byte)0xCB, (byte)0xCB, (byte)0xAD, 
				(byte)0xAD, (byte)0xCC, (byte)0xCC, (byte)0xAE, (byte)0xAE,
				(byte)0xCD, (byte)0xCD, (byte)0xAF, (byte)0xAF, (byte)0xCE, 
				(byte)0xCE, (byte)0xCF, (byte)0xCF, (byte)0xD0, (byte)0xD0, 
				(byte)0xD1, (byte)0xD1, (byte)0xD2, (byte)0xD2, (byte)0xBC, 
				(byte)0xBC, (byte)0xD3, (byte)0xD3, (byte)0xBD, (byte)0xBD, 
				(byte)0xD4, (byte)0xD4, (byte)0xBE, (byte)0xBE, (byte)0xD5, 
				(byte)0xD5, (byte)0xEB, (byte)0xEB, (byte)0xD6, (byte)0xD6,
				(byte)0xD7, (byte)0xD7, (byte)0xD7, (byte)0xD7, (byte)0xD8, 
				(byte)0xD8, (byte)0xD8, (byte)0xD8, (byte)0xDF, (byte)0xC5,
				(byte)0xD9, (byte)0xEC, (byte)0xEE, (byte)0xED, (byte)0xDA,
				(byte)0xF7, (byte)0xBA, (byte)0xBA, (byte)0xE1, (byte)0xE1,
				(byte)0xF8, (byte)0xF8, (byte)0xE2, (byte)0xE2, (byte)0xFC,
				(byte)0xFC, (byte)0xE3, (byte)0xE3, (byte)0xFB, (byte)0xFB,
				(byte)0xE4, (byte)0xE4, (byte)0xEF, (byte)0xEF, (byte)0xE5, 
				(byte)0xE5, (byte)0xF2, (byte)0xF2, (byte)0xE6, (byte)0xE6,
				(byte)0xF3, (byte)0xE7, (byte)0xE7, (byte)0xF4, (byte)0xE8,
				(byte)0xE8, (byte)0xE9, (byte)0xF5, (byte)0xFD, (byte)0xF6,
				(byte)0xEA, (byte)0xEA, (byte)0xF9, (byte)0xFA, (byte)0x99, 
				(byte)0x9A, (byte)0x9D, (byte)0x9E, (byte)0x9D, (byte)0x9E, 
		};
		
		// Each character consumes one to three input bytes and yields exactly one output byte, so
		// data.length is an upper bound on the output size.
		byte [] convertedData = new byte[data.length];

        String log = "";
        for (int i = 0; i < data.length; i++) {
            log += " 0x" + CommonUtility.toHexString(data[i],2,2);
        }
        ServiceTracer.getInstance().writeDebug(logicalName, this, "convertToCP864 data :" + log);
		
		// data는 UTF-8기준의 바이트. D9/D8로 시작하는 2바이트 및 EF로 시작하는 3바이트 문자를 CP864 값으로 변환한다.  
		byte v = 0;
		int k = 0;
		int counter = 0;
		for (int i = 0; i < data.length; i++) {
			// D9 xx covers U+0640 to U+067F. The output is the continuation byte plus 0x10; for
			// example, U+0660 is D9 A0 and becomes B0.
			if (data[i] == (byte)0xD9) {
				i++;
				v = (byte) (data[i] + 0x10);
			}
			else if (data[i] == (byte)0xEF) {
				i++;
				
				v = data[i+1]; 
				
				// 일부 캐릭터를 대체 처리하다 
				if (data[i] == (byte)0xB9) {	
					// EF B9 xx 는 }로 치환처리한다. 
					v = 0x7D;
				}
				else {
					// A continuation byte (0x80 to 0xBF) is negative as a signed byte, so k runs
					// from 0 to 0x3F. A middle byte of BB adds 0x40. For example, EF BA 81 gives k
					// = 1, and EF BB 81 gives k = 0x41.
					k = 0x80 + v; // v는 항상 음수이므로 0x80을 더해 CP864 테이블 인덱스로 사용한다. 
					if (data[i] == (byte)0xBB)
						k += 0x40;
					v = CP864[k];
				}
				i++;
			}
			else if (data[i] == (byte)0xD8) {
				i++;

				if (data[i] == (byte)0xA1) {
					v = (byte)0xC1;  // D8 A1 -> C1
				}
				else {
					v = (byte) (data[i] + 0x20);  // D8 8C -> AC (comma), D8 9B -> BB, D8 9F -> BF
				}
				
			}
			else {
				v = data[i];
			}
			convertedData[counter] = v;
			counter++;
		}

		// The result is trimmed to the number of bytes actually written.
		return Arrays.copyOf(convertedData, counter);
	}
	// arabic reorder code end!

	
	public byte[] getMapCodepageByte(String srcStr)
	{
		// Public entry to the mapping. It returns null rather than an empty array for an empty
		// string, so callers must check for null.
		return this.getMapCodepage(srcStr);
	}
	
	private byte[] getMapCodepage(String srcStr)
	{
		byte[] ret = null;
		if (srcStr.equals(""))
			return ret;
		
		// When characterSet is 997, charsetName decides the encoding. UTF-8 encodes the whole
		// string at once, UTF-16BE and UTF-32 encode it run by run, and any other charsetName
		// leaves ret null.
		if (characterSet == 997) {
			try {
				if (charsetName.equals("UTF-8") == true) {
					ret = srcStr.getBytes(charsetName);
				} else if (charsetName.equals("UTF-16BE") == true || charsetName.equals("UTF-32") == true) {
					// splitByCharacterType splits the string where Character.getType changes, so
					// "AB\n12" gives "AB", "\n" and "12". The input is non-empty, so list[0]
					// always exists. Runs made only of control chars are encoded with the platform
					// default charset instead of as wide units.
					String []list = StringUtils.splitByCharacterType(srcStr);
					ret = list[0].getBytes(charsetName); 
					if (list.length > 1) {
						for (int i = 1; i < list.length; i++) {
							if (StringUtils.isAlphanumericSpace(list[i]) == true) 
								ret = CommonUtility.insertTail(ret, list[i].getBytes(charsetName));
							else if (isAsciiControl(list[i]) == true)
								ret = CommonUtility.insertTail(ret, list[i].getBytes());
							else
								ret = CommonUtility.insertTail(ret, list[i].getBytes(charsetName));
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				// Falls back to the platform default charset for the whole string.
				ret = srcStr.getBytes();
			}
		} else if (getMapCharacterSet() == true) {
			try {
				// For the Arabic code pages, each line is reordered on its own. A line longer than
				// recLineChars is cut into chunks: with recLineChars 32, a 70-char line gives
				// pieces 0–32, 32–64 and 64–70, each followed by "\n". Every piece, including the
				// last line, gains a trailing newline. split drops trailing empty lines, so
				// "a\n\n" becomes "a" plus one newline.
				if (getCharacterSet() == 864 || getCharacterSet() == 1256) {
					// 아랍이 아닌 캐릭터셋은 아래에 해당하지 않는다. 
					ServiceTracer.getInstance().writeDebug(logicalName, this, "current Characterset is arabic : " +  getCharacterSet());
					
					// NBSP(0x00A0)는 공백으로 변환한다.
					srcStr = srcStr.replace("\u00A0", " ");
					String [] tempArr = srcStr.split("\n");
					srcStr = "";
					int i, k, length;
					for (i = 0; i < tempArr.length; i++) {
						length = tempArr[i].length();
						if (length > this.recLineChars) {
							// 한 줄 길이(recLineChars) 단위로 나누어 재정렬
							for (k = 0; k < length; k += this.recLineChars) {
								if (k + this.recLineChars >= tempArr[i].length()) {
									srcStr += reorderArabic(tempArr[i].substring(k, tempArr[i].length()));
								}
								else 
									srcStr += reorderArabic(tempArr[i].substring(k, k + this.recLineChars));
								srcStr += "\n";
							}
						}
						else {
							srcStr += reorderArabic(tempArr[i]);
							srcStr += "\n";
						}
					}

					ServiceTracer.getInstance().writeDebug(logicalName, this, "arabic process : " + srcStr);
			
					ret = CommonUtility.insertTail(ret, CodePageManager.getBytes(srcStr, getCharacterSet()));
				}
				else {
					ret = CodePageManager.getBytes(srcStr, getCharacterSet());
				}
			} catch (UnsupportedEncodingException e) {
				ServiceTracer.getInstance().writeLog(logicalName, this, "current Characterset : " +  getCharacterSet());
				ServiceTracer.getInstance().writeLog(logicalName, this, "UnsupportedEncodingException in getMapCodepageByte : " + e.getMessage());
				// The fallback encodes srcStr as it stands now. In the Arabic branch, that may
				// already be the reordered text.
				ret = srcStr.getBytes();
			}
		} else {
			// If no mapped character set is active, the platform default charset is used.
			ret = srcStr.getBytes();
		}

		return ret;
	}
	

	public void validateASBData(byte [] ASBData)
	{
		// Public entry for status data; all of the parsing happens in processASBData.
		processASBData(ASBData);
	}

	/**
	 * Reads the data as consecutive 4-byte records and ignores the fourth byte of each. Leftover
	 * bytes are dropped, so 10 bytes give two records and bytes 8 and 9 are skipped. Flags are
	 * overwritten for each record, while events and power checks run per record. If the device is
	 * disabled, the method returns after updating state from the first record and queues no
	 * events.
	 */
	private void processASBData(byte[] ASBData)
	{
		byte firstByte, secondByte, thirdByte;
		int currentSUEReceipt = 0;
		int currentSUECover = 0;
		int currentSUEBattery = 0;
		int curPower;
		
		for (int i = 0; i < ASBData.length / 4; i++) {
			firstByte  = ASBData[0 + i*4];
			secondByte = ASBData[1 + i*4];
			thirdByte  = ASBData[2 + i*4];
			
			// receipt sensor status
			if ((thirdByte & 0x0C) == 0x0C) {
				this.recEmpty = true;
				this.recNearEnd = false;
				currentSUEReceipt = 24;
				this.errorStatusBack = true;
				
				this.statistics.setERROR_lastPower(1);
				
				if (this.lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName, this, "PTR_SUE_REC_EMPTY");
				}
			}
			else if ((thirdByte & 0x03) == 0x03) {
				this.recEmpty = false;
				this.recNearEnd = true;
				currentSUEReceipt = 25;
				
				if (this.lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName, this, "PTR_SUE_REC_NEAREMPTY");
				}
			}
			else {
				this.recEmpty = false;
				this.recNearEnd = false;
				currentSUEReceipt = 26;
				if (this.lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName, this, "PTR_SUE_REC_PAPEROK");
				}
			}

			// check cover
			currentSUECover = this.lastSUECover;
			if ((firstByte & 0x20) == 0x20) {
				this.coverOpen = true;
				currentSUECover = 11;
				this.errorStatusBack = true;

				this.statistics.setERROR_lastPower(1);
				
				if (this.lastSUECover != currentSUECover) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName, this, "PTR_SUE_COVER_OPEN");
				}
			}
			else {
				this.coverOpen = false;
				currentSUECover = 12;
				if (this.lastSUECover != currentSUECover) {
					ServiceTracer.getInstance().writeDetailDebug(logicalName, this, "PTR_SUE_COVER_OK");
				}
			}

			// 2nd byte
			if ((secondByte & 0x20) == 0x20) {
				this.failureStatusExt = 401;
				this.errorStatusBack = true;

				this.statistics.setERROR_lastPower(1);
			}
			else if ((secondByte & 0x08) == 0x08) {
				this.failureStatusExt = 402;
				this.errorStatusBack = true;

				this.statistics.setERROR_lastPower(1);
			}
			else if ((secondByte & 0x04) == 0x04) {
				this.failureStatusExt = 403;
				this.errorStatusBack = true;

				this.statistics.setERROR_lastPower(1);
			}
			else {
				this.failureStatusExt = 0;
			}

			// check battery status
			currentSUEBattery = 0;
			// Battery code 0x1F5 comes from bit 0x01 of the second byte; otherwise the code stays
			// 0.
			if ((secondByte & 0x01) == 0x01) {
				currentSUEBattery = 0x1F5;
			}

			// fire error?
			if (!this.coverOpen && !this.recEmpty) {
				this.errorStatusBack = false;
			}

			if (!this.errorStatusBack) {
				this.errorLevel = 1;
				this.errorStation = 2;
				this.errorString = "";

				// State moves to IDLE only from states other than BUSY and IDLE, so a running job
				// keeps BUSY.
				if (this.state != JposConst.JPOS_S_BUSY && this.state != JposConst.JPOS_S_IDLE) {
					this.state = JposConst.JPOS_S_IDLE;
					ServiceTracer.getInstance().writeLog(logicalName, this, "setState is IDLE in validateASBData");
				}
			}

			// Set before the deviceEnabled check, so it is set even when no events can be queued.
			this.initCheckedAsbProcess = true;

			if (!this.deviceEnabled)
				return;

			// While in error, only the paper-empty and cover changes are queued. A lastSUE* field
			// changes only when its event is queued, so a held-back near-end, paper-ok or battery
			// change is compared again on a later record.
			if (this.errorStatusBack) {
				if (this.capRecEmptySensor && this.recEmpty && this.lastSUEReceipt != currentSUEReceipt) {
					this.lastSUEReceipt = currentSUEReceipt;
					this.addEventQueue(new StatusUpdateEvent(this, currentSUEReceipt));
				}

				if (this.capCoverSensor && this.lastSUECover != currentSUECover) {
					this.lastSUECover = currentSUECover;
					this.addEventQueue(new StatusUpdateEvent(this, currentSUECover));
				}
			} else {
				if (this.capRecEmptySensor || this.capRecNearEndSensor) {
					if (this.lastSUEReceipt != currentSUEReceipt) {
						this.lastSUEReceipt = currentSUEReceipt;
						this.addEventQueue(new StatusUpdateEvent(this, currentSUEReceipt));
					}
				}
				
				if (this.capCoverSensor && this.lastSUECover != currentSUECover) {
					this.lastSUECover = currentSUECover;
					this.addEventQueue(new StatusUpdateEvent(this, currentSUECover));
				}

				// If battery is low or batter is ok again
				if ((this.lastSUEBattery != currentSUEBattery) && (currentSUEBattery == 0x1F5)
					|| (currentSUEBattery == 0x1F6)) {
					this.lastSUEBattery = currentSUEBattery;
					this.addEventQueue(new StatusUpdateEvent(this, currentSUEBattery));
				}
			}

			// Printer Power Status
			if (this.coverOpen || this.recEmpty) {
				curPower = JposConst.JPOS_PS_OFFLINE;
			}
			else {
				curPower = JposConst.JPOS_PS_ONLINE;
			}
			this.checkPowerState(curPower);
		}
	}
	
	public void checkPowerState(final int currentPower)
	{
		// Does nothing while the device is disabled. Inside the change block, reported is always
		// true.
		if (!this.deviceEnabled)
			return;
		
		boolean reported = false;
		if (lastPower != currentPower) {
			lastPower = currentPower;
			reported = true;
			
			if (lastPower == JposConst.JPOS_PS_ONLINE) {
				try {
					// The change flags are raised only if the write does not throw, because an
					// exception skips straight past the assignment.
					commsManager.write(portID, BXLCommand.getASBCommand((byte) 15), 1, printerType);
					changeCodepage = changeIntlCharSet = changeRotate180 = changeLineSpacing = true;
				} catch (JposException e) {
				}
					
				this.errorLevel = 1;
				this.errorStation = 2;
				this.errorString = "";

				// A BUSY state is left as it is, so an ongoing job is not reported as idle when
				// the printer comes back online.
				if (this.state != JposConst.JPOS_S_BUSY) {
					this.state = JposConst.JPOS_S_IDLE;
					ServiceTracer.getInstance().writeLog(logicalName, this, "setState is IDLE in checkPowerState");
				}
				else {
					ServiceTracer.getInstance().writeDetailDebug(logicalName, this, "setState is IDLE, but current state is busy.");
				}
				ServiceTracer.getInstance().writeDebug(logicalName, this, "JPOS_PS_ONLINE");
			}
			else if (lastPower == JposConst.JPOS_PS_OFF) {
				ServiceTracer.getInstance().writeDebug(logicalName, this, "JPOS_PS_OFF");
			}
			else {
				ServiceTracer.getInstance().writeDebug(logicalName, this, "JPOS_PS_OFFLINE");
			}

			// The event needs power reporting capability other than NONE and powerNotify enabled.
			// powerState is updated whenever lastPower changes, even if no event is fired.
			if (this.capPowerReporting != JposConst.JPOS_PR_NONE && powerNotify == JposConst.JPOS_PN_ENABLED && reported) {
				ServiceTracer.getInstance().writeDebug(logicalName, this, " [StatusUpdateEvent] fire " +  lastPower);
				this.addEventQueue(new StatusUpdateEvent(this, lastPower));
			}

			this.powerState = lastPower;
		}
	}

}

/*
 * Builds the printer byte stream for text and setup, reads magnetic-stripe card data, compares
 * firmware versions, and turns the printer's 4-byte status blocks into JavaPOS status events.
 * Outgoing text goes through getMapCodepage, which picks an encoding from the character set; for
 * code pages 864 and 1256 it also shapes and reorders Arabic text through reorderArabic and
 * convertToCP864. Card reading is a directIO sequence: command 2 fills the msrTrack strings
 * through readMSRData and NormalTrackProc, commands 3 to 5 return them, and command 6 clears them.
 * processASBData updates paper, cover and failure state for each block and passes the power bit to
 * checkPowerState. checkPowerState sets the change flags that make getInitializeSettingData resend
 * the code page and international character set.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.util.Statistic;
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

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

public class StandardPrinterService extends PrinterService113 {

	/**
	 * Raw bytes collected from the port during one card read, up to the 0x03 0x0D 0x0A ending or
	 * the retry limit.
	 */
	private byte readMSRBuffer[];

	/**
	 * Set by NormalTrackProc when the matching track held at least one byte; readMSRData copies a
	 * track into msrTrack only when its flag is set.
	 */
	private boolean bMSRTrack1, bMSRTrack2, bMSRTrack3;

	private byte msrTrack1[];

	private byte msrTrack2[];

	private byte msrTrack3[];

	/**
	 * Track strings returned by directIO commands 3, 4 and 5; an unread track stays "".
	 */
	String[] msrTrack = { "", "", "" };

	/**
	 * Returns true when every char is an ASCII control char, so an empty string also gives true
	 * because the loop never runs.
	 */
	private boolean isAsciiControl(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (!CharUtils.isAsciiControl(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Shapes the letters, lays the line out right-to-left, then re-encodes it through
	 * convertToCP864. If shaping fails the input comes back unchanged; if the later steps fail the
	 * reordered but unconverted string comes back.
	 */
	private String reorderArabic(String in) {

		ArabicShaping arabicShaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
		String result = null;
		try {
			result = arabicShaping.shape(in);
			ServiceTracer.getInstance().writeDebug(this, "arabicShaping.shape :" + result);
		} catch (ArabicShapingException e) {
			ServiceTracer.getInstance().writeError(this, 106, e);
			return in;
		}

		Bidi bidi = new Bidi();
		// Paragraph level 1 makes the base direction right-to-left, and writeReordered with
		// DO_MIRRORING also swaps mirrored characters such as brackets.
		bidi.setPara(result, (byte) 1, null);

		String reordered = null;
		
		reordered = bidi.writeReordered(Bidi.DO_MIRRORING);
		
		try {
			ServiceTracer.getInstance().writeDebug(this, "this is convertToCP864 :" + reordered);
			
			// The converter works on UTF-8 bytes, so the reordered text is encoded before being
			// mapped byte by byte.
			byte[] temp = reordered.getBytes("UTF-8");
			
			String tempS = "";
			for(int i = 0; i<temp.length; i++){
				tempS += " 0x" +CommonUtility.toHexString(temp[i], 2, 2);
			}
			
			ServiceTracer.getInstance().writeDebug(this, "reordered.getBytes() data :" + tempS);
			
			byte[] cp864Temp = convertToCP864(temp);

			// The mapped bytes are decoded as Cp864 so the caller can encode them again with the
			// selected code page.
			return new String(cp864Temp, Charset.forName("Cp864").name());
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, 106, e);
			return reordered;
		}
	}
	


	/**
	 * Collapses some multi-byte sequences into one output byte and copies every other byte as is,
	 * so the result can be shorter than the input.
	 */
	private byte[] convertToCP864(byte[] data) {

		byte[] CP864 = { (byte) 193, (byte) 194, (byte) 162, (byte) 195, (byte) 165, (byte) 196, (byte) 196, (byte) 199,

		(byte) 168, (byte) 233, (byte) 245, (byte) 198, (byte) 198, (byte) 199, (byte) 168, (byte) 169, (byte) 169, (byte) 200,

		(byte) 200, (byte) 201, (byte) 201, (byte) 170, (byte) 170, (byte) 202, (byte) 202, (byte) 171, (byte) 171, (byte) 203,

		(byte) 203, (byte) 173, (byte) 173, (byte) 204, (byte) 204, (byte) 174, (byte) 174, (byte) 205, (byte) 205, (byte) 175,

		(byte) 175, (byte) 206, (byte) 206, (byte) 207, (byte) 207, (byte) 208, (byte) 208, (byte) 209, (byte) 209, (byte) 210,

		(byte) 210, (byte) 188, (byte) 188, (byte) 211, (byte) 211, (byte) 189, (byte) 189, (byte) 212, (byte) 212, (byte) 190,

		(byte) 190, (byte) 213, (byte) 213, (byte) 235, (byte) 235, (byte) 214, (byte) 214, (byte) 215, (byte) 215, (byte) 215,

		(byte) 215, (byte) 216, (byte) 216, (byte) 216, (byte) 216, (byte) 223, (byte) 197, (byte) 217, (byte) 236, (byte) 238,

		(byte) 237, (byte) 218, (byte) 247, (byte) 186, (byte) 186, (byte) 225, (byte) 225, (byte) 248, (byte) 248, (byte) 226,

		(byte) 226, (byte) 252, (byte) 252, (byte) 227, (byte) 227, (byte) 251, (byte) 251, (byte) 228, (byte) 228, (byte) 239,

		(byte) 239, (byte) 229, (byte) 229, (byte) 242, (byte) 242, (byte) 230, (byte) 230, (byte) 243, (byte) 231, (byte) 231,

		(byte) 244, (byte) 232, (byte) 232, (byte) 233, (byte) 245, (byte) 253, (byte) 246, (byte) 234, (byte) 234, (byte) 249,

		(byte) 250, (byte) 153, (byte) 154, (byte) 157, (byte) 158, (byte) 157, (byte) 158 };

		// Sized to the input because no sequence produces more than one byte; counter tracks the
		// real length.
		byte[] convertedData = new byte[data.length];

		byte v = 0;
		int k = 0;
		int counter = 0;
		for (int i = 0; i < data.length; i++) {

			// A 0xD9 or 0xD8 byte is dropped, and the byte after it, plus 0x10 or 0x20, becomes
			// the output byte.
			if (data[i] == (byte) (0xD9)) {
				i++;
				v = (byte) (0x10 + data[i]);
			}

			else if (data[i] == (byte) (0xD8)) {
				i++;
				v = (byte) (0x20 + data[i]);
			}

			else if (data[i] == (byte) (0xEF)) {
				// For a 0xEF sequence the middle byte picks the case and the byte after it is the
				// value: middle 0xB9 gives 0x7D, otherwise the table is indexed with 0x80 plus the
				// signed value, plus 0x40 when the middle byte is 0xBB. Example: value byte 0x81
				// is -127, so k = 1 and the output is CP864[1].
				i++;
				v = data[i + 1];
				if (data[i] == (byte) 0xB9) {// FE b9 -> }
					v = (byte) 0x7D;
				} else {
					k = 0x80 + v;
					if (data[i] == (byte) 0xBB) {
						k += 0x40;
					}
					v = CP864[k];
				}
				// Together with the loop's own increment, this steps past the whole three-byte
				// sequence.
				i++;
			}

			else {
				v = data[i];
			}

			convertedData[counter] = v;
			counter++;
		}

		// Trims the unused tail left when sequences were collapsed.
		return java.util.Arrays.copyOf(convertedData, counter);
	}

	public byte[] getMapCodepageByte(String srcStr) {
		return getMapCodepage(srcStr);
	}
	
	/**
	 * Returns null for an empty string. In Unicode mode only UTF-8, UTF-16BE and UTF-32 are
	 * encoded, and any other charset name leaves the result null. Outside Unicode mode the bytes
	 * come from CodePageManager when mapping is on, and from the platform default encoding
	 * otherwise.
	 */
	private byte[] getMapCodepage(String srcStr) {
		byte[] ret = null;
		if (srcStr.equals(""))
			return ret;

		if (characterSet == POSPrinterConst.PTR_CS_UNICODE) {
			try {
				if (charsetName.equals("UTF-8")) {
					ret = srcStr.getBytes(charsetName);
				} else if (charsetName.equals("UTF-16BE") || charsetName.equals("UTF-32")) {
					// Splits the text into runs of one character type, so runs made only of ASCII
					// control chars such as "\n" can be encoded with the default charset instead
					// of the wide one. The first run always uses charsetName.
					String[] list = StringUtils.splitByCharacterType(srcStr);
					ret = list[0].getBytes(charsetName);
					if (list.length > 1) {
						for (int i = 1; i < list.length; i++) {
							if (StringUtils.isAlphanumericSpace(list[i])) {
								ret = CommonUtility.insertTail(ret, list[i].getBytes(charsetName));
							} else if(isAsciiControl(list[i])) {
								ret = CommonUtility.insertTail(ret, list[i].getBytes());
							} else {
								ret = CommonUtility.insertTail(ret, list[i].getBytes(charsetName));
							}
						}
						// With a single run the method falls through and returns the bytes of
						// list[0].
						return ret;
					}
				}
			} catch (UnsupportedEncodingException e) {
				ret = srcStr.getBytes();
			}
		} else {
			if (getMapCharacterSet() == true) {// Mapping Character Set
				try {
					// Each line is reordered separately and "\n" is appended after each one.
					// Because split drops trailing empty strings, "ab\n\n" becomes "ab\n" and "ab"
					// becomes "ab\n".
					if(getCharacterSet()== 864 || getCharacterSet() == 1256){
						ServiceTracer.getInstance().writeDebug(this, "current Characterset is arabic : "+getCharacterSet());
						
						String[] temp = srcStr.split("\n");
						srcStr = "";
						for(int i = 0; i < temp.length; i++){
							srcStr +=  reorderArabic(temp[i]);
							srcStr += "\n";
						}
						
						ServiceTracer.getInstance().writeDebug(this, "arabic process : "+srcStr);					
						ret = CommonUtility.insertTail(ret, CodePageManager.getBytes(srcStr, getCharacterSet()));
					}else{
						ret = CodePageManager.getBytes(srcStr, getCharacterSet());
					}
				} catch (UnsupportedEncodingException e) {
					ServiceTracer.getInstance().writeLog(this, "current Characterset : "+getCharacterSet());
					ServiceTracer.getInstance().writeLog(this, "UnsupportedEncodingException in getMapCodepageByte : "+ e.getMessage());
					ret = srcStr.getBytes();
				}
			} else {
				ret = srcStr.getBytes();
			}
		}

		return ret;
	}

	public byte[] getInitializeSetting() {

		return getInitializeSettingData();
	}

	/**
	 * Builds the setup bytes in the order the printer receives them: alignment, colour transmit
	 * mode for printer types 1 and 2, print mode, code page and international set when flagged,
	 * rotation, line spacing and reverse printing.
	 */
	private byte[] getInitializeSettingData() {
		byte[] ret = null;

		ret = CommonUtility.insertTail(ret, BXLCommand.getAlignmentCommand(-1));
		if (getCapRec2Color()) {
			if (getPrinterType() == 1) {
				ret = CommonUtility.insertTail(ret, new byte[] { 27, 114, 0 });		// transmit color command
			} else if (getPrinterType() == 2) {
				ret = CommonUtility.insertTail(ret, new byte[] { 29, 40, 78, 2, 0, 48, 49 });		// transmit color command
			}
		}

		// printBaseMode init
		SetPrintBaseMode();

		ret = CommonUtility.insertTail(ret, BXLCommand.getPrintModeCommand(printBaseMode));

		if (useFontC && (printBaseMode & 1) == 1) {
			BXLCommand.getBSM_FontSelectCommand('C');
		}

		// The change flag is cleared here, so the code page is sent once after each change;
		// checkPowerState sets it again when the printer comes back online.
		if (codepage > 0 && changeCodepage == true) {
			ret = CommonUtility.insertTail(ret, BXLCommand.getCharacterSetCommand(codepage));
			changeCodepage = false;
		}

		if (internationalCharSet != 0 && changeIntlCharSet == true) {
			ret = CommonUtility.insertTail(ret, BXLCommand.getInternationalCharSetCommand(internationalCharSet));
			changeIntlCharSet = false;
		}

		ret = CommonUtility.insertTail(ret, BXLCommand.getRotateCommand(1));
		// Line spacing is converted from the current map mode to dots before the command is built.
		ret = CommonUtility.insertTail(ret, BXLCommand.getLineSpacingCommand(BXLCommand.Mapmode2Dots(getMapMode(), getRecLineSpacing())));
		ret = CommonUtility.insertTail(ret, BXLCommand.getReverseWhiteBlackCommand(0));		// printer default

		return ret;
	}

	/**
	 * Handles vendor commands 0 to 6; any other command number does nothing. Cards are read in
	 * order: 2 to read, then 3, 4 or 5 for each track, with 6 to reset.
	 */
	@Override
	public void directIO(int command, int[] data, Object object) throws JposException {

		ServiceTracer.getInstance().writeLog(this, "directIO <command:" + command + ">");

		DirectIOEvent eData;

		switch (command) {
		case 0: // send raw data
			byte temp[] = (byte[]) object;
			commsManager.write(portID, temp, 1);
			break;
		case 1: // set international character set
			setInternationalCharSet(data[0]);
			break;
		// Blocks until readMSRData finishes and then fires an event with an empty string; the
		// track text is only returned by commands 3 to 5.
		case 2: // read MSR data
		{
			readMSRData();
			eData = new DirectIOEvent(this, command, 0, "");
			this.getEventCallbacks().fireDirectIOEvent(eData);
		}
			break;
		case 3: // MSR track 1 data
		{
			eData = new DirectIOEvent(this, command, 0, msrTrack[0]);
			this.getEventCallbacks().fireDirectIOEvent(eData);
		}
			break;
		case 4: // MSR track 2 data
		{
			eData = new DirectIOEvent(this, command, 0, msrTrack[1]);
			this.getEventCallbacks().fireDirectIOEvent(eData);
		}
			break;
		case 5: // MSR track 3 data
		{
			eData = new DirectIOEvent(this, command, 0, msrTrack[2]);
			this.getEventCallbacks().fireDirectIOEvent(eData);
		}
			break;
		// Waits 500 ms, then clears the track strings, flags and buffer, so a later command 3 to 5
		// returns "".
		case 6: // MSR read initialization
			CommonUtility.Sleep(500);

			for (int i = 0; i < msrTrack.length; i++) {
				msrTrack[i] = "";
			}
			bMSRTrack1 = false;
			bMSRTrack2 = false;
			bMSRTrack3 = false;
			readMSRBuffer = null;
			eData = new DirectIOEvent(this, command, 0, "");
			this.getEventCallbacks().fireDirectIOEvent(eData);
			break;
		}
	}

	/**
	 * Polls the port every 500 ms and appends each chunk until the buffer holds at least 7 bytes
	 * ending in 0x03 0x0D 0x0A. Retries are counted only after the first byte arrives, so until
	 * data comes the loop keeps polling; after that, 5 empty reads end it.
	 */
	private void readMSRData() throws JposException {

		for (int i = 0; i < msrTrack.length; i++)
			msrTrack[i] = "";

		bMSRTrack1 = false;
		bMSRTrack2 = false;
		bMSRTrack3 = false;
		readMSRBuffer = null;

		int dwRead = 0;
		int dwTotalCnt = 0;
		int retryCout = 0;
		while (true) {
			int readed = commsManager.readAvailable(portID, 1);
			byte[] buffer = new byte[readed];
			dwRead = commsManager.read(portID, buffer, readed, 500, 1);
			if(dwRead != 0){
				readMSRBuffer = CommonUtility.insertTail(readMSRBuffer, buffer);
				dwTotalCnt += dwRead;
				if (readMSRBuffer != null && readMSRBuffer.length >= 7) {
					if (readMSRBuffer[dwTotalCnt - 1] == 0x0a && readMSRBuffer[dwTotalCnt - 2] == 0x0d
							&& readMSRBuffer[dwTotalCnt - 3] == 0x03) {
						break;
					}
				}
			}
			
			if (dwTotalCnt != 0 && dwRead == 0) {
				if (++retryCout == 5) {
					break;
				}
			}
			CommonUtility.Sleep(500);
		}
		// Fewer than 7 bytes is not a complete reply, so the tracks stay "".
		if (readMSRBuffer == null || readMSRBuffer.length < 7) {
			return;
		}

		int startAdd = 0;
		// Scans back for the last 0x02 that has 0x31 two bytes later, and dwTotalCnt becomes the
		// byte count from there. Starting at dwTotalCnt - 3 keeps i + 2 inside the buffer.
		for (int i = dwTotalCnt - 3; i >= 0; i--) {
			if (readMSRBuffer[i] == 0x02 && readMSRBuffer[i + 2] == 0x31) {
				startAdd = i;
				dwTotalCnt = dwTotalCnt - i;
				break;
			}
		}

		// If no start marker was found, startAdd stays 0 and parsing runs only when the first byte
		// is 0x02.
		if (readMSRBuffer[startAdd] == 0x02) {
			try {
				// An index error while parsing a short or malformed reply is reported as
				// JPOS_E_FAILURE.
				NormalTrackProc(CommonUtility.subBytes(readMSRBuffer, startAdd, readMSRBuffer.length - startAdd), dwTotalCnt);
			} catch (ArrayIndexOutOfBoundsException aioe) {
				ServiceTracer.getInstance().writeError(this, "ArrayIndexOut in readMSR in DirectIO : "+aioe.getMessage());
				JposException e = new JposException(JposConst.JPOS_E_FAILURE, "failed reading msr data.");
				throw e;
			}
			// Track bytes become strings in the platform default charset.
			if (bMSRTrack1)
				msrTrack[0] = new String(msrTrack1);
			if (bMSRTrack2)
				msrTrack[1] = new String(msrTrack2);
			if (bMSRTrack3)
				msrTrack[2] = new String(msrTrack3);
		}

		return;
	}

	/**
	 * Byte 1 of the reply, 'A' to 'F', selects which tracks are present; the matching code drives
	 * the second switch, and any other letter leaves all tracks empty.
	 */
	private void NormalTrackProc(byte[] dbRdData, int dwTotalCnt) {

		int nLoop = 0;

		int reRead = 0;

		switch (dbRdData[1]) {

		case 'A':

			reRead = 0x52; // track1
			break;

		case 'B':

			reRead = 0x2b; // track2
			break;

		case 'C':

			reRead = 0x79; // track1 and track2
			break;

		case 'D':

			reRead = 0x6e; // track3
			break;

		case 'E':

			reRead = 0x95; // track2 and track3
			break;

		case 'F':

			reRead = 0xe4; // track1, track2, track3

			break;

		default:

			reRead = 0;

			break;

		}

		// After this cut, a single-track reply has its data from index 3 and a multi-track reply
		// from index 4. Tracks are separated by 0x1C, the last ends at 0x03, and each is read for
		// at most 150 bytes.
		dbRdData = CommonUtility.subBytes(dbRdData, 2, dbRdData.length - 2); // skip the leading two bytes

		msrTrack1 = null;

		msrTrack2 = null;

		msrTrack3 = null;

		int readCount = 150;

		switch (reRead) {

		case 0x52: // track 1

			for (nLoop = 0; nLoop < readCount; nLoop++) {

				if (dbRdData[3 + nLoop] == 0x03)

					break;

				msrTrack1 = CommonUtility.insertTail(msrTrack1, new byte[] { dbRdData[3 + nLoop] });

			}

			if (nLoop > 0)

				bMSRTrack1 = true;

			break;

		case 0x2b: // track 2

			for (nLoop = 0; nLoop < readCount; nLoop++) {

				if (dbRdData[3 + nLoop] == 0x03)

					break;

				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[3 + nLoop] });

			}

			if (nLoop > 0)

				bMSRTrack2 = true;

			break;

		// nLoop keeps the absolute position across both tracks while nLoop2 counts the bytes of
		// track 2. Example: data "AB", 0x1C, "12", 0x03 from index 4 gives track 1 "AB" with nLoop
		// 2, the skip moves nLoop to 3, and track 2 reads "12" until the 0x03 at position 7.
		case 0x79: // track1 and track2

			for (nLoop = 0; nLoop < readCount; nLoop++) {

				if (dbRdData[4 + nLoop] == 0x1C)

					break;

				msrTrack1 = CommonUtility.insertTail(msrTrack1, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop > 0)

				bMSRTrack1 = true;

			// Steps over the 0x1C separator.
			nLoop++;

			int nLoop2 = 0;

			for (; nLoop2 < readCount; nLoop++, nLoop2++) {

				if (dbRdData[4 + nLoop] == 0x03)

					break;

				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop2 > 0)

				bMSRTrack2 = true;

			break;

		case 0x6e: // track 3

			for (nLoop = 0; nLoop < readCount; nLoop++) {

				// Here the terminator also bumps nLoop, so the flag test is nLoop > 1: one data
				// byte then 0x03 ends with nLoop 2, and an immediate 0x03 ends with nLoop 1.
				if (dbRdData[3 + nLoop] == 0x03) {

					nLoop++;

					break;

				}

				msrTrack3 = CommonUtility.insertTail(msrTrack3, new byte[] { dbRdData[3 + nLoop] });

			}

			if (nLoop > 1)

				bMSRTrack3 = true;

			break;

		case 0x95: // track2 and track3

			for (nLoop = 0; nLoop < readCount; nLoop++) {

				if (dbRdData[4 + nLoop] == 0x1C)

					break;

				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop > 0)

				bMSRTrack2 = true;

			nLoop++;

			int nLoop3 = 0;

			for (; nLoop3 < readCount; nLoop++, nLoop3++) {

				if (dbRdData[4 + nLoop] == 0x03)

					break;

				msrTrack3 = CommonUtility.insertTail(msrTrack3, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop3 > 0)

				bMSRTrack3 = true;

			break;

		// Same pattern as the two-track cases, with two 0x1C separators; each nLoop++ skips one.
		case 0xe4: // track1, track2, and track3

			for (nLoop = 0; nLoop < readCount; nLoop++) {

				if (dbRdData[4 + nLoop] == 0x1C)

					break;

				msrTrack1 = CommonUtility.insertTail(msrTrack1, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop > 0)

				bMSRTrack1 = true;

			nLoop++;

			int nLoop4 = 0;

			for (; nLoop4 < readCount; nLoop++, nLoop4++) {

				if (dbRdData[4 + nLoop] == 0x1C)

					break;

				msrTrack2 = CommonUtility.insertTail(msrTrack2, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop4 > 0)

				bMSRTrack2 = true;

			nLoop++;

			int nLoop5 = 0;

			for (; nLoop5 < readCount; nLoop++, nLoop5++) {

				if (dbRdData[4 + nLoop] == 0x03)

					break;

				msrTrack3 = CommonUtility.insertTail(msrTrack3, new byte[] { dbRdData[4 + nLoop] });

			}

			if (nLoop5 > 0)

				bMSRTrack3 = true;

			break;

		default:

			break;

		} // end switch

	}

	/**
	 * Writes 1 (older), 2 (same), 3 (newer) or 5 (unknown) into result[0]. If the model name is
	 * not found in the file, or reading fails, result is left unchanged.
	 */
	@Override
	public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException {

		ServiceTracer.getInstance().writeLog(this, "compareFirmwareVersion <firmwareFileName : " + firmwareFileName + ">");

		if (getCapCompareFirmwareVersion() == false) {
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
			throw e;
		}

		if (firmwareFileName.equals("")) {
			ServiceTracer.getInstance().writeError(this, "filename is empty.");
			throw new JposException(JposConst.JPOS_E_NOEXIST, "filename is empty.");
		}
		File file = new File(firmwareFileName);
		if (!file.exists()) {
			ServiceTracer.getInstance().writeError(this, "Invalid filename.");
			throw new JposException(JposConst.JPOS_E_NOEXIST, "Invalid filename.");
		}

		// Sends the status command with 0x00, then waits before asking for the firmware version so
		// the reply is not mixed with status data.
		commsManager.write(portID, BXLCommand.getASBCommand((byte) 0x00), 1);
		CommonUtility.Sleep(1000);
		commsManager.write(portID, BXLCommand.getFWVersion(), 1);
		CommonUtility.Sleep(500);

		byte ptrFV[] = new byte[64];
		commsManager.read(portID, ptrFV, 64, 500, 1);
		// The printer version is the six bytes after the first reply byte.
		String ptrVersion = new String(ptrFV, 1, 6);

		FileInputStream fis = null;
		int size = 0;
		byte[] buffer = null;

		try {
			fis = new FileInputStream(file);
			// create an array of bytes
			buffer = new byte[(int) file.length()];
			size = buffer.length;
			fis.read(buffer, 0, buffer.length);

			// The file version is the six bytes that follow the physical device name and a space
			// in the file.
			byte modelName[] = (getPhysicalDeviceName() + " ").getBytes();
			// idx is 0 whenever a candidate start is tested, and the inner loop moves i past the
			// name. On a mismatch, idx is reset and the scan goes on from where the inner loop
			// stopped.
			for (int i = 0, idx = 0; i < size; i++) {
				if (buffer[i] == modelName[idx]) {
					boolean sameModel = true;
					for (idx = 0; idx < modelName.length;) {
						if (buffer[i++] != modelName[idx++]) {
							sameModel = false;
							break;
						}
					}
					if (sameModel) {
						String fileVersion = new String(buffer, i, 6);

						// A version starting with "T" on either side cannot be ordered, so the
						// result is 5.
						if (fileVersion.startsWith("T") || ptrVersion.startsWith("T")) {
							result[0] = 5; // unknown
							return;
						}

						// Plain string order: "V01.10" compared with "V01.02" is positive, so the
						// file is newer.
						int res = fileVersion.compareTo(ptrVersion);
						if (res == 0) {
							result[0] = 2; // same
							return;
						} else if (res > 0) {
							result[0] = 3; // newer
							return;
						} else {
							result[0] = 1; // older
							return;
						}
					}
					idx = 0;
				}
			}

		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
					fis = null;
				}
			} catch (IOException e1) {
				fis = null;
			}
		}
	}

	/**
	 * File read by FDThread.run.
	 */
	private File FDfile = null;
	@Override
	public void updateFirmware(String firmwareFileName) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "updateFirmware <firmwareFileName : " + firmwareFileName + ">");
		if(getCapUpdateFirmware() == false) {
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
			throw e;
		}
	}
	
	/**
	 * Sends the firmware file to the printer and reports progress and the outcome as
	 * StatusUpdateEvent codes.
	 */
	class FDThread implements Runnable {

		public FDThread() {

		}

		public void run() {

			FileInputStream fis = null;
			int size = 0;
			byte[] buffer = null;
			try {
				fis = new FileInputStream(FDfile);
				// create an array of bytes
				buffer = new byte[(int) FDfile.length()];
				size = buffer.length;
				fis.read(buffer, 0, buffer.length);
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
						fis = null;
					}
				} catch (IOException e1) {
					fis = null;
				}
			}
			try {
				commsManager.write(portID, BXLCommand.getASBCommand((byte) 0x00), 1);
			} catch (JposException e) {
			}

			CommonUtility.Sleep(1000);

			// Writes in 4096-byte chunks with a 200 ms pause and a progress event of 2100 plus the
			// percent sent. Example: size 10000 gives 2140 after the first chunk and 2181 after
			// the second; the last 1808 bytes go out without a progress event.
			int sentSize = 0;
			int outputBuffer = 4096;
			if (buffer != null && size != 0) {
				try {

					addEventQueue(new StatusUpdateEvent(this, 2100));
					ServiceTracer.getInstance().writeLog(this, "start UpdateFirmware");
					for (int i = 0; i < size; i += outputBuffer) {
						if (size - i < outputBuffer) {
							byte[] temp = new byte[size - i];
							for (int k = 0; k < size - i; k++) {
								temp[k] = buffer[i + k];
							}
							int tempCount = commsManager.write(portID, temp, 1);
							sentSize += tempCount;
							break;
						}

						byte[] temp = new byte[outputBuffer];
						for (int k = 0; k < outputBuffer; k++) {
							temp[k] = buffer[i + k];
						}
						int tempCount = commsManager.write(portID, temp, 1);
						sentSize += tempCount;
						addEventQueue(new StatusUpdateEvent(this, 2100 + 100 * sentSize / size));
						ServiceTracer.getInstance().writeLog(this, 2100 + 100 * sentSize / size + "" + "UpdateFirmware");
						CommonUtility.Sleep(200);
					}
					// A short write total is reported as 2204 through the catch below.
					if (size != sentSize) {
						throw new JposException(JposConst.JPOS_E_FAILURE, "sending size different firmware data!!");
					}
				} catch (JposException je) {
					addEventQueue(new StatusUpdateEvent(this, 2204));
				}
				// 2200 is queued after the loop in every case, including after 2204.
				addEventQueue(new StatusUpdateEvent(this, 2200));
				ServiceTracer.getInstance().writeLog(this, "End UpdateFirmware");
			} else {
				// An empty or unreadable file gives only 2203.
				addEventQueue(new StatusUpdateEvent(this, 2203));
			}

		}

	}

	public void validateASBData(byte[] ASBData) {
		processASBData(ASBData);
	}
    
    /*
    * Process ASB data
    */
	private void processASBData(byte[] ASBData) {

		// Each status block is 4 bytes, and leftover bytes are ignored: 10 bytes give 2 blocks.
		// The fourth byte of each block is not read.
		for (int i = 0; i < (ASBData.length) / 4; i++) {
			byte firstByte = ASBData[0 + (i * 4)];
			byte secondByte = ASBData[1 + (i * 4)];
			byte thirdByte = ASBData[2 + (i * 4)];

			int currentSUECover = lastSUECover;

			int currentSUEReceipt;
			// Both 0b1100 bits set means paper empty, which wins over near end (both 0b11 bits
			// set); anything else is paper OK.
			if ((thirdByte & 0b1100) == 0b1100) {
				recEmpty = true;
				recNearEnd = false;

				currentSUEReceipt = POSPrinterConst.PTR_SUE_REC_EMPTY;
				errorStatusBack = true;
				Statistic.getInstance().setERROR_lastPower(1L);

				if (lastSUEReceipt != currentSUEReceipt) {

					ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_REC_EMPTY");
				}
			} else if ((thirdByte & 0b11) == 0b11) {
				recEmpty = false;
				recNearEnd = true;

				currentSUEReceipt = POSPrinterConst.PTR_SUE_REC_NEAREMPTY;

				if (lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_REC_NEAREMPTY");
				}
			} else {
				recEmpty = false;
				recNearEnd = false;

				currentSUEReceipt = POSPrinterConst.PTR_SUE_REC_PAPEROK;

				if (lastSUEReceipt != currentSUEReceipt) {
					ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_REC_PAPEROK");
				}
			}

			// cover state
			if ((firstByte & 0b100000) == 0b100000) {
				// Cover open comes from bit 0b100000 of the first byte.
				coverOpen = true;

				currentSUECover = POSPrinterConst.PTR_SUE_COVER_OPEN;
				errorStatusBack = true;
				Statistic.getInstance().setERROR_lastPower(1L);

				if (lastSUECover != currentSUECover) {
					ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_COVER_OPEN");
				}
			} else {
				coverOpen = false;

				currentSUECover = POSPrinterConst.PTR_SUE_COVER_OK;

				if (lastSUECover != currentSUECover) {
					ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_COVER_OK");
				}
			}

			// The first matching bit sets the extended failure code, tested in the order 0b100000,
			// 0b1000, 0b100. These codes set the error flag, but it is cleared just below unless
			// the cover is open or the paper is empty.
			if ((secondByte & 0b100000) == 0b100000) {
				failureStatusExt = 401;
				errorStatusBack = true;
				Statistic.getInstance().setERROR_lastPower(1L);
			} else if ((secondByte & 0b1000) == 0b1000) {
				failureStatusExt = 402;
				errorStatusBack = true;
				Statistic.getInstance().setERROR_lastPower(1L);
			} else if ((secondByte & 0b100) == 0b100) {
				failureStatusExt = 403;
				errorStatusBack = true;
				Statistic.getInstance().setERROR_lastPower(1L);
			} else {
				failureStatusExt = 0; // status ok
			}

			// the error flag is cleared only when neither the cover is open nor the paper is empty
			if (coverOpen || recEmpty) {

			} else {
				errorStatusBack = false; // status ok
			}

			// Without an error, the error details are reset and any state other than busy or idle
			// goes back to idle.
			if (!errorStatusBack){
				errorLevel = 1;
				errorStation = 2;
				errorString = "";
				
				
				if (state != JposConst.JPOS_S_BUSY && state != JposConst.JPOS_S_IDLE) {
					state = JposConst.JPOS_S_IDLE;
					ServiceTracer.getInstance().writeLog(this,"setState is IDLE in validateASBData");
				}
			}
		
			initCheckedAsbProcess = true;
			
			// While disabled this returns from the whole method, so later blocks and the power
			// check are skipped.
			if (deviceEnabled != true) {
				return;
			}

			// add when error
			if (errorStatusBack) {
				// In the error branch only an empty-paper change is queued; a near-end or paper-OK
				// change waits for an error-free block. Updating lastSUEReceipt and lastSUECover
				// before queuing means each change is sent once.
				if (capRecEmptySensor && recEmpty == true && lastSUEReceipt != currentSUEReceipt) {
					lastSUEReceipt = currentSUEReceipt;
					addEventQueue(new StatusUpdateEvent(this, currentSUEReceipt));
				}
				if (capCoverSensor && lastSUECover != currentSUECover) {
					lastSUECover = currentSUECover;
					addEventQueue(new StatusUpdateEvent(this, currentSUECover));
				}
			} else {
				if ((capRecEmptySensor || capRecNearEndSensor) && lastSUEReceipt != currentSUEReceipt) {
					lastSUEReceipt = currentSUEReceipt;
					addEventQueue(new StatusUpdateEvent(this, currentSUEReceipt));
				}
				if (capCoverSensor && lastSUECover != currentSUECover) {
					lastSUECover = currentSUECover;
					addEventQueue(new StatusUpdateEvent(this, currentSUECover));
				}
			}

			int curPower;
			// Bit 0b1000 of the first byte means the printer is offline.
			if ((firstByte & 0b1000) == 0b1000) {
				curPower = JposConst.JPOS_SUE_POWER_OFFLINE;
			} else {
				curPower = JposConst.JPOS_SUE_POWER_ONLINE;
			}

			checkPowerState(curPower);
		} // end for
	}

	/*
	 * check Error & result related status parameters
	 */
	public void checkPowerState(int currentPower) {
		// Acts only on a change of power state. Going online turns the status command back on with
		// 0x0F and marks the code page, international set, rotation and line spacing for
		// resending. An event is queued only when power reporting is supported and notification is
		// enabled.
		if (deviceEnabled != true) {
			return;
		}

		boolean reported = false;

		/* 디바이스값에 대한 처리 */
		if (lastPower != currentPower) {
			lastPower = currentPower;
			reported = true;

			if (lastPower == JposConst.JPOS_SUE_POWER_ONLINE) {
				try {
					commsManager.write(portID, BXLCommand.getASBCommand((byte) 0x0F), 1);
					changeCodepage = true;
					changeIntlCharSet = true;
					changeRotate180 = true;
					changeLineSpacing = true;
				} catch (JposException e1) {
				}

				errorLevel = 1;
				errorStation = 2;
				errorString = "";
				
				
				// A busy state is left as it is so a running job is not marked idle.
				if (state != JposConst.JPOS_S_BUSY) {
					state = JposConst.JPOS_S_IDLE;
					ServiceTracer.getInstance().writeLog(this,"setState is IDLE in checkPowerState");
				} else {
					ServiceTracer.getInstance().writeDetailDebug(this,"setState is IDLE, but current state is busy.");
				}

				ServiceTracer.getInstance().writeDebug(this, "JPOS_PS_ONLINE");

			} else {
				ServiceTracer.getInstance().writeDebug(this, "JPOS_PS_OFFLINE");
			}

			if (capPowerReporting != JposConst.JPOS_PR_NONE && powerNotify == JposConst.JPOS_PN_ENABLED && reported) {
				ServiceTracer.getInstance().writeDebug(this, " [StatusUpdateEvent] fire " + lastPower);
				addEventQueue(new StatusUpdateEvent(this, lastPower));
			}

			// powerState follows lastPower only when the state changed.
			powerState = lastPower;
		}

	}
}

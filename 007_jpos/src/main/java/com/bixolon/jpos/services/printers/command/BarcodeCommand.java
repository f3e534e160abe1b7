/*
 * Turns printBarCode parameters into one printer byte command. checkValidateParameter must run
 * before getCommand: it rejects a bad station, symbology or alignment and, for 1D symbologies, a
 * bad width, height or text position, and it is what sets is2D, which otherwise stays false from
 * the constructor. getCommand branches on is2D, builds either the 1D setting chain or a 2D
 * store-then-print sequence, then appends the alignment command for -1 and the service's security
 * code. Building the 1D command rewrites the width and textPosition fields, so the object's state
 * changes with each build.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jpos.JposConst;
import jpos.JposException;

/**
 * This is the class for creating command that is related barcode, like
 * printBarCode command.
 * 
 */
public class BarcodeCommand extends CommandGenerator {
	private int station;
	private String data;
	private int symbology;
	private int height;
	/**
	 * Starts as the caller's width, bounded by recLineWidth; calcWidth later replaces it with a
	 * module width from 2 to 6.
	 */
	private int width;
	private int alignment;
	/**
	 * Accepted values are -13, -12, -11, 0, 1 and 2; getHRICommand maps the negative ones in
	 * place.
	 */
	private int textPosition;
	/**
	 * Serves as the upper bound for width and, for symbology 134, as the maximum width sent to the
	 * printer.
	 */
	private int recLineWidth;

	/**
	 * Decides which builder getCommand uses; only checkSymbology sets it true.
	 */
	private boolean is2D;

	public BarcodeCommand(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition, int recLineWidth) {
		this.station = station;
		this.data = data;
		this.symbology = symbology;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
		this.recLineWidth = recLineWidth;
		is2D = false;
	}

	/**
	 * Height is limited to 1..255 so it fits the single byte written by getHeightCommand.
	 */
	private void checkWidthandHeight() throws JposException {
		if ((width <= 0) || (width > recLineWidth)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invalid value");
		}
		if ((height <= 0) || (height > 255)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Height is invalid value");
		}
	}

	/**
	 * Rejects everything above 2, below -13, and from -10 to -1; for example -5 and 3 both throw,
	 * -12 and 1 pass.
	 */
	private void checkHRIPosition() throws JposException {
		if ((textPosition > 2 || textPosition < -13) || ((textPosition > -11) && (textPosition < 0))) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong textPosition");
		}
	}

	/**
	 * Accepts 101-104, 106-110, 123, 131 and 132 as 1D and 133, 134, 201, 204 and 501 as 2D; every
	 * other value, listed or default, throws JPOS_E_ILLEGAL.
	 */
	private void checkSymbology() throws JposException {
		switch (symbology) {
		case 101:
		case 102:
		case 103:
		case 104:
			is2D = false;
			break;
		case 105:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
			is2D = false;
			break;
		case 111:
		case 112:
		case 113:
		case 114:
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
		case 120:
		case 121:
		case 122:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 123:
			is2D = false;
			break;
		case 131:
		case 132:
			is2D = false;
			break;
		case 133:
		case 134:
			is2D = true;
			break;
		case 201:
			is2D = true;
			break;
		case 202:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 203:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 204:
			is2D = true;
			break;
		case 205:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 206:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 207:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 501:
			is2D = true;
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		}
	}

	/**
	 * Check specified parameters of printBarCode command. Throw JposException
	 * if a parameter value is out of range.
	 * 
	 * @exception JposException
	 *                (jpos.JposConst.JPOS_E_ILLEGAL).
	 */
	@Override
	public void checkValidateParameter() throws JposException {
		// checkSymbology must come before the width and height checks, because the is2D flag it
		// sets decides whether those checks run.
		checkStation(station);
		checkSymbology();
		checkAlignment(alignment);
		if (!is2D) {
			checkWidthandHeight();
			checkHRIPosition();
		}
	}

	/**
	 * This method is super class's abstract method for processing barcode
	 * command.
	 * 
	 */
	@Override
	public byte[] getCommand(StandardPrinterService ps) {
		byte[] retBytes = null;
		// Relies on is2D having been set by checkValidateParameter; without that call every
		// symbology takes the 1D path.
		if (!is2D) {
			retBytes = CommonUtility.insertTail(make1DBarcodeCommand(), BXLCommand.getAlignmentCommand(-1));
		} else {
			retBytes = CommonUtility.insertTail(make2DBarcodeCommand(), BXLCommand.getAlignmentCommand(-1));
		}
		// The security code from the printer service always goes last, after the barcode and the
		// alignment command.
		retBytes = CommonUtility.insertTail(retBytes, ps.makeSecurityCode());

		return retBytes;
	}

	//
	//
	// 2D Barcode
	//
	//

	private byte[] make2DBarcodeCommand() {
		// The chosen alignment is emitted first; each 2D symbology that checkSymbology accepts has
		// a case below.
		byte[] retBytes = BXLCommand.getAlignmentCommand(alignment);
		
		switch (this.symbology) {
		case 201:
			retBytes = CommonUtility.insertTail(retBytes, makePDF417Command());
			break;
		case 204:
		case 501:
			retBytes = CommonUtility.insertTail(retBytes, makeQRCommand());
			break;
			
		case 133:
		case 134:
			retBytes = CommonUtility.insertTail(retBytes, makeGS1DATABAR_POSPrinterCommand());
			break;
		}

		return retBytes;
	}

	/** 2D Barcode Types */
	byte Barcode2D_PDF417 = 0x30;
	byte Barcode2D_QRCode = 0x31;
	byte Barcode2D_DATAMATRIX = 0x33;
	byte Barcode2D_GS1DATABAR = 0x34;
	byte Barcode2D_AZTEC = 0x35;

	private byte[] makePDF417Command() {
		byte[] command = null;

		/** PDF417 Barcode Type: PDF417_ColumnNumber Command */
		byte[] PDF417_ColumnNumber = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, 0x00 };

		/** PDF417 Barcode Type: PDF417_RowNumber Command */
		byte[] PDF417_RowNumber = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, 0x00 };

		/** PDF417 Barcode Type: PDF417_ModuleWidth Command */
		byte[] PDF417_ModuleWidth = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, 0x00 };

		/** PDF417 Barcode Type: PDF417_ModuleHeight Command */
		byte[] PDF417_ModuleHeight = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, 0x00 };

		/** PDF417 Barcode Type: Store Data Command */
		byte[] Barcode2D_StoreData = { 0x1D, 0x28, 0x6B, 0x00, 0x00, 0x00, 0x50, 0x30 };

		/** PDF417 Barcode Type: Print Data Command */
		byte[] Barcode2D_Print = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x00, 0x51, 0x30 };

		// Fixed settings overwrite the last byte of each template: columns 0, rows 0, module width
		// 3, module height 3.
		PDF417_ColumnNumber[7] = 0x00;
		PDF417_RowNumber[7] = 0x00;
		PDF417_ModuleWidth[7] = 0x03;
		PDF417_ModuleHeight[7] = 0x03;

		command = CommonUtility.insertTail(command, PDF417_ColumnNumber);
		command = CommonUtility.insertTail(command, PDF417_RowNumber);
		command = CommonUtility.insertTail(command, PDF417_ModuleWidth);
		command = CommonUtility.insertTail(command, PDF417_ModuleHeight);

		// Length is the data's byte count plus 3, stored low byte then high byte; for 300 data
		// bytes k is 303, giving 47 and 1.
		int k = data.getBytes().length + 3;
		Barcode2D_StoreData[3] = (byte) (k % 256);
		Barcode2D_StoreData[4] = (byte) (k / 256);

		// The same type byte goes into the store and the print command so both refer to the same
		// symbol.
		Barcode2D_StoreData[5] = Barcode2D_PDF417;
		Barcode2D_Print[5] = Barcode2D_PDF417;

		command = CommonUtility.insertTail(command, Barcode2D_StoreData);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, Barcode2D_Print);

		return command;
	}

	private byte[] makeQRCommand() {
		byte[] command = null;

		byte[] QRCode_Model = { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00 };
		byte[] QRCode_ModuleSize = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x00 };
		byte[] QRCode_ErrorCorrection = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30 };

		byte[] Barcode2D_StoreData = { 0x1D, 0x28, 0x6B, 0x00, 0x00, 0x00, 0x50, 0x30 };
		byte[] Barcode2D_Print = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x00, 0x51, 0x30 };

		// Fixed QR settings: byte 7 of the model, module size and error correction templates.
		QRCode_Model[7] = 0x32;
		QRCode_ModuleSize[7] = 0x03;
		QRCode_ErrorCorrection[7] = 0x30;

		command = CommonUtility.insertTail(command, QRCode_Model);
		command = CommonUtility.insertTail(command, QRCode_ModuleSize);
		command = CommonUtility.insertTail(command, QRCode_ErrorCorrection);

		// Same little-endian length rule as PDF417: data byte count plus 3.
		int k = data.getBytes().length + 3;
		Barcode2D_StoreData[3] = (byte) (k % 256);
		Barcode2D_StoreData[4] = (byte) (k / 256);

		Barcode2D_StoreData[5] = Barcode2D_QRCode;
		Barcode2D_Print[5] = Barcode2D_QRCode;

		command = CommonUtility.insertTail(command, Barcode2D_StoreData);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, Barcode2D_Print);

		return command;
	}

	private byte[] makeGS1DATABAR_POSPrinterCommand() {
		byte[] command = null;

		// Every template here carries 0x33 in byte 5, unlike the PDF417 and QR builders, which
		// take the type byte from a field.
		byte[] moduleSize = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x43, 0x02 };
		byte[] maximumWidth = { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x33, 0x47, 0x00, 0x00 };
		byte[] store2DBarcode = { 0x1D, 0x28, 0x6B, 0x00, 0x00, 0x33, 0x50, 0x30, 0x00 };
		byte[] print2DBarcode = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x51, 0x30 };

		// Selects the byte written into position 8 of the store command; 133 and 134 are the only
		// symbologies that reach this method.
		byte symbolCommand = 0x00;
		switch (symbology) {
		case 133:
			symbolCommand = (byte) 0x49;
			break;
		case 134:
			symbolCommand = (byte) 0x4C;
			break;
		}

		command = CommonUtility.insertTail(command, moduleSize);
		// Only 134 sends a maximum width, taken from recLineWidth low byte first; 512 gives 0 and
		// 2.
		if (this.symbology == 134) {
			maximumWidth[7] = (byte) (recLineWidth % 256);
			maximumWidth[8] = (byte) (recLineWidth / 256);
			command = CommonUtility.insertTail(command, maximumWidth);
		}
		// The store header here is one byte longer, so the length is the character count plus 4
		// rather than plus 3.
		store2DBarcode[3] = (byte) ((data.length() + 0x04) % 256);
		store2DBarcode[4] = (byte) ((data.length() + 0x04) / 256);
		store2DBarcode[8] = symbolCommand;

		command = CommonUtility.insertTail(command, store2DBarcode);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, print2DBarcode);

		return command;
	}

	/**
	 * Builds a store-then-print sequence by rewriting one temp array between appends, so the order
	 * of writes and appends decides which bytes each appended command carries.
	 */
	byte[] makeGS1DATABAR_MobilePrinterCommand() {
		byte[] command = null;

		byte[] temp = null;

		{
			temp = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x41, 0x32 };	
		}
		command = CommonUtility.insertTail(command, temp);
		temp = null;

		{
			temp = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x42, 0x00, 0x00 };
			temp[7] = 2;
			temp[8] = 2;
		}
		temp = null;

		{
			temp = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x00, 0x00 };
			temp[6] = 0x44;
			temp[7] = 0x32;
		}
		command = CommonUtility.insertTail(command, temp);

		temp[6] = 0x46;
		temp[7] = 0x02;

		command = CommonUtility.insertTail(command, temp);

		// Only the low byte of the data length plus 3 is written; byte 4 is set to 0.
		temp[3] = (byte) ((data.length() + 3) % 256);
		temp[4] = 0x00;
		temp[6] = 0x50;
		temp[7] = 0x30;

		command = CommonUtility.insertTail(command, temp);
		command = CommonUtility.insertTail(command, data.getBytes());

		temp[3] = 3;
		temp[4] = 0;
		temp[6] = 0x51;
		temp[7] = 0x30;

		command = CommonUtility.insertTail(command, temp);

		return command;
	}

	/**
	 * Follows the same sequence as makeGS1DATABAR_MobilePrinterCommand; the first command differs
	 * only in byte 7.
	 */
	byte[] makeGS1DATABAR_S_MobilePrinterCommand() {
		byte[] command = null;

		byte[] temp = null;

		{
			temp = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x41, 0x35 };
		}
		command = CommonUtility.insertTail(command, temp);
		temp = null;

		{
			temp = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x42, 0x00, 0x00 };
			temp[7] = 2;
			temp[8] = 2;

		}
		temp = null;

		{
			temp = new byte[] { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x00, 0x00 };
			temp[6] = 0x44;
			temp[7] = 0x32;
		}
		command = CommonUtility.insertTail(command, temp);

		temp[6] = 0x46;
		temp[7] = 0x02;

		command = CommonUtility.insertTail(command, temp);

		temp[3] = (byte) ((data.length() + 3) % 256);
		temp[4] = 0x00;
		temp[6] = 0x50;
		temp[7] = 0x30;

		command = CommonUtility.insertTail(command, temp);
		command = CommonUtility.insertTail(command, data.getBytes());

		temp[3] = 3;
		temp[4] = 0;
		temp[6] = 0x51;
		temp[7] = 0x30;

		command = CommonUtility.insertTail(command, temp);
		
		return command;
	}

	//
	//
	// 1D Barcode
	//
	//

	private byte[] make1DBarcodeCommand() {
		// Height, width, HRI font and HRI position are sent before alignment and data, so every
		// setting is in place when the barcode data arrives.
		byte[] command = null;
		command = CommonUtility.insertTail(command, getHeightCommand());
		command = CommonUtility.insertTail(command, getWidthCommand());
		command = CommonUtility.insertTail(command, getHRIFontCommand());
		command = CommonUtility.insertTail(command, getHRICommand());
		command = CommonUtility.insertTail(command, BXLCommand.getAlignmentCommand(alignment));
		command = CommonUtility.insertTail(command, getBarcodeDataCommand());
		return command;
	}

	private byte[] getWidthCommand() {
		// Choose width value
		calcWidth();

		// calcWidth has just replaced width with a module width from 2 to 6, so a second build
		// starts from that small value instead of the caller's width.
		byte[] width_cmd = new byte[3];
		width_cmd[0] = 0x1D;
		width_cmd[1] = 0x77;
		width_cmd[2] = (byte) width;

		return width_cmd;
	}

	private byte[] getHeightCommand() {
		byte[] height_cmd = new byte[3];
		height_cmd[0] = 0x1D;
		height_cmd[1] = 0x68;
		// The cast is lossless here because checkWidthandHeight keeps height within 1..255.
		height_cmd[2] = (byte) height;

		return height_cmd;
	}

	private byte[] getHRIFontCommand() {
		// The third byte stays 0 from array initialisation.
		byte[] hriCmd = new byte[3];
		hriCmd[0] = 0x1D;
		hriCmd[1] = 0x66;
		return hriCmd;
	}

	private byte[] getHRICommand() {
		// Maps -11, -12, -13 to the printer's HRI positions 0, 1, 2
		if (textPosition < 0) {
			// -11 becomes ~(-1) = 0, -12 becomes ~(-2) = 1, -13 becomes ~(-3) = 2; the field keeps
			// the mapped value.
			textPosition = ~(textPosition + 10);
		}

		byte[] hri_cmd = new byte[3];
		hri_cmd[0] = 0x1D;
		hri_cmd[1] = 0x48;
		hri_cmd[2] = (byte) textPosition;
		return hri_cmd;
	}

	private byte[] getBarcodeDataCommand() {
		// 110 and 123 go through the subset encoder, which writes its own length byte; other 1D
		// symbologies get a fixed four-byte header.
		if (symbology == 110 || symbology == 123) {
			byte[] retBytes = CommonUtility.insertTail(new byte[] { 0x1D, 0x6B, getSymbologyCommand() },
					getCode128DataCommand());
			return retBytes;
		} else {
			byte[] dataCmd = new byte[4];
			dataCmd[0] = 0x1D;
			dataCmd[1] = 0x6B;
			dataCmd[2] = getSymbologyCommand();
			// The length byte counts characters, while the payload appended next is the data's
			// bytes.
			dataCmd[3] = (byte) data.length();
			byte[] retBytes = CommonUtility.insertTail(dataCmd, data.getBytes());
			return retBytes;
		}
	}

	private byte[] getCode128DataCommand() {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			int dataLength = data.length();
			StringBuilder strSubsetA = new StringBuilder("");
			StringBuilder strSubsetB = new StringBuilder("");
			StringBuilder strSubsetC = new StringBuilder("");

			// Set when the data does not consist only of "{A", "{B" or "{C" prefixed runs; the
			// parser then stops and the fallback below chooses subsets.
			boolean nonSignature = false;

			int signatureIdx = 0;

			int i = 0;
			while (i < dataLength) {
				// A segment may start only where the previous one ended, so signatureIdx tracks
				// the position of the next expected '{'.
				if (data.charAt(i) == '{' && signatureIdx == i) {
					if (i + 1 < dataLength && data.charAt(i + 1) == 'A') {
						strSubsetA.append(data.charAt(i++));
						strSubsetA.append(data.charAt(i++));

						// Collects characters up to the next '{' or the end of data, so a subset
						// run cannot contain '{'.
						while (i < dataLength && data.charAt(i) != '{') {
							strSubsetA.append(data.charAt(i++));
						}
						signatureIdx = i;

					} else if (i + 1 < dataLength && data.charAt(i + 1) == 'B') {
						strSubsetB.append(data.charAt(i++));
						strSubsetB.append(data.charAt(i++));
						while (i < dataLength && data.charAt(i) != '{') {
							strSubsetB.append(data.charAt(i++));
						}
						signatureIdx = i;

					} else if (i + 1 < dataLength && data.charAt(i + 1) == 'C') {
						strSubsetC.append(data.charAt(i++));
						strSubsetC.append(data.charAt(i++));
						while (i < dataLength && data.charAt(i) != '{') {
							strSubsetC.append(data.charAt(i++));
						}
						signatureIdx = i;
					} else {
						nonSignature = true;
						break;
					}
				} else {
					nonSignature = true;
					break;
				}
			}

			// For 110 the whole data becomes one "{A" segment; for other symbologies the choice
			// depends on whether every character is a digit.
			if (nonSignature) {
				if (symbology == 110) {	// Code A only
					strSubsetA.append("{A");
					strSubsetA.append(data);
				} else {
					boolean isAllNumber = true;
					try {
						i = 0;
						while (i < dataLength) {
							// Each character is parsed alone; the first that is not a digit throws
							// and ends the scan.
							Integer.parseInt(data.substring(i, i + 1), 10);
							i++;
						}
					} catch (NumberFormatException nfe) {
						isAllNumber = false;
					}

					if (!isAllNumber) {
						strSubsetA.append("{A");
						strSubsetA.append(data);
					} else {
						// Even digit counts go wholly to subset C; for "12345" the first digit
						// goes to "{B1" and the rest to "{C2345".
						if ((dataLength % 2) == 0) {
							strSubsetC.append("{C");
							strSubsetC.append(data);
						} else {
							strSubsetB.append("{B"); // First one Code-B
							strSubsetB.append(data.substring(0, 1));
							strSubsetC.append("{C"); // The second is the Code-C
							strSubsetC.append(data.substring(1, data.length()));
						}
					}
				}
			}

			// Fallback segments are added in the fixed order A, B, C, each only if non-empty after
			// trimming.
			List<String> segments = new ArrayList<String>();
			if (nonSignature) {
				if (!strSubsetA.toString().trim().equals("")) {
					segments.add(strSubsetA.toString().trim());
				}
				if (!strSubsetB.toString().trim().equals("")) {
					segments.add(strSubsetB.toString().trim());
				}
				if (!strSubsetC.toString().trim().equals("")) {
					segments.add(strSubsetC.toString().trim());
				}
			} else {
				// Keep the subset segments in the order they appear in the data
				String ordered = data.trim();
				// Splits the prefixed data at each '{', so "{A12{C34" yields "{A12" and "{C34" in
				// input order; empty data yields no segments.
				int start = 0;
				for (i = 1; i <= ordered.length(); i++) {
					if (i == ordered.length() || ordered.charAt(i) == '{') {
						segments.add(ordered.substring(start, i));
						start = i;
					}
				}
			}

			// A C segment costs its two marker bytes plus one byte per digit pair: "{C2345" counts
			// 4 and "{B1" counts 3, total 7.
			int totalDataLength = 0;
			for (String segment : segments) {
				if (segment.startsWith("{C")) {
					totalDataLength += ((segment.length() - 2) / 2) + 2;
				} else {
					totalDataLength += segment.length();
				}
			}

			// The total is written as one byte, so only its low 8 bits reach the printer; empty
			// data produces just a 0.
			bos.write((byte) totalDataLength);
			for (String segment : segments) {
				if (segment.startsWith("{C")) {
					int subSetCDataSize = segment.length() - 2;
					bos.write(segment.substring(0, 2).getBytes());
					String subsetC = segment.substring(2);
					int nNumber1;
					int nNumber2;
					i = 0;
					// Code C packs each pair of digits into one byte
					while (i < subSetCDataSize) {
						// Each digit pair is packed into one byte as tens times ten plus units:
						// "23" becomes 23.
						nNumber1 = Integer.parseInt(subsetC.substring(i, i + 1), 10);
						i++;
						nNumber2 = Integer.parseInt(subsetC.substring(i, i + 1), 10);
						i++;
						nNumber1 *= 10;
						bos.write((byte) (nNumber1 + nNumber2));
					}
				} else {
					bos.write(segment.getBytes());
				}
			}
		} catch (IOException e) {

		}

		return bos.toByteArray();
	}

	/**
	 * For each module width w from 2 upward, computes the space left after the symbol's estimated
	 * size; the loop stops at the first negative margin, so the last fitting w wins.
	 */
	private void calcWidth() {
		int w = 0;
		int dataLength = data.length();
		int tempWidth = 0;

		// Indexed by module width; entries 0 and 1 are never read because every loop starts at w =
		// 2.
		double[] thin = { 0, 0, 0.282, 0.423, 0.564, 0.706, 0.847 };
		double[] thick = { 0, 0, 0.706, 1.129, 1.411, 1.834, 2.258 };

		int odec, dec, margin = 0;
		dec = 1000;
		odec = 1000;

		// Pick the module width that leaves the smallest non-negative margin
		switch (symbology) {
		// With width 400 and 11 characters, margin is 400 - 106w: 188 at w = 2, 82 at w = 3,
		// negative at w = 4, so 3 is chosen.
		case 101:
			for (w = 2; w < 7; w++) {
				if ((margin = width - (29 * w + (dataLength) * 7 * w)) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 102:
			for (w = 2; w < 7; w++) {
				if ((margin = width - (29 * w + (dataLength / 2) * 7 * w)) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 103:
			for (w = 2; w < 7; w++) {
				if ((margin = width - (29 * w + (dataLength) * 7 * w)) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 104:
			for (w = 2; w < 7; w++) {
				if ((margin = width - (29 * w + (dataLength) * 7 * w)) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 106:
			for (w = 2; w < 7; w++) {
				if ((margin = width - 18 - (int) (thin[w] * 6 + thick[w]
						+ (thin[w] * 3 + thick[w] * 2) * dataLength / 0.141)) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 107:
			{
				double n1 = 0;
				for (w = 2; w < 7; w++) {
					// n1 is 0, so only the second term counts; the tempWidth == 3 test caps the
					// result at 3.
					if ((margin = width - (int) (((thin[w] * 5 + thick[w] * 2) * n1
							+ (thin[w] * 4 + thick[w] * 3) * (dataLength - n1)) / 0.141)) < 0 || tempWidth == 3) {
						break;
					}
					dec = margin;
					if (dec < odec) {
						odec = dec;
						tempWidth = w;
					}
				}
			}
			break;
		case 108:
			// This loop stops before w = 5 and is also capped at 3 by the tempWidth test.
			for (w = 2; w < 5; w++) {
				if ((margin = (int) (width - (int) ((thin[w] * 6 + thick[w] * 3) * (dataLength + 2.0)
						+ thin[w] * (dataLength + 2.0)) / 0.141)) < 0 || tempWidth == 3) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 109:
			for (w = 2; w < 7; w++) {
				if ((margin = width - (37 + 9 * (dataLength)) * w) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		case 110:
		case 123:
			for (w = 2; w < 7; w++) {
				// Uses data length plus 2 minus 1 symbols of 11 modules each, plus 24, times w.
				if ((margin = width - (24 + 11 * (dataLength + 2 - 1)) * w) < 0) {
					break;
				}
				dec = margin;
				if (dec < odec) {
					odec = dec;
					tempWidth = w;
				}
			}
			break;
		default:
			break;
		}

		// Choose width value
		if (tempWidth == 0) {
			// When even w = 2 does not fit, or the symbology has no case, the module width falls
			// back to 2.
			width = 0x02;
		} else {
			width = tempWidth;
		}
	}

	/**
	 * Returns 0 for any symbology without a case; only 1D symbologies reach this method.
	 */
	private byte getSymbologyCommand() {
		switch (symbology) {
		case 101:
			return 0x41;
		case 102:
			return 0x42;
		case 103:
			return 0x44;
		case 104:
			return 0x43;
		case 106:
			return 0x46;
		case 107:
			return 0x47;
		case 108:
			return 0x45;
		case 109:
			return 0x48;
		case 110:
		case 123:
			return 0x49;
		case 131:
			return 0x4B;
		case 132:
			return 0x4E;
		default:
			return 0;
		}
	}
}

/*
 * Turns one barcode print request into a printer byte sequence. The constructor only stores the
 * parameters. checkValidateParameter must run before getCommand, because checkSymbology is the
 * only place that sets is2D. getCommand then builds either the 1D sequence (height, module width,
 * HRI font and position, alignment, data) or the 2D sequence (alignment plus a multi-part
 * store-and-print sequence), and appends an alignment command for -1 and the service's security
 * code. Building changes the width, textPosition and, for symbology 134, data fields, so a second
 * getCommand call can produce different bytes.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;

import jpos.JposConst;
import jpos.JposException;

/**
 * This class is a command class of <I>printBarcode</I> method of
 * StandardPrinter Service.
 * 
 */
public class BarcodeCommand extends CommandGenerator {
	private int station;
	private String data;
	private int symbology;
	private int height;
	private int width;
	private int alignment;
	private int textPosition;
	/**
	 * Upper bound for width in validation; also the maximum width sent for symbology 134.
	 */
	private int recLineWidth;
	/**
	 * Decides which builder getCommand uses; it stays false from the constructor until
	 * checkSymbology runs.
	 */
	private boolean is2D;
	
	/**
	 * Initializes parameters of method
	 * 
	 * @param station
	 *            station <I>station</I> parameter of <I>printBarcode</I> method
	 * @param data
	 *            data <I>data</I> parameter of <I>printBarcode</I> method
	 * @param symbology
	 *            symbology <I>symbology</I> parameter of <I>printBarcode</I>
	 *            method
	 * @param height
	 *            height <I>height</I> parameter of <I>printBarcode</I> method
	 * @param width
	 *            width <I>width</I> parameter of <I>printBarcode</I> method
	 * @param alignment
	 *            alignment <I>alignment</I> parameter of <I>printBarcode</I>
	 *            method
	 * @param textPosition
	 *            textPosition <I>textPosition</I> parameter of
	 *            <I>printBarcode</I> method
	 * @param maxWidth
	 *            maximum allowed barcode width
	 */
	public BarcodeCommand(int station, String data, int symbology, int height,
			int width, int alignment, int textPosition, int maxWidth) {
		this.station = station;
		this.data = data;
		this.symbology = symbology;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
		recLineWidth = maxWidth;
		is2D = false;
	}

	/**
	 * Validate <I>width</I> parameter and <I>height</I> parameter.
	 * 
	 * @throws JposException
	 *             If <I>width</I> parameter is invalid or <I>height</I>
	 *             parameter is invalid this method throw
	 *             <code>JposException</code> exception.
	 */
	private void checkWidthandHeight() throws JposException {
		// Width is checked against the line width here, before calcWidth replaces it with a small
		// module width on the 1D path.
		if (width <= 0 || width > recLineWidth) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invalid value");
		}
		// A height of at most 255 fits the single byte that getHeightCommand writes.
		if (height <= 0 || height > 255) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Height is invalid value");
		}
	}

	/**
	 * Validate <I>textPosition</I> parameter.
	 * 
	 * @throws JposException
	 *             If <I>textPosition</I> parameter is invalid this method throw
	 *             <code>JposException</code> exception.
	 */
	private void checkHRIPosition() throws JposException {
		// Only 0, 1, 2 and -13, -12, -11 pass; getHRICommand later maps each negative value onto 0
		// to 2.
		if (textPosition > 2 || textPosition < -13 || (textPosition > -11 && textPosition < 0)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong textPosition");
		}
	}

	/**
	 * Validate <I>symbology</I> parameter.
	 * 
	 * @throws JposException
	 *             If <I>symbology</I> parameter is invalid this method throw
	 *             <code>JposException</code> exception.
	 */
	private void checkSymbology() throws JposException {
		// Accepted codes also set is2D: 133, 134, 201, 204 and 501 are 2D, and the other accepted
		// codes are 1D. Every other code throws JPOS_E_ILLEGAL.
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
		case 203:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 204:
			is2D = true;
			break;
		case 205:
		case 206:
		case 207:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		case 501:
			is2D = true;
			break;
		default:
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong symbology : " + symbology);
		}
	}
	
	@Override
	public void checkValidateParameter() throws JposException {
		// checkSymbology must come before the is2D test below, since it sets that flag. Width and
		// height are checked for both 1D and 2D codes, but HRI position only for 1D.
		checkStation(station);
		checkSymbology();
		checkAlignment(alignment);
		
		checkWidthandHeight();
		if (!is2D) {
			checkHRIPosition();
		}
	}

	/**
	 * Generate <I>printBarcode</I> method command end get a formatted data to
	 * call BXL API level methods.
	 * 
	 * @param ps
	 *            ps is an implementation class of StandardPrinterService
	 * 
	 * @return method command which is generated for BXL API level commands
	 */
	@Override
	public byte[] getCommand(StandardPrinterService ps) {
		byte[] retBytes = null;
		
		// Relies on is2D having been set by checkValidateParameter; without it, every request
		// takes the 1D path.
		if(!is2D) {
			retBytes = CommonUtility.insertTail(this.make1DBarcodeCommand(), BXLCommand.getAlignmentCommand(-1));
		} else {
			retBytes = CommonUtility.insertTail(this.make2DBarcodeCommand(), BXLCommand.getAlignmentCommand(-1));
		}
		// The security code from the service always comes last, after the trailing alignment
		// command.
		retBytes = CommonUtility.insertTail(retBytes, ps.makeSecurityCode());
		return retBytes;
	}
	
	private byte[] make2DBarcodeCommand() {
		// The requested alignment goes first so that it applies to the symbol that follows.
		byte[] retBytes = BXLCommand.getAlignmentCommand(alignment);
		
		switch (symbology) {
		case 133:
		case 134:
			retBytes = CommonUtility.insertTail(retBytes, this.makeGS1DATABAR_POSPrinterCommand());
			break;
		case 201:
			retBytes = CommonUtility.insertTail(retBytes, this.makePDF417Command());
			break;
		case 204:
		case 501:
			retBytes = CommonUtility.insertTail(retBytes, this.makeQRCommand());
			break;
		// Other codes get no symbol bytes here, so the result is just the alignment command.
		default:
			;
		}
		
		return retBytes;
	}
	
	/**
	 * Type selector bytes written at index 5 of the shared store and print sequences; the PDF417
	 * and QR builders use the first two.
	 */
	byte Barcode2D_PDF417 = (byte)'0';
	byte Barcode2D_QRCode = (byte)'1';
	byte Barcode2D_DATAMATRIX = (byte)'3';
	byte Barcode2D_GS1DATABAR = (byte)'4';
	byte Barcode2D_AZTEC = (byte)'5';
	
	private byte[] makePDF417Command() {
		byte[] command = null;
		
		byte[] PDF417_ColumnNumber = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, 0x00};
		byte[] PDF417_RowNumber = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42, 0x00};
		byte[] PDF417_ModuleWidth = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43, 0x00};
		byte[] PDF417_ModuleHeight = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44, 0x00};
		byte[] Barcode2D_StoreData = {0x1D, 0x28, 0x6B, 0x00, 0x00, 0x00, 0x50, 0x30};
		byte[] Barcode2D_Print = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x00, 0x51, 0x30};
		
		// Byte 7 of each setting sequence is its value: columns and rows are 0, and module width
		// and height are 3.
		PDF417_ColumnNumber[7] = 0;
		PDF417_RowNumber[7] = 0;
		PDF417_ModuleWidth[7] = 3;
		PDF417_ModuleHeight[7] = 3;
		
		command = CommonUtility.insertTail(command, PDF417_ColumnNumber);
		command = CommonUtility.insertTail(command, PDF417_RowNumber);
		command = CommonUtility.insertTail(command, PDF417_ModuleWidth);
		command = CommonUtility.insertTail(command, PDF417_ModuleHeight);
		
		// The two length bytes count the three bytes after them (type, 0x50, 0x30) plus the data,
		// low byte first. For example, 300 data bytes give 303, written as 0x2F and 0x01.
		int k = data.getBytes().length + 3;
		Barcode2D_StoreData[3] = (byte)(k % 256);
		Barcode2D_StoreData[4] = (byte)(k / 256);
		Barcode2D_StoreData[5] = Barcode2D_PDF417;
		Barcode2D_Print[5] = Barcode2D_PDF417;
		
		command = CommonUtility.insertTail(command, Barcode2D_StoreData);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, Barcode2D_Print);
		
		return command;
	}
	
	private byte[] makeQRCommand() {
		byte[] command = null;
		byte[] QRCode_Model = {0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
		byte[] QRCode_ModuleSize = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x03};
		byte[] QRCode_ErrorCorrection = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x30};
		byte[] Barcode2D_StoreData = {0x1D, 0x28, 0x6B, 0x00, 0x00, 0x00, 0x50, 0x30};
		byte[] Barcode2D_Print = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x00, 0x51, 0x30};
		
		// Byte 7 is set again to the same value already in the literal.
		QRCode_Model[7] = 0x32;
		
		int modSize = 3;
		
		// Stops at the first module size whose 37-module span exceeds the width
		for (modSize = 3; modSize < 8; modSize++) {
			if (width - (37 * modSize) < 0)
				break;
		}
		
		// Width is the validated value, because calcWidth does not run on the 2D path. For width
		// 200, sizes 3 to 5 fit (111, 148, 185) and 222 does not, so 6 is sent. A width below 111
		// gives 3, and 259 or more leaves 8.
		QRCode_ModuleSize[7] = (byte) modSize;
		QRCode_ErrorCorrection[7] = 0x30;
		
		command = CommonUtility.insertTail(command, QRCode_Model);
		command = CommonUtility.insertTail(command, QRCode_ModuleSize);
		command = CommonUtility.insertTail(command, QRCode_ErrorCorrection);
		
		// Uses the same length rule as PDF417: data byte count plus 3, split into low and high
		// bytes.
		int k = data.getBytes().length + 3;
		Barcode2D_StoreData[3] = (byte)(k % 256);
		Barcode2D_StoreData[4] = (byte)(k / 256);
		Barcode2D_StoreData[5] = Barcode2D_QRCode;
		Barcode2D_Print[5] = Barcode2D_QRCode;
		
		command = CommonUtility.insertTail(command, Barcode2D_StoreData);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, Barcode2D_Print);
		
		return command;
	}
	
	private byte[] makeGS1DATABAR_POSPrinterCommand() {
		byte[] command = null;
		byte[] moduleSize = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x43, 0x02};
		byte[] maximumWidth = {0x1D, 0x28, 0x6B, 0x04, 0x00, 0x33, 0x47, 0x00, 0x00};
		byte[] store2DBarcode = {0x1D, 0x28, 0x6B, 0x00, 0x00, 0x33, 0x50, 0x30, 0x00};
		byte[] print2DBarcode = {0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x51, 0x30};
		
		// The selector goes into byte 8 of the store sequence; it stays 0 only for codes this
		// method never receives.
		byte symbolCommand = 0;
		switch (symbology) {
		case 133:
			symbolCommand = 0x49; // 'I'
			break;
		case 134:
			symbolCommand = 0x4C; // 'L'
			break;
		default:
			;
		}
		
		command = CommonUtility.insertTail(command, moduleSize);
		
		if (symbology == 134) {
			// Sends recLineWidth low byte first; for example, 576 becomes 0x40 and 0x02.
			maximumWidth[7] = (byte)(recLineWidth % 256);
			maximumWidth[8] = (byte)(recLineWidth / 256);
			
			command = CommonUtility.insertTail(command, maximumWidth);
			// This rewrites the data field itself, so every "{1" is gone for any later use of this
			// object.
			data = data.replace("{1", "");
		}
		
		// Adds 4 because the store sequence has four bytes after its length bytes (0x33, 0x50,
		// 0x30 and the selector). The count uses data.length(), while the bytes sent come from
		// getBytes().
		store2DBarcode[3] = (byte)((data.length() + 4) % 256);
		store2DBarcode[4] = (byte)((data.length() + 4) / 256);
		store2DBarcode[8] = symbolCommand;
		
		command = CommonUtility.insertTail(command, store2DBarcode);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, print2DBarcode);
		
		return command;
	}
	
	/**
	 * Builds the sequence by rewriting bytes 3, 4, 6 and 7 of one array between appends. The steps
	 * are a 0x41 setting with 0x32, a 0x44 setting, a 0x46 setting, a store of the data, then a
	 * print.
	 */
	byte[] makeGS1DATABAR_MobilePrinterCommand() {
		byte[] command = null;
		byte[] temp = null;
		
		temp = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x41, 0x32};
		command = CommonUtility.insertTail(command, temp);

		temp = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x42, 0x02, 0x02};

		temp = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x44, 0x32};
		command = CommonUtility.insertTail(command, temp);
		// Reuses the array for the 0x46 setting with value 0x02.
		temp[6] = 0x46;
		temp[7] = 0x02;
		command = CommonUtility.insertTail(command, temp);

		// The store length covers the three bytes 0x34, 0x50 and 0x30 plus the data, and only its
		// low byte is set; the high byte is fixed at 0.
		temp[3] = (byte) ((data.length() + 3) % 256);
		temp[4] = 0x00;
		temp[6] = 0x50;
		temp[7] = 0x30;
		command = CommonUtility.insertTail(command, temp);

		command = CommonUtility.insertTail(command, data.getBytes());

		// Turns the same array back into the fixed-length print sequence.
		temp[3] = 0x03;
		temp[4] = 0x00;
		temp[6] = 0x51;
		temp[7] = 0x30;
		command = CommonUtility.insertTail(command, temp);
		
		return command;
	}
	
	/**
	 * Same steps as makeGS1DATABAR_MobilePrinterCommand; only the value of the first 0x41 setting
	 * differs (0x35 instead of 0x32).
	 */
	byte[] makeGS1DATABAR_S_MobilePrinterCommand() {
		byte[] command = null;
		byte[] temp = null;
		
		temp = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x41, 0x35};
		command = CommonUtility.insertTail(command, temp);

		temp = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x42, 0x02, 0x02};

		temp = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x44, 0x32};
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

		temp[3] = 0x03;
		temp[4] = 0x00;
		temp[6] = 0x51;
		temp[7] = 0x30;
		command = CommonUtility.insertTail(command, temp);
		
		return command;
	}
	
	private byte[] make1DBarcodeCommand() {
		byte[] command = null;

		// The settings are emitted before the data command, so the printer has them when the
		// symbol is drawn.
		command = CommonUtility.insertTail(command, this.getHeightCommand());
		command = CommonUtility.insertTail(command, this.getWidthCommand());
		command = CommonUtility.insertTail(command, this.getHRIFontCommand());
		command = CommonUtility.insertTail(command, this.getHRICommand());
		command = CommonUtility.insertTail(command, BXLCommand.getAlignmentCommand(alignment));
		command = CommonUtility.insertTail(command, this.getBarcodeDataCommand());
		
		return command;
	}
	
	private byte[] getWidthCommand() {
		// calcWidth overwrites the width field with a module width between 2 and 6 before it is
		// sent.
		calcWidth();
		return new byte[] { 0x1D, 0x77, (byte) width };
	}

	/**
	 * Generate to set height, which is parameter of <I>printBarcode</I> method,
	 * BXL API level command.
	 * 
	 * @return Returns generated height command
	 */
	private byte[] getHeightCommand() {
		// Validation keeps height within 1 to 255, so the cast keeps the value as one unsigned
		// byte.
		return new byte[] { 0x1D, 0x68, (byte) height };
	}

	/**
	 * Generate font command HRI
	 * 
	 * @return Returns generated HRI command
	 */
	private byte[] getHRIFontCommand() {
		return new byte[]{0x1D, 0x66, 0x00};
	}

	/**
	 * Generate to set <I>textPosition</I> parameter of <I>printBarcode</I>
	 * method BXL API level command.
	 * 
	 * @return Returns generated HRI position
	 */
	private byte[] getHRICommand() {
		if (textPosition < 0) {
			// Maps -11 to 0, -12 to 1 and -13 to 2: for example, ~(-12 + 10) is ~(-2), which is 1.
			// The field is overwritten, so a later call sees the mapped value.
			textPosition = ~(textPosition + 10);
		}

		return new byte[] { 0x1D, 0x48, (byte) textPosition };
	}

	/**
	 * Get barcode data command to make BXL API level command.
	 * if symbology is CODE 128, just call getCode128DataCommand.
	 * 
	 * @return Returns generated barcode
	 */
	private byte[] getBarcodeDataCommand() {
		byte[] cmdBuf = null;
		
		// For 110 and 123, getCode128DataCommand supplies its own length byte, because code-set
		// markers change the byte count.
		if(symbology == 110 || symbology == 123) {
			cmdBuf = new byte[]{0x1D, 0x6B, getSymbologyCommand()};
			return CommonUtility.insertTail(cmdBuf, getCode128DataCommand());
		} else {
			// The length byte is data.length(), and the bytes follow from getBytes().
			return CommonUtility.insertTail(new byte[] { 0x1D, 0x6B, getSymbologyCommand(), (byte) data.length() }, data.getBytes());
		}
	}

	/**
	 * Recognizes the two-byte markers "{A", "{B" and "{C" that select a code set within the data.
	 */
	private boolean isCodeSetSignature(byte val1, byte val2) {
		boolean isSignature = false;

		if ((val1 == '{') && (val2 == 'A')) {
			isSignature = true;
		} else if ((val1 == '{') && (val2 == 'B')) {
			isSignature = true;
		} else if ((val1 == '{') && (val2 == 'C')) {
			isSignature = true;
		}

		return isSignature;
	}

	private byte[] getCode128DataCommand() {
		byte[] barcode = data.getBytes();
		ByteArrayOutputStream cmdBuffer = new ByteArrayOutputStream();
		int i = 0;
		byte val;
		// Starts in set B with no previous set, so the first byte written always emits a set
		// marker.
		int codeSetType = 'B';
		int prevCodeSetType = 0;
		boolean isNumber;
		boolean isExplicitCodeSet = false;

		// Runs while at least two bytes remain, so a digit pair can be tested. A single last byte
		// is handled after the loop.
		for (i = 0; i < barcode.length - 1;) {
			val = -1;
			isNumber = false;

			if ((Character.isDigit(barcode[i]) == true) && (Character.isDigit(barcode[i + 1]) == true)) {
				isNumber = true;
			}

			// An explicit marker switches sets and consumes both bytes without writing a data
			// byte. After it, digit pairs are packed only if that set is C.
			if (isCodeSetSignature(barcode[i], barcode[i + 1]) == true) {
				codeSetType = barcode[i + 1];
				isExplicitCodeSet = true;
				i += 2;
			} else {
				// Digit pairs go to set C when it is already active or when no set was chosen
				// explicitly.
				if (((isNumber == true) && (codeSetType == 'C'))
				 || ((isNumber == true) && (isExplicitCodeSet == false))) {
					codeSetType = 'C';

					// Packs two ASCII digits into one value from 0 to 99; for example, "42"
					// becomes 42.
					val = (byte) ((barcode[i] - '0') * 10);
					val += barcode[i + 1] - '0';
					i += 2;
				} else {
					// Without an explicit set, and whenever set C meets a non-digit pair, the
					// encoder falls back to B and sends one byte as is.
					if (isExplicitCodeSet == false)	codeSetType = 'B';
					if ((codeSetType == 'C') && (isNumber == false)) codeSetType = 'B';

					val = barcode[i];
					i += 1;
				}
			}

			// A marker is written only when the set differs from the one used for the previous
			// step.
			if (prevCodeSetType != codeSetType) {
				String strCodeSetType = new StringBuilder("{").append((char)codeSetType).toString();
				cmdBuffer.write(strCodeSetType.getBytes(), 0, strCodeSetType.length());
			}

			if (val != -1) {
				cmdBuffer.write(val);
			}
			
			prevCodeSetType = codeSetType;
		}

		// Exactly one byte is left only when the loop ended one byte short. It is sent in set B if
		// the data was in C or is a single byte. For example, "12345" gives {C, 12, 34, {B, '5'
		// with length 7, and empty data gives only a length byte of 0.
		if (i == barcode.length - 1) {
			if ((prevCodeSetType == 'C') || (barcode.length == 1)) {
				cmdBuffer.write("{B".getBytes(), 0, 2);
			}
			
			cmdBuffer.write(barcode[i]);
		}
		
		ByteArrayOutputStream command = new ByteArrayOutputStream();
		// The length prefix counts the encoded bytes, markers included, not the characters of the
		// original data.
		command.write((byte)cmdBuffer.size());
		command.write(cmdBuffer.toByteArray(), 0, cmdBuffer.size());

		return command.toByteArray();
	}

	/**
	 * Calculate and set the width parameter of BXL API level command method by
	 * performing required calculations with barcode data value of
	 * <I>printBarcode</I> method, stated width parameter, and recommended width
	 * parameter values.
	 */
	private void calcWidth() {
		int m = 0;
		int dataLength = data.length();
		// Thin and thick element widths, indexed by module width
		double thin[] = { 0, 0, 0.282, 0.423, 0.564, 0.706, 0.847 };
		double thick[] = { 0, 0, 0.706, 1.129, 1.411, 1.834, 2.258 };

		// Only leftovers below 1000 are recorded. Because the estimates grow with w, the kept w is
		// the largest one whose estimate still fits.
		int odec = 1000;
		int dec = 1000;
		switch (symbology) {
		case 101:
			for (int w = 2; w < 7; w++) {
				// For example, with 12 characters and width 400, w=2 leaves 174, w=3 leaves 61,
				// and w=4 leaves -52, so m becomes 3.
				dec = width - (29 * w + dataLength * 7 * w);

				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 102:
			for (int w = 2; w < 7; w++) {
				// Uses integer division: 11 characters count as 5 pairs.
				dec = width - (29 * w + dataLength / 2 * 7 * w);

				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 103:
			for (int w = 2; w < 7; w++) {
				dec = width - (29 * w + dataLength * 7 * w);

				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 104:
			for (int w = 2; w < 7; w++) {
				dec = width - (29 * w + dataLength * 7 * w);

				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 106:
			for (int w = 2; w < 7; w++) {
				// The estimate is built from the thin and thick element widths, divided by 0.141,
				// then 18 is subtracted from the width.
				dec = width - 18 - (int) (thin[w] * 6 + thick[w]
						+ (thin[w] * 3 + thick[w] * 2) * dataLength
						/ 0.141);
				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 107:
			for (int w = 2; w < 7; w++) {
				double n1 = 0;
				// Because n1 stays 0, the estimate reduces to (thin*4 + thick*3) * dataLength /
				// 0.141.
				dec = width - (int) (((thin[w] * 5 + thick[w] * 2) * n1 + (thin[w] * 4 + thick[w] * 3) * (dataLength - n1)) / 0.141);
				// The m == 3 test stops the loop once w=3 has been kept, so this code never gets a
				// module width above 3. Case 108 does the same.
				if (dec < 0 || m == 3)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 108:
			for (int w = 2; w < 5; w++) {
				dec = (int) (width - (int) ((thin[w] * 6 + thick[w] * 3)
						* (dataLength + 2) + thin[w] * (dataLength + 2))
						/ 0.141);
				if (dec < 0 || m == 3)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 109:
			for (int w = 2; w < 7; w++) {
				// The estimate grows linearly with both length and w; 10 characters at w=2 need
				// 254.
				dec = width - (37 + 9 *dataLength) * w;

				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		case 110:
		case 123:
			for (int w = 2; w < 7; w++) {
				// The estimate counts the raw data length, including any "{A"-style markers in it.
				dec = width - (24 + 11 *(dataLength + 2 - 1)) * w;

				if (dec < 0)
					break;
				
				if (dec < odec) {
					m = w;
					odec = dec;
				}
			}
			break;
		default:
		}
		
		// When nothing fits, or for codes without an estimate such as 131 and 132, the module
		// width defaults to 2.
		if (m == 0) {
			this.width = 2;
		} else {
			this.width = m;
		}
	}

	/**
	 * Maps each 1D code accepted by checkSymbology to the byte sent after 0x1D 0x6B; 110 and 123
	 * share one value, and any other code gives 0.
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
			return 0x4b;
		case 132:
			return 0x4e;
		default:
			return 0;
		}
	}
}

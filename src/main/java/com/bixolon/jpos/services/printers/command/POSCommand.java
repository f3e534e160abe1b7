/*
 * Holds fixed byte sequences and single-byte values for cash drawer pulses, beeps, DataMatrix
 * symbols, paper cuts, status queries and printer ID encoding. All fields are implicitly public
 * static final, and the array fields are built once when the interface is initialized, some inline
 * and some by the static helper methods at the bottom. Because those arrays are shared and
 * mutable, a caller that needs to change bytes must copy them rather than write into them.
 */
package com.bixolon.jpos.services.printers.command;

public interface POSCommand extends PrinterCommand {
	public static final byte[] GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN2 = createGeneratePulseDrawerKickOutConnectorPin2();
	/**
	 * Matches the PIN2 sequence except for its third byte, 0x01 instead of 0.
	 */
	public static final byte[] GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN5 = new byte[]{0x1b, 0x70, 0x01, (byte)0xFF, (byte)0xFF};
	/**
	 * Holds the same three bytes as TRANSMIT_STATUS_DRAWER_KICK_OUT_CONNECTOR.
	 */
	public static final byte[] DRAWER_KICK_OUT_CONNECTOR_STATUS = new byte[]{0x1D, 0x72, 0x02};
	/**
	 * Eleven four-byte groups, each made of 0x08 0x39, a varying third byte, then 0x7F, for 44
	 * bytes in one array.
	 */
	public static final byte[] PRINT_PATTERNS = new byte[]{ 0x08, 0x39, 0x0B, 0x7F,
															0x08,0x39,0x0D,0x7F, 
															0x08,0x39,0x0E,0x7F, 
															0x08,0x39,0x0F,0x7F, 
															0x08,0x39,0x10,0x7F, 
															0x08, 0x39, 0x11, 0x7F, 
															0x08,0x39,0x12,0x7F, 
															0x08,0x39,0x14,0x7F, 
															0x08, 0x39, 0x15, 0x7F, 
															0x08,0x39,0x16,0x7F, 
															0x08,0x39,0x17,0x7F } ;
	public static final byte[] BEEP = createBeep();
	public static final byte[] DATAMATRIX_SET_CODE_SIZE = createDatamatrixSetCodeSize();
	/**
	 * Shares its first three bytes with the two DataMatrix sequences built by the helpers below.
	 */
	public static final byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA = new byte[]{0x1D, 0x28, 0x6B};
	public static final byte[] DATAMATRIX_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = new byte[]{0x33, 0x50, 0x30};
	public static final byte[] DATAMATRIX_PRINT_SYMBOL_DATA = createDatamatrixPrintSymbolData();
	public static final byte[] PARTIAL_CUT_ONE_POINT_LEFT_UNCUT = new byte[]{0x1B, 0x69};
	public static final byte[] PARTIAL_CUT_THREE_POINTS_LEFT_UNCUT = new byte[]{0x1B, 0x6D};
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT = createSelectCutModeCutPaperExecuteFullCut();
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT = new byte[]{0x1D, 0x56, 0x01};
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT = new byte[]{0x1D, 0x56, 0x41};
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT_BS = createSelectCutModeCutPaperExecutePartialCutBs();
	/**
	 * The _BS cut sequences keep the 0x56 second byte of the other cut sequences but start with
	 * 0x08.
	 */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_FULL_CUT_BS = new byte[]{0x08, 0x56, 0x01};
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_PARTIAL_CUT_BS = new byte[]{0x08, 0x56, 0x41};
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_FEED_PAPER_EXECUTE_FULL_CUT_BS = new byte[]{0x08, 0x56, 0x42};
	
	public static final byte PRINTER_STATUS_DRAWER_KICK_OUT_CONNECTOR_PIN3_HIGH = 0x04;
	
	public static final byte OFFLINE_STATUS_ERROR_OCCURRED = 0x40;
	
	public static final byte ERROR_STATUS_AUTOCUTTER_ERROR_OCCURRED = 0x08;
	
	/**
	 * 0x0C has two bits set, 0x04 and 0x08.
	 */
	public static final byte ROLL_PAPER_SENSOR_STATUS_NEAR_END = 0x0C;
	

	public static final byte[] REAL_TIME_GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN2 = createRealTimeGeneratePulseDrawerKickOutConnectorPin2();
	/**
	 * Differs from the PIN2 real-time sequence only in its last byte, 0x01 instead of 0.
	 */
	public static final byte[] REAL_TIME_GENERATE_PULSE_DRAWER_KICK_OUT_CONNECTOR_PIN5 = new byte[]{0x10, 0x14, 0x01, 0x01};
	
	
	public static final byte[] TRANSMIT_STATUS_DRAWER_KICK_OUT_CONNECTOR = new byte[]{0x1D, 0x72, 0x02};
	
	public static final byte DRAWER_KICK_OUT_CONNECTOR_PIN3_HIGH = 0x01;
	
	
	
	public static final byte[] TRANSMIT_PRINTER_ID_ENCODING_TYPE = new byte[]{(byte)0x1D, (byte)0x49, (byte)0xFA};
	
	/**
	 * The encoding values are 0, 1, 2 and 4, so apart from 0 each one is a single bit.
	 */
	public static final byte 	PRINTER_ID_ENCODING_TYPE_CODE_PAGE = 0x00;
	
	public static final byte 	PRINTER_ID_ENCODING_TYPE_UTF8 = 0x01;
	
	public static final byte 	PRINTER_ID_ENCODING_TYPE_UTF16 = 0x02;
	
	public static final byte	PRINTER_ID_ENCODING_TYPE_UTF32 = 0x04;
	
	
	/**
	 * Each helper builds a new array, but it runs once, from its field initializer, so every
	 * reader shares that one instance.
	 */
	static byte[] createGeneratePulseDrawerKickOutConnectorPin2(){
		byte[] command = new byte[5];
        command[0] = 0x1B;
        command[1] = 0x70;
        command[2] = 0;
        command[3] = (byte)0xFF;
        command[4] = (byte)0xFF;
        return command;
	}
	
	static byte[] createBeep(){
		byte[] command = new byte[3];
        command[0] = 0x1B;
        command[1] = 0x42;
        command[2] = 0;
        return command;
	}
	/**
	 * Shares its first six bytes with the print-symbol sequence below; this one ends in 0x43, the
	 * print one in 0x51 0x30.
	 */
	static byte[] createDatamatrixSetCodeSize(){
		byte[] command = new byte[7];
        command[0] = (byte)0x1D;
        command[1] = (byte)0x28; 
        command[2] = (byte)0x6B;
        command[3] = 0x03;
        command[4] = 0;
        command[5] = 0x33;
        command[6] = 0x43;
        return command;
	}
	static byte[] createDatamatrixPrintSymbolData(){
		byte[] command = new byte[8];
        command[0] = (byte)0x1D;
        command[1] = (byte)0x28; 
        command[2] = (byte)0x6B;
        command[3] = 0x03;
        command[4] = 0;
        command[5] = 0x33;
        command[6] = 0x51;
        command[7] = 0x30;
        return command;
	}
	
	static byte[] createSelectCutModeCutPaperExecuteFullCut(){
		byte[] command = new byte[3];
        command[0] = (byte)0x1D;
        command[1] = (byte)0x56; 
        command[2] = 0x00;
        return command;
	}
	/**
	 * Builds 0x08 0x56 0x00, three bytes like the other _BS cut sequences.
	 */
	static byte[] createSelectCutModeCutPaperExecutePartialCutBs(){
		byte[] command = new byte[3];
        command[0] = (byte)0x08;
        command[1] = (byte)0x56; 
        command[2] = 0x00;
        return command;
	}
	/**
	 * Four bytes starting 0x10 0x14 0x01 and ending in 0, where the PIN5 constant ends in 0x01.
	 */
	static byte[] createRealTimeGeneratePulseDrawerKickOutConnectorPin2(){
		byte[] command = new byte[4];
        command[0] = (byte)0x10;
        command[1] = (byte)0x14;
        command[2] = (byte)0x01;
        command[3] = 0;
        return command;
	}
}

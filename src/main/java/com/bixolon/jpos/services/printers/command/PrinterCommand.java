/*
 * Collects ESC/POS printer commands as shared byte-array constants, plus single-byte bit masks and
 * parameter values used to build commands and to read printer replies. Fixed commands are literal
 * arrays, while many others come from static create methods that set only the nonzero bytes and
 * rely on Java zero-filling new arrays. Prefix-only arrays carry no parameter, so a caller appends
 * the value bytes. The GS ( k and GS ( L families are split into a prefix and a function array,
 * with pL and pH written between them. Interface fields are implicitly public static final and are
 * initialized in declaration order, so each create method runs once. The arrays themselves stay
 * writable and are shared by every user.
 */
package com.bixolon.jpos.services.printers.command;

/**
 * This interface define command to escpos control for printer device.
 */
public interface PrinterCommand {
	
	/**
	 * Printer ControlCommand - tab
	 */
    final static byte[] HORIZONTAL_TAB = { 0x9 };
    /**
     * Printer ControlCommand - feed line
     */
    final static byte[] PRINT_LINE_FEED = { 0xA };
    
    /**
     * Printer ControlCommand - Return
     */
    final static byte[] PRINT_CARRIAGE_RETURN = { 0xD };
    

    /**
     * Control the power supply for peripheral devices connected to the DIN connector of the printer.
     */
    final static byte[] SELECT_PERIPHERAL_DEVICE_ENABLE_PRINTER = (byte[]) // (27,61,1) (ESC, =, 1)
    (new byte[] { 27, 61, 1 });
    /**
     * Differs from the enable form only in its last byte, 2 instead of 1. Both are complete
     * three-byte commands that need no appended parameter.
     */
    final static byte[] SELECT_PERIPHERAL_DEVICE_DISABLE_PRINTER = (byte[]) // (27,61,2) (ESC, =, 2)
    (new byte[] { 27, 61, 2 });

    /**
     * Initialize the print mode setting(s) to their power-on value(s)  and clear the print buffer contents. retain the print buffer contents for the line being printed from the start of the line when this function executes. 
     * Processing is performed upon receipt of this command when the buffer for received data is empty.
     */
    final static byte[] INITIALIZE_PRINTER = (byte[]) // (27,64) (ESC, @)
    (new byte[] { 27, 64 });

    /**
     * Printer ControlCommand - Feeding Paper
     */
    final static byte[] PRINT_FEED_PAPER = (byte[]) // (27,74,pL)  (ESC, J, pL)
    (new byte[] { 27, 74});

    /**
     * Printer PrintFormat Command - Left
     */
    final static byte[] LEFT_ALIGNMENT = createLEFT_ALIGNMENT(); // (27,97,0) or
    // (ESC, a, 0)
    /**
     * Printer PrintFormat Command - Center
     */
    final static byte[] CENTER_ALIGNMENT = { 27, 97, 1 };
    /**
     * Printer PrintFormat Command - Right
     */
    final static byte[] RIGHT_ALIGNMENT = { 27, 97, 2 };
    /**
     * Printer PrintFormat Command - Feed line   (ESC, d, n)
     */
    final static byte[] PRINT_FEED_LINES = (byte[]) (new byte[] { 27, 'd' });

    /**
     * A complete command with no appended bytes. It differs from the status-printing test only in
     * its final function byte, 1 here and 2 there.
     */
    final static byte[] EXECUTE_TEST_PRINT_HEXADECIMAL_DUMP = createEXECUTE_TEST_PRINT_HEXADECIMAL_DUMP();
    final static byte[] EXECUTE_TEST_PRINT_PRINTER_STATUS_PRINTING = createEXECUTE_TEST_PRINT_PRINTER_STATUS_PRINTING();

    /**
     * The same two bytes open and close a macro definition, so a caller sends it once before and
     * once after the commands to be recorded. EXECUTE_MACRO then needs its repeat and timing
     * parameters appended by the caller.
     */
    final static byte[] START_END_MACRO_DEFINITION = new byte[] { 29, 58 };
    final static byte[] EXECUTE_MACRO = new byte[] { 29, 94 };

    /**
     * Prefix only. The caller appends the value as nL, nH, meaning nL + nH×256; for example, 300
     * becomes nL=44, nH=1 because 256 + 44 = 300. SET_PRINT_AREA_WIDTH takes the same two-byte
     * form.
     */
    final static byte[] SET_LEFT_MARGIN = new byte[] { 29, 76 };
    final static byte[] SET_PRINT_AREA_WIDTH = new byte[] { 29, 87 };
    /**
     * The three power-saving arrays share their first four bytes. Disable ends with a 0 at index
     * 4, enable ends with 1, and the read command stops after the fourth byte.
     */
    final static byte[] SET_POWER_SAVING_MODE_DISABLE = createSET_POWER_SAVING_MODE_DISABLE();
    final static byte[] SET_POWER_SAVING_MODE_ENABLE = new byte[] { 8, 94, 80, 48, 1 };
    final static byte[] READ_POWER_SAVING_MODE = new byte[] { 8, 94, 80, 49 };

    // -----------------------------------------------------------------------------------
    //
    // CODE PDEF417 (PDF417 Control Command)
    //
    // -----------------------------------------------------------------------------------
    // (29,40,107,pL,pH,cn,fn,n) ... {29,40,107} - pL-pH specifies the number of bytes in
    // the command
    final static byte[] PDF417_SET_COLUMN_NUMBER = createPDF417_SET_COLUMN_NUMBER();
    /**
     * Column, row, module width and module height are the same GS ( k header with pL=3, and they
     * differ only in the function byte (65, 66, 67, 68). pL=3 counts cn, fn and a value n, but the
     * seven-byte array ends at fn, so the caller must append n or the printer waits for it.
     */
    final static byte[] PDF417_SET_ROW_NUMBER = createPDF417_SET_ROW_NUMBER();
    final static byte[] PDF417_SET_MODULE_WIDTH = createPDF417_SET_MODULE_WIDTH();
    final static byte[] PDF417_SET_MODULE_HEIGHT = createPDF417_SET_MODULE_HEIGHT();
    /**
     * Shares its whole layout with the other level arrays. Only the final byte changes, and for
     * levels 0 to 6 it doubles at each step: 2, 4, 8, 16, 32, 64, 128.
     */
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL0 = createPDF417_SET_ERROR_CORRECTION_LEVEL0();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL1 = createPDF417_SET_ERROR_CORRECTION_LEVEL1();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL2 = createPDF417_SET_ERROR_CORRECTION_LEVEL2();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL3 = createPDF417_SET_ERROR_CORRECTION_LEVEL3();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL4 = createPDF417_SET_ERROR_CORRECTION_LEVEL4();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL5 = createPDF417_SET_ERROR_CORRECTION_LEVEL5();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL6 = createPDF417_SET_ERROR_CORRECTION_LEVEL6();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL7 = createPDF417_SET_ERROR_CORRECTION_LEVEL7();
    final static byte[] PDF417_SET_ERROR_CORRECTION_LEVEL8 = createPDF417_SET_ERROR_CORRECTION_LEVEL8();
    /**
     * The standard and truncated options are the same eight bytes and differ only in the last one,
     * 0 for standard and 1 for truncated.
     */
    final static byte[] PDF417_SELECT_OPTION_STANDARD = createPDF417_SELECT_OPTION_STANDARD();
    final static byte[] PDF417_SELECT_OPTION_TRUNCATED = createPDF417_SELECT_OPTION_TRUNCATED();

    /**
     * The printer reads a length between this prefix and the function array, so the caller writes
     * pL and pH there. Their value is 3 (for the three function bytes) plus the data length; for
     * example, 10 data bytes give pL=13, pH=0, and 300 give 303 = 256 + 47, so pL=47, pH=1.
     */
    final static byte[] PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA = new byte[] { 29, 40, 107 };
    /**
     * Sent right after pL and pH, and followed by the symbol data. cn=48 is the code used
     * throughout the PDF417 group, where the QR group uses 49.
     */
    final static byte[] PDF417_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = new byte[] { 48, 80, 48 };

    // (29,40,107,pL,pH,cn,81,48) ... {29,40,107} - pL-pH specifies the number of bytes in
    // the command
    final static byte[] PDF417_PRINT_SYMBOL_DATA = createPDF417_PRINT_SYMBOL_DATA();


    // -----------------------------------------------------------------------------------
    //
    // CODE QRCODE (QRCODE Control Command)
    //
    // -----------------------------------------------------------------------------------
    // (29,40,107,pL,pH,cn,65,n) ... {29,40,107} - pL-pH specifies the number of bytes in the command
    final static byte[] QR_CODE_SELECT_MODEL1 = createQR_CODE_SELECT_MODEL1();
    /**
     * Model 1 and model 2 differ only in the byte after the function code, 49 versus 50. Both are
     * complete and need no appended bytes.
     */
    final static byte[] QR_CODE_SELECT_MODEL2 = createQR_CODE_SELECT_MODEL2();
 
    /**
     * pL=3 counts cn, fn and a module size that is not in the array, so the caller appends that
     * size byte.
     */
    final static byte[] QR_CODE_SET_MODULE_SIZE = createQR_CODE_SET_MODULE_SIZE(); 
    
    // (29,40,107,pL,pH,cn,69,"n") ... {29,40,107} - pL-pH specifies the number of bytes in the command
    final static byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_L = createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_L();
    /**
     * The four QR levels share one header and differ only in the last byte, which rises by one
     * from L (48) through M and Q to H (51).
     */
    final static byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_M = createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_M();
    final static byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_Q = createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_Q();
    final static byte[] QR_CODE_SELECT_ERROR_CORRECTION_LEVEL_H = createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_H();


    /**
     * The same bytes as the PDF417 prefix. The QR and PDF417 data commands are told apart only by
     * the function array that follows pL and pH, whose first byte is 49 here and 48 there.
     */
    final static byte[] QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA = new byte[] { 29, 40, 107 };
    /**
     * The pL/pH count is formed as for PDF417: 3 plus the data length. For example, a 20-character
     * payload gives pL=23, pH=0.
     */
    final static byte[] QR_CODE_STORE_DATA_IN_SYMBOL_STORAGE_AREA_FUNCTION = new byte[] { 49, 80, 48 };
  
    // (29,40,107,pL,pH,cn,81,48) ... {29,40,107} - pL-pH specifies the number of bytes in the command
    final static byte[] QR_CODE_PRINT_SYMBOL_DATA = createQR_CODE_PRINT_SYMBOL_DATA();
    
    /**
     * -1 - 0 evaluates to -1, which as a byte has all eight bits set (0xFF). The disabled form is
     * the same command with 0 in that position.
     */
    final static byte[] AUTOMATIC_STATUS_BACK_ENABLED = new byte[] { 29, 97, -1 - 0 };
    final static byte[] AUTOMATIC_STATUS_BACK_DISABLED = createAUTOMATIC_STATUS_BACK_DISABLED();
    
    /**
     * Identification: 00000001  - buffer data ID
     */
    final static byte AUTOMATIC_STATUS_BACK_1ST_DRAWER_PIN3_HIGH = 4;
    /**
     * Single-bit masks within the first status byte: 4 is bit 2, 8 is bit 3, 32 is bit 5, 64 is
     * bit 6. A flag is set when (status & mask) != 0; for example, a byte of 40 has 8 and 32 set,
     * so it reads as offline and cover open.
     */
    final static byte AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE = 8;
    final static byte AUTOMATIC_STATUS_BACK_1ST_BYTE_COVER_OPEN = 32;
    final static byte AUTOMATIC_STATUS_BACK_1ST_BYTE_FED_BY_FEED_BUTTON = 64;

    /**
     * Identification: 00000010  - buffer mechanical-error ID 
     */
    final static byte AUTOMATIC_STATUS_BACK_2ND_MECHANICAL_ERROR = 4;
    /**
     * These masks use the same bit values as the first-byte masks (4, 8, 32, 64), so a mask alone
     * does not say which byte it applies to. The caller must first pick the status byte, using its
     * identification.
     */
    final static byte AUTOMATIC_STATUS_BACK_2ND_AUTO_CUTTER_ERROR = 8;
    final static byte AUTOMATIC_STATUS_BACK_2ND_UNRECOVERABLE_ERROR = 32;
    final static byte AUTOMATIC_STATUS_BACK_2ND_RECOVERABLE_ERROR = 64;

    /**
     * Identification: 00000011  - buffer paper-sensor ID 
     */
    final static byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NEAR_END = 3;
    /**
     * Unlike the single-bit masks, these span several bits: 3 covers bits 0 and 1, and 28 covers
     * bits 2, 3 and 4. The AND is nonzero when any of the covered bits is set; for example, 12 &
     * 28 = 12, which reads as paper not present.
     */
    final static byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NOT_PRESENT = 28;
    
    /**
     * Identification: 00000100  - buffer inkstatus ID 
     */
    final static byte AUTOMATIC_STATUS_BACK_4TH_BYTE=15;


    /**
     * Four bytes with the last one set to 15, the same value as AUTOMATIC_STATUS_BACK_4TH_BYTE,
     * and the middle two left at zero.
     */
    final static byte[] AUTOMATIC_STATUS_BACK_INITIAL_VALUE = createAUTOMATIC_STATUS_BACK_INITIAL_VALUE();

    /**
     * The four HRI position commands differ only in the last byte, 0 to 3, where 3 prints the
     * characters both above and below the bar code.
     */
    final static byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED = createSELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED();
    final static byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_ABOVE_BAR_CODE = new byte[] { 29, 72, 1 };
    final static byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_BELOW_BAR_CODE = new byte[] { 29, 72, 2 };
    final static byte[] SELECT_HRI_CHARACTERS_PRINT_POSITION_ABOVE_BELOW_BAR_CODE = new byte[] { 29, 72, 3 };

    /**
     * Font A and font B differ only in the last byte, 0 versus 1.
     */
    final static byte[] SELECT_HRI_CHARACTER_FONT_A = createSELECT_HRI_CHARACTER_FONT_A();
    final static byte[] SELECT_HRI_CHARACTER_FONT_B = new byte[] { 29, 102, 1 };

    /**
     * Prefix only. The caller appends one height byte, so the value range is 1 to 255.
     */
    final static byte[] SET_BAR_CODE_HEIGHT = new byte[] { 29, 104 };

    /**
     * The type byte runs consecutively from 65 (UPC-A) to 73 (CODE128). The caller appends a
     * data-length byte and then that many data bytes.
     */
    final static byte[] PRINT_BAR_CODE_UPC_A = new byte[] { 29, 107, 65 }; 
    final static byte[] PRINT_BAR_CODE_UPC_E = new byte[] { 29, 107, 66 }; 
    final static byte[] PRINT_BAR_CODE_EAN13 = new byte[] { 29, 107, 67 }; 
    final static byte[] PRINT_BAR_CODE_EAN8 = new byte[] { 29, 107, 68 }; 
    final static byte[] PRINT_BAR_CODE_CODE39 = new byte[] { 29, 107, 69 }; 
    final static byte[] PRINT_BAR_CODE_ITF = new byte[] { 29, 107, 70 }; 
    final static byte[] PRINT_BAR_CODE_CODABAR = new byte[] { 29, 107, 71 }; 
    final static byte[] PRINT_BAR_CODE_CODE93 = new byte[] { 29, 107, 72 }; 
    final static byte[] PRINT_BAR_CODE_CODE128 = new byte[] { 29, 107, 73 }; 

    /**
     * Prefix only. The caller appends a single module-width byte.
     */
    final static byte[] SET_BAR_CODE_WIDTH = new byte[] { 29, 119 };

    /**
     * The mode byte is 0 for 8-dot single, 1 for 8-dot double, and 32 and 33 for the 24-dot modes.
     * The caller appends nL, nH (the dot columns) and the data; in 24-dot modes each column takes
     * three bytes, so 100 columns need 300 data bytes with nL=100, nH=0.
     */
    final static byte[] SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = createSELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY(); 
    final static byte[] SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = new byte[] { 27, 42, 1 };
    final static byte[] SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = new byte[] { 27, 42, 32 }; 
    final static byte[] SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY = new byte[] { 27, 42, 33 }; 

    /**
     * Prefix only. The caller appends the x and y sizes and the image data, and the four
     * PRINT_DOWNLOADED_BIT_IMAGE commands then print the stored image.
     */
    final static byte[] DEFINE_DOWNLOADED_BIT_IMAGE = new byte[] { 29, 42 };

    /**
     * The four print modes differ only in the last byte, from 0 (normal) to 3 (quadruple).
     */
    final static byte[] PRINT_DOWNLOADED_BIT_IMAGE_NORMAL = createPRINT_DOWNLOADED_BIT_IMAGE_NORMAL();
    final static byte[] PRINT_DOWNLOADED_BIT_IMAGE_DOUBLE_WIDTH = new byte[] { 29, 47, 1 };
    final static byte[] PRINT_DOWNLOADED_BIT_IMAGE_DOUBLE_HEIGHT = new byte[] { 29, 47, 2 };
    final static byte[] PRINT_DOWNLOADED_BIT_IMAGE_QUADRUPLE = new byte[] { 29, 47, 3 };

    /**
     * The mode byte at index 3 runs from 0 (normal) to 3 (quadruple). The caller appends xL, xH
     * (width in bytes) and yL, yH (height in dots) before the raster data; for example, a
     * 384-dot-wide image is 48 bytes wide, so xL=48, xH=0.
     */
    final static byte[] PRINT_RASTER_BIT_IMAGE_NORMAL = createPRINT_RASTER_BIT_IMAGE_NORMAL();
    final static byte[] PRINT_RASTER_BIT_IMAGE_DOUBLE_WIDTH = new byte[] { 29, 118, 48, 1 };
    final static byte[] PRINT_RASTER_BIT_IMAGE_DOUBLE_HEIGHT = new byte[] { 29, 118, 48, 2 };
    final static byte[] PRINT_RASTER_BIT_IMAGE_QUADRUPLE = new byte[] { 29, 118, 48, 3 };

    /**
     * (ESC 0x20,n)
     */
    final static byte[] SET_RIGH_SIDE_CHARACTER_SPACING = new byte[] { 27, 32 };

    /**
     * (ESC 0x32)
     */
    final static byte[] SELECT_DEFAULT_LINE_SPACING = new byte[] { 27, 50 };
    
    /**
     * (ESC 0x33,n)
     */
    final static byte[] SET_LINE_SPACING = new byte[] { 27, 51 };
    
    /**
     * (ESC 0x21,n)
     */
    final static byte[] SET_PRINT_MODE = new byte[] { 27, 33 };
    /**
     * Bit flags for the byte appended to SET_PRINT_MODE, combined with bitwise OR. For example,
     * font B with emphasized and double-height is 1 | 8 | 16 = 25.
     */
    final static byte CHARACTER_STYLE_CHARACTER_FONT_B = 1;
    final static byte CHARACTER_STYLE_EMPHASIZED_MODE_TURNED_ON = 8;
    final static byte CHARACTER_STYLE_DOUBLE_HEIGHT_SELECTED = 16;
    final static byte CHARACTER_STYLE_DOUBLE_WIDTH_SELECTED = 32;
    /**
     * 128 does not fit in a signed byte (maximum 127), so the cast is required and stores -128,
     * which is bit 7 alone. OR-ing bytes yields an int, so a combined value must be cast back to
     * byte.
     */
    final static byte CHARACTER_STYLE_UNDERLINE_MODE_TURNED_ON = (byte) 128;

    /**
     * Cancel and select differ only in the last byte, 0 versus 1. DEFINE_USER_DEFINED_CHARACTERS
     * fixes its third byte at 3, so the caller appends only the first and last character codes and
     * the glyph data.
     */
    final static byte[] CANCEL_USER_DEFINED_CHARACTER_SET = createCANCEL_USER_DEFINED_CHARACTER_SET(); 
    final static byte[] SELECT_USER_DEFINED_CHARACTER_SET = new byte[] { 27, 37, 1 };
    final static byte[] DEFINE_USER_DEFINED_CHARACTERS =  new byte[] { 27, 38, 3 };
    /**
     * Prefix only. The caller appends the code of the single character to cancel.
     */
    final static byte[] CANCEL_USER_DEFINED_CHARAACTERS =  new byte[] { 27, 63 };

    /**
     * The last byte picks the underline: 0 is off, 1 is a 1-dot line, 2 is a 2-dot line.
     */
    final static byte[] TURN_UNDERLINE_MODE_OFF = createTURN_UNDERLINE_MODE_OFF();
    final static byte[] TURN_UNDERLINE_MODE_ON_1DOT_THICK = new byte[] { 27, 45, 1 };
    final static byte[] TURN_UNDERLINE_MODE_ON_2DOT_THICK = new byte[] { 27, 45, 2 };

    /**
     * Prefix only. The caller appends the tab columns in ascending order and ends the list with a
     * 0 byte.
     */
    final static byte[] SET_HORIZONTAL_TAB_POSITION = new byte[] { 27, 68 };
    
    /**
     * The off and on forms differ only in the last byte, 0 versus 1. The double-strike pair below
     * follows the same rule.
     */
    final static byte[] TURN_EMPHASIZED_MODE_OFF = createTURN_EMPHASIZED_MODE_OFF();
    final static byte[] TURN_EMPHASIZED_MODE_ON = new byte[] { 27, 69, 1 };
    
    final static byte[] TURN_DOUBLE_STRIKE_MODE_OFF = createTURN_DOUBLE_STRIKE_MODE_OFF(); 
    final static byte[] TURN_DOUBLE_STRIKE_MODE_ON = new byte[] { 27, 71, 1 };
 
    /**
     * The font byte runs 0, 1, 2 for fonts A, B and C.
     */
    final static byte[] SELECT_CHARACTER_FONT_A = createSELECT_CHARACTER_FONT_A();
    final static byte[] SELECT_CHARACTER_FONT_B = new byte[] { 27, 77, 1 };
    final static byte[] SELECT_CHARACTER_FONT_C = new byte[] { 27, 77, 2 };

    /**
     * The set byte runs consecutively from 0 (USA) to 13 (Korea). USA gets its 0 from zero-fill.
     */
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_USA = createSELECT_INTERNATIONAL_CHARACTER_SET_USA(); 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_FRANCE = new byte[] { 27, 82, 1 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_GERMANY = new byte[] { 27, 82, 2 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_UK = new byte[] { 27, 82, 3 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_DENMARK1 = new byte[] { 27, 82, 4 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_SWEDEN = new byte[] { 27, 82, 5 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_ITALY = new byte[] { 27, 82, 6 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_SPAIN = new byte[] { 27, 82, 7 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_JAPAN = new byte[] { 27, 82, 8 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_NORWAY = new byte[] { 27, 82, 9 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_DENMARK2 = new byte[] { 27, 82, 10 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_SPAIN2 = new byte[] { 27, 82, 11 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_LATIN_AMERICA = new byte[] { 27, 82, 12 }; 
    final static byte[] SELECT_INTERNATIONAL_CHARACTER_SET_KOREAN = new byte[] { 27, 82, 13}; 

    //turn 90 rotate.
    final static byte[] TURN_90_CLOCKWISE_ROTATION_MODE_OFF = createTURN_90_CLOCKWISE_ROTATION_MODE_OFF(); 
    /**
     * The rotation byte is 0 for off, and 1 or 2 for on with the character spacing in the name.
     */
    final static byte[] TURN_90_CLOCKWISE_ROTATION_MODE_ON_1DOT_CHARACTER_SPACING = createTURN_90_CLOCKWISE_ROTATION_MODE_ON_1DOT_CHARACTER_SPACING(); 
    final static byte[] TURN_90_CLOCKWISE_ROTATION_MODE_ON_1_5DOT_CHARACTER_SPACING = createTURN_90_CLOCKWISE_ROTATION_MODE_ON_1_5DOT_CHARACTER_SPACING();

    //------------------- CODE PAGE ---------------------
    final static byte[] SELECT_CHARACTER_CODE_TABLE_USA = createSELECT_CHARACTER_CODE_TABLE_USA(); 
    /**
     * Every table is {27, 116, n}, but n is not contiguous: for example, 6 to 15, 20, 32 and 43 to
     * 46 have no constant. A new table must therefore take its own n and not a value counted from
     * this list.
     */
    final static byte[] SELECT_CHARACTER_CODE_TABLE_KATAKANA = new byte[] { 27, 116, 1 }; 
    final static byte[] SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL = new byte[] { 27, 116, 2 }; 
    final static byte[] SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE = new byte[] { 27, 116, 3 }; 
    final static byte[] SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH = new byte[] { 27, 116, 4 }; 
    final static byte[] SELECT_CHARACTER_CODE_TABLE_865_NORDIC = new byte[] { 27, 116, 5 };

    final static byte[] SELECT_CHARACTER_CODE_TABLE_1252_LATIN1 = new byte[] { 27, 116, 16 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2 = new byte[] { 27, 116, 17 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_852_LATIN2 = new byte[] { 27, 116, 18 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_858_EURO = new byte[] { 27, 116, 19 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE = new byte[] { 27, 116, 21 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_864_ARABIC = new byte[] { 27, 116, 22 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_THAI42 = new byte[] { 27, 116, 23 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1253_GREEK = new byte[] { 27, 116, 24 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1254_TURKISH = new byte[] { 27, 116, 25 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1257_BALTIC = new byte[] { 27, 116, 26 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_FARSI = new byte[] { 27, 116, 27 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC = new byte[] { 27, 116, 28 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_737_GREEK = new byte[] { 27, 116, 29 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_775_BALTIC = new byte[] { 27, 116, 30 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_THAI14 = new byte[] { 27, 116, 31 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE = new byte[] { 27, 116, 33 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_THAI11 = new byte[] { 27, 116, 34 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_THAI18 = new byte[] { 27, 116, 35 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC = new byte[] { 27, 116, 36 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_857_TURKISH = new byte[] { 27, 116, 37 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_928_GREEK = new byte[] { 27, 116, 38 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_THAI16 = new byte[] { 27, 116, 39 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1256_ARABIC = new byte[] { 27, 116, 40 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM = new byte[] { 27, 116, 41 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA = new byte[] { 27, 116, 42 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_1250_CZECH = new byte[] { 27, 116, 47 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1 = new byte[] { 27, 116, 48 };
    final static byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2 = new byte[] { 27, 116, 49 };
    /**
     * 255 is outside the signed byte range, so it is cast and stored as -1, the bit pattern 0xFF.
     */
    final static byte[] SELECT_CHARACTER_CODE_TABLE_USER_CODE_PAGE = new byte[] { 27, 116, (byte) 255 };

    /**
     * Off and on differ only in the last byte, 0 versus 1.
     */
    final static byte[] TURN_UPSIDE_DOWN_PRINT_MODE_OFF = createTURN_UPSIDE_DOWN_PRINT_MODE_OFF(); 
    final static byte[] TURN_UPSIDE_DOWN_PRINT_MODE_ON = new byte[] { 27, 123, 1 };

    /**
     * The size byte appended here puts the width in the high four bits and the height in the low
     * four. For example, CHARACTER_WIDTH2 | CHARACTER_HEIGHT3 = 16 | 2 = 18 gives double width and
     * triple height.
     */
    final static byte[] SELECT_CHARACTER_SIZE = new byte[] { 29, 33 };
    /**
     * Each width value is (multiplier - 1) shifted left by 4; for example, WIDTH8 is 7 << 4 = 112.
     * All of them stay within a signed byte.
     */
    final static byte CHARACTER_WIDTH1 = 0;
    final static byte CHARACTER_WIDTH2 = 16;
    final static byte CHARACTER_WIDTH3 = 32;
    final static byte CHARACTER_WIDTH4 = 48;
    final static byte CHARACTER_WIDTH5 = 64;
    final static byte CHARACTER_WIDTH6 = 80;
    final static byte CHARACTER_WIDTH7 = 96;
    final static byte CHARACTER_WIDTH8 = 112;
    /**
     * Each height value is multiplier - 1 in the low four bits, from 0 to 7, so it never overlaps
     * the width bits when OR-ed.
     */
    final static byte CHARACTER_HEIGHT1 = 0;
    final static byte CHARACTER_HEIGHT2 = 1;
    final static byte CHARACTER_HEIGHT3 = 2;
    final static byte CHARACTER_HEIGHT4 = 3;
    final static byte CHARACTER_HEIGHT5 = 4;
    final static byte CHARACTER_HEIGHT6 = 5;
    final static byte CHARACTER_HEIGHT7 = 6;
    final static byte CHARACTER_HEIGHT8 = 7;

    /**
     * Off and on differ only in the last byte, 0 versus 1.
     */
    final static byte[] TURN_REVERSE_PRINT_MODE_OFF = createTURN_REVERSE_PRINT_MODE_OFF(); 
    final static byte[] TURN_REVERSE_PRINT_MODE_ON = new byte[] { 29, 66, 1 };

    /**
     * Prefix only. The caller appends the parameter bytes.
     */
    final static byte[] SELECT_DEVICE_FONT_BS = new byte[] { 8, 77 };

    /**
     * DEVICE_FONT_RESIDENT_ASCII and DEVICE_FONT_RESIDENT_CODE_PAGE both hold 0, so a 0 cannot be
     * mapped back to a single name.
     */
    final static byte DEVICE_FONT_RESIDENT_ASCII = 0;
    final static byte DEVICE_FONT_CUSTOMIZED_ASCII = 1;
    final static byte DEVICE_FONT_RESIDENT_CODE_PAGE = 0;
    final static byte DEVICE_FONT_CUSTOMIZED_CHARACTER_FONT = 2;
    final static byte DEVICE_FONT_A = (byte) 65;
    final static byte DEVICE_FONT_B = (byte) 66;
    final static byte DEVICE_FONT_C = (byte) 67;

    /**
     * One of the four mode constants below goes into the final m byte, from 0 (normal) to 3
     * (quadruple).
     */
    final static byte[] PRINT_NV_BIT_IMAGE = new byte[] { 28, 112 }; // (FS p,nL,nH,m)
    final static byte PRINT_NV_BIT_IMAGE_MODE_NORMAL = 0;
    final static byte PRINT_NV_BIT_IMAGE_MODE_DOUBLE_WIDTH = 1;
    final static byte PRINT_NV_BIT_IMAGE_MODE_DOUBLE_HEIGHT = 2;
    final static byte PRINT_NV_BIT_IMAGE_MODE_QUADRUPLE = 3;

    /**
     * Prefix only. The caller appends the image count and the image definitions.
     */
    final static byte[] DEFINE_NV_BIT_IMAGE = new byte[] { 28, 113 };

    //
    // NV Graphics command
    //
    final static byte[] NV_GRAPHICS_MEMORY_CAPACITY = createNV_GRAPHICS_MEMORY_CAPACITY(); 
    /**
     * Reply markers for the capacity query. This reply and the remaining-capacity reply share
     * header 55 and differ only in the identifier byte, 48 versus 49, so a reader must check both
     * bytes.
     */
    final static byte NV_GRAPHICS_MEMORY_CAPACITY_HEADER = 55;
    final static byte NV_GRAPHICS_MEMORY_CAPACITY_IDENTIFIER = 48;
    final static byte NV_GRAPHICS_MEMORY_CAPACITY_NUL = 0;

    /**
     * Complete as built. It prints whatever was placed with STORE_GRAPHICS_DATA_IN_PRINT_BUFFER,
     * so the store command must be sent first.
     */
    final static byte[] PRINT_GRAPHICS_DATA_IN_PRINT_BUFFER = createPRINT_GRAPHICS_DATA_IN_PRINT_BUFFER(); 
    /**
     * Differs from NV_GRAPHICS_MEMORY_CAPACITY only in its function byte, 51 versus 48.
     */
    final static byte[] NV_GRAPHICS_MEMORY_REMAINING_CAPACITY = createNV_GRAPHICS_MEMORY_REMAINING_CAPACITY(); 
    final static byte NV_GRAPHICS_MEMORY_REMAINING_CAPACITY_HEADER = 55;
    final static byte NV_GRAPHICS_MEMORY_REMAINING_CAPACITY_IDENTIFIER = 49;
    final static byte NV_GRAPHICS_MEMORY_REMAINING_CAPACITY_NUL = 0;

    /**
     * Complete as built, with pL=4 covering m, fn and two fixed bytes.
     */
    final static byte[] DEFINED_NV_GRAPHICS_KEY_CODE_LIST = createDEFINED_NV_GRAPHICS_KEY_CODE_LIST();
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_HEADER = 55;
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_IDENTIFIER = 114;
    /**
     * The two status values differ only in bit 0, 64 versus 65. A reader compares the status byte
     * against both to tell whether unsent data is present.
     */
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_IDENTIFIER_STATUS_UNSENT_DATA_NOT_PRESENT = 64;
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_IDENTIFIER_STATUS_UNSENT_DATA_PRESENT = 65;
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_NUL = 0;
    /**
     * The ASCII control codes ACK, NAK and CAN as single bytes, kept with the key code list
     * constants.
     */
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_ACK = 6;
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_NAK = 21;
    final static byte DEFINED_NV_GRAPHICS_KEY_CODE_LIST_CAN = 24;

    /**
     * Complete as built: pL=5 covers m, fn and three fixed bytes, 5 + 5 = 10 bytes in total.
     */
    final static byte[] DELETE_ALL_NV_GRAPHICS_DATA = createDELETE_ALL_NV_GRAPHICS_DATA();
    /**
     * pL=4, but only m and fn follow pH, so the caller appends the two key code bytes to reach the
     * nine bytes that pL implies.
     */
    final static byte[] DELETE_SPECIFIED_NV_GRAPHICS_DATA = createDELETE_SPECIFIED_NV_GRAPHICS_DATA();
    /**
     * The caller writes pL, pH between this prefix and the function array. Their value is 3 plus
     * the number of bytes appended after the function array.
     */
    final static byte[] DEFINE_NV_GRAPHICS_DATA = new byte[] { 29, 40, 76 };
    final static byte[] DEFINE_NV_GRAPHICS_DATA_FUNCTION = new byte[] { 48, 67, 48 };

    /**
     * pL=6, but only m and fn follow pH, so the caller appends four bytes: two key codes and two
     * scale values.
     */
    final static byte[] PRINT_SPECIFIED_NV_GRAPHICS_DATA = createPRINT_SPECIFIED_NV_GRAPHICS_DATA();

    /**
     * Same prefix as DEFINE_NV_GRAPHICS_DATA, so only the function array (fn=112 versus 67)
     * decides whether the image goes to the print buffer or to NV memory.
     */
    final static byte[] STORE_GRAPHICS_DATA_IN_PRINT_BUFFER = new byte[] { 29, 40, 76 };
    final static byte[] STORE_GRAPHICS_DATA_IN_PRINT_BUFFER_FUNCTION = new byte[] { 48, 112, 48 };

    /**
     * (FF) Prints data in the print buffer collectively and feeds paper up to the beginning of the page in Page mode. Initializes the printing-position to 
     * the beginning of the line.  This command is valid in both Standard mode and Page mode.
     */
    final static byte[] FORM_FEED = new byte[] { 12 };

    /**
     * (CAN) Deletes the print data in Page mode only. 
     */
    final static byte[] PAGE_MODE_CANCEL_PRINT_DATA = new byte[] { 24 }; 

    /**
     * (ESC, $, nL, nH) Sets the lateral print position from the beginning of the line by the distance from the beginning of 
     * the line to the selected position.
     */
    final static byte[] PAGE_MODE_SET_ABSOLUTE_PRINT_POSITION = new byte[] { 27, 36 };

    /**
     * (ESC, L) Selects Page mode.
     */
    final static byte[] SELECT_PAGE_MODE = new byte[] { 27, 76 };

    /**
     * (ESC, S) Selects Standard mode.
     */
    final static byte[] SELECT_STANDARD_MODE = new byte[] { 27, 83 };

    /**
     * (ESC, T, n) Selects the print direction in Page mode. <br/>
     * n: 0-3  0: Left to right, 1: Bottom to top, 2: Right to left, 3: Top to bottom (right turn)
     */
    final static byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT = createPAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT();


    /**
     * The print-direction value is n in the last byte. The left-to-right form gets n=0 from its
     * create method, while these three set 1, 2 and 3 directly.
     */
    final static byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_BOTTOM_TO_TOP = new byte[] { 27, 84, 1 };

    final static byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_RIGHT_TO_LEFT = new byte[] { 27, 84, 2 };

    final static byte[] PAGE_MODE_SELECT_PRINT_DIRECTION_TOP_TO_BOTTM = new byte[] { 27, 84, 3 };

    /**
     * (ESC, W, xL, xH, yL, yH, dxL, dxH, dyL, dyH) Sets the printing area so as to use the printing region effectively when effective portions of data are
     *  located in random spots in the Page mode.
     */
    final static byte[] PAGE_MODE_SET_PRINT_AREA = new byte[] { 27, 87 };

    /**
     * (ESC,\,nL,nH) Sets the lateral print position from the printing-starting position defined by ESC T by the distance from the 
     * printing-starting position to the selected position.
     */
    final static byte[] PAGE_MODE_SET_RELATIVE_PRINT_POSITION = new byte[] { 27, 92 };

    /**
     * (GS, $, nL, nH) Sets the vertical print position from the beginning of the line by the distance from the beginning of the line to the selected position.
     * This command is valid only in Page mode and is ignored in Standard mode.
     */
    final static byte[] PAGE_MODE_SET_ABSOLUTE_VERTICAL_PRINT_POSITION = new byte[] { 29, 36 };

    //(29) (73) (n)
    final static byte[] TRANSMIT_PRINTER_ID_PRINTER_MODEL_ID = new byte[] { 29, 73, 1 };
    /**
     * Queries with n of 1, 2 and 3 return single ID bytes that are compared against the constants
     * below. The n=65 and higher queries return text that starts with PRINTER_ID_HEADER and ends
     * at PRINTER_ID_NUL.
     */
    final static byte[] TRANSMIT_PRINTER_ID_TYPE_ID = new byte[] { 29, 73, 2 };
    final static byte[] TRANSMIT_PRINTER_ID_PRINTER_FEATURE_ID = new byte[] { 29, 73, 3 };
    final static byte[] TRANSMIT_PRINTER_ID_FIRMWARE_VERSION = new byte[] { 29, 73, 65 };
    final static byte[] TRANSMIT_PRINTER_ID_MANUFACTURER = new byte[] { 29, 73, 66 };
    final static byte[] TRANSMIT_PRINTER_ID_PRINTER_MODEL = new byte[] { 29, 73, 67 };
    final static byte[] TRANSMIT_PRINTER_ID_CODE_PAGE = new byte[] { 29, 73, 69 };

    final static byte PRINTER_ID_HEADER = 95; // ----- "_"
    final static byte PRINTER_ID_NUL = 0; // ----- NUL(0x00)

    /**
     * Both model constants hold 32, so comparing a model ID against either gives the same result.
     */
    final static byte PRINTER_MODEL_ID_SRP_350PLUS_III = 32;
    final static byte PRINTER_MODEL_ID_SRP_352PLUS_III = 32;

    /**
     * The type ID is read by bit, and 1 and 2 are separate bits, so a reply of 3 carries both
     * flags.
     */
    final static byte TYPE_ID_MULTI_BYTE_CHARACTER = 1;
    final static byte TYPE_ID_MULTI_AUTOCUTTER = 2;

    /**
     * The feature ID is compared as a whole byte, not by bit, because 98 and 99 share most of
     * their bits.
     */
    final static byte PRINTER_FEATURE_ID_2INCH = 98;  // ------ "b"
    final static byte PRINTER_FEATURE_ID_3INCH = 99; // ------ "c"

    /* Real-time Printer Commands */ 

    //(DLE) (EOT) (n)
    //n : 1 ... Transmits printer status.
    final static byte[] REAL_TIME_PRINTER_STATUS = new byte[] { 16, 4, 1 };
    //n : 2 ... Transmits offline status.
    final static byte[] REAL_TIME_OFFLINE_STATUS = new byte[] { 16, 4, 2 };
    //n : 3 ... Transmits error status.
    final static byte[] REAL_TIME_ERROR_STATUS = new byte[] { 16, 4, 3 };
    //n : 4 ... Transmits roll paper sensor status.
    final static byte[] REAL_TIME_ROLL_PAPER_SENSOR_STATUS = new byte[] { 16, 4, 4 };

    //b6 to b0  0 0 0 0 1 0 0 0  Offline / Online
    //          8
    final static byte PRINTER_STATUS_OFFLINE = 8;

    //b7 to b0  0 0 0 0 0 1 0 0  Cover open: On / Off
    //          4 
    final static byte OFFLINE_STATUS_COVER_OPEN = 4;

    //b7 to b0  0 0 0 0 1 0 0 0  Paper feed by feed switch: On / Off
    //          8
    final static byte OFFLINE_STATUS_FED_BY_FEED_BUTTON = 8;

    //b7 to b0  0 0 1 0 0 0 0 0  Paper end: On / Off
    //          32
    final static byte OFFLINE_STATUS_PAPER_END = 32;

    //(ESC) (v)
    // Transmits the status of the roll paper sensor.
    final static byte[] PAPER_SENSOR_STATUS = new byte[] { 27, 118 }; // command, not real time.

    //b7 to b0  0 1 1 0 0 0 0 0
    //          96
    final static byte ROLL_PAPER_SENSOR_STATUS_NOT_PRESENT = 96;

    //(GS) (r) (n)
    // Transmits roll paper sensor status.
    final static byte[] TRANSMIT_STATUS_PAPER_SENSOR = new byte[] { 29, 114, 1 };

    //b6 to b0   0 0 0 0 0 0 1 1
    //           3		
    final static byte ROLL_PAPER_SENSOR_PAPER_NEAR_END = 3;

    //b6 to b0   0 0 0 0 1 1 0 0
    //           12     
    final static byte ROLL_PAPER_SENSOR_PAPER_NOT_PRESENT = 12;

    /**
     * Index 2 stays 0 from Java zero-fill, giving {27, 97, 0}.
     */
    static byte[] createLEFT_ALIGNMENT() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 97;
	return command;
    }

    /**
     * Index 3 is pL=2 and index 4 (pH) stays 0, so the count covers indexes 5 and 6. Index 5 is
     * left at 0, and the function byte goes last.
     */
    static byte[] createEXECUTE_TEST_PRINT_HEXADECIMAL_DUMP() {

	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 65;
	command[3] = 2;
	command[6] = 1; // function
	return command;
    }

    static byte[] createEXECUTE_TEST_PRINT_PRINTER_STATUS_PRINTING() {

	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 65;
	command[3] = 2;
	command[6] = 2; // function
	return command;
    }

    /**
     * Index 4 is allocated but not set, so it is 0. That zero is the only byte that separates this
     * array from the enable form, which has 1 there.
     */
    static byte[] createSET_POWER_SAVING_MODE_DISABLE() {
	byte[] command = new byte[5];
	command[0] = 8;
	command[1] = 94;
	command[2] = 80;
	command[3] = 48;
	return command;
    }

    /**
     * Index 4 (pH) stays 0 and index 5 is cn=48. The function byte is at index 6, the last slot,
     * and the caller appends the value that pL=3 counts.
     */
    static byte[] createPDF417_SET_COLUMN_NUMBER() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 65;
	return command;
    }

    static byte[] createPDF417_SET_ROW_NUMBER() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 66;
	return command;
    }

    static byte[] createPDF417_SET_MODULE_WIDTH() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 67;
	return command;
    }

    static byte[] createPDF417_SET_MODULE_HEIGHT() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 68;
	return command;
    }

    /**
     * Nine bytes: pL=4 at index 3, pH=0 at index 4, then cn=48, fn=69 and m=48 at indexes 5 to 7,
     * with the level byte at index 8.
     */
    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL0() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	command[8] = 2;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL1() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	command[8] = 4;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL2() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	command[8] = 8;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL3() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	command[8] = 16;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL4() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	command[8] = 32;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL5() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	command[8] = 64;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL6() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	// 128 does not fit in a signed byte, so the cast stores -128, which is bit 7 alone.
	command[8] = (byte) 128;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL7() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	return command;
    }

    static byte[] createPDF417_SET_ERROR_CORRECTION_LEVEL8() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 4;
	command[5] = 48;
	command[6] = 69;
	command[7] = 48;
	return command;
    }

    /**
     * Index 7 stays 0 from zero-fill, and that zero selects the standard option.
     */
    static byte[] createPDF417_SELECT_OPTION_STANDARD() {
	byte[] command = new byte[8];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 70;
	return command;
    }

    static byte[] createPDF417_SELECT_OPTION_TRUNCATED() {
	byte[] command = new byte[8];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 70;
	command[7] = 1;
	return command;
    }

    /**
     * pL=3 covers cn=48, fn=81 and m=48 at indexes 5 to 7, so this eight-byte array is complete.
     */
    static byte[] createPDF417_PRINT_SYMBOL_DATA() {
	byte[] command = new byte[8];
	command[0] = 29;
	command[1] = 40;
	command[2] = 107;
	command[3] = 3;
	command[5] = 48;
	command[6] = 81;
	command[7] = 48;
	return command;
    }


    //QR code
    static byte[] createQR_CODE_SELECT_MODEL1() {
    	// pL=4 counts indexes 5 to 8: cn=49, fn=65, the model byte, and a final byte left at 0.
    	byte[] command = new byte[9];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 4;
    	command[5] = 49;
    	command[6] = 65;
    	command[7] = 49;
    	return command;
    }

    static byte[] createQR_CODE_SELECT_MODEL2() {
    	byte[] command = new byte[9];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 4;
    	command[5] = 49;
    	command[6] = 65;
    	command[7] = 50;
    	return command;
    }

    
    /**
     * Stops at fn=67 in index 6. pL=3 also counts the size byte the caller appends.
     */
    static byte[] createQR_CODE_SET_MODULE_SIZE() {
    	byte[] command = new byte[7];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 3;
    	command[5] = 49;
    	command[6] = 67;
    	return command;
    }

    /**
     * Index 7 holds the level; pL=3 counts indexes 5 to 7 exactly.
     */
    static byte[] createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_L() {
    	byte[] command = new byte[8];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 3;
    	command[5] = 49;
    	command[6] = 69;
    	command[7] = 48;
    	return command;
    }
    static byte[] createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_M() {
    	byte[] command = new byte[8];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 3;
    	command[5] = 49;
    	command[6] = 69;
    	command[7] = 49;
    	return command;
    }
    static byte[] createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_Q() {
    	byte[] command = new byte[8];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 3;
    	command[5] = 49;
    	command[6] = 69;
    	command[7] = 50;
    	return command;
    }
    static byte[] createQR_CODE_SELECT_ERROR_CORRECTION_LEVEL_H() {
    	byte[] command = new byte[8];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 3;
    	command[5] = 49;
    	command[6] = 69;
    	command[7] = 51;
    	return command;
    }

    /**
     * Same layout as the PDF417 print command, but with cn=49 at index 5.
     */
    static byte[] createQR_CODE_PRINT_SYMBOL_DATA() {
    	byte[] command = new byte[8];
    	command[0] = 29;
    	command[1] = 40;
    	command[2] = 107;
    	command[3] = 3;
    	command[5] = 49;
    	command[6] = 81;
    	command[7] = 48;
    	return command;
    }

    /**
     * Index 2 stays 0, giving the disabled form {29, 97, 0}.
     */
    static byte[] createAUTOMATIC_STATUS_BACK_DISABLED() {
	byte[] command = new byte[3];
	command[0] = 29;
	command[1] = 97;
	return command;
    }

    /**
     * Only indexes 0 and 3 are set; indexes 1 and 2 stay 0.
     */
    static byte[] createAUTOMATIC_STATUS_BACK_INITIAL_VALUE() {
	byte[] command = new byte[4];
	command[0] = 20;
	command[3] = 15;
	return command;
    }

    static byte[] createSELECT_HRI_CHARACTERS_PRINT_POSITION_NOT_PRINTED() {
	byte[] command = new byte[3];
	command[0] = 29;
	command[1] = 72;
	return command;
    }

    static byte[] createSELECT_HRI_CHARACTER_FONT_A() {
	byte[] command = new byte[3];
	command[0] = 29;
	command[1] = 102;
	return command;
    }

    /**
     * Index 2 stays 0, which gives the first bit-image mode.
     */
    static byte[] createSELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 42;
	return command;
    }

    static byte[] createPRINT_DOWNLOADED_BIT_IMAGE_NORMAL() {
	byte[] command = new byte[3];
	command[0] = 29;
	command[1] = 47;

	return command;
    }

    /**
     * Index 3 stays 0, which gives the normal raster mode.
     */
    static byte[] createPRINT_RASTER_BIT_IMAGE_NORMAL() {
	byte[] command = new byte[4];
	command[0] = 29;
	command[1] = 118;
	command[2] = 48;

	return command;
    }

    // cancel user defined character set
    static byte[] createCANCEL_USER_DEFINED_CHARACTER_SET() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 37;

	return command;
    }

    // disable under line
    static byte[] createTURN_UNDERLINE_MODE_OFF() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 45;
	return command;
    }

    // Turn off emphasized printing
    static byte[] createTURN_EMPHASIZED_MODE_OFF() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 69;
	return command;
    }

    // Turn off double-strike printing mode
    static byte[] createTURN_DOUBLE_STRIKE_MODE_OFF() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 71;
	return command;
    }

    // Select character font A
    static byte[] createSELECT_CHARACTER_FONT_A() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 77;
	return command;
    }

    // Select an international character set
    static byte[] createSELECT_INTERNATIONAL_CHARACTER_SET_USA() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 82;
	return command;
    }

    // Turn 90 clockwise rotation mode
    static byte[] createTURN_90_CLOCKWISE_ROTATION_MODE_OFF() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 86;
	return command;
    }

    // Turn 90 clockwise rotation mode on/off
    static byte[] createTURN_90_CLOCKWISE_ROTATION_MODE_ON_1DOT_CHARACTER_SPACING() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 86;
	command[2] = 1;
	return command;
    }

    // Turn 90 clockwise rotation mode on/off
    static byte[] createTURN_90_CLOCKWISE_ROTATION_MODE_ON_1_5DOT_CHARACTER_SPACING() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 86;
	command[2] = 2;
	return command;
    }

    // Select character code table
    static byte[] createSELECT_CHARACTER_CODE_TABLE_USA() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 116;
	return command;
    }

    // Turn upside-down printing off
    static byte[] createTURN_UPSIDE_DOWN_PRINT_MODE_OFF() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 123;
	return command;
    }

    // Turn white/black reverse printing mode off
    static byte[] createTURN_REVERSE_PRINT_MODE_OFF() {
	byte[] command = new byte[3];
	command[0] = 29;
	command[1] = 66;
	return command;
    }

    /**
     * pL=2 counts m=48 at index 5 and fn=48 at index 6, so the seven bytes form a complete query.
     */
    static byte[] createNV_GRAPHICS_MEMORY_CAPACITY() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 2;
	command[5] = 48;
	command[6] = 48;
	return command;
    }

    static byte[] createPRINT_GRAPHICS_DATA_IN_PRINT_BUFFER() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 2;
	command[5] = 48;
	command[6] = 50;
	return command;
    }

    static byte[] createNV_GRAPHICS_MEMORY_REMAINING_CAPACITY() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 2;
	command[5] = 48;
	command[6] = 51;
	return command;
    }

    /**
     * pL=4 counts indexes 5 to 8: m=48, fn=64 and two fixed bytes.
     */
    static byte[] createDEFINED_NV_GRAPHICS_KEY_CODE_LIST() {
	byte[] command = new byte[9];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 4;
	command[5] = 48;
	command[6] = 64;
	command[7] = 75;
	command[8] = 67;
	return command;
    }

    /**
     * pL=5 counts indexes 5 to 9: m=48, fn=65 and three fixed bytes.
     */
    static byte[] createDELETE_ALL_NV_GRAPHICS_DATA() {
	byte[] command = new byte[10];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 5;
	command[5] = 48;
	command[6] = 65;
	command[7] = 67;
	command[8] = 76;
	command[9] = 82;
	return command;
    }

    /**
     * Only m and fn are set after pH, so two bytes that pL=4 counts are still missing and must be
     * appended.
     */
    static byte[] createDELETE_SPECIFIED_NV_GRAPHICS_DATA() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 4;
	command[5] = 48;
	command[6] = 66;
	return command;
    }

    /**
     * pL=6, with seven bytes built, so four counted bytes still have to be appended.
     */
    static byte[] createPRINT_SPECIFIED_NV_GRAPHICS_DATA() {
	byte[] command = new byte[7];
	command[0] = 29;
	command[1] = 40;
	command[2] = 76;
	command[3] = 6;
	command[5] = 48;
	command[6] = 69;
	return command;
    }

    /**
     * Index 2 stays 0, which gives the left-to-right direction.
     */
    static byte[] createPAGE_MODE_SELECT_PRINT_DIRECTION_LEFT_TO_RIGHT() {
	byte[] command = new byte[3];
	command[0] = 27;
	command[1] = 84;
	return command;
    }

}

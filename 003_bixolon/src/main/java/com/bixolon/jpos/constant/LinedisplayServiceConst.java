/*
 * Line display constants layered on JposServiceConst: capitalised property names for size,
 * blinking, marquee, bitmap and character set capabilities, then character set numbers and two
 * groups of small codes. Fields without modifiers are still implicitly public static final, so
 * both declaration styles in this interface behave the same.
 */
package com.bixolon.jpos.constant;

public interface LinedisplayServiceConst extends JposServiceConst
{	
	static final String ROWS = "Rows";
	static final String COLUMNS = "Columns";
	
	static final String DEVICE_ROWS = "DeviceRows";
	static final String DEVICE_COLUMNS = "DeviceColumns";
	
	static final String CAPBLINK = "CapBlink";
	static final String CAPBLINKRATE = "CapBlinkRate";
	static final String BLINK_RATE = "BlinkRate";
	static final String BLINK_INTERVAL = "BlinkInterval";
	
	static final String DEVICE_WINDOWS = "DeviceWindows";
	static final String CAPHMARQUEE = "CapHMarquee";
	static final String CAPVMARQUEE = "CapVMarquee";
	static final String CAPBITMAP = "CapBitmap";
	static final String CAPICHARWAIT = "CapICharWait";
	
	static final String MAXIMUMX = "MaximumX";
	static final String MAXIMUMY = "MaximumY";
	static final String CHARACTERSETLIST = "CharacterSetList";
	
	/**
	 * Differs only in letter case from the "linkedPrinter" keys in the other constant interfaces,
	 * and String.equals treats the two as distinct.
	 */
	static final String LINKED_PRINTER = "LinkedPrinter";	
	
	/**
	 * Most values repeat the code page number in the name, for example PC437 is 437, but KATAKANA,
	 * FARSI_DISPLAY, HEBREW_OLD and the TCVN3 and VISCII entries use small numbers not taken from
	 * the name.
	 */
	int SS_CS_PC437_USA      = 437;
	int SS_CS_KATAKANA       = 1;
	int SS_CS_PC850_MULTILINGUAL = 850;
	int SS_CS_PC860_PORTUGUESE = 860;
	int SS_CS_PC863_CANADIANFRENCH = 863;
	int SS_CS_PC865_NORDIC   = 865;
	int SS_CS_WPC1250_CZECH  = 1250;
	int SS_CS_WPC1251_RUSSIAN = 1251;
	int SS_CS_WPC1252_LATIN1 = 1252;
	int SS_CS_PC866_RUSSIAN  = 866;
	int SS_CS_PC852_LATIN2   = 852;
	int SS_CS_PC858_EURO     = 858;
	int SS_CS_FARSI_DISPLAY     = 0x14;
	int SS_CS_PC862_ISRAEL   = 862;
	int SS_CS_WPC1254_TURKISH = 1254;
	int SS_CS_WPC1257_BALTIC  = 1257;
	int SS_CS_PC864_ARABIC    = 864;
	int SS_CS_PC775_BALTIC    = 775;
	int SS_CS_PC737_GREEK     = 737;
	int SS_CS_WPC1253_GREEK   = 1253;
	int SS_CS_PC857_TURKISH   = 857;
	int SS_CS_HEBREW_OLD      = 0x20;
	int SS_CS_WPC1255_HEBREW  = 1255;
	int SS_CS_PC855_CYRILLIC  = 855;
	int SS_CS_PC928_GREEK     = 928;
	int SS_CS_WPC1256_ARABIC  = 1256;
	int SS_CS_WPC1258_VIETNAM = 1258;
	int SS_CS_TCVN3_VIETNAM1  = 49;
	int SS_CS_TCVN3_VIETNAM2  = 50;
	int SS_CS_VISCII_VIETNAM  = 51;
		
	/**
	 * Two codes for one setting, with values 0 and 1 that overlap the DISP_DI_CHAR group below, so
	 * an int alone does not show which group it belongs to.
	 */
	int DISP_DI_OUTPUT = 0x00;
	int DISP_DI_INTERNATIONAL_CHAR = 0x01;
	
	/**
	 * Sixteen consecutive codes, from 0x00 for USA up to 0x0F for CHINA.
	 */
	int DISP_DI_CHAR_USA = 0x00;
	int DISP_DI_CHAR_FRANCE = 0x01;
	int DISP_DI_CHAR_GERMANY = 0x02;
	int DISP_DI_CHAR_UK = 0x03;
	int DISP_DI_CHAR_DENMARK1 = 0x04;
	int DISP_DI_CHAR_SWEDEN = 0x05;
	int DISP_DI_CHAR_ITALY = 0x06;
	int DISP_DI_CHAR_SPAIN = 0x07;
	int DISP_DI_CHAR_JAPAN = 0x08;
	int DISP_DI_CHAR_NORWAY = 0x09;
	int DISP_DI_CHAR_DENMARK2 = 0x0A;
	int DISP_DI_CHAR_SPAIN2 = 0x0B;
	int DISP_DI_CHAR_LATIN_AMERICA = 0x0C;
	int DISP_DI_CHAR_KOREA = 0x0D;
	int DISP_DI_CHAR_SLOVENIA_CROATIA = 0x0E;
	int DISP_DI_CHAR_CHINA = 0x0F;
}

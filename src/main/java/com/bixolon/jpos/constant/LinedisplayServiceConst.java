/*
 * Constants for a line display service: string names of its capability and control properties, a
 * linked-printer key, character-set ids, two DISP_DI_ command ids and the international character
 * codes used with one of them. The type extends JposServiceConst, so implementers also see the
 * names declared there. Many names here are also declared in POSPrinterServiceConst, such as
 * CAPCHARACTERSET and SS_CS_PC437_USA. A class implementing both interfaces gets an ambiguity
 * error from the compiler on the simple name, even where both values are equal, and must qualify
 * it, e.g. LinedisplayServiceConst.SS_CS_PC437_USA.
 */
package com.bixolon.jpos.constant;

public interface LinedisplayServiceConst extends JposServiceConst {
    
    /*Capabilities*/
    public static final String CAPBLINK = "CapBlink";
    /**
     * A constant's string value, not its field name, is the text any caller passes on. Renaming a
     * field leaves the key unchanged, but editing its value changes the key.
     */
    public static final String CAPBITMAP = "CapBitmap";
    public static final String CAPBLINKRATE = "CapBlinkRate";
    public static final String CAPBRIGHTNESS = "CapBrightness";
    public static final String CAPCHARACTERSET = "CapCharacterSet";
    public static final String CAPCURSORTYPE = "CapCursorType";
    public static final String CAPCUSTOMGLYPH = "CapCustomGlyph";
    public static final String CAPDESCRIPTORS = "CapDescriptors";
    public static final String CAPHMARQUEE = "CapHMarquee";
    public static final String CAPICHARWAIT = "CapICharWait";
    public static final String CAPMAPCHARACTERSET = "CapMapCharacterSet";
    public static final String CAPREADBACK = "CapReadBack";
    public static final String CAPREVERSE = "CapReverse";
    public static final String CAPSCREENMODE = "CapScreenMode";
    public static final String CAPVMARQUEE = "CapVMarquee";
    
    /* Device Control Properties */
    public static final String BLINK_RATE = "BlinkRate";
    /**
     * The field names mix two styles, as in CHARACTERSET and CURSOR_TYPE, yet every value is the
     * camel-case property name; CURSOR_TYPE, for example, holds "CursorType".
     */
    public static final String CHARACTERSET = "CharacterSet";
    public static final String CHARACTERSETLIST = "CharacterSetList";
    public static final String COLUMNS = "Columns";
    public static final String CURSOR_TYPE = "CursorType";
    public static final String CUSTOM_GLYPH_LIST = "CustomGlyphList";
    public static final String DEVICE_BRIGHTNESS = "DeviceBrightness";
    public static final String DEVICE_COLUMNS = "DeviceColumns";
    public static final String DEVICE_DESCRIPTORS = "DeviceDescriptors";
    public static final String DEVICE_ROWS = "DeviceRows";
    public static final String DEVICE_WINDOWS = "DeviceWindows";
    public static final String GLYPH_HEIGHT = "GlyphHeight";
    public static final String GLYPH_WIDTH = "GlyphWidth";
    public static final String MAP_CHARACTERSET = "MapCharacterSet";
    public static final String MAXIMUMX = "MaximumX";
    public static final String MAXIMUMY = "MaximumY";
    public static final String ROWS = "Rows";
    public static final String SCREEN_MODE = "ScreenMode";
    public static final String SCREEN_MODE_LIST = "ScreenModeList";
    
    public static final String BLINK_INTERVAL = "BlinkInterval";
    
    /*Linked Printer Properties*/
    public static final String LINKED_PRINTER = "LinkedPrinter";
        
    /**
     * Character-set ids follow two schemes. Most equal the code page number in the field name,
     * e.g. SS_CS_PC850_MULTILINGUAL is 850, while a few sets use small values instead: 1, 20, 32,
     * 49, 50 and 51.
     */
    public static final int  SS_CS_PC437_USA    =   437;   // PC437 : US
    public static final int  SS_CS_KATAKANA  =   1   ;  // Katakana
    public static final int  SS_CS_PC850_MULTILINGUAL            =850   ;// PC850 : Multilingual
    public static final int  SS_CS_PC860_PORTUGUESE          =860   ;// PC860 : Portuguese
    public static final int  SS_CS_PC863_CANADIANFRENCH    =863   ;// PC863 : Canadian-French
    public static final int  SS_CS_PC865_NORDIC                  =865   ;// PC865 : Nordic
    public static final int  SS_CS_WPC1250_CZECH                  =1250  ;// WPC1250 : CZECH
    public static final int  SS_CS_WPC1251_RUSSIAN               =1251  ;// WPC1251 : RUSSIAN
    public static final int  SS_CS_WPC1252_LATIN1                =1252  ;// WPC1252 : LATIN1(WINDOWS)
    public static final int  SS_CS_PC866_RUSSIAN              =866   ;// PC866 : RUSSIAN
    public static final int  SS_CS_PC852_LATIN2               =852   ;// PC852 : LATIN2
    public static final int  SS_CS_PC858_EURO                   =858   ;// PC858 : Euro
    /**
     * The display's Farsi id is 20, whereas POSPrinterServiceConst gives its Farsi set,
     * SS_CS_FARSI, the value 27, so a Farsi request needs the id of the device type it goes to.
     */
    public static final int  SS_CS_FARSI_DISPLAY                 =20    ;// FARSI
    public static final int  SS_CS_PC862_ISRAEL               =862   ;// PC862 : ISRAEL
    public static final int  SS_CS_WPC1254_TURKISH              =1254  ;// WPC1254 : LATIN5
    public static final int  SS_CS_WPC1257_BALTIC               =1257  ;// WPC1257 : LATIN7
    public static final int  SS_CS_PC864_ARABIC              =864   ;// PC864 : ARABIC
    public static final int  SS_CS_PC775_BALTIC                  =775   ;// PC775 : BALTIC
    public static final int  SS_CS_PC737_GREEK                   =737   ;// PC737 : GREEK
    public static final int  SS_CS_WPC1253_GREEK                   =1253  ;// WPC1253 : GREEK
    public static final int  SS_CS_PC857_TURKISH                  =857   ;// PC857 : TURKISH
    public static final int  SS_CS_HEBREW_OLD                    =32    ;// HEBREW(HEBREW-7)
    public static final int  SS_CS_WPC1255_HEBREW                 =1255  ;// WPC1255 : HEBREW
    public static final int  SS_CS_PC855_CYRILLIC                =855   ;// PC855 : CYRILLIC
    public static final int  SS_CS_PC928_GREEK                   =928   ;// PC928 : GREEK
    public static final int  SS_CS_WPC1256_ARABIC                 =1256 ;// WPC1256 : ARABIC
    public static final int  SS_CS_WPC1258_VIETNAM               =1258  ;// WPC1258 : VIETNAM
    /**
     * These two Vietnamese ids hold 49 and 50, the same values that POSPrinterServiceConst uses
     * for SS_CS_VIETNAM1 and SS_CS_VIETNAM2 under other names.
     */
    public static final int  SS_CS_TCVN3_VIETNAM1              =49    ;// VIETNAMESE
    public static final int  SS_CS_TCVN3_VIETNAM2                         =50    ;// VIETNAMESE
    public static final int  SS_CS_VISCII_VIETNAM                  =51    ;// VIETNAMESE
    
    /**
     * The values 0 and 1 match PTR_DI_OUTPUT and PTR_DI_INTERNATIONAL_CHAR in
     * POSPrinterServiceConst.
     */
    public static final int  DISP_DI_OUTPUT              = 0x00;
    public static final int  DISP_DI_INTERNATIONAL_CHAR  = 0x01;
    
    // International character sets for DISP_DI_INTERNATIONAL_CHAR
    public static final int  DISP_DI_CHAR_USA    = 0x00;
    /**
     * The character codes run without gaps from 0x00 to 0x0f, sixteen values, so a range check of
     * 0 to 15 accepts exactly these; 0x0a, for example, is 10.
     */
    public static final int  DISP_DI_CHAR_FRANCE = 0x01;
    public static final int  DISP_DI_CHAR_GERMANY= 0x02;
    public static final int  DISP_DI_CHAR_UK     = 0x03;
    public static final int  DISP_DI_CHAR_DENMARK1=0x04;
    public static final int  DISP_DI_CHAR_SWEDEN = 0x05;
    public static final int  DISP_DI_CHAR_ITALY = 0x06;
    public static final int  DISP_DI_CHAR_SPAIN  = 0x07;
    public static final int  DISP_DI_CHAR_JAPAN  = 0x08;
    public static final int  DISP_DI_CHAR_NORWAY = 0x09;
    public static final int  DISP_DI_CHAR_DENMARK2=0x0a;
    public static final int  DISP_DI_CHAR_SPAIN2     = 0x0b;
    public static final int  DISP_DI_CHAR_LATIN_AMERICA       = 0x0c;
    public static final int  DISP_DI_CHAR_KOREA = 0x0d;
    public static final int  DISP_DI_CHAR_SLOVENIA_CROATIA = 0x0e;
    public static final int  DISP_DI_CHAR_CHINA = 0x0f;    
}

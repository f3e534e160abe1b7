/*
 * Constants for a POS printer service, which LabelPrinterServiceConst extends: printer-kind
 * labels, string names of capability, status and setting properties, DirectIO command ids, numeric
 * status and error codes, image-format ids and character-set ids. Most string fields serve as
 * property or setting names, and the int fields serve as codes. All are implicit static finals
 * with constant values, so the compiler copies those values into the classes that use them, and a
 * changed value takes effect only after those classes are recompiled. Several names, such as
 * CAPCHARACTERSET, CHARACTERSET and most SS_CS_ ids, are also declared in LinedisplayServiceConst,
 * so a type implementing both must qualify them.
 */
package com.bixolon.jpos.constant;

public interface POSPrinterServiceConst extends JposServiceConst {
    
    /**
     * These two values are labels for the printer kinds. Unlike the keys below, they contain
     * spaces and read as display text.
     */
    public static final String thermalPrinter = "Thermal Printer";
    public static final String impactPrinter = "Impact Printer";
    
    /*Printer Capability */
    public static final String ASYNCMODE = "AsyncMode";
    /**
     * Where a field name and its value differ, the value is what any caller passes on. A lookup by
     * string sees "CapRecDhigh", for example, not the field name.
     */
    public static final String CAPCHARACTERSET = "CapCharacterSet";
    public static final String CAPCONCURRENTJRNREC = "CapConcurrentJrnRec";
    public static final String CAPCONCURRENTJRNSLP = "CapConcurrentJrnSlp";
    public static final String CAPCONCURRENTRECSLP = "CapConcurrentRecSlp";
    public static final String CAPCOVERSENSOR = "CapCoverSensor";
    public static final String CAPMAPCHARACTERSET = "CapMapCharacterSet";
    public static final String CAPREC2COLOR = "CapRec2Color";
    public static final String CAPRECBARCODE = "CapRecBarCode";
    public static final String CAPRECBITMAP = "CapRecBitmap";
    public static final String CAPRECBOLD = "CapRecBold";
    public static final String CAPRECCARTRIDGESENSOR = "CapRecCartridgeSensor";
    public static final String CAPRECCOLOR = "CapRecColor";
    public static final String CAPRECDHIGH = "CapRecDhigh";
    public static final String CAPRECDWIDE = "CapRecDwide";
    public static final String CAPRECDWIDEDHIGH = "CapRecDwideDhigh";
    public static final String CAPRECEMPTYSENSOR = "CapRecEmptySensor";
    public static final String CAPRECITALIC = "CapRecItalic";
    public static final String CAPRECLEFT90 = "CapRecLeft90";
    public static final String CAPRECMARKFEED = "CapRecMarkFeed";
    public static final String CAPRECNEARENDSENSOR = "CapRecNearEndSensor";
    public static final String CAPRECPAGEMODE = "CapRecPageMode";
    public static final String CAPRECPAPERCUT = "CapRecPapercut";
    public static final String CAPRECPRESENT = "CapRecPresent";
    public static final String CAPRECRIGHT90 = "CapRecRight90";
    public static final String CAPRECROTATE180 = "CapRecRotate180";
    public static final String CAPRECSTAMP = "CapRecStamp";
    public static final String CAPRECUNDERLINE = "CapRecUnderline";
    public static final String CAPTRANSACTION = "CapTransaction";    
    public static final String CARTRIDGENOTIFY = "CartridgeNotify";
    public static final String CHARACTERSETLIST = "CharacterSetList";
    public static final String CHARACTERSET = "CharacterSet";
    public static final String COVEROPEN = "CoverOpen";
    public static final String ERRORLEVEL = "ErrorLevel";
    public static final String ERRORSTATION = "ErrorStation";
    public static final String ERRORSTRING = "ErrorString";
    public static final String FLAGWHENIDLE = "FlagWhenIdle";
    public static final String FONTTYPEFACELIST = "FontTypefaceList";
    public static final String MAPCHARACTERSET = "MapCharacterSet";
    public static final String MAPMODE = "MapMode";
    public static final String PAGEMODEAREA = "PageModeArea";
    /**
     * The field name and its value differ here: PAGEMODEDESCRIPTION holds "PageModeDescriptor".
     */
    public static final String PAGEMODEDESCRIPTION = "PageModeDescriptor";
    /**
     * Refer to this field by its name as spelled, PAGEMODEHORIZONTALPOSTION; its value reads
     * "PageModeHorizontalPosition", and the same holds for PAGEMODEVERTICALPOSTION below.
     */
    public static final String PAGEMODEHORIZONTALPOSTION = "PageModeHorizontalPosition";
    public static final String PAGEMODEPRINTAREA = "PageModePrintArea";
    public static final String PAGEMODEPRINTDIRECTION = "PageModePrintDirection";
    public static final String PAGEMODESTATION = "PageModeStation";
    public static final String PAGEMODEVERTICALPOSTION = "PageModeVerticalPosition";
    public static final String RECBARCODEROTATIONLIST = "RecBarCodeRotationList";
    public static final String RECBITMAPROTATIONLIST = "RecBitmapRotationList";
    /**
     * The field RECCARTIDGESTATE carries the value "RecCartridgeState".
     */
    public static final String RECCARTIDGESTATE = "RecCartridgeState";
    public static final String RECCURRENTCARTRIDGE = "RecCurrentCartridge";
    public static final String RECEMPTY = "RecEmpty";
    public static final String RECLETTERQUALITY = "RecLetterQuality";
    public static final String RECLINECHARSLIST = "RecLineCharsList";
    public static final String RECLINECHARS = "RecLineChars";
    public static final String RECLINEHEIGHT = "RecLineHeight";
    public static final String RECLINESPACING = "RecLineSpacing";
    public static final String RECLINESTOPAPERCUT = "RecLinesToPaperCut";
    public static final String RECLINEWIDTH = "RecLineWidth";
    public static final String RECNEAREND = "RecNearEnd";
    public static final String RECSIDEWAYSMAXCHARS = "RecSidewaysMaxChars";
    public static final String RECSIDEWAYSMAXLINES = "RecSidewaysMaxLines";
    public static final String ROTATESPECIAL = "RotateSpecial";
    public static final String TRANSACTIONCONTROL = "TransactionControl";

    
    /**
     * Its value "PagemodeControl" has a lower-case m, unlike the "PageMode..." names above, so a
     * case-sensitive match needs this exact spelling.
     */
    public static final String PAGEMODECONTROL = "PagemodeControl";
    
    /*Bitmap Info:*/
    public static final String DOWNLOADABLEBITMAPSIZE = "DownloadableBitmapSize";
    /**
     * These names for bitmap limits sit apart from the capability list but follow the same
     * camel-case style for their values.
     */
    public static final String MAXBITMAPNUMBER = "MaxBitmapNumber";

    /* Transaction error response */
    public static final String TRANSACTIONERRORRESPONSE = "TransactionErrorResponse";
    
    /**
     * DirectIO command ids 0 to 10 are consecutive, and the label drawing commands form a separate
     * block at 100 and 101, leaving unused numbers between the two blocks.
     */
    public static final int PTR_DI_OUTPUT = 0;                                              /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_INTERNATIONAL_CHAR = 1 ;                                 /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_MOBILE_MSR_READ = 2;                                     /**< POS Printer reserved DirectIO command                      */
        
    /**
     * The track reads take 3, 4 and 5 in track order, and the clear command follows at 6.
     */
    public static final int PTR_DI_MOBILE_MSR_READ_TRACK1 = 3;                              /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_MOBILE_MSR_READ_TRACK2 = 4;                              /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_MOBILE_MSR_READ_TRACK3 = 5;                              /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_MOBILE_MSR_READ_CLEAR = 6;                              /**< POS Printer reserved DirectIO command                      */
 
    public static final int PTR_DI_G30_ALARM = 7;                /**< POS Printer reserved DirectIO command                      */
    /**
     * No description is attached to 8, but it sits in the same consecutive run as 7 and 9.
     */
    public static final int PTR_DI_GET_PRESENTER_STATUS = 8;         
    public static final int PTR_DI_RETRACT_PAPER = 9;           /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_EJECT_AND_RETRACT_PAPER = 10; /**< POS Printer reserved DirectIO command                      */
    public static final int PTR_DI_LABEL_BLOCK_DRAW = 100;
    public static final int PTR_DI_LABEL_CIRCLE_DRAW = 101;
    
    /**
     * Status and error codes are grouped by hundreds: 401 to 410 for the EPTR errors, 501 and 502
     * for battery, 601 and 602 for taken, then 701 to 708 below. All of these are distinct, so one
     * switch can tell any two apart.
     */
    public static final int JPOS_EPTR_UNRECOVERABLE = 401;
    public static final int JPOS_EPTR_CUTTER        = 402;
    public static final int JPOS_EPTR_MECHANICAL    = 403;
    public static final int JPOS_EPTR_UNKNOWN        = 410;
    public static final int JPOS_PTR_BATT_LOW       = 501;
    public static final int JPOS_PTR_BATT_HIGH      = 502;
    public static final int JPOS_PTR_TAKEN_NORMAL   = 601;
    public static final int JPOS_PTR_TAKEN_HOLD     = 602;

    /* status of the slip station */
    public static final int PTR_STACKER_NORMAL = 701;
    public static final int PTR_STACKER_ERROR = 702 ;
    public static final int PTR_STACKER_NOT_FULL = 703;
    public static final int PTR_STACKER_FULL = 704;

    /**
     * These continue the 700 block after the stacker codes, from 705 to 708, so stacker and
     * print-status codes never share a value.
     */
    public static final int PTR_STATUS_IDLE = 705;
    public static final int PTR_STATUS_NOT_PRINTED = 706;
    public static final int PTR_STATUS_PARTIAL_PRINTED = 707;
    public static final int PTR_STATUS_FULL_PRINTED = 708;
    
    /**
     * Unlike the other keys, these two values are the upper-case field names themselves.
     */
    public static final String LINE_WIDTH_ENABLED = "LINE_WIDTH_ENABLED";
    public static final String LINE_WIDTH_LIST = "LINE_WIDTH_LIST";
                
    /**
     * These are setting names for character set and output options. IS_RXPF holds "RXPF" and
     * USE_MSW3_4 holds "MSW3_4", without the prefix that appears in the field name.
     */
    public static final String INTERNATIONAL_CHARSET    = "InternationalCharSet";      
    public static final String IS_RXPF   = "RXPF";          
    public static final String BMASIS   = "BMASIS";    
    public static final String FEEDCUT = "FeedCut";
    public static final String ADDLASTLF = "AddLastLF";
    
    public static final String CHARSPACE = "CharSpace";
    public static final String LEFTMARGIN = "LeftMargin";
    public static final String SWAPFONTC = "SwapFontC";
    public static final String USE_MSW3_4 = "MSW3_4";
    
    //Internal to launch  paper cutter when system is in pause mode
    public static final String CUTPAUSEFORMOBILE = "cutPause"; 
    
    /**
     * Each of these setting names is a distinct string. A new one must not reuse an existing
     * value, or two settings would share one key.
     */
    public static final String USE_NVIMAGE = "UseNVImage";
    
    public static final String CAPSMARTPAPERREDUCTION = "CapSmartPaperReduction";

    public static final String TAKEN_MODEL = "TakenModel";
    
    //Use Realtime Duplex Command
    public static final String USE_REALTIME_DUPLEX_COMMAND = "UseRealTimeDuplexCommand";
    
    //Use Re-print functionality
    public static final String USE_RE_PRINT_FUNCTION = "UseRePrintFunction";
    
    // Process queue count threshold
    public static final String IN_PROCESS_QUEUE_COUNT = "InProcessQueueCount";
    
    /**
     * These are names for bitmap processing settings. SPLITCOUNT holds "BitmapSplitCount" and RLE
     * holds "RunLengthEnc", so the value, not the field name, is the key.
     */
    public static final String CAPGRAYSCALE = "CapGrayscale";
    public static final String GRAYSCALE = "Grayscale";
    public static final String MONODITHERING = "MonoDithering";
    public static final String RLE = "RunLengthEnc";
    public static final String TWOCOLOR = "TwoColor";
    public static final String SPLITCOUNT = "BitmapSplitCount";
    public static final String BRIGHTNESS = "Brightness";
    public static final String THRESHOLD = "Threshold";
    
    public static final String STATUSCHECKRETRYCOUNT="StatusCheckRetryCount";
    /**
     * Image-format ids start at 0, so an int field left at its default value of 0 reads as
     * IMAGE_PCX.
     */
    public static final int IMAGE_PCX = 0;
    public static final int IMAGE_BMP = 1;

    /**
     * The values of these line-character names keep "Linechars" with a lower-case c.
     */
    public static final String LINECHARSNORMAL="LinecharsNormal";
    public static final String LINECHARSCOMPRESSED="LinecharsCompressed";
    //Delay between writes of data to the printer
    public static final String TRANSFER_DELAY = "TransferDelay";
    public static final String SIMPLE_GRAY_MODE = "SimpleGrayMode";
    
    /**
     * These four multibyte ids are listed apart from the single-byte ids below and share no value
     * with any of them.
     */
    public static final int  SS_CS_KSC5601    = 949;
    public static final int  SS_CS_SHIFTJIS    = 932;
    public static final int  SS_CS_BIG5    = 950;
    public static final int  SS_CS_GB2312    = 936;

    /**
     * Most ids equal the code page number in the field name, e.g. SS_CS_PC860_PORTUGUESE is 860.
     * The Thai, Farsi, Khmer, Latin9, Vietnamese, VISCII and old Hebrew sets and Katakana use
     * small numbers from 1 to 51 instead.
     */
    public static final int  SS_CS_PC437_USA    =   437;   // PC437 : US
    public static final int  SS_CS_KATAKANA  =   1   ;  // Katakana
    public static final int  SS_CS_PC850_MULTILINGUAL            =850   ;// PC850 : Multilingual
    public static final int  SS_CS_PC860_PORTUGUESE          =860   ;// PC860 : Portuguese
    public static final int  SS_CS_PC863_CANADIANFRENCH    =863   ;// PC863 : Canadian-French
    public static final int  SS_CS_PC865_NORDIC                  =865   ;// PC865 : Nordic
    
    public static final int  SS_CS_WPC1252_LATIN1                =1252  ;// WPC1252 : LATIN1(WINDOWS)
    /**
     * At 8651252 this is the only id above 1258, and it is too large to fit in a 16-bit field.
     */
    public static final int  SS_CS_8651252_EUCOMBINE                = 8651252;
    public static final int  SS_CS_PC866_RUSSIAN              =866   ;// PC866 : RUSSIAN
    public static final int  SS_CS_PC852_LATIN2               =852   ;// PC852 : LATIN2
    public static final int  SS_CS_PC858_EURO                   =858   ;// PC858 : Euro
    public static final int  SS_CS_PC862_ISRAEL               =862   ;// PC862 : ISRAEL
    public static final int  SS_CS_PC864_ARABIC              =864   ;// PC864 : ARABIC
    public static final int  SS_CS_THAI42                =23    ;// Thai 42
    public static final int  SS_CS_WPC1253_GREEK                   =1253  ;// WPC1253 : GREEK
    public static final int  SS_CS_WPC1254_TURKISH              =1254  ;// WPC1254 : LATIN5
    public static final int  SS_CS_WPC1257_BALTIC               =1257  ;// WPC1257 : LATIN7
    public static final int  SS_CS_FARSI  =27    ;// Farsi
    
    public static final int  SS_CS_WPC1251_RUSSIAN               =1251  ;// WPC1251 : RUSSIAN        
    public static final int  SS_CS_PC737_GREEK                   =737   ;// PC737 : GREEK
    public static final int  SS_CS_PC775_BALTIC                  =775   ;// PC775 : BALTIC
    
    public static final int  SS_CS_THAI14   =31    ;// Thai 14
    /**
     * Two Thai14 ids exist: SS_CS_THAI14 is 31 and this one is 874, so the two are not
     * interchangeable in a value comparison.
     */
    public static final int  SS_CS_PC874_THAI14  =874;
    public static final int  SS_CS_HEBREW_OLD                    =32    ;// HEBREW(HEBREW-7)
    public static final int  SS_CS_WPC1255_HEBREW                 =1255  ;// WPC1255 : HEBREW
    public static final int  SS_CS_THAI11  =34    ;// Thai 11
    public static final int  SS_CS_THAI18   =35    ;// Thai 18

    public static final int  SS_CS_PC855_CYRILLIC                =855   ;// PC855 : CYRILLIC
    public static final int  SS_CS_PC857_TURKISH                  =857   ;// PC857 : TURKISH
    public static final int  SS_CS_PC928_GREEK                   =928   ;// PC928 : GREEK
    public static final int  SS_CS_THAI16   =39    ;// Thai 16
    public static final int  SS_CS_WPC1256_ARABIC                 =1256 ;// WPC1256 : ARABIC
    public static final int  SS_CS_WPC1258_VIETNAM               =1258  ;// WPC1258 : VIETNAM
    public static final int  SS_CS_KHMER   =42    ;// KHMER

    public static final int  SS_CS_WPC1250_CZECH                  =1250  ;// WPC1250 : CZECH
    public static final int  SS_CS_LATIN9   =48    ;// LATIN9
    public static final int  SS_CS_VIETNAM1                        =49    ;// VIETNAM1
    public static final int  SS_CS_VIETNAM2                        =50    ;// VIETNAM2
    public static final int  SS_CS_VISCII                  =51    ;// VISCII
    
    /**
     * This shares the value 858 with SS_CS_PC858_EURO, so any comparison by value treats the two
     * as the same set.
     */
    public static final int  SS_CS_PC858_EURO_STP103                   =858   ;// PC858 : Euro
    
}

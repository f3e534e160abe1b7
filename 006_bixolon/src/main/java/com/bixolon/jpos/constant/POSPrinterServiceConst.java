/*
 * Collects the property-name strings and integer codes for the POS printer service on top of the
 * shared names in JposServiceConst. Because this interface extends that one, a class implementing
 * it sees both sets without qualification. Every field is implicitly public, static and final, and
 * each String or int value is a compile-time constant that the compiler copies into every class
 * that uses it. A changed value therefore reaches those classes only after they are recompiled.
 * The strings are JavaPOS POSPrinter property names with their exact case, so they must be used
 * exactly as written.
 */
package com.bixolon.jpos.constant;

/**
 *
 * JavaPos POSPrinter 관련 설정, POSPrinter Service Constant 정의
 * 
 */
public interface POSPrinterServiceConst extends JposServiceConst {

    /** thermalPrinter */
    String thermalPrinter       = "Thermal Printer"; //$NON-NLS-1$
    /** impactPrinter */
    String impactPrinter        = "Impact Printer"; //$NON-NLS-1$

    /** POSPrinterService */
    String ASYNCMODE                        = "AsyncMode";
    
    /**
     * Continues the property names that begin with ASYNCMODE. A string comparison against a name
     * from elsewhere matches only when spelling and case agree exactly, and the Cap names that
     * follow all keep the constant's spelling in their values.
     */
    String CAPCHARACTERSET                  = "CapCharacterSet";                 //$NON-NLS-1$
    /**
     * There is one such name for each pair drawn from Jrn, Rec and Slp, and each pair is written
     * in the same order in the constant and in its value.
     */
    String CAPCONCURRENTJRNREC              = "CapConcurrentJrnRec";             //$NON-NLS-1$
    String CAPCONCURRENTJRNSLP              = "CapConcurrentJrnSlp";             //$NON-NLS-1$
    String CAPCONCURRENTRECSLP              = "CapConcurrentRecSlp";             //$NON-NLS-1$
    String CAPCOVERSENSOR                   = "CapCoverSensor";                  //$NON-NLS-1$
    /**
     * Shares its tail with MAPCHARACTERSET further down, which is a separate key rather than
     * something derived from this one.
     */
    String CAPMAPCHARACTERSET               = "CapMapCharacterSet";              //$NON-NLS-1$
    /**
     * A different key from CAPRECCOLOR below, even though both describe color.
     */
    String CAPREC2COLOR                     = "CapRec2Color";                    //$NON-NLS-1$
    String CAPRECBARCODE                    = "CapRecBarCode";                   //$NON-NLS-1$
    String CAPRECBITMAP                     = "CapRecBitmap";                    //$NON-NLS-1$
    String CAPRECBOLD                       = "CapRecBold";                      //$NON-NLS-1$

    /**
     * From here each Cap name carries Rec in both constant and value, until CAPTRANSACTION, which
     * has no station part.
     */
    String CAPRECCARTRIDGESENSOR            = "CapRecCartridgeSensor";           //$NON-NLS-1$
    String CAPRECCOLOR                      = "CapRecColor";                     //$NON-NLS-1$
    /**
     * The three double-size names are independent keys, so CapRecDwideDhigh is not built from
     * CapRecDhigh and CapRecDwide.
     */
    String CAPRECDHIGH                      = "CapRecDhigh";                     //$NON-NLS-1$
    String CAPRECDWIDE                      = "CapRecDwide";                     //$NON-NLS-1$
    String CAPRECDWIDEDHIGH                 = "CapRecDwideDhigh";                //$NON-NLS-1$
    String CAPRECEMPTYSENSOR                = "CapRecEmptySensor";               //$NON-NLS-1$
    String CAPRECITALIC                     = "CapRecItalic";                    //$NON-NLS-1$
    /**
     * The rotation names CapRecLeft90, CapRecRight90 and CapRecRotate180 sit apart from the list
     * names RECBARCODEROTATIONLIST and RECBITMAPROTATIONLIST below.
     */
    String CAPRECLEFT90                     = "CapRecLeft90";                    //$NON-NLS-1$
    String CAPRECMARKFEED                   = "CapRecMarkFeed";                  //$NON-NLS-1$
    String CAPRECNEARENDSENSOR              = "CapRecNearEndSensor";             //$NON-NLS-1$
    String CAPRECPAGEMODE                   = "CapRecPageMode";                  //$NON-NLS-1$
    /**
     * The value writes Papercut with a lowercase c, while RECLINESTOPAPERCUT further down uses
     * PaperCut, so the two strings differ in case for the same word.
     */
    String CAPRECPAPERCUT                   = "CapRecPapercut";                  //$NON-NLS-1$
    String CAPRECPRESENT                    = "CapRecPresent";                   //$NON-NLS-1$
    String CAPRECRIGHT90                    = "CapRecRight90";                   //$NON-NLS-1$
    String CAPRECROTATE180                  = "CapRecRotate180";                 //$NON-NLS-1$
    String CAPRECSTAMP                      = "CapRecStamp";                     //$NON-NLS-1$
    String CAPRECUNDERLINE                  = "CapRecUnderline";                 //$NON-NLS-1$
    String CAPTRANSACTION                   = "CapTransaction";                  //$NON-NLS-1$
    /**
     * Has no Cap prefix, unlike CAPRECCARTRIDGESENSOR above, and is a separate key.
     */
    String CARTRIDGENOTIFY                  = "CartridgeNotify";                 //$NON-NLS-1$
    /**
     * CharacterSetList and CharacterSet are distinct keys; the List suffix recurs in
     * FontTypefaceList, RecLineCharsList and the two rotation lists.
     */
    String CHARACTERSETLIST                 = "CharacterSetList";                //$NON-NLS-1$
    String CHARACTERSET                     = "CharacterSet";                    //$NON-NLS-1$
    String COVEROPEN                        = "CoverOpen";                       //$NON-NLS-1$
    /**
     * ErrorLevel, ErrorStation and ErrorString form one group of keys that share the Error prefix.
     */
    String ERRORLEVEL                       = "ErrorLevel";                      //$NON-NLS-1$
    String ERRORSTATION                     = "ErrorStation";                    //$NON-NLS-1$
    String ERRORSTRING                      = "ErrorString";                     //$NON-NLS-1$
    String FLAGWHENIDLE                     = "FlagWhenIdle";                    //$NON-NLS-1$
    String FONTTYPEFACELIST                 = "FontTypefaceList";                //$NON-NLS-1$
    String MAPCHARACTERSET                  = "MapCharacterSet";                 //$NON-NLS-1$
    String MAPMODE                          = "MapMode";                         //$NON-NLS-1$
    String PAGEMODEAREA                     = "PageModeArea";                    //$NON-NLS-1$
    /**
     * The constant is named PAGEMODEDESCRIPTION while its value is PageModeDescriptor; only the
     * value takes part in string comparisons.
     */
    String PAGEMODEDESCRIPTION              = "PageModeDescriptor";              //$NON-NLS-1$
    /**
     * The constant name is spelled POSTION while its value spells Position, so code must use the
     * constant name exactly as it is written here.
     */
    String PAGEMODEHORIZONTALPOSTION        = "PageModeHorizontalPosition";      //$NON-NLS-1$
    String PAGEMODEPRINTAREA                = "PageModePrintArea";               //$NON-NLS-1$
    String PAGEMODEPRINTDIRECTION           = "PageModePrintDirection";          //$NON-NLS-1$
    String PAGEMODESTATION                  = "PageModeStation";                 //$NON-NLS-1$
    /**
     * Same name spelling as the horizontal entry above, with Position spelled in full in the
     * value.
     */
    String PAGEMODEVERTICALPOSTION          = "PageModeVerticalPosition";        //$NON-NLS-1$
    String RECBARCODEROTATIONLIST           = "RecBarCodeRotationList";          //$NON-NLS-1$
    String RECBITMAPROTATIONLIST            = "RecBitmapRotationList";           //$NON-NLS-1$
    /**
     * The constant name drops an r, as RECCARTIDGESTATE, while the value is RecCartridgeState.
     */
    String RECCARTIDGESTATE                 = "RecCartridgeState";               //$NON-NLS-1$
    String RECCURRENTCARTRIDGE              = "RecCurrentCartridge";             //$NON-NLS-1$
    String RECEMPTY                         = "RecEmpty";                        //$NON-NLS-1$
    String RECLETTERQUALITY                 = "RecLetterQuality";                //$NON-NLS-1$
    /**
     * A separate key from RecLineChars on the next line.
     */
    String RECLINECHARSLIST                 = "RecLineCharsList";
    String RECLINECHARS                     = "RecLineChars";                    //$NON-NLS-1$
    String RECLINEHEIGHT                    = "RecLineHeight";                   //$NON-NLS-1$
    String RECLINESPACING                   = "RecLineSpacing";                  //$NON-NLS-1$
    /**
     * The value writes PaperCut with a capital C, unlike CapRecPapercut above.
     */
    String RECLINESTOPAPERCUT               = "RecLinesToPaperCut";              //$NON-NLS-1$
    String RECLINEWIDTH                     = "RecLineWidth";                    //$NON-NLS-1$
    String RECNEAREND                       = "RecNearEnd";                      //$NON-NLS-1$
    String RECSIDEWAYSMAXCHARS              = "RecSidewaysMaxChars";             //$NON-NLS-1$
    String RECSIDEWAYSMAXLINES              = "RecSidewaysMaxLines";             //$NON-NLS-1$
    String ROTATESPECIAL                    = "RotateSpecial";                   //$NON-NLS-1$
    String TRANSACTIONCONTROL               = "TransactionControl";              //$NON-NLS-1$
    /**
     * The value writes Pagemode with a lowercase m, unlike the PageMode names above, so a
     * case-sensitive lookup needs this exact form.
     */
    String PAGEMODECONTROL                  = "PagemodeControl";                 //$NON-NLS-1$
    /**
     * DownloadableBitmapSize and MaxBitmapNumber are separate keys for bitmap limits.
     */
    String DOWNLOADABLEBITMAPSIZE           = "DownloadableBitmapSize";          //$NON-NLS-1$
    String MAXBITMAPNUMBER                  = "MaxBitmapNumber";                 //$NON-NLS-1$
    /**
     * Last property name before the integer DirectIO subcommand and error codes.
     */
    String TRANSACTIONERRORRESPONSE         = "TransactionErrorResponse";        //$NON-NLS-1$
    /** DirectIO Subcommands */
    int PTR_DI_OUTPUT                       = 0;

    // POSPrinterErrorEvent error codes
    /** ErrorCode */
    int JPOS_EPTR_UNRECOVERABLE = 401;
    /** ErrorCode */
    int JPOS_EPTR_CUTTER = 402;
    /** ErrorCode */
    int JPOS_EPTR_MECHANICAL = 403;

    /** ErrorCode */
    int JPOS_EPTR_UNKNOWN = 410;

    /* for RecLineSpacing */
    /** LineSpacing */
    String LINE_WIDTH_ENABLED           = "LINE_WIDTH_ENABLED";
    /** LineSpacing */
    String LINE_WIDTH_LIST              = "LINE_WIDTH_LIST";

    /** bitmapConfig */
    String GRAYSCALE            = "Grayscale";
    /** bitmapConfig */
    String MONODITHERING        = "MonoDithering";
    /** bitmapConfig */
    String RLE                  = "RunLengthEnc";
    /** bitmapConfig */
    String TWOCOLOR             = "TwoColor";
    /** bitmapConfig */
    String SPLITCOUNT           = "BitmapSplitCount";
    /** bitmapConfig */
    String BRIGHTNESS           = "Brightness";
    /** bitmapConfig */
    String THRESHOLD            = "Threshold";

    // POSPrinter DirectIOEventParameters
    /** DirectIO Subcommands */
    int PTR_DI_INTERNATIONAL_CHAR       = 1;
    /** DirectIO Subcommands */
    int PTR_DI_MOBILE_MSR_READ          = 2;
    /** DirectIO Subcommands */
    int PTR_DI_MOBILE_MSR_READ_TRACK1   = 3;
    /** DirectIO Subcommands */
    int PTR_DI_MOBILE_MSR_READ_TRACK2   = 4;
    /** DirectIO Subcommands */
    int PTR_DI_MOBILE_MSR_READ_TRACK3   = 5;
    /** DirectIO Subcommands */
    int PTR_DI_MOBILE_MSR_READ_CLEAR    = 6;

    // POSPrinter Character Set
    /** CharacterSet */
    int SS_CS_KSC5601   = 949;  /* 한국어 */
    /** CharacterSet */
    int SS_CS_SHIFTJIS  = 932;
    /** CharacterSet */
    int SS_CS_BIG5      = 950;
    /** CharacterSet */
    int SS_CS_GB2312    = 936;

    /** CharacterSet */
    int SS_CS_PC437_USA      = 437;
    /** CharacterSet */
    int SS_CS_KATAKANA       = 1;
    /** CharacterSet */
    int SS_CS_PC850_MULTILINGUAL      = 850;
    /** CharacterSet */
    int SS_CS_PC860_PORTUGUESE        = 860;
    /** CharacterSet */
    int SS_CS_PC863_CANADIANFRENCH    = 863;
    /** CharacterSet */
    int SS_CS_PC865_NORDIC            = 865;
    /** CharacterSet */
    int SS_CS_WPC1252_LATIN1          = 1252;
    /** CharacterSet */
    int SS_CS_PC866_RUSSIAN           = 866;
    /** CharacterSet */
    int SS_CS_PC852_LATIN2            = 852;
    /** CharacterSet */
    int SS_CS_PC858_EURO              = 858;      /* euro 지원 */
    /** CharacterSet */
    int SS_CS_PC862_ISRAEL            = 862;
    /** CharacterSet */
    int SS_CS_PC864_ARABIC            = 864;
    /** CharacterSet */
    int SS_CS_THAI42                  = 23;
    /** CharacterSet */
    int SS_CS_WPC1253_GREEK           = 1253;
    /** CharacterSet */
    int SS_CS_WPC1254_TURKISH         = 1254;
    /** CharacterSet */
    int SS_CS_WPC1257_BALTIC          = 1257;
    /** CharacterSet */
    int SS_CS_FARSI                   = 27;
    /** CharacterSet */
    int SS_CS_WPC1251_RUSSIAN         = 1251;
    /** CharacterSet */
    int SS_CS_PC737_GREEK             = 737;
    /** CharacterSet */
    int SS_CS_PC775_BALTIC            = 775;
    /** CharacterSet */
    int SS_CS_THAI14                  = 31;
    /** CharacterSet */
    int SS_CS_HEBREW_OLD              = 32;
    /** CharacterSet */
    int SS_CS_WPC1255_HEBREW          = 1255;
    /** CharacterSet */
    int SS_CS_THAI11                  = 34;
    /** CharacterSet */
    int SS_CS_THAI18                  = 35;
    /** CharacterSet */
    int SS_CS_PC855_CYRILLIC          = 855;
    /** CharacterSet */
    int SS_CS_PC857_TURKISH           = 857;
    /** CharacterSet */
    int SS_CS_PC928_GREEK             = 928;
    /** CharacterSet */
    int SS_CS_THAI16                  = 39;
    /** CharacterSet */
    int SS_CS_WPC1256_ARABIC          = 1256;
    /** CharacterSet */
    int SS_CS_WPC1258_VIETNAM         = 1258;
    /** CharacterSet */
    int SS_CS_KHMER                   = 42;
    /** CharacterSet */
    int SS_CS_WPC1250_CZECH           = 1250;

    /** CharacterSet */
    int SS_CS_LATIN9                  = 48;
    /** CharacterSet */
    int SS_CS_PC858_EURO_STP103       = 858;      /* euro 지원 */
}

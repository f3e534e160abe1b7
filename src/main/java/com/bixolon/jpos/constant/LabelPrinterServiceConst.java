package com.bixolon.jpos.constant;

/**
 * Extends POSPrinterServiceConst, so every receipt printer key and code is reachable here. A
 * same-named field added in this interface would hide the inherited one for label printer code.
 */
public interface LabelPrinterServiceConst extends POSPrinterServiceConst {

    
    /**
     * Codes for the LanguageType setting, numbered 0 to 4 in the same order the LANGUAGETYPE
     * comment lists them.
     */
    public static final int SLCS = 0;
    public static final int CPCL = 1;
    public static final int ZPL = 2;
    public static final int EPL = 3;
    public static final int DPL = 4;

    
    public static final String LANGUAGETYPE = "LanguageType";			//SLCS, CPCL, ZPL, EPL, DPL
    public static final String PRINTTYPE = "PrintType";					//Direct thermal, thermal transfer
    public static final String PAPERTYPE = "PaperType";					//Continuous, Black mark, Gap
    public static final String OPERATIONMODE = "OperationMode";			//Peel-off, Tear-off, Cutter
    public static final String CUTTERPERIOD = "CutterPeriod";			//Cutter Period
    public static final String PAPERWIDTH = "PaperWidth";				//Media Width
    public static final String PAPERLENGTH = "PaperLength";				//Max length of label/black mark
    public static final String TOPMARGIN = "TopMargin";					//Gap between the top of the label and printable region
    /**
     * OFFSETLENGTH and OFFSETPOSITION carry the same comment but are separate keys with different
     * text.
     */
    public static final String OFFSETLENGTH = "OffsetLength";			//Peel-off position
    public static final String GAPLENGTH = "GapLength";					//Gap length
    public static final String BACKFEED = "BackFeed";					//Amount of backfeed
    /**
     * BackFeedStep is a key of its own, apart from BackFeed, despite the shared comment.
     */
    public static final String BACKFEEDSTEP = "BackFeedStep";			//Amount of backfeed
    public static final String OFFSETPOSITION = "OffsetPosition";		//Peel-off position
    public static final String TEAROFFPOSITION = "TearOffPosition";		//Tear-off position
    public static final String ORIENTATION = "Orientation";				//Print direction
    public static final String SPEEDMAX = "SpeedMax";					//Maximum speed
    public static final String PRINTSPEED = "PrintSpeed";				//Print speed
    public static final String DENSITY = "Density";					//Print Density
    public static final String HRISIZE = "HRISize";						//Size of HRI
    public static final String RIGHTTOLEFT = "RightToLeft";				//Right to Left
    public static final String UNITS = "Units";							//Units
    public static final String DPIWIDTH = "DPIWidth";					//DPI WIDTH

    /**
     * Capability keys, named with the Cap prefix like the other capability keys.
     */
    public static final String CAPRIBBON = "CapRibbon";
    public static final String CAPMEDIASENSING = "CapMediaSensing";
    public static final String CAPREWINDER = "CapRewinder";
}

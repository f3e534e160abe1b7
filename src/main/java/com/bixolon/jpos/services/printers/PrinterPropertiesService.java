/*
 * Holds the printer service's state as fields: JavaPOS common properties, capability flags and
 * properties for the journal, receipt and slip stations, page mode settings, bitmap and codepage
 * options, and last status values. The concurrent, journal and slip capabilities and properties
 * are final constants of false, zero or an empty string, while the receipt ones are ordinary
 * fields. A few methods derive values from these fields. setPrinterModel sets duplexModel from the
 * model number, and SetPrintBaseMode picks a base mode from recLineCharsList. getResultCodeString
 * turns JavaPOS result codes into text, and checkPreCondition throws when the device is not
 * claimed or not enabled.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;

import jpos.JposConst;
import jpos.JposException;

public class PrinterPropertiesService extends BaseOfService {

    
    protected    boolean   autoDisable;
    protected    boolean   coverOpen;
    protected    boolean   deviceEnabled;
    protected    int       errorLevel;
    protected    int       errorStation;
    protected    String    errorString;
    protected    String    checkHealthText;
    protected    boolean   freezeEvents;
    
    /**
     * Last output ID handed out; increaseOutputID raises it before returning the new value.
     */
    protected    int       outputID;
    
    protected    boolean   claimed;
    protected    int       powerNotify;
    
    protected    int       state;
    protected    int       powerState;

    protected   String deviceControlDescription;
    protected   int deviceControlVersion;
    protected   String deviceServiceDescription;
    protected   int deviceServiceVersion;
    protected   String physicalDeviceDescription;
    protected   String physicalDeviceName;
    
    final boolean   capConcurrentJrnRec = false;
    final  boolean   capConcurrentJrnSlp = false;
    final  boolean   capConcurrentRecSlp = false;

    
    /**
     * Pre-increment: from the default 0 the first ID returned is 1, then 2, and so on; past
     * Integer.MAX_VALUE the int wraps to Integer.MIN_VALUE.
     */
    protected int increaseOutputID() {
        return ++outputID;
    }

    protected  boolean  capCompareFirmwareVersion;
    boolean             capCoverSensor;
    protected  int      capPowerReporting;
    protected  boolean  capStatisticsReporting;
    protected  boolean  capUpdateFirmware;

    boolean	capTransaction;
    
    int	capCharacterSet;
    boolean capMapCharacterSet;
    protected  boolean  capUpdateStatistics;
    
    protected boolean dataEventEnabled;
    protected int dataCount;
    
    final  boolean capConcurrentPageMode = false;  // not support
    
    // Journal station
	final  boolean capJrn2Color = false;
	final  boolean capJrnBold = false;
	final  boolean capJrnDhigh = false;
	final  boolean capJrnDwide = false;
	final  boolean capJrnDwideDhigh = false;
	final  boolean capJrnEmptySensor = false;
	final  boolean capJrnItalic = false;
	final  boolean capJrnNearEndSensor = false;
	final  boolean capJrnPresent = false;
	final  boolean capJrnUnderline = false;
	final int  capJrnCartidgeSensor = 0;
	final int  capJrnColor = 0;
	
	// Receipt station
    boolean capRec2Color;
    boolean capRecBarCode;
    boolean capRecBitmap;
    boolean capRecBold;
    boolean capRecDhigh;
    boolean capRecDwide;
    boolean capRecDwideDhigh;
    boolean capRecEmptySensor;
    boolean capRecItalic;
    boolean capRecLeft90;
    boolean capRecNearEndSensor;
    boolean capRecPapercut;
    boolean capRecPresent;
    boolean capRecRight90;
    boolean capRecRotate180;
    boolean capRecStamp;
    boolean capRecUnderline;
    int capRecCartridgeSensor;
    int capRecColor;
    int capRecMarkFeed;
    boolean capRecPageMode;
    
	// Slip station
	final  boolean capSlp2Color = false;
	final  boolean capSlpBarCode = false;
	final  boolean capSlpBitmap = false;
	final  boolean capSlpBold = false;
	final  boolean capSlpDhigh = false;
	final  boolean capSlpDwide = false;
	final  boolean capSlpDwideDhigh = false;
	final  boolean capSlpEmptySensor = false;
	final  boolean capSlpFullslip = false;
	final  boolean capSlpItalic = false;
	final  boolean capSlpLeft90 = false;
	final  boolean capSlpNearEndSensor = false;
	final  boolean capSlpPresent = false;
	final  boolean capSlpRight90 = false;
	final  boolean capSlpRotate180 = false;
	final  boolean capSlpUnderline = false;
	final  boolean capSlpBothSidesPrint = false;
	final int  capSlpCartridgeSensor = 0;
	final int  capSlpColor = 0;
	final  boolean capSlpPageMode = false;
    
    protected  boolean  asyncMode;
    protected  String  characterSetList;
    protected  boolean  flagWhenIdle;
    protected  String  fontTypefaceList;
    protected  int  mapMode;
    protected  int  rotateSpecial;
    
    protected int    cartridgeNotify;

    protected boolean    mapCharacterSet;
    protected  String  pageModeArea;
    protected  int  pageModeDescriptor;
    protected  int  pageModeHorizontalPosition;
    protected  String  pageModePrintArea;
    protected  int  pageModePrintDirection;
    protected  int  pageModeStation;
    protected  int  pageModeVerticalPosition;
    protected  int  characterSet;

    // Journal station
    final int   capRecRuledLine = 0;
    final  int   capSlpRuledLine = 0;
    final  boolean  jrnEmpty = false;
    final  boolean  jrnLetterQuality = false;
    final  int  jrnLineChars = 0;
    final  String  jrnLineCharsList = "";
    final  int  jrnLineHeight = 0;
    final  int  jrnLineSpacing = 0;
    final  int  jrnLineWidth = 0;
    final  boolean  jrnNearEnd = false;
    final int   jrnCartridgeState = 0;
    final int   jrnCurrentCartridge = 0; 
    
    
    // Receipt station
    protected  boolean  recEmpty;
    protected  boolean  recLetterQuality;
    protected  int   recLineChars;
    protected  String  recLineCharsList;
    protected  int  recLineHeight;
    protected  int   recLineSpacing;
    protected  int  recLinesToPaperCut;
    protected  int  recLineWidth;
    protected  boolean  recNearEnd;
    protected  int  recSidewaysMaxLines;
    protected  int  recSidewaysMaxChars;
    protected  int   recCartridgeState;
    protected  String  recBarCodeRotationList;
    protected  String  recBitmapRotationList;
    protected  int   recCurrentCartridge;
    
    // Slip station
    final  boolean  slpEmpty = false;
    final  boolean  slpLetterQuality = false;
    final  int  slpLineChars = 0;
    final String slpLineCharsList= "";
    final int   slpLineHeight = 0;
    final  int  slpLinesNearEndToEnd = 0;
    final int   slpLineSpacing = 0;
    final int   slpLineWidth = 0;
    final int   slpMaxLines = 0;
    final boolean   slpNearEnd = false;
    final  int   slpSidewaysMaxChars = 0;
    final  int   slpSidewaysMaxLines = 0;
    final  int   slpCartridgeState = 0;
    final  int   slpPrintSide = 0;
    final  String  slpBarCodeRotationList = "";
    final  String  slpBitmapRotationList="";
    final int   slpCurrentCartridge=0;
    
    
    protected int printerModel;
    /**
     * Defaults to true and is recomputed only by setPrinterModel.
     */
    protected boolean duplexModel = true;
    
    protected String topLogo;
    protected String bottomLogo; 
    protected int transactionControl;
    protected int pagemodeControl;
    
    protected int downloadableBitmapSize;
    /**
     * Null until setMaxBitmapNumber sizes it; each slot holds the byte array stored for that
     * index.
     */
    protected byte[][] setBitmapObject;
    
    protected int printerType;
    
    protected int errorResponse;
    protected int errorCode;
    protected int errorCodeExtended;
    
    protected int lastSUECover;
    protected int lastSUEReceipt;
    protected int lastSUECartridge;
    protected int lastPower;
    protected int lastSUEBattery;
    
    protected boolean immediatePrintMode;
    
    protected int resultCode;
    protected int resultCodeExtended;
    
    protected int failureStatusExt;
    protected boolean initCheckedAsbProcess;
    
    protected boolean changePagemodeSetting;
    protected boolean changePagemodeDirection;
    protected boolean changePagemodeHorizontal;
    protected boolean changePagemodeVertical;
    protected boolean errorStatusBack = false;
    protected int codepage;
    /**
     * Starts true, while changeIntlCharSet starts false and is raised by setInternationalCharSet.
     */
    protected boolean changeCodepage = true;
    protected int internationalCharSet;
    protected boolean changeIntlCharSet;
    protected boolean rxPF;

    protected int bitmapASIS;
    
    protected int feedCut;
    protected boolean addLastLineFeed;
    protected int charSpace;
    protected int leftMargin;
    protected boolean useFontC;
    protected boolean useMSW3_4;

    protected boolean cutPause;
    protected boolean useNVImage;
    protected boolean capSmartPaperReduction;
    protected boolean smartPaperReduction;
    
    
    protected boolean capGrayscale; 
    
    protected int bitmapTwoColor;
    protected int bitmapGrayScale;
    protected int bitmapDitheringOption;
    
    protected int bitmapTransferRLE;
    protected int bitmapSplitCount;
    protected int bitmapBrightness;
    protected int bitmapThreshold;
    protected boolean changeRotate180 = true;
    protected boolean changeLineSpacing = true;
    
    protected String charsetName;
    boolean securityForMobile;
    int curAlignment;
    int curRecColor;
    int curRecReverse;
    boolean isEmphasized = false;
    
    /**
     * Set to 0 or 1 by SetPrintBaseMode and read through getPrintBaseMode.
     */
    int printBaseMode;
    int prePowerState;
    protected int statusCheckRetryCount;
    boolean hasTaken;
    protected int lastSUETaken;
    
    boolean useRealTimeDuplexCommand;
    boolean useRePrintFunction;
    int inProcessQueueCount;
    
    
    public void init() {

    }
    
    // Character base (0) when the line chars fit the first font's width, otherwise pixel base (1).
    public void SetPrintBaseMode() {

        // Needs recLineCharsList to be non-null with an integer as its first comma-separated
        // entry, otherwise split or parseInt throws. Example: with the list 42,56, recLineChars 42
        // gives 0 and recLineChars 56 gives 1.
        String[] fontTypeList = recLineCharsList.split(",");
        
        int fontAChar = Integer.parseInt(fontTypeList[0]);
        
        if( recLineChars <= fontAChar) 
        	printBaseMode = 0;
        else
        	printBaseMode = 1;

    }
    
    public int getPrinterType() {

        return printerType;
    }
    
    public int getPrinterModel() {
        return printerModel;
    }

    protected void setPrinterModel(int printerModel) {
        this.printerModel = printerModel;
        // Only the last two decimal digits decide: model 111 gives 11, so duplexModel becomes
        // false, while 112 gives 12 and keeps it true. A negative model such as -11 yields -11
        // under Java's remainder and so counts as duplex.
        if (printerModel%100 == 11)
            duplexModel = false;
        else
            duplexModel = true;
    }
    
    public int getPrintBaseMode() {
    	return printBaseMode;
    }
    
    public boolean getUseFontC() {
        return useFontC;
    }
    
    public byte[] getTopLogoByteArray() {
        // Returns null when no logo string is set; otherwise the bytes are encoded with the
        // platform default charset.
        if (topLogo == null) return null;
        return topLogo.getBytes();
    }
    
    public byte[] getBottomLogoByteArray() {
        if (bottomLogo == null) return null;
        return bottomLogo.getBytes();
    }

    public boolean isInitCheckedAsbProcess() {
        return initCheckedAsbProcess;
    }

    public void setSetBitmapObject(int idx, byte[] setBitmapObject){
        // idx must be below the size given to setMaxBitmapNumber, or an
        // ArrayIndexOutOfBoundsException follows; before that call the array is null and this
        // throws NullPointerException. The array is stored as passed, not copied.
        this.setBitmapObject[idx] = setBitmapObject;
    }
    
    public byte[] getSetBitmapObject(int idx){
        // Returns null for a slot that was never set, with the same bounds and null-array rules as
        // the setter.
        return setBitmapObject[idx]; 
    }
    
    public void setMaxBitmapNumber(int maxNumber) {
        // Replaces the whole array, so any bitmaps stored earlier are dropped.
        setBitmapObject = new byte[maxNumber][];
    }
    boolean changeCodepageforMobile = false;
    
    /**
     * Neither queue is created in this class; they stay null until assigned.
     */
    protected BQueue<JPOSPrintData> transactionQueue;
    protected BQueue<JPOSPrintData> pagemodeQueue;
    
    public int getInternationalCharSet(){
    	return internationalCharSet;
    }
    
    public void setInternationalCharSet(int internationalCharSet) {
    	this.internationalCharSet = internationalCharSet;
        // The change flag is raised on every call, even when the value is the same as before.
        changeIntlCharSet = true;
    }
    
    public int getLeftMargin() {
        return leftMargin;
    }

    public int getFeedCut() {
        return feedCut;
    }

    public boolean getUseMSW3_4() {
        return useMSW3_4;
    }

    public boolean IsRXPF() {
    	return rxPF;
    }

    public String getResultCodeString(int retCode, int retCodeExt) {
        // Text kept for any result code not matched below.
        String message = "Unknown error value";
    

        switch (retCode) {
            case JposConst.JPOS_SUCCESS:
                message = "Success";
                break;
            case JposConst.JPOS_E_CLOSED:
                message = "Closed";
                break;
            case JposConst.JPOS_E_CLAIMED:
                message = "Claimed";
                break;
            case JposConst.JPOS_E_NOTCLAIMED:
                message = "Notclaimed";
                break;
            case JposConst.JPOS_E_NOSERVICE:
                message = "Noservice";
                break;
            case JposConst.JPOS_E_DISABLED:
                message = "Disabled";
                break;
            case JposConst.JPOS_E_ILLEGAL:
                message = "Illegal";
                break;
            case JposConst.JPOS_E_NOHARDWARE:
                message = "Nohardware";
                break;
            case JposConst.JPOS_E_OFFLINE:
                message = "Offline";
                break;
            case JposConst.JPOS_E_NOEXIST:
                message = "Noexist";
                break;
            case JposConst.JPOS_E_EXISTS:
                message = "Exists";
                break;
            case JposConst.JPOS_E_FAILURE:
                message = "Failure";
                // Only 401, 402 and 403 get specific text; any other extended code keeps the plain
                // Failure message.
                switch (retCodeExt) {
                    case 401:
                        message = "Unrecoverable failure";
                        break;
                    case 402:
                        message = "Knife cut failure";
                        break;
                    case 403:
                        message = "Mechanical failure";
                        break;
                }
                break;
            case JposConst.JPOS_E_TIMEOUT:
                message = "Timeout";
                break;
            case JposConst.JPOS_E_BUSY:
                message = "Busy";
                break;
            case JposConst.JPOS_E_EXTENDED:
                message = "Extended Error";
                // Extended codes 201, 203 and 211 to 213 get specific text; any other keeps
                // Extended Error.
                switch (retCodeExt) {
                    case 201:
                        message = "Cover Open";
                        break;
                    case 203:
                        message = "Paper Empty";
                        break;
                    case 211:
                        message = "Cartridge Removed";
                        break;
                    case 212:
                        message = "Cartridge Empty";
                        break;
                    case 213:
                        message = "Head Cleaning";
                        break;
                }
                break;
        }
        
        // Both numbers are always appended, so JPOS_SUCCESS with extended code 0 yields Success
        // (0/0).
        return message + " (" + retCode + "/" + retCodeExt + ")";
    }
    
    public String getResultCodeString() {
        // Uses the result codes stored in this object's fields rather than arguments.
        return getResultCodeString(resultCode, resultCodeExtended);
    }
    
    
    /**
     * CONDITION_ENABLED is 3, which contains the CONDITION_CLAIMED bit, so asking for enabled also
     * checks claimed.
     */
    final int CONDITION_CLAIMED     = 1;
    final int CONDITION_ENABLED     = 3;
    final int CONDITION_NOTBUSYIFSYNC = 4;

    
    public void checkPreCondition(int condition) throws JposException {
        // Claimed is checked first, so with condition 3 an unclaimed device gets JPOS_E_NOTCLAIMED
        // even if it is also disabled. A value with only bit 2 set, such as 2, satisfies neither
        // mask and passes without any check.
        if ((condition & CONDITION_CLAIMED) == CONDITION_CLAIMED) {
            if ( claimed == false ) {
                JposException e = new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claim");
                // Each failure is written to the service tracer under logicalName before it is
                // thrown.
                ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
                throw e;
            }
        }
        if ((condition & CONDITION_ENABLED) == CONDITION_ENABLED) {
            if ( deviceEnabled == false ) {
                JposException jpose =
                    new JposException(JposConst.JPOS_E_DISABLED, "device is disabled.");
                ServiceTracer.getInstance().writeError(logicalName, this,
                                                       jpose.getErrorCode(), jpose);
                throw jpose;
            }
        }
    }
    
    


}

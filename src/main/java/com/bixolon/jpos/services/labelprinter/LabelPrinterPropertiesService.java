/*
 * Holds the state, capability flags and device settings shared by the label printer service
 * classes; the journal and slip fields are final false, zero or empty constants. Besides
 * accessors, it has three pieces of logic: SetPrintBaseMode picks a base mode from the
 * line-character settings, getResultCodeString turns a JavaPOS result pair into text, and
 * checkPreCondition throws JposException when the device is not claimed or not enabled.
 * setMaxBitmapNumber allocates the array that the bitmap slot accessors index into, so it must run
 * before them. increaseOutputID hands out output IDs from a counter.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class LabelPrinterPropertiesService extends BaseOfService {
  protected boolean autoDisable;
  protected boolean capCompareFirmwareVersion;
  protected int capPowerReporting;
  protected boolean capStatisticsReporting;
  protected boolean capUpdateStatistics;
  protected boolean capUpdateFirmware;
  protected String checkHealthText;
  /**
   * checkPreCondition reads this; while it is false, any condition that includes the claimed bit
   * fails with JPOS_E_NOTCLAIMED.
   */
  protected boolean claimed;
  protected int dataCount;
  protected boolean dataEventEnabled;
  /**
   * checkPreCondition reads this, and setPowerNotify and setCartridgeNotify reject changes with
   * JPOS_E_ILLEGAL while it is true.
   */
  protected boolean deviceEnabled;
  protected boolean freezeEvents;
  /**
   * Starts at 0. In this class it only moves through increaseOutputID.
   */
  protected int outputID;
  protected int powerNotify;
  protected int powerState;
  protected int state;
  protected String deviceControlDescription;
  protected int deviceControlVersion;
  protected String deviceServiceDescription;
  protected int deviceServiceVersion;
  protected String physicalDeviceDescription;
  protected String physicalDeviceName;

  public void init() {
  }

  /**
   * Pre-increments, so the first call returns 1. Past Integer.MAX_VALUE the int wraps to a
   * negative value.
   */
  protected int increaseOutputID() {
    return ++this.outputID;
  }

  //POSPrinterService18
  // Real Device Capability
  final boolean capConcurrentJrnRec = false;
  final boolean capConcurrentJrnSlp = false;
  final boolean capConcurrentRecSlp = false;
  boolean capCoverSensor;
  boolean capTransaction;
  int capCharacterSet;
  /**
   * setMapCharacterSet accepts a value only while this is true, and getMapCharacterSet returns
   * true only when this and mapCharacterSet are both true.
   */
  boolean capMapCharacterSet;

  // Service Device Capability
  final boolean capConcurrentPageMode = false;
  /**
   * The journal capabilities from here are final constants, so anything returning them reports
   * false or 0 whatever device is attached.
   */
  final boolean capJrn2Color = false;
  final boolean capJrnBold = false;
  final boolean capJrnDhigh = false;
  final boolean capJrnDwide = false;
  final boolean capJrnDwideDhigh = false;
  final boolean capJrnEmptySensor = false;
  final boolean capJrnItalic = false;
  final boolean capJrnNearEndSensor = false;
  final boolean capJrnPresent = false;
  final boolean capJrnUnderline = false;
  final int capJrnCartidgeSensor = 0;
  final int capJrnColor = 0;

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
  /**
   * When this is false, getCapRecRuledLine and getRecCurrentCartridge return 0, and
   * setRecCurrentCartridge stores 0 without checking its argument.
   */
  boolean capRecPresent;
  boolean capRecRight90;
  boolean capRecRotate180;
  boolean capRecStamp;
  boolean capRecUnderline;
  /**
   * getRecCartridgeState reads this field directly, while getCapRecCartridgeSensor returns a fixed
   * 0.
   */
  int capRecCartridgeSensor;
  /**
   * setRecCurrentCartridge accepts only a cartridge value equal to this one.
   */
  int capRecColor;
  /**
   * markFeed refuses with code 106 when this is 0.
   */
  int capRecMarkFeed;
  boolean capRecPageMode;

  /**
   * The slip capabilities from here are final constants, so anything returning them reports false
   * or 0.
   */
  final boolean capSlp2Color = false;
  final boolean capSlpBarCode = false;
  final boolean capSlpBitmap = false;
  final boolean capSlpBold = false;
  final boolean capSlpDhigh = false;
  final boolean capSlpDwide = false;
  final boolean capSlpDwideDhigh = false;
  final boolean capSlpEmptySensor = false;
  final boolean capSlpFullslip = false;
  final boolean capSlpItalic = false;
  final boolean capSlpLeft90 = false;
  final boolean capSlpNearEndSensor = false;
  final boolean capSlpPresent = false;
  final boolean capSlpRight90 = false;
  final boolean capSlpRotate180 = false;
  final boolean capSlpUnderline = false;
  final boolean capSlpBothSidesPrint = false;
  final int capSlpCartridgeSensor = 0;
  final int capSlpColor = 0;
  final boolean capSlpPageMode = false;

  //Service Device Common State
  protected boolean asyncMode;
  /**
   * markFeed passes this to printOrEnqueue along with the job.
   */
  protected String characterSetList;
  protected boolean coverOpen;
  protected int errorLevel;
  protected int errorStation;
  protected String errorString;
  protected boolean flagWhenIdle;
  protected String fontTypefaceList;
  protected int mapMode;
  protected int rotateSpecial;
  protected int printRotate;

  //Real Device Common State
  protected int cartridgeNotify;
  /**
   * Stored only by setMapCharacterSet, which throws instead when capMapCharacterSet is false.
   */
  protected boolean mapCharacterSet;
  //Service Device Receipt/Slip State
  protected String pageModeArea;
  protected int pageModeDescriptor;
  protected int pageModeHorizontalPosition;
  protected String pageModePrintArea;
  protected int pageModePrintDirection;
  protected int pageModeStation;
  protected int pageModeVerticalPosition;

  // Real Device Receipt/Slip State
  protected int characterSet;

  //POSPrinterService113
  final int capRecRuledLine = 0;
  final int capSlpRuledLine = 0;

  //Service Device Journal State
  final boolean jrnEmpty = false;
  final boolean jrnLetterQuality = false;
  final int jrnLineChars = 0;
  final String jrnLineCharsList = "";
  final int jrnLineHeight = 0;
  final int jrnLineSpacing = 0;
  final int jrnLineWidth = 0;
  final boolean jrnNearEnd = false;
  // POSPrinterService15
  final int jrnCartridgeState = 0;
  final int jrnCurrentCartridge = 0;

  // Service Device Receipt State
  protected boolean recEmpty;
  protected boolean recLetterQuality;
  /**
   * SetPrintBaseMode compares this against the first entry of recLineCharsList.
   */
  protected int recLineChars;
  /**
   * A comma-separated list. SetPrintBaseMode needs the first entry to parse as an int with no
   * surrounding spaces.
   */
  protected String recLineCharsList;
  protected int recLineHeight;
  protected int recLineSpacing;
  protected int recLinesToPaperCut;
  protected int recLineWidth;
  protected boolean recNearEnd;
  protected int recSidewaysMaxLines;
  protected int recSidewaysMaxChars;
  // POSPrinterService15
  protected int recCartridgeState;
  // POSPrinterService17
  protected String recBarCodeRotationList;
  protected String recBitmapRotationList;
  /**
   * Holds 0 or a value equal to capRecColor, as written by setRecCurrentCartridge.
   */
  protected int recCurrentCartridge;

  // Service Device Slip State
  final boolean slpEmpty = false;
  final boolean slpLetterQuality = false;
  final int slpLineChars = 0;
  final String slpLineCharsList = "";
  final int slpLineHeight = 0;
  final int slpLinesNearEndToEnd = 0;
  final int slpLineSpacing = 0;
  final int slpLineWidth = 0;
  final int slpMaxLines = 0;
  final boolean slpNearEnd = false;
  final int slpSidewaysMaxChars = 0;
  final int slpSidewaysMaxLines = 0;
  // POSPrinterService15
  final int slpCartridgeState = 0;
  final int slpPrintSide = 0;
  // POSPrinterService17
  final String slpBarCodeRotationList = "";
  final String slpBitmapRotationList = "";
  final int slpCurrentCartridge = 0;

  // Real Device 
  protected int printerModel;	      // printer model
  /**
   * Starts true, and setPrinterModel sets it to false whatever model is passed.
   */
  protected boolean duplexModel = true;
  /**
   * The logo strings are turned into bytes with the platform default charset by the getters below.
   */
  protected String topLogo;
  protected String bottomLogo;
  protected int transactionControl;
  protected int pagemodeControl;
  protected int downloadableBitmapSize;
  /**
   * Stays null until setMaxBitmapNumber runs; before that, the slot accessors throw
   * NullPointerException.
   */
  protected byte[][] setBitmapObject;
  protected int printerType;			// printer type
  protected int errorResponse;
  protected int errorCode;
  protected int errorCodeExtended;
  protected int lastSUECover;
  protected int lastSUEReceipt;
  protected int lastSUECartridge;
  protected int lastPower;
  protected int lastSUEBattery;
  protected boolean immediatePrintMode; //즉시 프린트 모드 사용 여부
  /**
   * getResultCodeString() with no arguments formats this pair with resultCodeExtended.
   */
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
  protected boolean changeCodepage = true;
  protected int internationalCharSet;
  protected boolean changeIntlCharSet;
  protected boolean rxPF; 
  protected int bitmapASIS;
  protected int feedCut;
  protected boolean addLastLineFeed;
  protected int charSpace;
  protected int leftMargin;
  protected boolean useFontC;	// 문자 폰트 C Type 사용 여부
  protected boolean useMSW3_4; // cutting mswab or winab Type 사용 여부
  protected boolean cutPause;
  protected boolean useNVImage;
  protected boolean capSmartPaperReduction;
  protected boolean smartPaperReduction; //스마트 종이 절약 모드 사용 여부

  // Bitmap 프린팅 관련 설정값.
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
  protected String charsetName;    // 문자열 인코딩 캐릭터셋
  boolean securityForMobile;
  int curAlignment;
  int curRecColor;
  int curRecReverse;
  boolean isEmphasized = false;
  /**
   * Set to 0 or 1 by SetPrintBaseMode.
   */
  int printBaseMode;

  // language Type
  protected int languageType;         // ex) Korean, English, Japanese, Chinese
  protected String printType;         // ex) graphic, command
  protected String paperType;         // ex) thermal, Matrix, Laser, Ink-jet
  protected String operationMode;     // ex) print, labeling, applicating, labelCommand
  protected int cutterPeriod;         // for labelPrint
  protected int paperWidth;           // for label Print
  protected int paperLength;          // for label Print
  protected int topMargin;            // for label Print
  protected int offsetLength;         // for label Print
  protected int gapLength;	        // for label Print
  protected int backFeed;	        // for label Print
  protected int backFeedStep;	        // for label Print
  protected int offsetPosition;	      // for label Print
  protected int tearOffPosition;      // for label Print
  protected String orientation;       // for label Print
  protected int printSpeed;	        // for label Print
  protected int density;	        // for label Print
  protected int HRISize;		// for label Print
  protected boolean rightToLeft;      // for label Print
  protected int units;		// for label Print
  protected int lineCharsNormal;	// for fixed font
  protected int lineCharsCompressed;  // for fixed font

  boolean changeCodepageforMobile = false;
  /**
   * Queues of whole print jobs; JPOSLabelPrintData carries matching transactionPrint and
   * pagemodePrint flags.
   */
  protected BQueue<JPOSLabelPrintData> transactionQueue;
  protected BQueue<JPOSLabelPrintData> pagemodeQueue;

  public int getPrinterType() {
    return this.printerType;
  }

  public int getPrinterModel() {
    return this.printerModel;
  }

  /**
   * Also sets duplexModel to false, so any model set through here is treated as non-duplex.
   */
  protected void setPrinterModel(int printerModel) {
    this.printerModel = printerModel;
    this.duplexModel = false;
  }

  /**
   * Splits recLineCharsList on commas and compares recLineChars with the first count. For "42,56",
   * recLineChars 42 gives mode 0 and 56 gives mode 1. A null list throws NullPointerException, and
   * a non-numeric first entry throws NumberFormatException.
   */
  public void SetPrintBaseMode() {
    String[] fontTypeList = recLineCharsList.split(",");

    int fontAChar = Integer.parseInt(fontTypeList[0]);

    if (recLineChars <= fontAChar) {
      printBaseMode = 0;
    } else {
      printBaseMode = 1;
    }
  }

  public int getPrintBaseMode() {
    return this.printBaseMode;
  }

  public boolean getUseFontC() {
    return this.useFontC;
  }

  /**
   * Returns null when no logo is set; otherwise encodes it with String.getBytes() and the platform
   * default charset.
   */
  public byte[] getTopLogoByteArray() {
    if (this.topLogo == null) {
      return null;
    }

    return this.topLogo.getBytes();
  }

  public byte[] getBottomLogoByteArray() {
    if (this.bottomLogo == null) {
      return null;
    }

    return this.bottomLogo.getBytes();
  }

  public boolean isInitCheckedAsbProcess() {
    return this.initCheckedAsbProcess;
  }

  /**
   * idx must lie between 0 and the count given to setMaxBitmapNumber minus one; otherwise
   * ArrayIndexOutOfBoundsException is thrown.
   */
  public void setSetBitmapObject(int idx, byte[] setBitmapObject) {
    this.setBitmapObject[idx] = setBitmapObject;
  }

  public byte[] getSetBitmapObject(int idx) {
    return this.setBitmapObject[idx];
  }

  /**
   * Allocates a new array, so bitmaps stored earlier are dropped and every slot reads null until
   * set again.
   */
  public void setMaxBitmapNumber(int maxNumber) {
    this.setBitmapObject = new byte[maxNumber][];
  }

  public int getInternationalCharSet() {
    return this.internationalCharSet;
  }

  public void setInternationalCharSet(int internationalCharSet) {
    this.internationalCharSet = internationalCharSet;
  }

  public int getLeftMargin() {
    return this.leftMargin;
  }

  public int getFeedCut() {
    return this.feedCut;
  }

  public boolean getUseMSW3_4() {
    return useMSW3_4;
  }
  public boolean IsRXPF() {
    return rxPF;
  }

  /**
   * Picks text for retCode and, for JPOS_E_FAILURE and JPOS_E_EXTENDED only, refines it by
   * retCodeExt. An unmatched extended code keeps "Failure" or "Extended Error", and an unmatched
   * retCode keeps "Unknown error value". For example, JPOS_E_FAILURE with 402 gives "Knife cut
   * failure", then both numbers in parentheses separated by a slash.
   */
  public String getResultCodeString(int retCode, int retCodeExt) {
    String p = "Unknown error value";

    switch (retCode) {
      case JposConst.JPOS_SUCCESS :
        p = "Success";
        break;
      case JposConst.JPOS_E_CLOSED :
        p = "Closed";
        break;
      case JposConst.JPOS_E_CLAIMED :
        p = "Claimed";
        break;
      case JposConst.JPOS_E_NOTCLAIMED :
        p = "Notclaimed";
        break;
      case JposConst.JPOS_E_NOSERVICE :
        p = "Noservice";
        break;
      case JposConst.JPOS_E_DISABLED :
        p = "Disabled";
        break;
      case JposConst.JPOS_E_ILLEGAL :
        p = "Illegal";
        break;
      case JposConst.JPOS_E_NOHARDWARE :
        p = "Nohardware";
        break;
      case JposConst.JPOS_E_OFFLINE :
        p = "Offline";
        break;
      case JposConst.JPOS_E_NOEXIST :
        p = "Noexist";
        break;
      case JposConst.JPOS_E_EXISTS :
        p = "Exists";
        break;
      case JposConst.JPOS_E_FAILURE :
        p = "Failure";
        switch (retCodeExt) {
          case 401 :
            p = "Unrecoverable failure";
            break;
          case 402 :
            p = "Knife cut failure";
            break;
          case 403 :
            p = "Mechanical failure";
            break;
        }
        break;
      case JposConst.JPOS_E_TIMEOUT :
        p = "Timeout";
        break;
      case JposConst.JPOS_E_BUSY :
        p = "Busy";
        break;
      case JposConst.JPOS_E_EXTENDED :
        p = "Extended Error";
        switch (retCodeExt) {
          case POSPrinterConst.JPOS_EPTR_COVER_OPEN :
            p = "Cover Open";
            break;
          case POSPrinterConst.JPOS_EPTR_REC_EMPTY :
            p = "Paper Empty";
            break;
          case POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_REMOVED :
            p = "Cartridge Removed";
            break;
          case POSPrinterConst.JPOS_EPTR_REC_CARTRIDGE_EMPTY :
            p = "Cartridge Empty";
            break;
          case POSPrinterConst.JPOS_EPTR_REC_HEAD_CLEANING :
            p = "Head Cleaning";
            break;
        }
        break;
    }

    return p + " (" + retCode + "/" + retCodeExt + ")";
  }

  public String getResultCodeString() {
    return getResultCodeString(resultCode, resultCodeExtended);
  }

  /**
   * CONDITION_ENABLED is 3, which includes the CONDITION_CLAIMED bit, so an enabled check also
   * checks the claim first.
   */
  final int CONDITION_CLAIMED =       0x00000001;
  final int CONDITION_ENABLED =       0x00000003;
  final int CONDITION_NOTBUSYIFSYNC =0x00000004;

  /**
   * The claim is tested before enabled. For example, CONDITION_ENABLED on an unclaimed device
   * throws JPOS_E_NOTCLAIMED, not JPOS_E_DISABLED. Each exception is written through ServiceTracer
   * with logicalName before it is thrown.
   */
  public void checkPreCondition(
      int condition) throws JposException {
    //claim되었는지 검사
    if (((condition & CONDITION_CLAIMED) == CONDITION_CLAIMED)
        && claimed == false) {
      JposException e = new JposException(
          JposConst.JPOS_E_NOTCLAIMED, "device is not claim");
      ServiceTracer.getInstance().writeError(this.logicalName, this,
          e.getErrorCode(), e);
      throw e;
    }

    //enable 되었는지 검사
    if (((condition & CONDITION_ENABLED) == CONDITION_ENABLED)
        && deviceEnabled == false) {
      JposException e = new JposException(
          JposConst.JPOS_E_DISABLED, "device is disabled.");
      ServiceTracer.getInstance().writeError(this.logicalName, this,
          e.getErrorCode(), e);
      throw e;
    }
  }
}

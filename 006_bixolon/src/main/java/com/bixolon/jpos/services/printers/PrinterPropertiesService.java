/*
 * Keeps the printer service's JavaPOS property state, its fixed capability answers and the helper
 * logic shared by the versioned printer services that extend it. Most members are plain fields.
 * The methods validate a requested character set and map it to a printer codepage number, build
 * the default font command from the line-character list, turn result codes into readable text,
 * check claim and enable preconditions, and manage a table of stored bitmaps. The bitmap table
 * must be sized with setMaxBitmapNumber before any slot is read or written.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;

import jpos.JposConst;
import jpos.JposException;

public class PrinterPropertiesService extends BaseOfService {
	protected boolean asyncMode;
	protected boolean autoDisable;
	protected String characterSetList;
	protected boolean coverOpen;
	protected boolean deviceEnabled;
	protected boolean freezeEvents;
	protected int outputID;
	protected int powerState;
	protected int state;
	protected boolean claimed;
	protected boolean dataEventEnabled;
	protected boolean flagWhenIdle;
	protected int powerNotify;
	protected int rotateSpecial;
	protected int cartridgeNotify;
	protected int errorLevel;
	protected int errorStation;
	protected boolean mapCharacterSet;
	protected String pageModeArea;
	protected int pageModeDescriptor;
	protected int pageModeHorizontalPosition;
	protected String pageModePrintArea;
	protected int pageModePrintDirection;
	protected int pageModeStation;
	protected int pageModeVerticalPosition;
	protected String checkHealthText;
	protected int characterSet;

	protected boolean capCompareFirmwareVersion;
	protected int capPowerReporting;
	protected boolean capStatisticsReporting;
	protected boolean capUpdateStatistics;
	protected boolean capUpdateFirmware;
	protected int dataCount;
	protected String deviceControlDescription;
	protected int deviceControlVersion;
	protected String deviceServiceDescription;
	protected int deviceServiceVersion;
	protected String physicalDeviceDescription;
	protected String physicalDeviceName;
	protected String errorString;
	protected String fontTypefaceList;
	protected int mapMode;

	protected int lastSUECover;
	protected int lastSUEReceipt;
	protected int lastSUECartridge;
	protected int lastPower;
	protected boolean immediatePrintMode;

	protected int resultCode;
	protected int resultCodeExtended;
	protected int failureStatusExt;
	protected boolean initCheckedAsbProcess;

	protected boolean errorStatusBack = false;

	protected boolean changePagemodeSetting;
	protected boolean changePagemodeDirection;
	protected boolean changePagemodeHorizontal;
	protected boolean changePagemodeVertical;
	
	
	protected int printerType;
	protected int errorResponse;
	protected int errorCode;
	protected int errorCodeExtended;
	protected int transactionControl;
	protected int pagemodeControl;
	protected int downloadableBitmapSize;

	
	/**
	 * Stored bitmap images, indexed by slot; null until setMaxBitmapNumber allocates the table.
	 */
	protected byte[][] setBitmapObject;

	protected int internationalCharSet = 0;

	// Work Queue
	protected BQueue transactionQueue;
	protected BQueue pagemodeQueue;


	final int printerTypeSerial		= 1;
	final int printerTypeUsb		= 3;
	final int printerTypeNetwork	= 4;


	/**
	 * Pre-increments, so starting from 0 the first ID handed out is 1, then 2, and so on. There is
	 * no wrap check, so the count passes from Integer.MAX_VALUE to a negative value.
	 */
	protected int increaseOutputID() {
		return ++outputID;
	}

	// Service에 사용하는 함수들
	public int getPrinterModel() {
		return printerModel;
	}

	/**
	 * Duplex is decided from the last two decimal digits. For 311, 311 % 100 = 11, so duplexModel
	 * becomes false; for 310 the remainder is 10, so it stays true.
	 */
	protected void setPrinterModel(int val) {
		printerModel = val;

		if (printerModel % 100 == 11) {
			duplexModel = false;
		} else {
			duplexModel = true;
		}
	}

	/**
	 * Converts the logo text with String.getBytes, which uses the platform default charset. A null
	 * logo gives null, not an empty array.
	 */
	public byte[] getTopLogoByteArray() {
		if (topLogo == null) {
			return null;
		} else {
			return topLogo.getBytes();
		}
	}

	public byte[] getBottomLogoByteArray() {
		if (bottomLogo == null) {
			return null;
		} else {
			return bottomLogo.getBytes();
		}
	}

	/**
	 * recLineCharsList must hold at least two comma-separated entries, or tmp[1] throws
	 * ArrayIndexOutOfBoundsException. With the list "42,56" and recLineChars 56, the second entry
	 * matches and font type 2 is requested; any other width, including 42, gives type 1. Entries
	 * are compared as text, so " 56" with a leading space would not match.
	 */
	public byte[] getDefaultSelectFontCommand() {
		String tmp[] = recLineCharsList.split(",");
		int temp = 1;
		if (Integer.toString(recLineChars).equals(tmp[1])) {
			temp = 2;
		}
		return CommandSet.getFontTypeCommand(temp);
	}

	public boolean isInitCheckedAsbProcess() {
		return initCheckedAsbProcess;
	}

	/**
	 * Capabilities marked final give the same answer for every device. The non-final ones start at
	 * false or zero and can be assigned by classes in this package.
	 */
	boolean capBitmapPrint;
	boolean capBarCodePrint;
	final boolean capCutPaper = false;

	final boolean capJrnPresent = false;
	final boolean capJrnEmpty = false;
	final boolean capJrnNearEnd = false;
	final boolean capRecNearEnd = false;
	final boolean capSlpEmpty = false;
	final boolean capSlpNearEnd = false;
	final boolean capSlpBothSides = false;
	final boolean capRecBothSides = false;
	final boolean capJrnBothSides = false;

	boolean capRecPresent;
	boolean capSlpPresent;

	// character set capability, 997 when UNICODE is supported
	int charSetSupported;

	final boolean capJrnLetterQuality = false;
	final boolean capTransaction = false;
	final boolean capPagemode = false;
	final int capRotateSpecial = 0;
	final int capMapMode = 0;

	final boolean capPrintDataHeader = false;
	final boolean capSlpRuledLine = false;

	boolean capRecEmpty;
	boolean capRecLetterQuality;
	boolean capRecPapers;
	boolean capRecBarCode;

	boolean capRecBitmap;
	final boolean capJrnBarCode = false;
	final boolean capJrnBitmap = false;
	final boolean capJrnRotate = false;
	final boolean capJrnRotate180 = false;
	boolean capRecRotate;
	final boolean capJrnLineSpacing = false;
	final boolean capJrnWhiteBlack = false;
	boolean capRecWhiteBlack;

	boolean capRecFullCut;

	boolean capSlpRotate;

	boolean capSlpBitmap;

	boolean capSlpBarCode;

	boolean capSlpLetterQuality;

	boolean capSlpLineSpacing;
	boolean capRecRuledLine;
	boolean capSlpFullCut;
	boolean capJrnFullCut;

	final boolean capJrnCoverOpen = false;
	boolean capRecCoverOpen;
	final boolean capRecPrintMode = false;
	final boolean capSlpPrintMode = false;
	final boolean capJrnPrintMode = false;
	final boolean capRecMapCharacterSet = false;
	final boolean capSlpMapCharacterSet = false;
	final boolean capJrnMapCharacterSet = false;
	final boolean capSlpCoverOpen = false;
	final boolean capSlpWhiteBlack = false;
	final boolean capSlpRotate180 = false;

	int recLineSpacingMax;
	int recLineSpacingMin;
	int recLineSpacingDefault;

	protected int recLinesToPaperCut;
	protected int recLineWidth;
	protected int recLineHeight;

	protected int recLineChars;
	protected String recLineCharsList;

	protected boolean recEmpty;
	protected boolean recLetterQuality;
	protected boolean recNearEnd;

	protected int recSidewaysMaxLines;
	protected int recSidewaysMaxChars;
	protected int recLineSpacing;
	protected int recCartridgeState;
	protected String recBarCodeRotationList;
	protected String recBitmapRotationList;
	protected int recCurrentCartridge;
	protected int printerModel;
	protected boolean duplexModel = true;
	protected String topLogo;
	protected String bottomLogo;

	final int bitmapMaxWidth = 0;
	final int bitmapMaxHeight = 0;
	final boolean capBitmapCompress = false;
	final int bitmapMinWidth = 0;
	final int bitmapMinHeight = 0;
	final boolean capBitmapDithering = false;

	final boolean capBitmapGrayScale = false;
	final int bitmapSplitLimit = 0;
	final String bitmapDefaultName = "";
	final int bitmapDefaultIndex = 0;

	final int bitmapDefaultWidth = 0;
	final int bitmapDefaultHeight = 0;
	final boolean capBitmapRle = false;
	final int bitmapDefaultRotation = 0;
	final int bitmapDefaultScale = 0;
	final boolean capBitmapRotate = false;
	final boolean capBitmapTwoColor = false;

	final int bitmapRotationDefault = 0;
	final String bitmapNameDefault = "";
	final int bitmapNumberLimit = 0;
	final int bitmapLogoLimit = 0;
	final int bitmapCountLimit = 0;
	final int bitmapSizeLimit = 0;
	final int bitmapPrintWidth = 0;
	final boolean capBitmapPrintOnly = false;

	final int bitmapLogoWidth = 0;
	final int bitmapLogoHeight = 0;
	final int bitmapLogoIndex = 0;
	final int bitmapLogoScale = 0;
	final String bitmapLogoName = "";
	final String bitmapLogoDefault = "";
	final int bitmapLogoOffset = 0;

	protected int bitmapTwoColor;

	/**
	 * Throws NullPointerException before setMaxBitmapNumber has run, and
	 * ArrayIndexOutOfBoundsException for i outside 0 to size minus one.
	 */
	public void setSetBitmapObject(int i, byte[] img) {
		setBitmapObject[i] = img;
	}

	public byte[] getSetBitmapObject(int i) {
		return setBitmapObject[i];
	}

	/**
	 * Replaces the table with a new empty one of the given size and discards any stored images. A
	 * negative size throws NegativeArraySizeException.
	 */
	public void setMaxBitmapNumber(int maxBitmapNum) {
		setBitmapObject = new byte[maxBitmapNum][];
	}

	protected int codepage;

	/**
	 * All four start true. setCharacterSet sets changeCodepage to true again on each accepted
	 * non-Unicode value, even when that value is unchanged.
	 */
	protected boolean changeCodepage = true;
	protected boolean changeIntlCharSet = true;
	protected boolean changeRotate180 = true;
	protected boolean changeLineSpacing = true;


	protected int bitmapGrayScale;
	protected int bitmapDitheringOption;




	protected int bitmapTransferRLE;
	protected int bitmapSplitCount;
	protected int bitmapBrightness;
	protected int bitmapThreshold;

	protected String charsetName;
	protected int leftMargin = 20;


	/**
	 * There are two paths. 997 selects Unicode and is accepted only when charSetSupported is 997.
	 * Any other value must appear in characterSetList and is then mapped to a printer codepage
	 * number. The Unicode path updates characterSet but changes neither codepage nor
	 * changeCodepage.
	 */
	public void setCharacterSet(int characterSet) throws JposException {
		ServiceTracer.getInstance().writeLog(PrinterPropertiesService.this, "setCharacterSet : " + characterSet);
		if (characterSet != 997) {
			boolean valid = false;

			// Each entry is either a plain number or a number followed by text in parentheses,
			// such as "437(x)", which the fallback below parses to 437. An entry that is neither
			// has no '(', so indexOf returns -1 and substring throws. A null characterSetList
			// throws NullPointerException here.
			String tmp[] = characterSetList.split(",");

			int i;
			for (i = 0; i < tmp.length; i++) {
				int val = 0;
				try {
					val = Integer.parseInt(tmp[i]);
				} catch (NumberFormatException e) {
					val = Integer.parseInt(tmp[i].substring(0, tmp[i].indexOf("(")));
				}
				if (val == characterSet) {
					switch (characterSet) { // parameter는 사용 가능한 문자열 중 지정한 값과 동일할때, 문자열에 설정된 수치와 다른 Font를
											// 내장하고 있는 형태 때문에 codePage에 별도 설정함
					case 1:
						codepage=1; break;
					case 23:
						codepage=23; break;
					case 27:
						codepage=27; break;
					case 31:
						codepage=31; break;
					case 32:
						codepage=32; break;
					case 34:
						codepage=34; break;
					case 35:
						codepage=35; break;
					case 39:
						codepage=39; break;
					case 42:
						codepage=42; break;
					case 48:
						codepage=48; break;
					case 255:
						codepage=255; break;
					// These six sets all start at codepage 0. With useDbcsCodepages on, 949, 932,
					// 950 and 936 map to 241, 242, 243 and 244, while 437 and 998 stay at 0.
					case 437:
					case 932:
					case 936:
					case 949:
					case 950:
					case 998:
						codepage=0;
						if(useDbcsCodepages){
							if(characterSet==949)
								codepage=241;
							else if(characterSet==932)
								codepage=242;
							else if(characterSet==950)
								codepage=243;
							else if(characterSet==936)
								codepage=244;
							else
								codepage=0;
						}
						break;
					case 737:
						codepage=29; break; // PC737, Greek
					case 775:
						codepage=30; break; // PC775, Baltic(Latin4)
					case 850:
						codepage=2; break;
						//852 Latin2
					case 852:
						codepage=18; break;
					case 855:
						codepage=36; break;
					case 857:
						codepage=37; break;
					// physicalDeviceName must be at least seven characters long here, or substring
					// throws StringIndexOutOfBoundsException.
					case 858:
						// STP-103 models use codepage 11, other models 19
						if(physicalDeviceName.substring(0, 7).equals("STP-103")) codepage=11;
						else codepage=19;
						break;
					case 860:
						codepage=3; break;
					case 862:
						codepage=21; break; // PC862, Latin/Hebrew
					case 863:
						codepage=4; break;
					case 864:
						codepage=22; break; // PC864, Arabic
					case 865:
						codepage=5; break;
					case 866:
						codepage=17; break;
					case 928:
						codepage=38; break;
					case 1250:
						codepage=47; break;
					case 1251:
						codepage=28; break;
					case 1252:
						codepage=16; break;
					case 1253:
						codepage=24; break;
					case 1254:
						codepage=25; break;
					case 1255:
						codepage=33; break;
					case 1256:
						codepage=40; break;
					case 1257:
						codepage=26; break;
					case 1258:
						codepage=41; break;
					// Reached only for a value that is in characterSetList but has no case above.
					// resultCode records JPOS_E_ILLEGAL and the method returns without throwing,
					// leaving characterSet and codepage unchanged.
					default:	
						resultCode = JposConst.JPOS_E_ILLEGAL;
						return;
					}
					// setCharacterSet는 단일 변수로만 관리되기 때문에, 단일 변수로 설정함
					this.characterSet = characterSet;
					changeCodepage = true;
					// Stops at the first matching entry, so a value listed twice is handled once.
					valid = true;
					break;
				}
			}
			// A value that is absent from the list ends here with JPOS_E_ILLEGAL, after the error
			// is logged.
			if (!valid) {
				ServiceTracer.getInstance().writeError(
						PrinterPropertiesService.this, "The characterset is invalid");
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "The characterset is invalid");
			}
		} else { // UNICODE CHECK
			if (charSetSupported != 997) { // FOR Unicode Mode.
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "This device is not supported UNICODE.");
			}
			// setCharacterSet는 단일 변수로만 관리되기 때문에, 단일 변수로 설정함
			this.characterSet = characterSet;
		}
	}


	public int getInternationalCharSet() {
		return internationalCharSet;
	}

	public void setInternationalCharSet(int internationalCharSet) {
		this.internationalCharSet = internationalCharSet;


	}

	public int getLeftMargin() {
		return leftMargin;
	}

	protected int m_nFeedCut = 0;

	protected boolean m_bUseCutPause = false;
	
	protected boolean m_bUseMSW3_4 = false; 

	/**
	 * Maps a code pair to text and appends both numbers. JPOS_E_EXTENDED with 203 gives "Paper
	 * Empty (" + code + "/203)", and an unlisted code gives "Unknown error value (code/ext)". The
	 * extended value refines the text only for JPOS_E_FAILURE (401 to 403) and JPOS_E_EXTENDED
	 * (201, 203 and 211 to 213); in every other case it is only printed.
	 */
	public String getResultCodeString(int resultCode, int resultCodeExt) {
		String resultCodeStr = "Unknown error value";
		switch (resultCode) {
		case JposConst.JPOS_SUCCESS:
			resultCodeStr = "Success";
			break;
		case JposConst.JPOS_E_CLOSED:
			resultCodeStr = "Closed";
			break;
		case JposConst.JPOS_E_CLAIMED:
			resultCodeStr = "Claimed";
			break;
		case JposConst.JPOS_E_NOTCLAIMED:
			resultCodeStr = "Notclaimed";
			break;
		case JposConst.JPOS_E_NOSERVICE:
			resultCodeStr = "Noservice";
			break;
		case JposConst.JPOS_E_DISABLED:
			resultCodeStr = "Disabled";
			break;
		case JposConst.JPOS_E_ILLEGAL:
			resultCodeStr = "Illegal";
			break;
		case JposConst.JPOS_E_NOHARDWARE:
			resultCodeStr = "Nohardware";
			break;
		case JposConst.JPOS_E_OFFLINE:
			resultCodeStr = "Offline";
			break;
		case JposConst.JPOS_E_NOEXIST:
			resultCodeStr = "Noexist";
			break;
		case JposConst.JPOS_E_EXISTS:
			resultCodeStr = "Exists";
			break;
		case JposConst.JPOS_E_FAILURE:
			resultCodeStr = "Failure";
			switch (resultCodeExt) {
			case 401:
				resultCodeStr = "Unrecoverable failure";
				break;
			case 402:
				resultCodeStr = "Knife cut failure";
				break;
			case 403:
				resultCodeStr = "Mechanical failure";
				break;
			default:
				break;
			}
			break;
		case JposConst.JPOS_E_TIMEOUT:
			resultCodeStr = "Timeout";
			break;
		case JposConst.JPOS_E_BUSY:
			resultCodeStr = "Busy";
			break;
		case JposConst.JPOS_E_EXTENDED:
			resultCodeStr = "Extended Error";
			switch (resultCodeExt) {
			case 201:
				resultCodeStr = "Cover Open";
				break;
			case 203:
				resultCodeStr = "Paper Empty";
				break;
			case 211:
				resultCodeStr = "Cartridge Removed";
				break;
			case 212:
				resultCodeStr = "Cartridge Empty";
				break;
			case 213:
				resultCodeStr = "Head Cleaning";
				break;
			default:
				break;
			}
			break;
		}

		resultCodeStr = new StringBuilder(String.valueOf(resultCodeStr)).append(" (").append(resultCode).append("/")
				.append(resultCodeExt).append(")").toString();

		return resultCodeStr;
	}

	/**
	 * Formats the service's own resultCode and resultCodeExtended fields.
	 */
	public String getResultCodeString() {
		return getResultCodeString(resultCode, resultCodeExtended);
	}

	/**
	 * Checks the preconditions selected by the flags: bit 0 requires the device
	 * to be claimed, bits 0 and 1 together require it to be enabled.
	 */
	public void checkPreCondition(int periodicStatusInfo) throws JposException {
		// A flag value of 2 alone checks nothing, because both tests need bit 0. With flags 3 the
		// claim check runs first, so a device that is unclaimed and also disabled reports
		// JPOS_E_NOTCLAIMED, not JPOS_E_DISABLED.
		if ((periodicStatusInfo & 1) == 1 && !claimed) {
			ServiceTracer.getInstance().writeError(PrinterPropertiesService.this,
					"device is not claim.");
			throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claim");
		} else if ((periodicStatusInfo & 3) == 3 && !deviceEnabled) {
			ServiceTracer.getInstance().writeError(PrinterPropertiesService.this,
					"device is disabled.");
			throw new JposException(JposConst.JPOS_E_DISABLED, "device is disabled");
		}
	}

	protected byte[] buffer;
	protected byte[] securityCode;
	
	
	// Dbcs Codepages
	boolean flagDbcsCodepages = false;
	boolean flagKanjiMode = false;
	boolean flagChineseMode = false;
	boolean useDbcsCodepages = false;

}

/*
 * Holds the state, capability and result fields of a line display service, together with the
 * constants used to check calls and report results. checkPreCondition tests a bitmask of required
 * states against the claimed, enabled and opened flags and throws the matching JposException,
 * logging it first. getResultCodeString turns a result code, and for extended errors its extended
 * code, into readable text. The no-argument form reads the stored resultCode and
 * resultCodeExtended fields.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;

public class LinedisplayPropertiesService extends BaseOfService{
	
	// [state property]
	//These variables are for the fields defined as properties.
	
	// [capablle]
	boolean	capCompareFirmwareVersion;
	int			capPowerReporting;
	boolean	capStatisticsReporting;
	boolean	capUpdateFirmware;
	boolean	capUpdateStatistics;

	// [state]
	String	checkHealthText;
	boolean	opened;
	boolean	claimed;
	boolean	deviceEnabled;
	boolean	freezeEvents;
	int		powerNotify;		// PowerNotify property(JPOS_PN_DISABLED, JPOS_PN_ENABLED)
	int		powerState;			// PowerState  propertiy(JPOS_PS_OFF, JPOS_PS_OFFLINE, JPOS_PS_ONLINE, JPOS_PS_OFF_OFFLINE, JPOS_PS_UNKNOWN)
	int		state;				// State property(JPOS_S_IDLE, JPOS_S_BUSY, JPOS_S_ERROR)

	// [device]
	String	deviceControlDescription;
	int		deviceControlVersion;
	String	deviceServiceDescription;
	int		deviceServiceVersion;
	String	physicalDeviceDescription;
	String	physicalDeviceName;

	// [capability]
	int		capBlink;
	boolean	capBitmap;
	boolean	capBlinkRate;
	boolean	capBrightness;
	int		capCharacterSet;
	int		capCursorType;
	boolean	capCustomGlyph;
	boolean	capDescriptors;
	boolean	capHMarquee;
	boolean	capICharWait;
	boolean	capMapCharacterSet;
	int		capReadBack;
	int		capReverse;
	boolean	capScreenMode;
	boolean	capVMarquee;

	// [result]
	int		blinkRate;
	int		blinkInterval;
	int		characterSet;
	String	characterSetList;
	int		columns;
	int		currentWindow;
	int		cursorColumn;
	int		cursorRow;
	int		cursorType;
	boolean	cursorUpdate;
	String	customGlyphList;
	int		deviceBrightness;
	int		deviceColumns;
	int		deviceDescriptors;
	int		deviceRows;
	int		deviceWindows;
	int		glyphHeight;
	int		glyphWidth;
	int		interCharacterWait;
	boolean	mapCharacterSet;
	int		marqueeFormat;
	int		marqueeRepeatWait;
	int		marqueeType;
	int		marqueeUnitWait;
	int		maximumX;
	int		maximumY;
	int		rows;
	int		screenMode;
	String	screenModeList;

	// [ETC]
	int printerModel;		// LineDisplay model
	
	// [etc]
	protected int lastPower;
	protected int resultCode;
	protected int resultCodeExtended;

	boolean viewPortOver;

	//Precondition
	final int CONDITION_CLAIMED       = 0x01;
	/**
	 * The enabled mask also contains the claimed bit, so asking for enabled implies a claimed
	 * check, which runs first.
	 */
	final int CONDITION_ENABLED       = 0x03;
	final int CONDITION_NOTBUSYIFSYNC = 0x04;
	final int CONDITION_OPENED        = 0x08;

	final int		DISP_MT_NONE		= 0;
	final int 	DISP_MT_UP			= 1;
	final int 	DISP_MT_DOWN		= 2;
	final int 	DISP_MT_LEFT		= 3;
	final int 	DISP_MT_RIGHT	= 4;
	final int 	DISP_MT_INIT		= 5;
	
	final int		MAX_WINDOW			= 512;

	final int		SCROLL_DATA		= 100;
	final int 	SCROLL_UP			= 1;
	final int 	SCROLL_DOWN		= 2;
	final int 	SCROLL_LEFT		= 3;
	final int 	SCROLL_RIGHT		= 4;
	
	/**
	 * The extended error codes are numbered from this base, 301 to 306.
	 */
	final int		EXTENDED_BIXOLON        = 300;
	final int		JPOS_EXX_BADARGUMENT        = EXTENDED_BIXOLON+1;
	final int		JPOS_EXX_INCAPABLE          = EXTENDED_BIXOLON+2;
	final int		JPOS_EXX_TIMEOUT            = EXTENDED_BIXOLON+3;
	final int		JPOS_EXX_INVALIDMODE        = EXTENDED_BIXOLON+4;
	final int		JPOS_EXX_DEVBUSY            = EXTENDED_BIXOLON+5;
	final int		JPOS_EXX_PORTUSED           = EXTENDED_BIXOLON+6;
		
	
	/**
	*
	* @param condition
	* @throws JposException
	*/
	public void checkPreCondition(int condition) throws JposException{
		
		// Checks run in the order claimed, enabled, opened, so only the first failed condition is
		// reported. With condition 0x03 on an unclaimed device, JPOS_E_NOTCLAIMED is thrown even
		// if the device is also disabled. The enabled test needs both of its bits, so a mask of
		// 0x02 alone does not trigger it.
		if((condition & CONDITION_CLAIMED) == CONDITION_CLAIMED && !claimed)
		{
			JposException e = new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claimed");
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode() ,e);
			throw e;
		}

		if((condition & CONDITION_ENABLED) == CONDITION_ENABLED && !deviceEnabled)
		{
			JposException e = new JposException(JposConst.JPOS_E_DISABLED, "device is disabled.");
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode() ,e);
			throw e;
		}

		if((condition & CONDITION_OPENED) == CONDITION_OPENED && !opened)
		{
			JposException e = new JposException(JposConst.JPOS_E_CLOSED, "device is not opened");
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode() ,e);
			throw e;
		}
		
	}
	
	/**
	 * ResultCode/ResultCodeExtended Property to String.
	 * @param retCode
	 * @param retCodeExt 
	 * @return return of stateString.
	 */
	public String getResultCodeString(int retCode, int retCodeExt) {
		
		String p;
		
		// This text stays when retCode matches no case below.
		p = "Unknown error value";
		
		switch(retCode)
		{
			case JposConst.JPOS_SUCCESS:
				p = "Success";
				break;
	
			case JposConst.JPOS_E_CLOSED:
				p = "Closed";
				break;
				
			case JposConst.JPOS_E_CLAIMED:
				p = "Claimed";
				break;
				
			case JposConst.JPOS_E_NOTCLAIMED:
				p = "Notclaimed";
				break;
				
			case JposConst.JPOS_E_NOSERVICE:
				p = "Noservice";
				break;
				
			case JposConst.JPOS_E_DISABLED:
				p = "Disabled";
				break;
				
			case JposConst.JPOS_E_ILLEGAL:
				p = "Illegal";
				break;
				
			case JposConst.JPOS_E_NOHARDWARE:
				p = "Nohardware";
				break;
				
			case JposConst.JPOS_E_OFFLINE:
				p = "Offline";
				break;
				
			case JposConst.JPOS_E_NOEXIST:
				p = "Noexist";
				break;
			
			case JposConst.JPOS_E_EXISTS:
				p = "Exists";
				break;
			
			case JposConst.JPOS_E_FAILURE:
				p = "Failure";
				break;
			
			case JposConst.JPOS_E_TIMEOUT:
				p = "Timeout";
				break;
			
			case JposConst.JPOS_E_BUSY:
				p = "Busy";
				break;
			
			case JposConst.JPOS_E_EXTENDED:
				// An extended code outside 301 to 306 leaves the text as "Extended Error".
				p = "Extended Error";
				switch (retCodeExt) 
	            {
	            case JPOS_EXX_BADARGUMENT: p = "invaild argument";  break;
	            case JPOS_EXX_INCAPABLE: p = "incapable argument";  break;
	            case JPOS_EXX_TIMEOUT: p = "timeout";  break;
	            case JPOS_EXX_INVALIDMODE: p = "invalid mode";  break;
	            case JPOS_EXX_DEVBUSY: p = "device busy";  break;
	            case JPOS_EXX_PORTUSED: p = "port used";  break;
	            }
				break;

			default:
				break;
		}
		// The raw codes are always appended; JPOS_E_EXTENDED with 303 gives "timeout (" + retCode
		// + "/303)".
		return p + " (" + retCode + "/" + retCodeExt + ")";
	}
	
	/**
	 * ResultCode Property to String
	 * @return retrun value of stateString.
	 */
	public String getResultCodeString(){
		// Uses the last stored result and extended result codes.
		return getResultCodeString(resultCode, resultCodeExtended);
	}
}

/*
 * Implements the JavaPOS POSPrinterService12 calls on top of the shared printer base. Most
 * property getters forward to the printer property manager, which holds the device state the other
 * calls read and change. Most print calls build a command object, validate it, turn it into bytes
 * and wrap those in BXLPrintData. That data then goes to the transaction queue while a transaction
 * is open (control 11), to the page-mode queue while page mode control is 1, and otherwise to the
 * comms queue, with a new output ID in async mode. transactionPrint later drains the transaction
 * queue into one batch, and printImmediate writes straight to the port.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.CommandProcess;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.printers.command.EditByte;
import com.bixolon.jpos.services.printers.command.PrintBarcode;
import com.bixolon.jpos.services.printers.command.PrintBitmap;
import com.bixolon.jpos.services.printers.command.RotatePrint;
import com.bixolon.jpos.services.printers.command.SetBitmap;
import com.bixolon.jpos.services.printers.command.ValidateData;
import com.bixolon.jpos.services.util.BXLPrintData;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.LogManager;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.POSPrinterService12;

/**
 * Print Class for POSPrinterService12
 * 
 * <p>POSPrinterService12 인터페이스에 따라서 구현된 class입니다.</p>
 * 
 * @see com.bixolon.jpos.services.printers.BIXOLONPrinterService
 * @see com.bixolon.jpos.services.printers.PrinterBaseService
 */
public class PrinterService12 extends PrinterBaseService implements POSPrinterService12 {

	/***************************************
	 * Implement POSPrinterService12
	 ***************************************/

	@Override
	public int getCapCharacterSet() {
		// Each capability getter here only forwards to the property manager. Other methods in this
		// class read the same values: getCoverOpen and the paper-state getters check their sensor
		// capability, and the sideways getters check the rotation capabilities. Changing what the
		// property manager reports therefore changes their results too.
		return getPrinterPropertyManager().getCapCharacterSet();
	}

	@Override
	public boolean getCapConcurrentJrnRec() {
		return getPrinterPropertyManager().isCapConcurrentJrnRec();
	}

	@Override
	public boolean getCapConcurrentJrnSlp() {
		return getPrinterPropertyManager().isCapConcurrentJrnSlp();
	}

	@Override
	public boolean getCapConcurrentRecSlp() {
		return getPrinterPropertyManager().isCapConcurrentRecSlp();
	}

	@Override
	public boolean getCapCoverSensor() {
		return getPrinterPropertyManager().isCapCoverSensor();
	}

	@Override
	public boolean getCapJrn2Color() {
		return getPrinterPropertyManager().isCapJrn2Color();
	}

	@Override
	public boolean getCapJrnBold() {
		return getPrinterPropertyManager().isCapJrnBold();
	}

	@Override
	public boolean getCapJrnDhigh() {
		return getPrinterPropertyManager().isCapJrnDhigh();
	}

	@Override
	public boolean getCapJrnDwide() {
		return getPrinterPropertyManager().isCapJrnDwide();
	}

	@Override
	public boolean getCapJrnDwideDhigh() {
		return getPrinterPropertyManager().isCapJrnDwideDhigh();
	}

	@Override
	public boolean getCapJrnEmptySensor() {
		return getPrinterPropertyManager().isCapJrnEmptySensor();
	}

	@Override
	public boolean getCapJrnItalic() {
		return getPrinterPropertyManager().isCapJrnItalic();
	}

	@Override
	public boolean getCapJrnNearEndSensor() {
		return getPrinterPropertyManager().isCapJrnNearEndSensor();
	}

	@Override
	public boolean getCapJrnPresent() {
		return getPrinterPropertyManager().isCapJrnPresent();
	}

	@Override
	public boolean getCapJrnUnderline() {
		return getPrinterPropertyManager().isCapJrnUnderline();
	}

	@Override
	public boolean getCapRec2Color() {
		return getPrinterPropertyManager().isCapRec2Color();
	}

	/**
	 * This getter and the next two declare JposException, unlike the other capability getters,
	 * although each body only forwards to the property manager.
	 */
	@Override
	public boolean getCapRecBarCode() throws JposException {
		return getPrinterPropertyManager().isCapRecBarCode();
	}

	@Override
	public boolean getCapRecBitmap() throws JposException {
		return getPrinterPropertyManager().isCapRecBitmap();
	}

	@Override
	public boolean getCapRecBold() throws JposException {
		return getPrinterPropertyManager().isCapRecBold();
	}

	@Override
	public boolean getCapRecDhigh() {
		return getPrinterPropertyManager().isCapRecDhigh();
	}

	@Override
	public boolean getCapRecDwide() {
		return getPrinterPropertyManager().isCapRecDwide();
	}

	@Override
	public boolean getCapRecDwideDhigh() {
		return getPrinterPropertyManager().isCapRecDwideDhigh();
	}

	@Override
	public boolean getCapRecEmptySensor() {
		return getPrinterPropertyManager().isCapRecEmptySensor();
	}

	@Override
	public boolean getCapRecItalic() {
		return getPrinterPropertyManager().isCapRecItalic();
	}

	@Override
	public boolean getCapRecLeft90() {
		return getPrinterPropertyManager().isCapRecLeft90();
	}

	@Override
	public boolean getCapRecNearEndSensor() {
		return getPrinterPropertyManager().isCapRecNearEndSensor();
	}

	@Override
	public boolean getCapRecPapercut() {
		return getPrinterPropertyManager().isCapRecPapercut();
	}

	@Override
	public boolean getCapRecPresent() {
		return getPrinterPropertyManager().isCapRecPresent();
	}

	@Override
	public boolean getCapRecRight90() {
		return getPrinterPropertyManager().isCapRecRight90();
	}

	@Override
	public boolean getCapRecRotate180() {
		return getPrinterPropertyManager().isCapRecRotate180();
	}

	@Override
	public boolean getCapRecStamp() {
		return getPrinterPropertyManager().isCapRecStamp();
	}

	@Override
	public boolean getCapRecUnderline() {
		return getPrinterPropertyManager().isCapRecUnderline();
	}

	@Override
	public boolean getCapSlp2Color() {
		return getPrinterPropertyManager().isCapSlp2Color();
	}

	@Override
	public boolean getCapSlpBarCode() {
		return getPrinterPropertyManager().isCapSlpBarCode();
	}

	@Override
	public boolean getCapSlpBitmap() {
		return getPrinterPropertyManager().isCapSlpBitmap();
	}

	@Override
	public boolean getCapSlpBold() {
		return getPrinterPropertyManager().isCapSlpBold();
	}

	@Override
	public boolean getCapSlpDhigh() {
		return getPrinterPropertyManager().isCapSlpDhigh();
	}

	@Override
	public boolean getCapSlpDwide() {
		return getPrinterPropertyManager().isCapSlpDwide();
	}

	@Override
	public boolean getCapSlpDwideDhigh() {
		return getPrinterPropertyManager().isCapSlpDwideDhigh();
	}

	@Override
	public boolean getCapSlpEmptySensor() {
		return getPrinterPropertyManager().isCapSlpEmptySensor();
	}

	@Override
	public boolean getCapSlpFullslip() {
		return getPrinterPropertyManager().isCapSlpFullslip();
	}

	@Override
	public boolean getCapSlpItalic() {
		return getPrinterPropertyManager().isCapSlpItalic();
	}

	@Override
	public boolean getCapSlpLeft90() {
		return getPrinterPropertyManager().isCapSlpLeft90();
	}

	@Override
	public boolean getCapSlpNearEndSensor() {
		return getPrinterPropertyManager().isCapSlpNearEndSensor();
	}

	@Override
	public boolean getCapSlpPresent() {
		return getPrinterPropertyManager().isCapSlpPresent();
	}

	@Override
	public boolean getCapSlpRight90() {
		return getPrinterPropertyManager().isCapSlpRight90();
	}

	@Override
	public boolean getCapSlpRotate180() {
		return getPrinterPropertyManager().isCapSlpRotate180();
	}

	@Override
	public boolean getCapSlpUnderline() {
		return getPrinterPropertyManager().isCapSlpUnderline();
	}

	@Override
	public boolean getCapTransaction() {
		return getPrinterPropertyManager().isCapTransaction();
	}

	@Override
	public boolean getAsyncMode() {
		return getPrinterPropertyManager().isAsyncMode();
	}

	@Override
	public void setAsyncMode(boolean asyncMode) {
		// The hint is logged on every call, even when the requested mode equals the current one.
		LogManager.getInstance().writeHint("AsyncMode is " + asyncMode);
		// Only a real change is acted on, so setting the current value again leaves queued output
		// and the stored mode untouched.
		if (getPrinterPropertyManager().isAsyncMode() != asyncMode) {
			getPrinterPropertyManager().setAsyncMode(asyncMode);
			// Switching from async to synchronous mode clears the comms queue, which discards
			// output still waiting there. Switching to async clears nothing.
			if (asyncMode == false) getCommsQueueManager().clear();
		}
	}

	@Override
	public int getCharacterSet() {
		return getPrinterPropertyManager().getCharacterSet();
	}

	@Override
	public void setCharacterSet(int characterSet) throws JposException {
		LogManager.getInstance().writeHint("setCharacterSet : " + characterSet);
		boolean success = false;
		// The requested number must appear in CharacterSetList, a comma-separated string. Each
		// entry is scanned in order and the scan stops at the first entry whose number matches.
		String[] codeString = getPrinterPropertyManager().getCharacterSetList().split(",");
		for (int i=0; i<codeString.length; i++) {
			int check = 0;
			try {
				// Entries are either plain numbers or a number followed by a parenthesised part.
				// For example "852(x)" fails parseInt and is retried on the text before "(",
				// giving 852.
				check = Integer.parseInt(codeString[i]);
			} catch (NumberFormatException e) {
				// An entry with no "(" makes substring(0, -1) throw
				// StringIndexOutOfBoundsException, and a non-numeric prefix throws
				// NumberFormatException. Neither is turned into a JposException.
				check = Integer.parseInt(codeString[i].substring(0, codeString[i].indexOf("(")));
			}
			if(check == characterSet){
				// The number is stored as soon as a match is found, before the switch below picks
				// the encoding name.
				getPrinterPropertyManager().setCharacterSet(characterSet);
				success = true;
				break;
			}
		}

		if(success == true){
			// Maps the accepted number to the Java charset name kept as CharacterStr. For example
			// 850 stores "Cp850" and 1252 stores "Windows-1252". Numbers given an empty string,
			// including any unlisted number, all store the same empty value.
			switch (characterSet) {
			case 437:
				getPrinterPropertyManager().setCharacterStr("");
				break;
			case 737:
				getPrinterPropertyManager().setCharacterStr("");
				break;
			case 775:
				getPrinterPropertyManager().setCharacterStr("Cp775");
				break;
			case 850:
				getPrinterPropertyManager().setCharacterStr("Cp850");
				break;
			case 852:
				getPrinterPropertyManager().setCharacterStr("Cp852");
				break;
			case 855:
				getPrinterPropertyManager().setCharacterStr("Cp855");
				break;
			case 857:
				getPrinterPropertyManager().setCharacterStr("Cp857");
				break;
			case 858:
				getPrinterPropertyManager().setCharacterStr("Cp858");
				break;
			case 860:
				getPrinterPropertyManager().setCharacterStr("Cp860");
				break;
			case 862:
				getPrinterPropertyManager().setCharacterStr("Cp862");
				break;
			case 863:
				getPrinterPropertyManager().setCharacterStr("Cp863");
				break;
			case 864:
				getPrinterPropertyManager().setCharacterStr("Cp864");
				break;
			case 865:
				getPrinterPropertyManager().setCharacterStr("Cp865");
				break;
			case 866:
				getPrinterPropertyManager().setCharacterStr("Cp866");
				break;
			case 928:
				getPrinterPropertyManager().setCharacterStr("");
				break;
			case 1250:
				getPrinterPropertyManager().setCharacterStr("Windows-1250");
				break;
			case 1251:
				getPrinterPropertyManager().setCharacterStr("Windows-1251");
				break;
			case 1252:
				getPrinterPropertyManager().setCharacterStr("Windows-1252");
				break;
			case 1253:
				getPrinterPropertyManager().setCharacterStr("Windows-1253");
				break;
			case 1254:
				getPrinterPropertyManager().setCharacterStr("Windows-1254");
				break;
			case 1255:
				getPrinterPropertyManager().setCharacterStr("Windows-1255");
				break;
			case 1256:
				getPrinterPropertyManager().setCharacterStr("Windows-1256");
				break;
			case 1257:
				getPrinterPropertyManager().setCharacterStr("Windows-1257");
				break;
			case 1: // shift-jis
				getPrinterPropertyManager().setCharacterStr("Shift_JIS");
				break;
			// 41 shares the Windows-1258 name with 1258.
			case 41:
			case 1258:
				getPrinterPropertyManager().setCharacterStr("Windows-1258");
				break;
			// These listed numbers fall through to the default branch and behave exactly like any
			// unlisted accepted number.
			case 23:
			case 27:
			case 31:
			case 32:
			case 34:
			case 35:
			case 39:
			case 42:
			case 255:
			default:
				getPrinterPropertyManager().setCharacterStr("");
				break;
			}
		} else {
			// A number missing from CharacterSetList leaves CharacterSet and CharacterStr
			// unchanged and fails with 106, the JavaPOS illegal code.
			throw new JposException(106, "The characterset is invalid");
		}
	}

	@Override
	public String getCharacterSetList() {
		return getPrinterPropertyManager().getCharacterSetList();
	}

	@Override
	public boolean getCoverOpen() {
		// Returns true only when the device has a cover sensor and the stored flag is set. Without
		// the sensor capability the stored flag is ignored and false is returned.
		if (getPrinterPropertyManager().isCapCoverSensor() && getPrinterPropertyManager().isCoverOpen()) return true; else return false;
	}

	@Override
	public int getErrorLevel() {
		return getPrinterPropertyManager().getErrorLevel();
	}

	@Override
	public int getErrorStation() {
		return getPrinterPropertyManager().getErrorStation();
	}

	@Override
	public String getErrorString() {
		return getPrinterPropertyManager().getErrorString();
	}

	@Override
	public boolean getFlagWhenIdle() {
		return getPrinterPropertyManager().isFlagWhenIdle();
	}

	@Override
	public void setFlagWhenIdle(boolean flagWhenIdle) {
		LogManager.getInstance().writeHint("setFlagWhenIdle : " + flagWhenIdle);
		// Turns a one-shot idle status update request on or off.
		if (flagWhenIdle) {
			// The idle event fires at once only when all three conditions hold: device enabled,
			// async mode on and state 2. In synchronous mode, or while disabled, the request is
			// stored even if the device is idle.
			if(getPrinterPropertyManager().isDeviceEnabled() && getAsyncMode() && getState() == 2) {
				// If the state of the device is S_IDLE.
				getEventCallbacks().fireStatusUpdateEvent(new StatusUpdateEvent(this, 1001));
				LogManager.getInstance().writeNotice(1001, "PTR_SUE_IDLE( in setFlagWhenIdle in PrinterService12)");
			} else {
				// Otherwise, the flag is retained until the device state transitions from S_BUSY to S_IDLE, 
				// at which time a status update event is fired.
				getPrinterPropertyManager().setFlagWhenIdle(true);
			}
		} else {
			// Clearing the flag only resets the stored value; no event is fired.
			getPrinterPropertyManager().setFlagWhenIdle(false);
		}
	}

	@Override
	public String getFontTypefaceList() {
		return getPrinterPropertyManager().getFontTypefaceList();
	}

	@Override
	public boolean getJrnEmpty() {
		// Same rule as getCoverOpen: the stored journal-empty flag counts only when the journal
		// empty sensor capability is true.
		if (getCapJrnEmptySensor() && getPrinterPropertyManager().isJrnEmpty()) return true; else return false;
	}

	@Override
	public boolean getJrnLetterQuality() {
		return getPrinterPropertyManager().isJrnLetterQuality();
	}

	@Override
	public void setJrnLetterQuality(boolean letterQuality) throws JposException {
		// Journal settings are read-only in this service. Every journal setter throws 106 and
		// leaves the stored value as it was.
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public int getJrnLineChars() {
		return getPrinterPropertyManager().getJrnLineChars();
	}

	@Override
	public void setJrnLineChars(int chars) throws JposException {
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public String getJrnLineCharsList() {
		return getPrinterPropertyManager().getJrnLineCharsList();
	}

	@Override
	public int getJrnLineHeight() {
		return getPrinterPropertyManager().getJrnLineHeight();
	}

	@Override
	public void setJrnLineHeight(int height) throws JposException {
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public int getJrnLineSpacing() {
		return getPrinterPropertyManager().getJrnLineSpacing();
	}

	@Override
	public void setJrnLineSpacing(int spacing) throws JposException {
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public int getJrnLineWidth() {
		return getPrinterPropertyManager().getJrnLineWidth();
	}

	@Override
	public boolean getJrnNearEnd() {
		// The near-end flag is reported only when the near-end sensor capability is present;
		// otherwise the result is false.
		if (getCapJrnNearEndSensor() && getPrinterPropertyManager().isJrnNearEnd()) return true; else return false;
	}

	@Override
	public int getMapMode() {
		return getPrinterPropertyManager().getMapMode();
	}

	@Override
	public void setMapMode(int mapMode) throws JposException {
		// MapMode accepts 1 to 4, the JavaPOS dots, twips, English and metric modes. For example 0
		// or 5 fails with 106 before anything changes.
		if(mapMode < 1 || mapMode > 4) {
			throw new JposException(106, "The parameter is an invalid parameter");
		} else {
			try{
				// Setting the mode already in force does nothing and logs nothing.
				if (getPrinterPropertyManager().getMapMode() != mapMode)	{    	
					int currentMapmode = getPrinterPropertyManager().getMapMode();
					// Receipt line height, spacing and width are converted from the old unit to
					// the new one before the new mode is stored. This keeps the stored metrics
					// expressed in whatever MapMode is current. The old mode is read once so all
					// three conversions use the same source unit.
					setRecLineHeight(CommandSet.MapMode(currentMapmode, mapMode, getRecLineHeight()));
					setRecLineSpacing(CommandSet.MapMode(currentMapmode, mapMode, getRecLineSpacing()));
					setRecLineWidth(CommandSet.MapMode(currentMapmode, mapMode, getRecLineWidth()));

					getPrinterPropertyManager().setMapMode(mapMode);
					LogManager.getInstance().writeHint("setMapMode : " + mapMode);
				}
			} catch(Exception e){
				// Any exception from the conversions or setters, including a JposException, is
				// rethrown as 106 with the original attached as cause.
				throw new JposException(106, "setMapMode", e);
			}
		}
	}

	@Override
	public int getOutputID() throws JposException {
		return getPrinterPropertyManager().getOutputID();
	}

	@Override
	public String getRecBarCodeRotationList() {
		return getPrinterPropertyManager().getRecBarCodeRotationList();
	}

	@Override
	public boolean getRecEmpty() {
		// Receipt empty follows the same sensor rule: without the empty sensor capability it
		// reports false.
		if (getCapRecEmptySensor() && getPrinterPropertyManager().isRecEmpty()) return true; else return false;
	}

	@Override
	public boolean getRecLetterQuality() {
		return getPrinterPropertyManager().isRecLetterQuality();
	}

	@Override
	public void setRecLetterQuality(boolean letterQuality) throws JposException {
		// Receipt letter quality cannot be changed here; this setter always throws 106.
		throw new JposException(106, "Device does not support this method in current service");
	}

	@Override
	public int getRecLineChars() {
		return getPrinterPropertyManager().getRecLineChars();
	}

	@Override
	public void setRecLineChars(int recLineChars) throws JposException {
		try{
			// Range checking of the width is left to the property manager. Any exception it raises
			// comes back as 106 with the original as cause.
			getPrinterPropertyManager().setRecLineChars(recLineChars);
		} catch(Exception e){
			throw new JposException(106, "setRecLineChars", e);
		}
	}

	@Override
	public String getRecLineCharsList() {
		return getPrinterPropertyManager().getRecLineCharsList();
	}

	@Override
	public int getRecLineHeight() {
		return getPrinterPropertyManager().getRecLineHeight();
	}

	@Override
	public void setRecLineHeight(int recLineHeight) throws JposException {
		// No range check is done here. setMapMode also goes through this setter and the spacing
		// and width setters when it rescales the metrics.
		getPrinterPropertyManager().setRecLineHeight(recLineHeight);
	}

	@Override
	public int getRecLineSpacing() {
		return getPrinterPropertyManager().getRecLineSpacing();
	}

	@Override
	public void setRecLineSpacing(int recLineSpacing) throws JposException {
		getPrinterPropertyManager().setRecLineSpacing(recLineSpacing);
	}

	@Override
	public int getRecLinesToPaperCut() {
		return getPrinterPropertyManager().getRecLinesToPaperCut();
	}

	@Override
	public int getRecLineWidth() {
		return getPrinterPropertyManager().getRecLineWidth();
	}

	@Override
	public void setRecLineWidth(int recLineWidth) throws JposException {
		getPrinterPropertyManager().setRecLineWidth(recLineWidth);
	}

	@Override
	public boolean getRecNearEnd() {
		// Receipt near-end follows the same sensor rule as the other paper-state getters.
		if (getCapRecNearEndSensor() && getPrinterPropertyManager().isRecNearEnd()) return true; else return false;
	}

	@Override
	public int getRecSidewaysMaxChars() {
		// Sideways limits are reported as 0 when neither left nor right 90-degree rotation is
		// supported, whatever the property manager holds.
		if (getCapRecLeft90() || getCapRecRight90()) return getPrinterPropertyManager().getRecSidewaysMaxChars(); else return 0;
	}

	@Override
	public int getRecSidewaysMaxLines() {
		// Same rotation-capability rule as getRecSidewaysMaxChars, applied to the line limit.
		if (getCapRecLeft90() || getCapRecRight90()) return getPrinterPropertyManager().getRecSidewaysMaxLines(); else return 0;
	}

	@Override
	public int getRotateSpecial() {
		return getPrinterPropertyManager().getRotateSpecial();
	}

	@Override
	public void setRotateSpecial(int rotateSpecial) throws JposException {
		// Only normal (1) and 180 degree (259) rotation are accepted.
		if (rotateSpecial == 1 || rotateSpecial == 259) {
			getPrinterPropertyManager().setRotateSpecial(rotateSpecial);
		} else throw new JposException(106, "Device does not support this method in current service");
	}

	@Override
	public String getSlpBarCodeRotationList() {
		return getPrinterPropertyManager().getSlpBarCodeRotationList();
	}

	@Override
	public boolean getSlpEmpty() {
		// The slip-empty flag is reported only with a slip empty sensor; otherwise the result is
		// false.
		if (getCapSlpEmptySensor() && getPrinterPropertyManager().isSlpEmpty()) return true; else return false;
	}

	@Override
	public boolean getSlpLetterQuality() {
		return getPrinterPropertyManager().isSlpLetterQuality();
	}

	@Override
	public void setSlpLetterQuality(boolean letterQuality) throws JposException {
		// Slip settings are read-only in this service. Letter quality, line chars, height and
		// spacing setters all throw 106.
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public int getSlpLineChars() {
		return getPrinterPropertyManager().getSlpLineChars();
	}

	@Override
	public void setSlpLineChars(int chars) throws JposException {
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public String getSlpLineCharsList() {
		return getPrinterPropertyManager().getSlpLineCharsList();
	}

	@Override
	public int getSlpLineHeight() {
		return getPrinterPropertyManager().getSlpLineHeight();
	}

	@Override
	public void setSlpLineHeight(int height) throws JposException {
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public int getSlpLinesNearEndToEnd() {
		return getPrinterPropertyManager().getSlpLineHeight();
	}

	@Override
	public int getSlpLineSpacing() {
		return getPrinterPropertyManager().getSlpLineSpacing();
	}

	@Override
	public void setSlpLineSpacing(int spacing) throws JposException {
		throw new JposException(106, "Device does not support this method");
	}

	@Override
	public int getSlpLineWidth() {
		return getPrinterPropertyManager().getSlpLineWidth();
	}

	@Override
	public int getSlpMaxLines() {
		// A full-slip printer reports 0 max lines. Otherwise the stored limit is returned.
		if (getCapSlpFullslip()) return 0; else return getPrinterPropertyManager().getSlpMaxLines();
	}

	@Override
	public boolean getSlpNearEnd() {
		// The slip near-end flag is reported only with a slip near-end sensor.
		if (getCapSlpNearEndSensor() && getPrinterPropertyManager().isSlpNearEnd()) return true; else return false;
	}

	@Override
	public int getSlpSidewaysMaxChars() {
		// Slip sideways limits are 0 unless a slip 90-degree rotation capability is present.
		if (getCapSlpLeft90() || getCapSlpRight90()) return getPrinterPropertyManager().getSlpSidewaysMaxChars(); else return 0;
	}

	@Override
	public int getSlpSidewaysMaxLines() {
		if (getCapSlpLeft90() || getCapSlpRight90()) return getPrinterPropertyManager().getSlpSidewaysMaxLines(); else return 0;
	}

	@Override
	public void beginInsertion(int timeout) throws JposException {
		// Slip insertion and removal are not offered. The begin and end variants all throw 106.
		throw new JposException(106, "Device does not support this method in current service");
	}

	@Override
	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	@Override
	public void clearOutput() {
		LogManager.getInstance().writeHint("clearOutput!!!");

		// The comms, transaction and page-mode queues are cleared together, and only when a comms
		// queue manager exists. Error events are cleared in either case.
		if (getCommsQueueManager() != null) {
			getCommsQueueManager().clear();
			getTransactionQueue().clear();
			getPagemodeQueue().clear();
		}

		getCommunicationManager().getPrinterEventQueueManager().clearErrorEvent();

		// Resetting transaction control to 12 ends any open transaction, so later print calls go
		// to the comms queue and not the cleared transaction queue. Page mode control is set to 4,
		// away from the value 1 that diverts output into the page-mode queue.
		getPrinterPropertyManager().setTransactionControl(12);
		getPrinterPropertyManager().setPagemodeControl(4);
		try {
			// A JposException from resetting the page mode station is swallowed so clearOutput,
			// which declares none, can finish.
			getPrinterPropertyManager().setPageModeStation(0);
		} catch(JposException e) { }
	}

	@Override
	public void cutPaper(int percentage) throws JposException {
		// Claim and enable state is checked before the cutter capability, so a disabled device
		// fails even when it has no cutter.
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());
		// Without a cutter the call only logs a hint and returns normally; no exception reaches
		// the caller.
		if (getCapRecPapercut() == false) {
			LogManager.getInstance().writeHint("Printer not has cutter");
		}
		else {
			//execute command(message send to printer);
			BXLPrintData bxlData = new BXLPrintData();
			// The cut is flagged for sync checking. The percentage goes to CommandSet without any
			// range check here.
			bxlData.setCheckSync(true);
			byte[] buffer = CommandSet.getCutPaperCommand(percentage);
			bxlData.setPrintData(buffer);
			// Inside a transaction the cut joins the transaction queue with no output ID. Page
			// mode control is not consulted, so outside a transaction the cut goes to the comms
			// queue even in page mode.
			if (getPrinterPropertyManager().getTransactionControl() == 11) {
				getTransactionQueue().addLast(bxlData);
			} else {
				if (getPrinterPropertyManager().isAsyncMode()) {
					// In async mode each job takes the next output ID from the property manager.
					// Synchronous jobs are not given one.
					bxlData.setOutputID(getPrinterPropertyManager().increaseOutputID());
				}
				// The comms queue is told the current mode before every enqueue, because
				// setAsyncMode only updates the property manager and clears the queue.
				getCommsQueueManager().setAsyncMode(getAsyncMode());
				getCommsQueueManager().addLast(bxlData);
			}
		}
	}

	@Override
	public void endInsertion() throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	@Override
	public void endRemoval() throws JposException {
		throw new JposException(106, "Device does not support this method in current service");
	}

	@Override
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException {
		LogManager.getInstance().writeHint("printBarcode <Symbol: " + symbology + ", Height: " + height + ", Width: " + width + ", Allignment: " + alignment + ", TextPosition: " + textPosition + ", Data: " + data + ">");

		// The barcode capability is checked before claim and enable, so an unsupporting printer
		// fails with 106 even when it is not claimed.
		if (getPrinterPropertyManager().isCapRecBarCode() == false) {
			LogManager.getInstance().writeLog(LogManager.WARNING, 0, 0, "Device does not support this method in current service");
			throw new JposException(106, "Device does not support this method in current service");
		}

		try {
			int mapMode = getPrinterPropertyManager().getMapMode();   
			// Width and height arrive in MapMode units and are converted to dots first, so
			// PrintBarcode validates and builds with dot values.
			width = CommandSet.Mapmode2Dots(mapMode, width);
			height = CommandSet.Mapmode2Dots(mapMode, height);

			checkClaimedAndDeviceEnabled(getPrinterPropertyManager());

			// The receipt line width is passed whatever the station argument is.
			CommandProcess commsCmd = new PrintBarcode(station, data, symbology, height, width, alignment, textPosition, getPrinterPropertyManager().getRecLineWidth());
			commsCmd.checkValidateParameter();
			byte[] buffer = commsCmd.getCommand((BIXOLONPrinterService) this);

			BXLPrintData bxlData = new BXLPrintData();
			bxlData.setPrintData(buffer);
			// Routing order: an open transaction (11) wins, then page mode control 1, then the
			// comms queue.
			if (getPrinterPropertyManager().getTransactionControl() == 11) {
				getTransactionQueue().addLast(bxlData);
			}
			else {
				if (getPrinterPropertyManager().getPagemodeControl() == 1) {
					getPagemodeQueue().addLast(bxlData);
				}
				else {
					if (getPrinterPropertyManager().isAsyncMode()) {
						bxlData.setOutputID(getPrinterPropertyManager().increaseOutputID());
					}
					getCommsQueueManager().setAsyncMode(getAsyncMode());
					getCommsQueueManager().addLast(bxlData);
				}
			}
		}
		catch (JposException je) {
			// JposExceptions are logged and rethrown unchanged. Other exception types pass through
			// without logging.
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		LogManager.getInstance().writeHint("printBitmap <fileName: " + fileName + ", Width: " + width + ", Allignment: " + alignment + ">");

		// Here claim and enable are checked before any parameter validation, unlike printBarCode.
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());

		try {
			CommandProcess commsCmd = new PrintBitmap(station, fileName, width, alignment, getPrinterPropertyManager().getRecLineWidth());
			commsCmd.checkValidateParameter();
			byte[] buffer = commsCmd.getCommand((BIXOLONPrinterService) this, false);

			BXLPrintData bxlData = new BXLPrintData();
			bxlData.setPrintData(buffer);
			// The buffer is flagged as image data; the transaction batch later turns this flag
			// into type bit 1.
			bxlData.setImageData(true);
			if (getPrinterPropertyManager().getTransactionControl() == 11) {
				// Inside a transaction a one-byte sync entry is queued ahead of the image. The
				// batch built by transactionPrint therefore holds a type-2 item before the type-1
				// image item.
				BXLPrintData s = new BXLPrintData();
				s.setPrintData(new byte[1]);
				s.setCheckSync(true);
				
				getTransactionQueue().addLast(s);
				getTransactionQueue().addLast(bxlData);
			}
			else {
				if (getPrinterPropertyManager().getPagemodeControl() == 1) {
					// Bitmaps cannot be buffered in page mode. Outside a transaction, page mode
					// control 1 makes this call fail with 106.
					throw new JposException(106, "Device does not support this method in current service");
				}
				else {
					if (getPrinterPropertyManager().isAsyncMode()) {
						bxlData.setOutputID(getPrinterPropertyManager().increaseOutputID());
					}
					getCommsQueueManager().setAsyncMode(getAsyncMode());
					getCommsQueueManager().addLast(bxlData);
				}
			}
		}
		catch(JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			// Error 109, the JavaPOS no-exist code, is logged and swallowed, so the caller sees a
			// normal return. Every other code is rethrown.
			if (je.getErrorCode() == 109) return; else throw je;
		}
	}

	@Override
	public void printImmediate(int station, String data) throws JposException {
		LogManager.getInstance().writeHint("printImmediate <data: " + data + ">");
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());
		try {
			// Validation and execute run against the service first. The command they yield is
			// appended after the current initialize settings to form the buffer.
			ValidateData validateData = new ValidateData(station, data);
			validateData.checkValidateParameter();
			validateData.execute((BIXOLONPrinterService) this);
			byte[] buffer = ((BIXOLONPrinterService) this).getInitializeSetting();
			buffer = EditByte.insertTail(buffer, validateData.getCommand());
			// Error state is checked before and after the write. The port is written directly,
			// bypassing the transaction, page-mode and comms queues. While the state is 4, the
			// JavaPOS error state, the write is skipped and the call returns without sending.
			getCommsQueueManager().doCheckErrorState(false);
			if (getPrinterPropertyManager().getState() != 4) {
				getCommunicationManager().writePort(buffer);
			}
			getCommsQueueManager().doCheckErrorState(false);
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void printNormal(int station, String data) throws JposException {
		LogManager.getInstance().writeHint("printNormal <data: " + data + ">");
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());

		try {			
			ValidateData validateData = new ValidateData(station, data);
			validateData.checkValidateParameter();
			validateData.execute((BIXOLONPrinterService) this);

			byte[] buffer = ((BIXOLONPrinterService) this).getInitializeSetting();
			buffer = EditByte.insertTail(buffer, validateData.getCommand());
			BXLPrintData bxlData = new BXLPrintData();
			// Sync checking is requested only when the validated data includes a cut. The image
			// flag likewise comes from the parsed data.
			bxlData.setCheckSync(validateData.isIncludeCutting());
			bxlData.setImageData(validateData.isImageData());
			bxlData.setPrintData(buffer);

			// Same routing as printBarCode: transaction queue, then page-mode queue, then comms
			// queue with an output ID in async mode.
			if (getPrinterPropertyManager().getTransactionControl() == 11) {
				getTransactionQueue().addLast(bxlData);
			}
			else {
				if (getPrinterPropertyManager().getPagemodeControl() == 1) {
					getPagemodeQueue().addLast(bxlData);
				}
				else {
					if (getPrinterPropertyManager().isAsyncMode()) {
						bxlData.setOutputID(getPrinterPropertyManager().increaseOutputID());
					}
					getCommsQueueManager().setAsyncMode(getAsyncMode());
					getCommsQueueManager().addLast(bxlData);
				}
			}
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void printTwoNormal(int stations, String data1, String data2) throws JposException {
		try {
			// Each two-station code is accepted both plain (3, 5, 6) and with bit 0x8000 set
			// (32771, 32773, 32774). The matching concurrent capability must be true, or 106 is
			// thrown and logged.
			if (stations == 32771 || stations == 3) {
				if (getPrinterPropertyManager().isCapConcurrentJrnRec() == false) {
					throw new JposException(106, "Device does not support this method in current service");
				}
			}
			else if (stations == 32773 || stations == 5) {
				if (getPrinterPropertyManager().isCapConcurrentJrnSlp() == false) {
					throw new JposException(106, "Device does not support this method in current service");
				}
			}
			else if ((stations == 32774 || stations == 6) && getPrinterPropertyManager().isCapConcurrentRecSlp() == false) {
				throw new JposException(106, "Device does not support this method in current service");
			}
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void rotatePrint(int station, int rotation) throws JposException {
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());

		try {
			// Rotation commands go to the transaction queue while one is open. Otherwise they are
			// added to the comms queue as built, with no output ID and no mode update.
			CommandProcess commsCmd = new RotatePrint(station, rotation);
			commsCmd.checkValidateParameter();
			byte[] buffer = commsCmd.getCommand((BIXOLONPrinterService) this);

			BXLPrintData bxlData = new BXLPrintData();
			bxlData.setPrintData(buffer);
			if (getPrinterPropertyManager().getTransactionControl() == 11) {
				getTransactionQueue().addLast(bxlData);
			}
			else {
				getCommsQueueManager().addLast(bxlData);
			}
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
		LogManager.getInstance().writeHint("setBitmap <bitmapNumber: " + bitmapNumber + ", fileName: " + fileName + ", Width: " + width + ", Allignment: " + alignment + ">");

		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());

		try {
			// Validation runs even when the file name is empty, so an invalid number, station or
			// alignment fails before a slot is cleared.
			SetBitmap commsCmd = new SetBitmap(bitmapNumber, station, fileName, width, alignment, getPrinterPropertyManager().getRecLineWidth());
			commsCmd.checkValidateParameter();
			if (fileName.isEmpty()) {
				// Bitmap numbers are 1-based but slots are 0-based, so bitmapNumber 1 uses slot 0.
				// An empty name clears the slot. Otherwise the built command bytes are stored in
				// the property manager and not sent now.
				getPrinterPropertyManager().setSetBitmapObject(bitmapNumber - 1, null);
			} else {
				getPrinterPropertyManager().setSetBitmapObject(bitmapNumber - 1, commsCmd.getCommand((BIXOLONPrinterService) this, false));
			}
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			// As in printBitmap, error 109 is logged and swallowed while other codes are rethrown.
			if (je.getErrorCode() == 109) return; else throw je;
		}
	}

	@Override
	public void setLogo(int location, String data) throws JposException {
		LogManager.getInstance().writeHint("setLogo <location: " + location + ", data: " + data + ">");
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());

		try {
			// Location 1 sets the top logo and 2 the bottom logo. The text is only stored; nothing
			// is sent to the printer here.
			if (location == 1 || location == 2) {
				if (location == 1) {
					getPrinterPropertyManager().setTopLogo(data);
				}
				else if (location == 2) {
					getPrinterPropertyManager().setBottomLogo(data);
				}
			} else throw new JposException(106, "Wrong location");
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void transactionPrint(int station, int control) throws JposException {
		LogManager.getInstance().writeHint("transactionPrint <control: " + control + ">");
		checkClaimedAndDeviceEnabled(getPrinterPropertyManager());
		try {
			// Only station 2 (receipt) and controls 11 (start) and 12 (end) are accepted.
			// Requesting the control already in force does nothing.
			if (station != 2) throw new JposException(106, "Wrong station");
			if (control != 12 && control != 11) throw new JposException(106, "Wrong control");

			//check current
			if (getPrinterPropertyManager().getTransactionControl() != control) {
				if (control == 12) {
					// Ending a transaction packs every buffered item, in queue order, into one
					// BXLPrintData with a type bitmask: sync adds 2, image adds 1, many-count adds
					// 4. For example an image needing sync gives 3, and the marker from
					// printBitmap gives 2. An empty queue still yields an empty batch.
					BXLPrintData bxlData = new BXLPrintData();
					bxlData.setTransactionPrint(true);
					while (!getTransactionQueue().isEmpty()) {
						BXLPrintData temp = (BXLPrintData) getTransactionQueue().pop();
						int dataType = 0;
						if (temp.isCheckSync()) dataType += 2;
						if (temp.isImageData()) dataType += 1;
						if (temp.isManyCount()) dataType += 4;						
						bxlData.getDataQueue().addLast(temp.getDataQueueToArrayByte());				
						bxlData.getDataTypeQueue().addLast(dataType);						
					}
					// The whole batch gets a single output ID in async mode, not one per buffered
					// item.
					if (getPrinterPropertyManager().isAsyncMode()) {
						bxlData.setOutputID(getPrinterPropertyManager().increaseOutputID());
					}
					getCommsQueueManager().setAsyncMode(getAsyncMode());
					getCommsQueueManager().addLast(bxlData);

					// Control returns to 12 after the batch is queued, so later print calls go
					// straight to the comms queue.
					getPrinterPropertyManager().setTransactionControl(12);

					// In async mode the call waits in 10 ms steps until the comms queue reports it
					// has started running, with no timeout. In synchronous mode the loop is
					// skipped.
					while (!getCommsQueueManager().isRunningStart() && getAsyncMode()) {
						BXLUtil.Sleep(10L);
					}
					return;
				} else if (control == 11) {
					// Starting a transaction drops anything left in the transaction queue before
					// buffering begins.
					getTransactionQueue().clear();
					getPrinterPropertyManager().setTransactionControl(11);
				}
			}
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}

	@Override
	public void validateData(int station, String data) throws JposException {
		try {
			// Runs the same validation and execute as printNormal but without a claim or enable
			// check. The resulting command is neither queued nor written to the port.
			ValidateData validateData = new ValidateData(station, data);
			validateData.checkValidateParameter();
			validateData.execute((BIXOLONPrinterService) this);
		}
		catch (JposException je) {
			LogManager.getInstance().writeError(je.getErrorCode(), je.getErrorCodeExtended(), je.getMessage());
			throw je;
		}
	}
}

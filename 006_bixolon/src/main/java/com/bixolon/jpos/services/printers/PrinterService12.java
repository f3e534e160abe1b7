/*
 * Implements the JavaPOS 1.2 POS printer service on top of PrinterBaseService. Capability and
 * property getters read fields held in the base class, and print methods turn their arguments into
 * device command bytes. Most print methods first run checkPreCondition(3). They then validate
 * their arguments through a command object (ValidateData, BarcodeCommand, BitmapCommand or
 * RotatePrint), wrap the resulting bytes in a JPOSPrintData and pass it to printOrEnqueue, usually
 * with asyncMode. Each finishes with checkResultCode; JposExceptions are logged and rethrown, and
 * any other exception becomes JPOS_E_FAILURE. Journal and slip stations report no support: their
 * capabilities are false or zero and their setters throw JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BarcodeCommand;
import com.bixolon.jpos.services.printers.command.BitmapCommand;
import com.bixolon.jpos.services.printers.command.CommandProcess;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.printers.command.RotatePrint;
import com.bixolon.jpos.services.printers.command.ValidateData;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService12;

/**
 * Receipt capabilities are read from boolean fields of PrinterBaseService, while every journal and
 * slip capability is a fixed constant returned here.
 */
public class PrinterService12 extends PrinterBaseService implements POSPrinterService12 {

	/**
	 * @see jpos.services.POSPrinterService12#getCapCharacterSet()
	 */
	public int getCapCharacterSet() {
		// charSetSupported is the value reported here; setCharacterSet never changes it.
		return charSetSupported;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapConcurrentJrnRec()
	 */
	public boolean getCapConcurrentJrnRec() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapConcurrentJrnSlp()
	 */
	public boolean getCapConcurrentJrnSlp() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapConcurrentRecSlp()
	 */
	public boolean getCapConcurrentRecSlp() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapCoverSensor()
	 */
	public boolean getCapCoverSensor() {
		// Reports capRecPresent, the same field getCoverOpen uses as its gate.
		return capRecPresent;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrn2Color()
	 */
	public boolean getCapJrn2Color() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnBold()
	 */
	public boolean getCapJrnBold() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnDhigh()
	 */
	public boolean getCapJrnDhigh() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnDwide()
	 */
	public boolean getCapJrnDwide() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnDwideDhigh()
	 */
	public boolean getCapJrnDwideDhigh() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnEmptySensor()
	 */
	public boolean getCapJrnEmptySensor() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnItalic()
	 */
	public boolean getCapJrnItalic() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnNearEndSensor()
	 */
	public boolean getCapJrnNearEndSensor() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnPresent()
	 */
	public boolean getCapJrnPresent() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapJrnUnderline()
	 */
	public boolean getCapJrnUnderline() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRec2Color()
	 */
	public boolean getCapRec2Color() {
		return capRecLetterQuality;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecBarCode()
	 */
	public boolean getCapRecBarCode() {
		// Returns capRecPapers, the same field printBarCode checks before it accepts a barcode, so
		// the two always agree on barcode support.
		return capRecPapers;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecBitmap()
	 */
	public boolean getCapRecBitmap() {
		return capRecBarCode;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecBold()
	 */
	public boolean getCapRecBold() {
		return capRecBitmap;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecDhigh()
	 */
	public boolean getCapRecDhigh() {
		return capRecRotate;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecDwide()
	 */
	public boolean getCapRecDwide() {
		return capRecWhiteBlack;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecDwideDhigh()
	 */
	public boolean getCapRecDwideDhigh() {
		return capRecFullCut;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecEmptySensor()
	 */
	public boolean getCapRecEmptySensor() {
		return capSlpRotate;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecItalic()
	 */
	public boolean getCapRecItalic() {
		return capSlpBitmap;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecLeft90()
	 */
	public boolean getCapRecLeft90() {
		return capSlpBarCode;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecNearEndSensor()
	 */
	public boolean getCapRecNearEndSensor() {
		return capSlpLetterQuality;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecPapercut()
	 */
	public boolean getCapRecPapercut() {
		// Reads capSlpLineSpacing; cutPaper calls this method to decide whether to send the cut
		// command at all.
		return capSlpLineSpacing;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecPresent()
	 */
	public boolean getCapRecPresent() {
		return capRecRuledLine;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecRight90()
	 */
	public boolean getCapRecRight90() {
		return capSlpFullCut;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecRotate180()
	 */
	public boolean getCapRecRotate180() {
		return capRecRotate180;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecStamp()
	 */
	public boolean getCapRecStamp() {
		return capSlpRotate180;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapRecUnderline()
	 */
	public boolean getCapRecUnderline() {
		return capRecCoverOpen;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlp2Color()
	 */
	public boolean getCapSlp2Color() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpBarCode()
	 */
	public boolean getCapSlpBarCode() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpBitmap()
	 */
	public boolean getCapSlpBitmap() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpBold()
	 */
	public boolean getCapSlpBold() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpDhigh()
	 */
	public boolean getCapSlpDhigh() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpDwide()
	 */
	public boolean getCapSlpDwide() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpDwideDhigh()
	 */
	public boolean getCapSlpDwideDhigh() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpEmptySensor()
	 */
	public boolean getCapSlpEmptySensor() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpFullslip()
	 */
	public boolean getCapSlpFullslip() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpItalic()
	 */
	public boolean getCapSlpItalic() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpLeft90()
	 */
	public boolean getCapSlpLeft90() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpNearEndSensor()
	 */
	public boolean getCapSlpNearEndSensor() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpPresent()
	 */
	public boolean getCapSlpPresent() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpRight90()
	 */
	public boolean getCapSlpRight90() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpRotate180()
	 */
	public boolean getCapSlpRotate180() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapSlpUnderline()
	 */
	public boolean getCapSlpUnderline() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCapTransaction()
	 */
	public boolean getCapTransaction() {
		// Reads capSlpPresent; transactionPrint does not consult this method before it starts or
		// ends a transaction.
		return capSlpPresent;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getAsyncMode()
	 */
	public boolean getAsyncMode() {
		return asyncMode;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setAsyncMode(boolean)
	 */
	public void setAsyncMode(boolean b) throws JposException {
		// The trace is written before the comparison, so every call is logged even when the mode
		// stays the same.
		ServiceTracer.getInstance().writeLog(this, "AsyncMode<" + b + ">");

		// Only a real change has an effect. Switching to synchronous mode also calls
		// clearAsyncPrintQ, while switching to asynchronous mode just stores the flag.
		if (this.asyncMode != b) {
			this.asyncMode = b;
			if (!this.asyncMode) {
				clearAsyncPrintQ();
			}
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCharacterSet()
	 */
	public int getCharacterSet() {
		return characterSet;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setCharacterSet(int)
	 */
	@Override
	public void setCharacterSet(int i) {
		// The argument is ignored and characterSet keeps its value, so getCharacterSet is
		// unaffected by this call; only a debug line is written.
		ServiceTracer.getInstance().writeDebug(this, "setCharacterSet in PrinterService12");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCharacterSetList()
	 */
	public java.lang.String getCharacterSetList() {
		return characterSetList;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getCoverOpen()
	 */
	public boolean getCoverOpen() {
		// True only when both capRecPresent and coverOpen are set; with capRecPresent false, a
		// stored coverOpen value is never reported.
		if (capRecPresent && coverOpen) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getErrorLevel()
	 */
	public int getErrorLevel() {
		return errorLevel;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getErrorStation()
	 */
	public int getErrorStation() {
		return errorStation;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getErrorString()
	 */
	public String getErrorString() {
		return errorString;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getFlagWhenIdle()
	 */
	public boolean getFlagWhenIdle() {
		return flagWhenIdle;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setFlagWhenIdle(boolean)
	 */
	@Override
	public void setFlagWhenIdle(boolean b) throws JposException {
		super.setFlagWhenIdle(b);
	}

	/**
	 * @see jpos.services.POSPrinterService12#getFontTypefaceList()
	 */
	public String getFontTypefaceList() {
		return fontTypefaceList;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnEmpty()
	 */
	public boolean getJrnEmpty() {
		if (getCapJrnEmptySensor()) {
		}
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnLetterQuality()
	 */
	public boolean getJrnLetterQuality() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setJrnLetterQuality(boolean)
	 */
	public void setJrnLetterQuality(boolean b) throws JposException {
		// Every journal property setter rejects the call with JPOS_E_ILLEGAL, which matches
		// getCapJrnPresent returning false.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnLineChars()
	 */
	public int getJrnLineChars() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setJrnLineChars(int)
	 */
	public void setJrnLineChars(int i) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnLineCharsList()
	 */
	public String getJrnLineCharsList() {
		return "";
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnLineHeight()
	 */
	public int getJrnLineHeight() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setJrnLineHeight(int)
	 */
	public void setJrnLineHeight(int i) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnLineSpacing()
	 */
	public int getJrnLineSpacing() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setJrnLineSpacing(int)
	 */
	public void setJrnLineSpacing(int i) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnLineWidth()
	 */
	public int getJrnLineWidth() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getJrnNearEnd()
	 */
	public boolean getJrnNearEnd() {
		if (getCapJrnNearEndSensor()) {
		}
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getMapMode()
	 */
	public int getMapMode() {
		return mapMode;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setMapMode(int)
	 */
	public void setMapMode(int i) throws JposException {
		// Accepts only the values 1 through 4. For example, 0 or 5 throws JPOS_E_ILLEGAL before
		// any state changes.
		if ((i < 1) || (i > 4)) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "The parameter is an invalid parameter");
		}

		try {
			// Setting the mode already in effect is a no-op: nothing is rescaled or logged.
			if (this.mapMode != i) {
				// The old mode is kept in tempMapMode because each conversion needs the source
				// unit, and mapMode is overwritten only after all three values have been
				// converted.
				int tempMapMode = this.mapMode;
				// Height, spacing and width each go through CommandSet.MapMode from the old unit
				// to the new one, so the stored values stay expressed in the current mapMode.
				this.setRecLineHeight(CommandSet.MapMode(tempMapMode, i, getRecLineHeight()));
				this.setRecLineSpacing(CommandSet.MapMode(tempMapMode, i, getRecLineSpacing()));
				this.setRecLineWidth(CommandSet.MapMode(tempMapMode, i, getRecLineWidth()));
				this.mapMode = i;
				ServiceTracer.getInstance().writeLog(this, "setMapMode : " + i);
			}
		} catch (Exception e) {
			// Any exception during conversion, including one from CommandSet.MapMode, is reported
			// as JPOS_E_ILLEGAL with the cause attached.
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setMapMode", e);
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getOutputID()
	 */
	public int getOutputID() {
		return outputID;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecBarCodeRotationList()
	 */
	public String getRecBarCodeRotationList() {
		return recBarCodeRotationList;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecEmpty()
	 */
	public boolean getRecEmpty() {
		// Reports recEmpty only when capSlpRotate is set; otherwise the result is false regardless
		// of recEmpty.
		if (capSlpRotate) {
			if (recEmpty) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLetterQuality()
	 */
	public boolean getRecLetterQuality() {
		return recLetterQuality;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setRecLetterQuality(boolean)
	 */
	public void setRecLetterQuality(boolean b) {
		// Stores the flag only; no command is sent to the device here.
		recLetterQuality = b;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLineChars()
	 */
	public int getRecLineChars() {
		return recLineChars;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setRecLineChars(int)
	 */
	public void setRecLineChars(int i) throws JposException {
		try {
			// recLineCharsList must hold at least two comma-separated integers, and entries after
			// the second are ignored. A shorter list or a non-numeric entry throws inside the try
			// and is rethrown as JPOS_E_ILLEGAL carrying the original message.
			String[] sList = recLineCharsList.split(",");
			int small = Integer.parseInt(sList[0]);
			int large = Integer.parseInt(sList[1]);

			// Snaps the request to the nearer of the two listed widths, using integer division for
			// the midpoint. With a list of 42,56 the midpoint is 42 + 14/2 = 49, so 0 to 49
			// selects 42 and 50 or more selects 56. A negative value matches neither branch and
			// leaves recLineChars unchanged.
			if (i >= 0 && i <= small + (large - small) / 2) {
				recLineChars = small;
			} else if (i > small + (large - small) / 2) {
				recLineChars = large;
			}
		} catch (Exception ex) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, ex.getMessage() + "");
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLineCharsList()
	 */
	public String getRecLineCharsList() {
		return recLineCharsList;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLineHeight()
	 */
	public int getRecLineHeight() {
		return recLineHeight;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setRecLineHeight(int)
	 */
	public void setRecLineHeight(int i) {
		// Stored as given, in current mapMode units, and traced; setMapMode calls this with values
		// it has already converted.
		recLineHeight = i;
		ServiceTracer.getInstance().writeLog(this, "recLineHeight : " + i);
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLineSpacing()
	 */
	public int getRecLineSpacing() {
		return recLineSpacing;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setRecLineSpacing(int)
	 */
	public void setRecLineSpacing(int i) {
		recLineSpacing = i;
		ServiceTracer.getInstance().writeLog(this, "recLineSpacing : " + i);
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLinesToPaperCut()
	 */
	public int getRecLinesToPaperCut() {
		return recLinesToPaperCut;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecLineWidth()
	 */
	public int getRecLineWidth() {
		return recLineWidth;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setRecLineWidth(int)
	 */
	public void setRecLineWidth(int i) {
		recLineWidth = i;
		ServiceTracer.getInstance().writeLog(this, "recLineWidth : " + i);
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecNearEnd()
	 */
	public boolean getRecNearEnd() {
		// recNearEnd is reported only when capSlpLetterQuality is set; otherwise the result is
		// false.
		if (capSlpLetterQuality) {
			return recNearEnd;
		} else {
			return false;
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecSidewaysMaxChars()
	 */
	public int getRecSidewaysMaxChars() {
		// Returns recSidewaysMaxChars when either capSlpBarCode or capSlpFullCut is set, otherwise
		// 0; getRecSidewaysMaxLines uses the same gate.
		if (capSlpBarCode || capSlpFullCut) {
			return recSidewaysMaxChars;
		} else {
			return 0;
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRecSidewaysMaxLines()
	 */
	public int getRecSidewaysMaxLines() {
		if (capSlpBarCode || capSlpFullCut) {
			return recSidewaysMaxLines;
		} else {
			return 0;
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#getRotateSpecial()
	 */
	public int getRotateSpecial() {
		return rotateSpecial;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setRotateSpecial(int)
	 */
	public void setRotateSpecial(int i) throws JposException {
		// Only the two literal values 259 and 1 are accepted. Any other value throws
		// JPOS_E_ILLEGAL, and rotateSpecial keeps its previous value.
		if (i == 259 || i == 1) {
			this.rotateSpecial = i;
		} else {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}

	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpBarCodeRotationList()
	 */
	public java.lang.String getSlpBarCodeRotationList() {
		return "";
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpEmpty()
	 */
	public boolean getSlpEmpty() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLetterQuality()
	 */
	public boolean getSlpLetterQuality() {
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setSlpLetterQuality(boolean)
	 */
	public void setSlpLetterQuality(boolean b) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLineChars()
	 */
	public int getSlpLineChars() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setSlpLineChars(int)
	 */
	public void setSlpLineChars(int i) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLineCharsList()
	 */
	public java.lang.String getSlpLineCharsList() {
		return "";
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLineHeight()
	 */
	public int getSlpLineHeight() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setSlpLineHeight(int)
	 */
	public void setSlpLineHeight(int i) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLinesNearEndToEnd()
	 */
	public int getSlpLinesNearEndToEnd() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLineSpacing()
	 */
	public int getSlpLineSpacing() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#setSlpLineSpacing(int)
	 */
	public void setSlpLineSpacing(int i) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method");
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpLineWidth()
	 */
	public int getSlpLineWidth() {
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpMaxLines()
	 */
	public int getSlpMaxLines() {
		if (getCapSlpFullslip()) {
		}
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpNearEnd()
	 */
	public boolean getSlpNearEnd() {
		if (getCapSlpNearEndSensor()) {
		}
		return false;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpSidewaysMaxChars()
	 */
	public int getSlpSidewaysMaxChars() {
		if (getCapSlpLeft90() || getCapSlpRight90()) {
		}
		return 0;
	}

	/**
	 * @see jpos.services.POSPrinterService12#getSlpSidewaysMaxLines()
	 */
	public int getSlpSidewaysMaxLines() {
		if (getCapSlpLeft90() || getCapSlpRight90()) {
		}
		return 0;
	}

	/**
	 * Assigns powerState directly; no trace line or event is produced here.
	 */
	public void setPowerState(int i) {
		powerState = i;
	}

	/**
	 * @see jpos.services.POSPrinterService12#beginInsertion(int)
	 */
	public void beginInsertion(int timeout) throws JposException {
		// Slip insertion and removal always throw JPOS_E_ILLEGAL, matching getCapSlpPresent
		// returning false.
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");

	}

	/**
	 * @see jpos.services.POSPrinterService12#beginRemoval(int)
	 */
	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");

	}

	/**
	 * @see jpos.services.POSPrinterService12#clearOutput()
	 */
	@Override
	public void clearOutput() throws JposException {
		super.clearOutput();
	}

	/**
	 * @see jpos.services.POSPrinterService12#cutPaper(int)
	 */
	public void cutPaper(int percentage) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "cutPaper");
		// checkPreCondition(3) runs before the try, so a JposException it throws reaches the
		// caller without the error trace written in the catch blocks below; the other print
		// methods share this layout.
		checkPreCondition(3);
		try {
			// Cut paper
			if (!getCapRecPapercut()) {
				ServiceTracer.getInstance().writeLog(this, "Printer not has cutter");
			} else {
				JPOSPrintData printData = new JPOSPrintData();
				// The percentage goes unchanged into CommandSet.getCutPaperCommand, and the
				// resulting bytes follow asyncMode like any other output.
				printData.setPrintData(CommandSet.getCutPaperCommand(percentage));
				printOrEnqueue(printData, asyncMode);
			}

			// Every output path in this class ends by calling checkResultCode after the data has
			// been handed to printOrEnqueue.
			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-cutPaper");
		} catch (JposException e) {
			// JposExceptions keep their own error code; only other exceptions are wrapped below as
			// JPOS_E_FAILURE with their message.
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#endInsertion()
	 */
	public void endInsertion() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	/**
	 * @see jpos.services.POSPrinterService12#endRemoval()
	 */
	public void endRemoval() throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	/**
	 * @see jpos.services.POSPrinterService12#printBarCode(int, java.lang.String,
	 *      int, int, int, int, int)
	 */
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
			int textPosition) throws JposException {
		// The full data string and all layout arguments are written to the trace log on every
		// call.
		ServiceTracer.getInstance().writeLog(this, "printBarcode <Symbol: " + symbology + ", Height: " + height
				+ ", Width: " + width + ", Allignment: " + alignment + ", TextPosition: " + textPosition + ", Data: "
				+ data + ">");
		// Barcode support is checked first, even before checkPreCondition, against capRecPapers,
		// the same field getCapRecBarCode returns. Without it the call throws JPOS_E_ILLEGAL.
		if (!capRecPapers) {
			ServiceTracer.getInstance().writeLog(this, "Device does not support this method in current service");
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
		}
		checkPreCondition(3);
		try {

			// Width and height are converted from current mapMode units into dots before
			// validation, so BarcodeCommand always receives dot values. The receipt line width it
			// is given is converted the same way.
			width = CommandSet.Mapmode2Dots(getMapMode(), width);
			height = CommandSet.Mapmode2Dots(getMapMode(), height);

			// Validate Data
			CommandProcess validateData = new BarcodeCommand(station, data, symbology, height, width, alignment,
					textPosition, CommandSet.Mapmode2Dots(getMapMode(), getRecLineWidth()));
			// Validation runs before getCommand, so bad parameters throw before any bytes are
			// built or sent.
			validateData.checkValidateParameter();
			// The cast requires this object's runtime class to extend StandardPrinterService;
			// otherwise the ClassCastException is caught below and reported as JPOS_E_FAILURE.
			byte[] printData = validateData.getCommand((StandardPrinterService) this);

			JPOSPrintData data2 = new JPOSPrintData();
			data2.setPrintData(printData);

			printOrEnqueue(data2, asyncMode);

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-printBarCode");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#printBitmap(int, java.lang.String,
	 *      int, int)
	 */
	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "printBitmap <fileName: " + fileName + ", Width: " + width
				+ ", Allignment: " + alignment + ">");
		checkPreCondition(3);
		try {

			// Validate data
			BitmapCommand validateData = new BitmapCommand(station, fileName, width, alignment,
					CommandSet.Mapmode2Dots(mapMode, getRecLineWidth()));
			// BitmapCommand receives the receipt line width converted to dots, while the requested
			// width and alignment are passed as given.
			validateData.checkValidateParameter();

			// The split path is never taken; the whole bitmap is always sent at once
			boolean isSplit = false;
			if (isSplit) {
				BufferedImage[] imageList = validateData.processImage((StandardPrinterService) this,
						bitmapDitheringOption, bitmapBrightness, bitmapGrayScale, bitmapSplitCount);
				for (int i = 0; i < imageList.length; i++) {
					byte[] printData = validateData.getCommand((StandardPrinterService) this, imageList[i],
							bitmapTwoColor, bitmapThreshold, bitmapGrayScale, bitmapTransferRLE, bitmapSplitCount);
					JPOSPrintData data = new JPOSPrintData();
					data.setPrintData(printData);
					data.setImageData(true);
					printOrEnqueue(data, asyncMode);
				}
			} else {
				// Every bitmap setting held by the base class (two-color, dithering, brightness,
				// threshold, gray scale, RLE transfer and split count) is passed to getCommand,
				// which turns the file into printer bytes.
				byte[] printData = validateData.getCommand((StandardPrinterService) this, bitmapTwoColor,
						bitmapDitheringOption, bitmapBrightness, bitmapThreshold, bitmapGrayScale, bitmapTransferRLE,
						bitmapSplitCount);
				JPOSPrintData data = new JPOSPrintData();
				data.setPrintData(printData);
				data.setImageData(true);
				printOrEnqueue(data, asyncMode);
			}

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-printBitmap");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			// A JPOS_E_NOEXIST error is logged and then swallowed, so the call returns normally;
			// every other JposException is rethrown.
			if (e.getErrorCode() == JposConst.JPOS_E_NOEXIST)
				return;
			else
				throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#printImmediate(int, java.lang.String)
	 */
	public void printImmediate(int station, String data) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "printImmediate <data: " + data + ">");
		checkPreCondition(3);
		try {

			// Validate Data
			ValidateData validateData = new ValidateData(station, data);
			// execute runs against this service before the command bytes are read, and printNormal
			// and validateData keep the same order of checkValidateParameter, then execute, then
			// getCommand.
			validateData.checkValidateParameter();
			validateData.execute((StandardPrinterService) this);
			// The output of getInitializeSetting and the validated command are combined through
			// CommonUtility.insertTail, so the initialization bytes travel in the same buffer as
			// the text.
			byte[] printData = CommonUtility.insertTail(((StandardPrinterService) this).getInitializeSetting(),
					validateData.getCommand());

			JPOSPrintData data2 = new JPOSPrintData();
			data2.setPrintData(printData);

			// immediatePrintMode is raised only around the send, and printOrEnqueue receives false
			// in place of asyncMode, unlike the other print methods.
			immediatePrintMode = true;
			printOrEnqueue(data2, false);
			immediatePrintMode = false;

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-printImmediate");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#printNormal(int, java.lang.String)
	 */
	public void printNormal(int station, String data) throws JposException {
		// Follows the same steps as printImmediate, except that printOrEnqueue receives asyncMode
		// and the image flag is taken from the validated data.
		ServiceTracer.getInstance().writeLog(this, "printNormal <data: " + data + ">");
		checkPreCondition(3);
		try {

			// Validate Data
			ValidateData validateData = new ValidateData(station, data);
			validateData.checkValidateParameter();
			validateData.execute((StandardPrinterService) this);
			byte[] printData = CommonUtility.insertTail(((StandardPrinterService) this).getInitializeSetting(),
					validateData.getCommand());

			JPOSPrintData data2 = new JPOSPrintData();
			// The flag comes from validateData.isImageData(); transactionPrint later reads this
			// flag on the items held in transactionQueue.
			data2.setImageData(validateData.isImageData());
			data2.setPrintData(printData);

			printOrEnqueue(data2, asyncMode);

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-printNormal");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#printTwoNormal(int, java.lang.String,
	 *      java.lang.String)
	 */
	public void printTwoNormal(int station, String data1, String data2) throws JposException {
		try {
			// Only the listed two-station combinations throw JPOS_E_ILLEGAL. Any other station
			// value returns without validating or printing data1 and data2.
			if (station == (POSPrinterConst.PTR_S_JOURNAL | POSPrinterConst.PTR_S_RECEIPT)
					|| station == (POSPrinterConst.PTR_TWO_RECEIPT_JOURNAL)) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			} else if (station == (POSPrinterConst.PTR_S_JOURNAL | POSPrinterConst.PTR_S_SLIP)
					|| station == (POSPrinterConst.PTR_TWO_SLIP_JOURNAL)) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			} else if (station == (POSPrinterConst.PTR_S_RECEIPT | POSPrinterConst.PTR_S_SLIP)
					|| station == (POSPrinterConst.PTR_TWO_RECEIPT_SLIP)) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		}
	}

	public void rotatePrint(int station, int rotation) throws JposException {
		// No entry trace is written here. Validation, command building and sending otherwise
		// follow the same pattern as printBarCode.
		checkPreCondition(3);
		try {
			// Validate Data
			CommandProcess validateData = new RotatePrint(station, rotation);
			validateData.checkValidateParameter();

			byte[] printData = validateData.getCommand((StandardPrinterService) this);

			JPOSPrintData data2 = new JPOSPrintData();
			data2.setPrintData(printData);
			printOrEnqueue(data2, asyncMode);

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-rotatePrint");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#setBitmap(int, int, java.lang.String,
	 *      int, int)
	 */
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment)
			throws JposException {
		ServiceTracer.getInstance().writeLog(this,
				"setBitmap <bitmapNumber: " + bitmapNumber + ", fileName: " + fileName + ", Width: " + width + ", Allignment: " + alignment + ">");
		checkPreCondition(3);
		try {

			// Bitmap numbers 1 to 20 map to storage slots 0 to 19; for example, bitmapNumber 1 is
			// stored at index 0. Out-of-range numbers throw JPOS_E_ILLEGAL only after
			// checkPreCondition has passed.
			if ((bitmapNumber < 1) || (bitmapNumber > 20))
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong bitmap Number");

			// An empty fileName clears the slot by storing null. A null fileName throws
			// NullPointerException at this test, which is reported as JPOS_E_FAILURE.
			if (fileName.equals("")) {
				setSetBitmapObject(bitmapNumber - 1, null);
			} else {
				// Validate Data
				BitmapCommand validateData = new BitmapCommand(station, fileName, width, alignment,
						CommandSet.Mapmode2Dots(mapMode, getRecLineWidth()));

				validateData.checkValidateParameter();

				// The bitmap is converted once, at this point. Two-color, dithering, brightness
				// and gray scale are fixed at 0, and only threshold, RLE transfer and split count
				// come from the current settings; the stored bytes are not sent here.
				setSetBitmapObject(bitmapNumber - 1, validateData.getCommand((StandardPrinterService) this, 0, 0,
						0, bitmapThreshold, 0, bitmapTransferRLE, bitmapSplitCount));
			}

			// Nothing is sent, so resultCode and resultCodeExtended are set to success directly
			// before checkResultCode reads them.
			resultCode = JposConst.JPOS_SUCCESS;
			resultCodeExtended = 0;

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-setBitmap");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			// As in printBitmap, JPOS_E_NOEXIST is logged and the call returns normally.
			if (e.getErrorCode() == JposConst.JPOS_E_NOEXIST)
				return;
			else
				throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#setLogo(int, java.lang.String)
	 */
	public void setLogo(int location, String data) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "setLogo <location: " + location + ", data: " + data + ">");
		checkPreCondition(3);
		try {

			// Only PTR_L_TOP and PTR_L_BOTTOM are valid; any other location throws JPOS_E_ILLEGAL.
			if ((location != POSPrinterConst.PTR_L_TOP) && (location != POSPrinterConst.PTR_L_BOTTOM))
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong location");

			// The logo string is only stored in topLogo or bottomLogo. Nothing is validated or
			// sent, and no result code is set.
			if (location == POSPrinterConst.PTR_L_TOP) {
				this.topLogo = data;
			} else if (location == POSPrinterConst.PTR_L_BOTTOM) {
				this.bottomLogo = data;
			}

			ServiceTracer.getInstance().writeDebug(this, "-setLogo");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#transactionPrint(int, int)
	 */
	public void transactionPrint(int station, int control) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "transactionPrint <control: " + control + ">");
		checkPreCondition(3);
		try {

			// Transactions are accepted for the receipt station only, and this check runs after
			// checkPreCondition.
			if (station != POSPrinterConst.PTR_S_RECEIPT)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong station");

			if ((control != POSPrinterConst.PTR_TP_NORMAL) && (control != POSPrinterConst.PTR_TP_TRANSACTION))
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong control");

			// Requesting the mode already in effect does nothing except run checkResultCode, so a
			// second PTR_TP_TRANSACTION leaves the queue intact.
			if (transactionControl != control) {
				if (control == POSPrinterConst.PTR_TP_NORMAL) {
					// Ending a transaction merges every queued item into one JPOSPrintData that is
					// flagged as a transaction print.
					JPOSPrintData data2 = new JPOSPrintData();
					data2.setTransactionPrint(true);

					// Items are popped until transactionQueue is empty. Each one adds its bytes
					// through setPrintData and a type entry of 1 for image data or 0 otherwise;
					// for example, a queue holding one text item and one bitmap records one 0 and
					// one 1.
					while (!transactionQueue.isEmpty()) {
						JPOSPrintData temp = (JPOSPrintData) transactionQueue.pop();
						int type = 0;
						if (temp.isImageData())
							type++;
						data2.setPrintData(temp.getDataQueueToArrayByte());
						data2.getDataTypeQueue().addLast(type);
					}
					// transactionControl is reset to normal before printOrEnqueue runs, so that
					// call already sees normal mode.
					transactionControl = POSPrinterConst.PTR_TP_NORMAL;

					printOrEnqueue(data2, asyncMode);
				} else if (control == POSPrinterConst.PTR_TP_TRANSACTION) {
					// Starting a transaction discards anything left in transactionQueue and sets
					// success codes by hand, since nothing is sent.
					transactionQueue.clear();
					transactionControl = POSPrinterConst.PTR_TP_TRANSACTION;
					resultCode = JposConst.JPOS_SUCCESS;
					resultCodeExtended = 0;
				}
			}

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-transactionPrint");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}
	}

	/**
	 * @see jpos.services.POSPrinterService12#validateData(int, java.lang.String)
	 */
	public void validateData(int station, String data) throws JposException {
		// Runs the same validation and execute steps as printNormal but builds and sends no
		// output. It also skips checkPreCondition and sets the result codes to success directly.
		try {
			// Validate Data
			ValidateData validateData = new ValidateData(station, data);

			validateData.checkValidateParameter();
			validateData.execute((StandardPrinterService) this);

			resultCode = JposConst.JPOS_SUCCESS;
			resultCodeExtended = 0;

			checkResultCode();
			ServiceTracer.getInstance().writeDebug(this, "-validateData");
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw e;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this, e);
			throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
		}

	}
}

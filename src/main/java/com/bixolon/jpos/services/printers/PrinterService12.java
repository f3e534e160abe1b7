/*
 * Serves the JavaPOS 1.12 POS printer interface for the receipt station only. Journal and slip
 * capability getters return fixed false or zero values, and their setters and the insertion and
 * removal methods throw error 106. Most output methods follow one path: checkPreCondition(3),
 * build bytes with a command generator (ValidateData, BarcodeCommand, BitmapCommand or
 * RotatePrint), wrap them in a JPOSPrintData, hand that to printOrEnqueue with the current
 * asyncMode, then call checkResultCode. Errors are logged through ServiceTracer and rethrown, and
 * any non-JavaPOS exception becomes a JposException with code 106. State shared with the base
 * class includes mapMode, the receipt line metrics, the character set and code page, the result
 * codes and the transaction queue.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.printers.command.BarcodeCommand;
import com.bixolon.jpos.services.printers.command.BitmapCommand;
import com.bixolon.jpos.services.printers.command.CommandGenerator;
import com.bixolon.jpos.services.printers.command.RotatePrint;
import com.bixolon.jpos.services.printers.command.ValidateData;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;

import jpos.JposException;
import jpos.services.POSPrinterService12;

/**
 * PrinterService12 class extends PrinterBaseService class, includes only JavaPOS 1.12 methods.
 */
public class PrinterService12 extends PrinterBaseService implements
		POSPrinterService12 {

	@Override
	public int getCapCharacterSet() {

		return this.capCharacterSet;
	}

	/**
	 * Concurrent printing between stations is always reported as unsupported, in line with the
	 * journal and slip capabilities below, which are all false.
	 */
	@Override
	public boolean getCapConcurrentJrnRec() {

		return false;
	}

	@Override
	public boolean getCapConcurrentJrnSlp() {

		return false;
	}

	@Override
	public boolean getCapConcurrentRecSlp() {

		return false;
	}

	@Override
	public boolean getCapCoverSensor() {

		return this.capCoverSensor;
	}

	/**
	 * Journal capabilities are fixed at false, matching getCapJrnPresent; every journal setter
	 * further down throws error 106 instead of storing a value.
	 */
	@Override
	public boolean getCapJrn2Color() {

		return false;
	}

	@Override
	public boolean getCapJrnBold() {

		return false;
	}

	@Override
	public boolean getCapJrnDhigh() {

		return false;
	}

	@Override
	public boolean getCapJrnDwide() {

		return false;
	}

	@Override
	public boolean getCapJrnDwideDhigh() {

		return false;
	}

	@Override
	public boolean getCapJrnEmptySensor() {

		return false;
	}

	@Override
	public boolean getCapJrnItalic() {

		return false;
	}

	@Override
	public boolean getCapJrnNearEndSensor() {

		return false;
	}

	@Override
	public boolean getCapJrnPresent() {

		return false;
	}

	@Override
	public boolean getCapJrnUnderline() {

		return false;
	}

	/**
	 * Receipt capabilities are not fixed here: each returns a field held by the base class, so
	 * they report whatever that class stored for the opened device.
	 */
	@Override
	public boolean getCapRec2Color() {

		return this.capRec2Color;
	}

	@Override
	public boolean getCapRecBarCode() {

		return this.capRecBarCode;
	}

	@Override
	public boolean getCapRecBitmap() {

		return this.capRecBitmap;
	}

	@Override
	public boolean getCapRecBold() {

		return this.capRecBold;
	}

	@Override
	public boolean getCapRecDhigh() {

		return this.capRecDhigh;
	}

	@Override
	public boolean getCapRecDwide() {

		return this.capRecDwide;
	}

	@Override
	public boolean getCapRecDwideDhigh() {

		return this.capRecDwideDhigh;
	}

	@Override
	public boolean getCapRecEmptySensor() {

		return this.capRecEmptySensor;
	}

	@Override
	public boolean getCapRecItalic() {

		return this.capRecItalic;
	}

	@Override
	public boolean getCapRecLeft90() {

		return this.capRecLeft90;
	}

	@Override
	public boolean getCapRecNearEndSensor() {

		return this.capRecNearEndSensor;
	}

	@Override
	public boolean getCapRecPapercut() {

		return this.capRecPapercut;
	}

	@Override
	public boolean getCapRecPresent() {

		return this.capRecPresent;
	}

	@Override
	public boolean getCapRecRight90() {

		return this.capRecRight90;
	}

	@Override
	public boolean getCapRecRotate180() {

		return this.capRecRotate180;
	}

	@Override
	public boolean getCapRecStamp() {

		return this.capRecStamp;
	}

	@Override
	public boolean getCapRecUnderline() {

		return this.capRecUnderline;
	}

	/**
	 * Slip capabilities are fixed at false like the journal ones, and the slip setters and
	 * insertion and removal methods throw error 106.
	 */
	@Override
	public boolean getCapSlp2Color() {

		return false;
	}

	@Override
	public boolean getCapSlpBarCode() {

		return false;
	}

	@Override
	public boolean getCapSlpBitmap() {

		return false;
	}

	@Override
	public boolean getCapSlpBold() {

		return false;
	}

	@Override
	public boolean getCapSlpDhigh() {

		return false;
	}

	@Override
	public boolean getCapSlpDwide() {

		return false;
	}

	@Override
	public boolean getCapSlpDwideDhigh() {

		return false;
	}

	@Override
	public boolean getCapSlpEmptySensor() {

		return false;
	}

	@Override
	public boolean getCapSlpFullslip() {

		return false;
	}

	@Override
	public boolean getCapSlpItalic() {

		return false;
	}

	@Override
	public boolean getCapSlpLeft90() {

		return false;
	}

	@Override
	public boolean getCapSlpNearEndSensor() {

		return false;
	}

	@Override
	public boolean getCapSlpPresent() {

		return false;
	}

	@Override
	public boolean getCapSlpRight90() {

		return false;
	}

	@Override
	public boolean getCapSlpRotate180() {

		return false;
	}

	@Override
	public boolean getCapSlpUnderline() {

		return false;
	}

	@Override
	public boolean getCapTransaction() {

		return this.capTransaction;
	}

	@Override
	public boolean getAsyncMode() {

		return this.asyncMode;
	}

	@Override
	public void setAsyncMode(boolean asyncMode) {

		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"AsyncMode<" + asyncMode + ">");

		if (this.asyncMode != asyncMode) {
			this.asyncMode = asyncMode;

			// Turning asynchronous mode off empties the pending asynchronous print queue, so jobs
			// queued earlier are dropped rather than printed after the switch.
			if (asyncMode == false) {
				this.clearAsyncPrintQ();
			}
		}
	}

	@Override
	public int getCharacterSet() {
		return this.characterSet;
	}

	@Override
	public void setCharacterSet(int characterSet) throws JposException {

		int check = 0;
		String[] codeString;
		boolean success = false;

		// The value 997 is handled apart from the list: per the error text it is the Unicode
		// setting, and it is accepted only when capCharacterSet is also 997.
		if (characterSet != 997) {
			// The list is split on commas, so each entry must be a number or a number followed by
			// a parenthesised suffix.
			codeString = this.characterSetList.split(",");

			for (int i = 0; i < codeString.length; i++) {
				check = 0;

				try {
					check = Integer.parseInt(codeString[i]);
				} catch (NumberFormatException e) {
					// An entry that is not a plain integer is parsed from its text before the
					// first "(". An entry with no "(" makes indexOf return -1, so substring throws
					// and the exception leaves this method.
					check = Integer.parseInt(codeString[i].substring(0,
							codeString[i].indexOf("(")));
				}

				if (check == characterSet) {
					// Map the requested character set to the printer code page
					switch (characterSet) {
					case 1:
						this.codepage = 1;
						break;
					case 23:
						this.codepage = 23;
						break;
					case 27:
						this.codepage = 27;
						break;
					case 31:
						this.codepage = 31;
						break;
					case 32:
						this.codepage = 32;
						break;
					case 34:
						this.codepage = 34;
						break;
					case 35:
						this.codepage = 35;
						break;
					case 39:
						this.codepage = 39;
						break;
					case 42:
						this.codepage = 42;
						break;
					case 48:
						this.codepage = 48;
						break;
					case 255:
						this.codepage = 255;
						break;

					// These character sets share the default code page 0, unless
					// changeCodepageforMobile is set; in that case 949, 932, 950 and 936 map to
					// 241, 242, 243 and 244, while 437 and 998 stay at 0.
					case 437:
					case 932:
					case 936:
					case 949:
					case 950:
					case 998:
						this.codepage = 0;

						if (this.changeCodepageforMobile == true) {
							if (characterSet == 949) {
								this.codepage = 241;
							} else if (characterSet == 932) {
								this.codepage = 242;
							} else if (characterSet == 950) {
								this.codepage = 243;
							} else if (characterSet == 936) {
								this.codepage = 244;
							} else {
								this.codepage = 0;
							}
						}
						break;
					case 737:
						this.codepage = 29;
						break;
					case 775:
						this.codepage = 30;
						break;
					case 850:
						this.codepage = 2;
						break;
					case 852:
						this.codepage = 18;
						break;
					case 855:
						this.codepage = 36;
						break;
					case 857:
						this.codepage = 37;
						break;
					case 858:
						// For 858 the code page depends on the device: a physicalDeviceName whose
						// first seven characters are "STP-103" gets 11, and every other name gets
						// 19.
						if (this.physicalDeviceName.substring(0, 7).equals("STP-103")) {
							this.codepage = 11;
						} else {
							this.codepage = 19;
						}
						break;
					case 860:
						this.codepage = 3;
						break;
					case 862:
						this.codepage = 21;
						break;
					case 863:
						this.codepage = 4;
						break;
					case 864:
						this.codepage = 22;
						break;
					case 865:
						this.codepage = 5;
						break;
					case 866:
						this.codepage = 17;
						break;
					case 928:
						this.codepage = 38;
						break;
					case 1250:
						this.codepage = 47;
						break;
					case 1251:
						this.codepage = 28;
						break;
					case 1252:
						this.codepage = 16;
						break;
					case 1253:
						this.codepage = 24;
						break;
					case 1254:
						this.codepage = 25;
						break;
					case 1255:
						this.codepage = 33;
						break;
					case 1256:
						this.codepage = 40;
						break;
					case 1257:
						this.codepage = 26;
						break;
					case 1258:
						this.codepage = 41;
						break;
					default:
						// A listed number with no mapping sets resultCode to 106 and returns
						// without an exception, leaving characterSet, codepage and changeCodepage
						// unchanged.
						this.resultCode = 106;
						return;
					}

					// changeCodepage tells later output that a new code page must be applied. The
					// method returns on the first match, so later duplicates in the list are never
					// examined.
					this.characterSet = characterSet;
					this.changeCodepage = true;
					success = true;
					return;
				}
			}

			if (success == false) {
				JposException je;
				je = new JposException(106,
						"The characterset is invalid");
				ServiceTracer.getInstance().writeError(this.logicalName, this,
						je.getErrorCode(), je);
				throw je;
			}
		} else {
			// The device must itself report 997 as its character set capability. Otherwise the
			// request throws error 106 and characterSet keeps its current value.
			if (this.capCharacterSet != 997) {
				JposException je;
				je = new JposException(106,
						"This device is not supported UNICODE.");
				ServiceTracer.getInstance().writeError(this.logicalName, this,
						je.getErrorCode(), je);
				throw je;
			} else {
				this.characterSet = characterSet;
			}
		}
	}

	@Override
	public String getCharacterSetList() {

		return this.characterSetList;
	}

	@Override
	public boolean getCoverOpen() {

		// Cover, paper empty and near end states report true only when the matching sensor
		// capability is present and the stored flag is set; without the sensor they stay false.
		if (this.capCoverSensor && this.coverOpen)
			return true;
		else
			return false;
	}

	@Override
	public int getErrorLevel() {

		return this.errorLevel;
	}

	@Override
	public int getErrorStation() {

		return this.errorStation;
	}

	@Override
	public String getErrorString() {

		return this.errorString;
	}

	@Override
	public boolean getFlagWhenIdle() {

		return this.flagWhenIdle;
	}

	@Override
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		super.setFlagWhenIdle(flagWhenIdle);
	}

	@Override
	public String getFontTypefaceList() {

		return this.fontTypefaceList;
	}

	// Journal is not supported
	@Override
	public boolean getJrnEmpty() {
		this.getCapJrnEmptySensor();
		return false;
	}

	@Override
	public boolean getJrnLetterQuality() {

		return false;
	}

	@Override
	public void setJrnLetterQuality(boolean jrnLetterQuality)
			throws JposException {

		throw new JposException(106,
				"Device does not support this method");
	}

	@Override
	public int getJrnLineChars() {

		return 0;
	}

	@Override
	public void setJrnLineChars(int jrnLineChars) throws JposException {

		throw new JposException(106,
				"Device does not support this method");

	}

	@Override
	public String getJrnLineCharsList() {

		return "";
	}

	@Override
	public int getJrnLineHeight() {

		return 0;
	}

	@Override
	public void setJrnLineHeight(int jrnLineHeight) throws JposException {

		throw new JposException(106,
				"Device does not support this method");

	}

	@Override
	public int getJrnLineSpacing() {

		return 0;
	}

	@Override
	public void setJrnLineSpacing(int jrnLineSpacing) throws JposException {

		throw new JposException(106,
				"Device does not support this method");

	}

	@Override
	public int getJrnLineWidth() {

		return 0;
	}

	@Override
	public boolean getJrnNearEnd() {

		this.getCapJrnNearEndSensor();
		return false;
	}

	@Override
	public int getMapMode() {

		return this.mapMode;
	}

	@Override
	public void setMapMode(int mapMode) throws JposException {

		// Only map modes 1 to 4 are accepted, and the range check runs before any state is
		// touched.
		if ((mapMode < 1) || (mapMode > 4)) { // 1 ~ 4
			throw new JposException(106,
					"The parameter is an invalid parameter");
		}

		int currentMapmode;

		try {
			// When the mode changes, the receipt line height, spacing and width are converted from
			// the old units to the new through BXLCommand.MapMode, so they describe the same
			// physical size. Each is read with the old mapMode still in place.
			if (this.mapMode != mapMode) {
				currentMapmode = this.mapMode;
				this.setRecLineHeight(BXLCommand.MapMode(currentMapmode,
						mapMode, this.getRecLineHeight()));
				this.setRecLineSpacing(BXLCommand.MapMode(currentMapmode,
						mapMode, this.getRecLineSpacing()));

				this.setRecLineWidth(BXLCommand.MapMode(currentMapmode,
						mapMode, this.getRecLineWidth()));
				// mapMode is assigned only after all three conversions finish. If any step throws,
				// the mode stays as it was and the exception is rethrown as error 106.
				this.mapMode = mapMode;
				ServiceTracer.getInstance().writeLog(this.logicalName, this,
						"setMapMode : " + mapMode);
			}
		} catch (Exception e) {
			throw new JposException(106, "setMapMode",
					e);
		}
	}

	@Override
	public int getOutputID() throws JposException {
		return this.outputID;
	}

	@Override
	public String getRecBarCodeRotationList() {

		return this.recBarCodeRotationList;
	}

	@Override
	public boolean getRecEmpty() {

		if (this.capRecEmptySensor && this.recEmpty)
			return true;
		else
			return false;
	}

	@Override
	public boolean getRecLetterQuality() {

		return this.recLetterQuality;
	}

	@Override
	public void setRecLetterQuality(boolean recLetterQuality)
			throws JposException {

		this.recLetterQuality = recLetterQuality;
	}

	@Override
	public int getRecLineChars() {

		return this.recLineChars;
	}

	@Override
	public void setRecLineChars(int recLineChars) throws JposException {

		try {
			// Values of 10 or less are raised to 10: a request for 5 stores 10, and a request for
			// 42 stores 42 unchanged.
			if (recLineChars <= 10) {
				recLineChars = 10;
			}

			this.recLineChars = recLineChars;
			ServiceTracer.getInstance().writeLog(this.logicalName, this,
					"recLineChars : " + recLineChars);
			// After the new character count is stored, SetPrintBaseMode applies it. Any exception
			// from it is reported as error 106 carrying its message.
			this.SetPrintBaseMode();
		} catch (Exception e) {
			throw new JposException(106, ""
					+ e.getMessage());
		}
	}

	@Override
	public String getRecLineCharsList() {

		return this.recLineCharsList;
	}

	@Override
	public int getRecLineHeight() {

		return this.recLineHeight;
	}

	@Override
	public void setRecLineHeight(int recLineHeight) throws JposException {

		// Height, spacing and width setters store the value as given, with no range check.
		// setMapMode relies on them to write the converted values back.
		this.recLineHeight = recLineHeight;
		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"recLineHeight : " + recLineHeight);
	}

	@Override
	public int getRecLineSpacing() {

		return this.recLineSpacing;
	}

	@Override
	public void setRecLineSpacing(int recLineSpacing) throws JposException {

		this.recLineSpacing = recLineSpacing;
		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"recLineSpacing : " + recLineSpacing);
	}

	@Override
	public int getRecLinesToPaperCut() {

		return this.recLinesToPaperCut;
	}

	@Override
	public int getRecLineWidth() {

		return this.recLineWidth;
	}

	public void setRecLineWidth(int recLineWidth) throws JposException {

		this.recLineWidth = recLineWidth;
		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"recLineWidth : " + recLineWidth);
	}

	@Override
	public boolean getRecNearEnd() {

		if (this.capRecNearEndSensor && this.recNearEnd)
			return true;
		else
			return false;
	}

	@Override
	public int getRecSidewaysMaxChars() {

		// Sideways limits are reported as 0 unless the receipt can rotate left or right by 90
		// degrees.
		if (!this.capRecLeft90 && !this.capRecRight90)
			return 0;
		else
			return this.recSidewaysMaxChars;
	}

	@Override
	public int getRecSidewaysMaxLines() {

		if (!this.capRecLeft90 && !this.capRecRight90)
			return 0;
		else
			return this.recSidewaysMaxLines;
	}

	@Override
	public int getRotateSpecial() {

		return this.rotateSpecial;
	}

	@Override
	public void setRotateSpecial(int rotateSpecial) throws JposException {

		// Only the two rotation specials 1 and 259 are accepted. Any other value throws error 106
		// and the stored value stays as it was.
		if ((rotateSpecial == 1)
				|| (rotateSpecial == 259))
			this.rotateSpecial = rotateSpecial;
		else
			throw new JposException(106,
					"Device does not support this method in current service");
	}

	@Override
	public String getSlpBarCodeRotationList() throws JposException {

		return "";
	}

	@Override
	public boolean getSlpEmpty() {
		return false;
	}

	// Slip is not supported
	@Override
	public boolean getSlpLetterQuality() {
		return false;
	}

	@Override
	public void setSlpLetterQuality(boolean recLetterQuality)
			throws JposException {
		throw new JposException(106,
				"Device does not support this method");
	}

	@Override
	public int getSlpLineChars() {
		return 0;
	}

	@Override
	public void setSlpLineChars(int recLineChars) throws JposException {
		throw new JposException(106,
				"Device does not support this method");

	}

	@Override
	public String getSlpLineCharsList() {

		return "";
	}

	@Override
	public int getSlpLineHeight() {

		return 0;
	}

	@Override
	public void setSlpLineHeight(int recLineHeight) throws JposException {

		throw new JposException(106,
				"Device does not support this method");

	}

	@Override
	public int getSlpLinesNearEndToEnd() {
		return 0;
	}

	@Override
	public int getSlpLineSpacing() {

		return 0;
	}

	@Override
	public void setSlpLineSpacing(int recLineSpacing) throws JposException {

		throw new JposException(106,
				"Device does not support this method");
	}

	@Override
	public int getSlpLineWidth() {

		return 0;
	}

	@Override
	public int getSlpMaxLines() {

		if (this.getCapSlpFullslip())
			return 0;
		else
			return 0;

	}

	@Override
	public boolean getSlpNearEnd() {

		this.getCapSlpNearEndSensor();
		return false;
	}

	@Override
	public int getSlpSidewaysMaxChars() {

		if (!this.getCapSlpLeft90() && !this.getCapSlpRight90())
			return 0;
		else
			return 0;
	}

	@Override
	public int getSlpSidewaysMaxLines() {

		if (!this.getCapSlpLeft90() && !this.getCapSlpRight90())
			return 0;
		else
			return 0;
	}

	/**
	 * A plain setter with no validation and no logging; other code can use it to record the power
	 * state it detected.
	 */
	public void setPowerState(int powerState) {

		this.powerState = powerState;
	}

	@Override
	public void beginInsertion(int timeout) throws JposException {

		throw new JposException(106,
				"Device does not support this method in current service");
	}

	@Override
	public void beginRemoval(int timeout) throws JposException {

		throw new JposException(106,
				"Device does not support this method in current service");
	}

	@Override
	public void clearOutput() {

		super.clearOutput();
	}

	@Override
	public void cutPaper(int percentage) throws JposException {

		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"cutPaper");
		// The precondition check runs before the cutter capability test, so a device that fails it
		// throws even when it has no cutter.
		this.checkPreCondition(3);

		try {
			// Without a cutter the call only logs the fact and returns normally after
			// checkResultCode; no exception is raised.
			if (!this.getCapRecPapercut()) {
				ServiceTracer.getInstance().writeLog(this.logicalName, this,
						"Device does not have a cutter");
			} else {
				// The cut is built from a fixed escape sequence handled by ValidateData on station
				// 2, the same validation and translation that normal text goes through.
				ValidateData validateData = new ValidateData(
						2, "\u001b|100P", (StandardPrinterService) this);
				validateData.checkValidateParameter();
				validateData.execute();

				byte[] buffer = null;
				buffer = CommonUtility.insertTail(buffer,
						validateData.getCommand());

				JPOSPrintData bxlData = new JPOSPrintData();
				bxlData.setPrintData(buffer);
				this.printOrEnqueue(bxlData, this.asyncMode);
			}

			// checkResultCode runs after the job is handed over, so a result stored by
			// printOrEnqueue can surface here as an exception.
			this.checkResultCode();

			ServiceTracer.getInstance().writeLog(this.logicalName, this,
					"-cutPaper");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void endInsertion() throws JposException {

		throw new JposException(106,
				"Device does not support this method in current service");
	}

	@Override
	public void endRemoval() throws JposException {

		throw new JposException(106,
				"Device does not support this method in current service");

	}

	@Override
	public void printBarCode(int station, String data, int symbology,
			int height, int width, int alignment, int textPosition)
			throws JposException {

		ServiceTracer.getInstance().writeLog(
				this.logicalName,
				this,
				"printBarcode <Symbol: " + symbology + ", Height: " + height
						+ ", Width: " + width + ", Allignment: " + alignment
						+ ", TextPosition: " + textPosition + ", Data: " + data
						+ ">");

		// The barcode capability is checked before the precondition, so an unsupported device gets
		// error 106 whatever its state.
		if (this.capRecBarCode == false) {
			ServiceTracer.getInstance().writeLog(this.logicalName, this,
					"Device does not support this method in current service");
			throw new JposException(106,
					"Device does not support this method in current service");
		}
		this.checkPreCondition(3);

		try {
			int mapMode = this.getMapMode();

			// Width and height arrive in the current map mode units and are converted to printer
			// dots before BarcodeCommand sees them. The receipt line width is converted the same
			// way and passed as the printable limit.
			width = BXLCommand.Mapmode2Dots(mapMode, width);
			height = BXLCommand.Mapmode2Dots(mapMode, height);

			CommandGenerator commsCmd = new BarcodeCommand(station, data,
					symbology, height, width, alignment, textPosition,
					BXLCommand.Mapmode2Dots(mapMode, this.getRecLineWidth()));
			// Parameter validation runs before any bytes are built, so invalid input throws before
			// anything is queued.
			commsCmd.checkValidateParameter();
			byte[] buffer = commsCmd.getCommand((StandardPrinterService) this);

			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(buffer);
			this.printOrEnqueue(bxlData, this.asyncMode);

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-printBarCode");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}

	}

	@Override
	public void printBitmap(int station, String fileName, int width,
			int alignment) throws JposException {

		ServiceTracer.getInstance().writeLog(
				this.logicalName,
				this,
				"printBitmap <fileName: " + fileName + ", Width: " + width
						+ ", Allignment: " + alignment + ">");

		this.checkPreCondition(3);

		try {
			// A positive bitmapASIS replaces the caller's width before unit conversion. Width -11
			// is the one value passed on without conversion to dots.
			if (this.bitmapASIS > 0) {
				width = this.bitmapASIS;
			}

			if (width != -11)
				width = BXLCommand.Mapmode2Dots(this.mapMode, width);

			// The receipt line width, converted to dots, gives BitmapCommand the printable limit
			// for scaling and alignment.
			BitmapCommand bitmap = new BitmapCommand(station, fileName, width,
					alignment, BXLCommand.Mapmode2Dots(this.mapMode,
							this.getRecLineWidth()));
			bitmap.checkValidateParameter();

			boolean oneStepProcess = true;
			byte[] buffer;

			if (oneStepProcess == false) {
				BufferedImage[] splitImage;
				splitImage = bitmap.processImage((StandardPrinterService) this,
						this.bitmapDitheringOption, this.bitmapBrightness,
						this.bitmapGrayScale, this.bitmapSplitCount);

				for (int i = 0; i < splitImage.length; i++) {
					buffer = bitmap.getCommand((StandardPrinterService) this, splitImage[i],
							this.bitmapTwoColor, this.bitmapThreshold,
							this.bitmapGrayScale, this.bitmapTransferRLE,
							this.bitmapSplitCount);

					JPOSPrintData bxlData = new JPOSPrintData();
					bxlData.setPrintData(buffer);
					this.printOrEnqueue(bxlData, this.asyncMode);
				}
			} else {

				// The whole image is turned into one command buffer using the stored dithering,
				// brightness, threshold, gray scale, RLE and split settings, and is sent as a
				// single print job.
				buffer = bitmap.getCommand((StandardPrinterService) this, this.bitmapTwoColor,
						this.bitmapDitheringOption, this.bitmapBrightness,
						this.bitmapThreshold, this.bitmapGrayScale,
						this.bitmapTransferRLE, this.bitmapSplitCount);

				JPOSPrintData bxlData = new JPOSPrintData();
				bxlData.setPrintData(buffer);
				this.printOrEnqueue(bxlData, this.asyncMode);
			}

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-printBitmap");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			// A JposException with code 109 is logged and then swallowed, so the caller sees a
			// normal return. Every other code is rethrown.
			if (je.getErrorCode() == 109) {
				return;
			}
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void printImmediate(int station, String data) throws JposException {

		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"printImmediate <data: " + data + ">");

		this.checkPreCondition(3);

		try {
			ValidateData validateData;

			validateData = new ValidateData(station, data, (StandardPrinterService) this);
			validateData.checkValidateParameter();
			validateData.execute();

			// The buffer starts with the bytes from getInitializeSetting, and the validated
			// command is appended after them, so the settings are sent ahead of the text in the
			// same job.
			byte[] buffer = ((StandardPrinterService) this).getInitializeSetting();
			buffer = CommonUtility.insertTail(buffer, validateData.getCommand());

			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(buffer);
			// immediatePrintMode is set only around this call, and the job is always sent with
			// asynchronous mode off, whatever asyncMode holds, so the data goes straight out.
			this.immediatePrintMode = true;
			this.printOrEnqueue(bxlData, false);
			this.immediatePrintMode = false;

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-printImmediate");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void printNormal(int station, String data) throws JposException {

		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"printNormal <data: " + data + ">");

		this.checkPreCondition(3);

		try {
			ValidateData validateData;

			validateData = new ValidateData(station, data, (StandardPrinterService) this);
			validateData.checkValidateParameter();
			validateData.execute();

			// Like printImmediate, the job starts with the current initialize settings, but it
			// honours asyncMode, so it may be queued instead of printed before the call returns.
			byte[] buffer = ((StandardPrinterService) this).getInitializeSetting();
			buffer = CommonUtility.insertTail(buffer, validateData.getCommand());

			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(buffer);

			this.printOrEnqueue(bxlData, this.asyncMode);

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-printNormal");
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void printTwoNormal(int stations, String data1, String data2)
			throws JposException {

		try {
			// Only the listed station values are rejected, each with error 106. Any other stations
			// value returns without output and without a precondition check.
			if (stations == 32771 || stations == 3) {
				throw new JposException(106,
						"Device does not support this method in current service");
			}

			if (stations == 32773 || stations == 5) {
				throw new JposException(106,
						"Device does not support this method in current service");
			}

			if (stations == 32774 || stations == 6) {
				throw new JposException(106,
						"Device does not support this method in current service");
			}
		} catch (JposException je) {

			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);

			throw je;
		}
	}

	@Override
	public void rotatePrint(int station, int rotation) throws JposException {

		this.checkPreCondition(3);

		try {
			// RotatePrint validates the station and rotation and emits the matching command. The
			// bytes go through the same queueing path as text, so rotation follows the order of
			// earlier output.
			CommandGenerator commsCmd = new RotatePrint(station, rotation);
			commsCmd.checkValidateParameter();
			byte[] buffer = commsCmd.getCommand((StandardPrinterService) this);

			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(buffer);

			this.printOrEnqueue(bxlData, this.asyncMode);

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-rotatePrint");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void setBitmap(int bitmapNumber, int station, String fileName,
			int width, int alignment) throws JposException {

		ServiceTracer.getInstance().writeLog(
				this.logicalName,
				this,
				"setBitmap <bitmapNumber: " + bitmapNumber + ", fileName: "
						+ fileName + ", Width: " + width + ", Allignment: "
						+ alignment + ">");

		this.checkPreCondition(3);

		try {
			// Bitmap numbers run from 1 to 20 and are stored in slots 0 to 19, so number 1 goes to
			// slot 0 and number 20 to slot 19.
			if ((bitmapNumber < 1) || (bitmapNumber > 20)) {
				throw new JposException(106,
						"Wrong bitmap Number");
			}

			// An empty file name clears that slot by storing null. A null file name throws from
			// equals and is reported as error 106.
			if (fileName.equals("")) {
				this.setSetBitmapObject(bitmapNumber - 1, null);
			} else {
				// Width handling matches printBitmap: bitmapASIS overrides the width, and -11
				// skips conversion to dots.
				if (this.bitmapASIS > 0) {
					width = this.bitmapASIS;
				}

				if (width != -11)
					width = BXLCommand.Mapmode2Dots(this.mapMode, width);

				BitmapCommand bitmap = new BitmapCommand(station, fileName,
						width, alignment, BXLCommand.Mapmode2Dots(this.mapMode,
								this.getRecLineWidth()));
				bitmap.checkValidateParameter();
				// The finished command bytes are stored in the slot instead of being printed,
				// using the same bitmap settings as printBitmap.
				this.setSetBitmapObject(bitmapNumber - 1, bitmap.getCommand(
						(StandardPrinterService) this, this.bitmapTwoColor, this.bitmapDitheringOption,
						this.bitmapBrightness, this.bitmapThreshold,
						this.bitmapGrayScale, this.bitmapTransferRLE,
						this.bitmapSplitCount));
			}

			// No print job is queued here, so the result codes are reset to 0 before
			// checkResultCode runs.
			this.resultCode = 0;
			this.resultCodeExtended = 0;

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-setBitmap");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			if (je.getErrorCode() == 109) {
				return;
			}
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void setLogo(int location, String data) throws JposException {

		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"setLogo <location: " + location + ", data: " + data + ">");

		this.checkPreCondition(3);

		try {

			// Location 1 stores the top logo and location 2 the bottom logo. The data is kept as
			// given and is not validated here.
			if ((location == 1)
					|| (location == 2)) {

				if (location == 1) 
                {					
                    this.topLogo	   = data;                    					
				} 
                else if (location == 2) 
                {					
                    this.bottomLogo   = data;                    					
				}
               
			
			} else {
				throw new JposException(106,
						"Wrong location");
			}

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-setLogo");
				
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void transactionPrint(int station, int control) throws JposException {

		ServiceTracer.getInstance().writeLog(this.logicalName, this,
				"transactionPrint <control: " + control + ">");

		this.checkPreCondition(3);

		try {
			// Transactions are accepted only on station 2 and with control 11 or 12; anything else
			// throws error 106 before any state changes.
			if (station != 2) {
				throw new JposException(106,
						"Wrong station");
			}

			if ((control != 12)
					&& (control != 11)) {

				throw new JposException(106,
						"Wrong control");
			}

			// Repeating the current control value does nothing, so calling 12 twice sends only one
			// job.
			if (this.transactionControl != control) {
				if (control == 12) {
					// Flush the queued transaction data as one print job
					JPOSPrintData bxlData = new JPOSPrintData();
					bxlData.setTransactionPrint(true);

					// Control 12 drains transactionQueue in pop order into one JPOSPrintData
					// marked as a transaction. Each item's bytes are added with data type 0, so a
					// queue of three items becomes one job holding three parts.
					while (!this.transactionQueue.isEmpty()) {
						JPOSPrintData temp = (JPOSPrintData) this.transactionQueue.pop();
						int dataType = 0;
						bxlData.setPrintData(temp.getDataQueueToArrayByte());
						bxlData.getDataTypeQueue().addLast(dataType);
					}

					// transactionControl is switched to 12 before the combined job is handed to
					// printOrEnqueue.
					this.transactionControl = 12;
					this.printOrEnqueue(bxlData, this.asyncMode);

				} else if (control == 11) {
					// Control 11 drops anything still queued from an earlier transaction, records
					// the new state and resets the result codes, because no output happens at this
					// point.
					this.transactionQueue.clear();

					this.transactionControl = 11;
					this.resultCode = 0;
					this.resultCodeExtended = 0;
				}
			}

			this.checkResultCode();

			ServiceTracer.getInstance().writeLog(this.logicalName, this,
					"-transactionPrint");
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);
			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}

	@Override
	public void validateData(int station, String data) throws JposException {

		try {
			ValidateData validateData;

			validateData = new ValidateData(station, data, (StandardPrinterService) this);
			validateData.checkValidateParameter();
			// With check mode on, execute only validates the data and produces no print job, so
			// nothing is queued and no precondition check is made.
			validateData.setCheckParameter(true);
			validateData.execute();
			// Result codes are reset so that checkResultCode reports only the outcome of this
			// validation.
			this.resultCode = 0;
			this.resultCodeExtended = 0;

			this.checkResultCode();

			ServiceTracer.getInstance().writeDebug(this.logicalName, this,
					"-validateData");

		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					je.getErrorCode(), je);

			throw je;
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(this.logicalName, this,
					106, e);
			throw new JposException(106,
					e.getMessage());
		}
	}
}

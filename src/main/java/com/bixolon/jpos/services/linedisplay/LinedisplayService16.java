/*
 * Adds the 1.6 cursor, blink and glyph properties. The getters return base-class fields.
 * setBlinkRate and setCursorType check the precondition and the capability before storing a value,
 * while defineGlyph and readCharacterAtCursor always report JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService16;

public class LinedisplayService16 extends LinedisplayService13 implements LineDisplayService16 {

	@Override
	public boolean getCapBlinkRate() throws JposException {
		return capBlinkRate;
	}

	@Override
	public int getCapCursorType() throws JposException {
		return capCursorType;
	}

	@Override
	public boolean getCapCustomGlyph() throws JposException {
		return capCustomGlyph;
	}

	@Override
	public int getCapReadBack() throws JposException {
		return capReadBack;
	}

	@Override
	public int getCapReverse() throws JposException {
		return capReverse;
	}

	@Override
	public int getBlinkRate() throws JposException {
		return blinkRate;
	}

	@Override
	public void setBlinkRate(int blinkRate) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "setBlinkRate <blinkRate: " + blinkRate + ">");

		checkPreCondition(8);

		if (capBlinkRate == false) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			checkResultCode();
		}

		// The rate is stored only when it changes, and blinkInterval comes from integer division
		// by 50. A rate of 500 gives an interval of 10, and any rate below 50 gives 0.
		if (this.blinkRate != blinkRate) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "Change blinkRate");

			this.blinkRate = blinkRate;
			this.blinkInterval = this.blinkRate / 50;
		}
	}

	@Override
	public int getCursorType() throws JposException {
		return cursorType;
	}

	@Override
	public void setCursorType(int cursorType) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "setCursorType <cursorType: " + cursorType + ">");

		checkPreCondition(8);

		// A capCursorType of 0 or 1 is rejected with extended code 302 before the requested value
		// is looked at.
		if (capCursorType == 0 || capCursorType == 1) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 302;
			checkResultCode();
		}

		// Only the values 0 and 8 are accepted; anything else gets extended code 301.
		if (cursorType != 0 && cursorType != 8) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
			checkResultCode();
		}

		if (this.cursorType != cursorType) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "Change CursorType");
			this.cursorType = cursorType;
		}
	}

	public String getCustomGlyphList() throws JposException {
		return customGlyphList;
	}

	@Override
	public int getGlyphHeight() throws JposException {
		return glyphHeight;
	}

	@Override
	public int getGlyphWidth() throws JposException {
		return glyphWidth;
	}

	@Override
	public void defineGlyph(int glyphCode, byte[] glyph) throws JposException {
		// Reports JPOS_E_ILLEGAL whatever the arguments, and nothing is sent to the device.
		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}

	@Override
	public void readCharacterAtCursor(int[] aChar) throws JposException {

		resultCode = JposConst.JPOS_E_ILLEGAL;
		checkResultCode();
	}
}

/*
 * Adds the JavaPOS 1.7 line display capability getters, screen-mode and character-set setters, and
 * bitmap output to LinedisplayService16, reading and writing that class's fields such as
 * capBitmap, maximumX and resultCode. The getters return those fields, and the two setters check
 * the device state and capability without storing anything. displayBitmap and setBitmap follow the
 * same steps: capability check, checkPreCondition(3), parameter and file checks, image loading,
 * fitting the image to maximumX by maximumY, placing it, building the raster and display commands,
 * and writing them through o_WriteBuf. Failures are reported by setting resultCode and
 * resultCodeExtended and then calling checkResultCode; a failed image load becomes a JposException
 * with JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.services.linedisplay.command.DisplayCommand;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.printers.command.ImageUtil;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService17;

public class LinedisplayService17 extends LinedisplayService16 implements LineDisplayService17 {

	@Override
	public boolean getCapBitmap() {
		return capBitmap;
	}

	@Override
	public boolean getCapScreenMode() throws JposException {
		return capScreenMode;
	}

	@Override
	public boolean getCapMapCharacterSet() throws JposException {
		return capMapCharacterSet;
	}

	@Override
	public boolean getMapCharacterSet() throws JposException {
		return mapCharacterSet;
	}

	@Override
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"setMapCharacterSet <mapCharacterSet: " + mapCharacterSet + ">");

		checkPreCondition(8);

		// If the device lacks the capability, the call is refused with JPOS_E_ILLEGAL and extended
		// code 302; the same pair is used by every capability check in this class.
		if (capMapCharacterSet == false) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 302;
			checkResultCode();
		}
		// The requested value is not stored.
	}

	@Override
	public int getMaximumX() throws JposException {
		return maximumX;
	}

	@Override
	public int getMaximumY() throws JposException {
		return maximumY;
	}

	@Override
	public int getScreenMode() throws JposException {
		return screenMode;
	}

	@Override
	public void setScreenMode(int screenMode) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "setScreenMode <screenMode: " + screenMode + ">");

		checkPreCondition(1);

		if (capScreenMode == false) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 302;
			checkResultCode();
		}
	}

	@Override
	public String getScreenModeList() throws JposException {
		return screenModeList;
	}

	/**
	 * The name is first resolved through ImageUtil.getFilename, so the existence test and the
	 * error message both use the resolved path; a missing file raises JPOS_E_NOEXIST at once.
	 */
	private void checkFilename(String filename) throws JposException {
		File f = null;

		filename = ImageUtil.getFilename(filename);

		f = new File(filename);

		if (!f.exists()) {
			throw new JposException(JposConst.JPOS_E_NOEXIST,
					"File was not found" + ".".concat("\n").concat("Filename : ").concat(filename));
		}
	}

	@Override
	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "displayBitmap <fileName: " + fileName + ", width: "
				+ width + ", alignmentX: " + alignmentX + ", alignmentY: " + alignmentY + ">");

		// resultCode is cleared before any check so that an earlier failure does not carry into
		// this call.
		resultCode = JposConst.JPOS_SUCCESS;

		// Here the capability is checked before checkPreCondition, whereas the setters above check
		// device state first.
		if (capBitmap == false) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "current device not supported this funtion.");

			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 302;
			checkResultCode();
		}

		checkPreCondition(3);

		if (this.checkImageParameters(fileName, width, alignmentX, alignmentY) == JposConst.JPOS_E_ILLEGAL) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "Invalid parameters in CheckImageParameters");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
			checkResultCode();
		}

		// Only an explicit width is compared here; -11, meaning the image's own size, always
		// passes and is limited later in getDisplayImageSize.
		if (width > maximumX) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Invalid Width is JPOS_EPTR_TOOBIG<" + width + "> in DisplayBitmap");

			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
			checkResultCode();
		}

		checkFilename(fileName);

		byte[] data = null;
		BufferedImage image = null;

		try {
			// displayBitmap always loads into image slot 1, while setBitmap uses the caller's
			// bitmapNumber.
			int imageNumber = 1;

			image = ImageUtil.getProcessImage(fileName, width, false);

			Size size = getDisplayImageSize(image, width, maximumX, maximumY);

			Point pt = new Point(0, 0);

			// pt is filled in place by getImagePosition; an alignment of 0 passes
			// checkImageParameters but is rejected here with extended code 301.
			if (getImagePosition(alignmentX, alignmentY, size.width, size.height, pt) == JposConst.JPOS_E_ILLEGAL) {
				ServiceTracer.getInstance().writeLog(logicalName, this, "Invalid parameters in getImagePosition");
				resultCode = JposConst.JPOS_E_ILLEGAL;
				resultCodeExtended = 301;
				checkResultCode();
			}

			data = BXLCommand.makeToRasterBitImageCommandForDisplay(image, imageNumber, 0x7F, 0x00);

			if (data.length == 0) {
				ServiceTracer.getInstance().writeLog(logicalName, this,
						"-displayBitmap : Image data length is zero.");
				resultCode = JposConst.JPOS_E_ILLEGAL;
				checkResultCode();
			}

			// The raster data is followed by the DisplayCommand.imageDisplay_ESC_I bytes for the
			// same image number at the computed position, and both go out in a single write.
			data = CommonUtility.insertTail(data,
					DisplayCommand.imageDisplay_ESC_I(imageNumber, pt.x, pt.y));
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage(), e);
		}

		try {
			// A write that reports fewer bytes than the buffer holds is treated as a failure; a
			// JposException is logged with its own error code and rethrown unchanged.
			if (o_WriteBuf(data) != data.length) {
				resultCode = JposConst.JPOS_E_ILLEGAL;
				checkResultCode();
			}
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
			throw je;
		}

		ServiceTracer.getInstance().writeLog(logicalName, this, "-displayBitmap");
	}

	/**
	 * Height follows the requested width while keeping the aspect ratio, then both sides are
	 * shrunk to fit the display, using integer division. Example: a 200x100 image, width 100,
	 * maximumX 140, maximumY 32 gives 100x50, and the height limit then gives ratio 1.5625, so the
	 * result is 64x32.
	 */
	private Size getDisplayImageSize(BufferedImage image, int width, int maximumX, int maximumY) {
		int rHeight, rWidth;

		// -11: keep the image's own size
		if (width == -11) {
			rWidth = image.getWidth();
			rHeight = image.getHeight();
		} else {
			rWidth = width;
			rHeight = image.getHeight() * rWidth / image.getWidth();
		}

		// When the width is too large, the height is recomputed from the image's own aspect ratio
		// rather than from the requested width.
		if (rWidth > maximumX) {
			rWidth = maximumX;
			rHeight = image.getHeight() * maximumX / image.getWidth();
		}

		if (rHeight > maximumY) {

			double ratio = (double) rHeight / (double) maximumY;

			rWidth = (int) (rWidth / ratio);
			rHeight = maximumY;
		}

		return new Size(rWidth, rHeight);
	}

	/**
	 * Writes the top-left corner into pt and returns JPOS_E_ILLEGAL for 0 or any other value that
	 * is not positive and not -1 to -3; a positive value is used as the coordinate directly.
	 */
	private int getImagePosition(int alignmentX, int alignmentY, int width, int height, Point pt) {
		// -1/-2/-3: left, center, right; the right edge is rounded to whole bytes
		if (alignmentX > 0) {
			pt.x = alignmentX;
		} else if (alignmentX == -1) {
			pt.x = 0;
		} else if (alignmentX == -2) {
			pt.x = (maximumX - width) / 2;
		} else if (alignmentX == -3) {
			// The width is rounded up to a multiple of 8 before it is subtracted. Example: width
			// 61, maximumX 140 gives divide 8 and x = 140 - 64 = 76.
			int divide = width / 8;
			if ((width % 8) != 0) {
				divide += 1;
			}
			pt.x = maximumX - (divide * 8);
		} else {
			return JposConst.JPOS_E_ILLEGAL;
		}

		// -1/-2/-3: top, middle, bottom
		if (alignmentY > 0) {
			pt.y = alignmentY;
		} else if (alignmentY == -1) {
			pt.y = 0;
		} else if (alignmentY == -2) {
			// Centring uses integer division, so an odd leftover rounds toward the top; for
			// example maximumY 32 and height 25 gives y = 3.
			pt.y = (maximumY - height) / 2;
		} else if (alignmentY == -3) {
			pt.y = maximumY - height;
		} else {
			return JposConst.JPOS_E_ILLEGAL;
		}

		return JposConst.JPOS_SUCCESS;
	}

	/**
	 * Each rejected case sets resultCode and calls checkResultCode instead of returning a code;
	 * reaching the end returns JPOS_SUCCESS. Width 0 and alignments down to -3, including 0, pass
	 * this check.
	 */
	private int checkImageParameters(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		if (fileName.length() <= 0) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Invalid String Size<" + fileName.length() + "> in CheckImageParameters");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			checkResultCode();
		}

		// -11 is the only negative width accepted; it selects the image's own size.
		if (width < 0 && width != -11) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Invalid Width<" + width + "> in CheckImageParameters");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			checkResultCode();
		}

		if (alignmentX < -3) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Invalid AlignmentX<" + alignmentX + "> in CheckImageParameters");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			checkResultCode();
		}

		if (alignmentY < -3) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Invalid AlignmentY<" + alignmentY + "> in CheckImageParameters");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			checkResultCode();
		}

		return JposConst.JPOS_SUCCESS;
	}

	@Override
	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "setBitmap <bitmapNumber: " + bitmapNumber
				+ "fileName: " + fileName + ", width: " + width + ", alignmentX: " + alignmentX + ", alignmentY: " + alignmentY + ">");

		resultCode = JposConst.JPOS_SUCCESS;

		if (capBitmap == false) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "current device not supported this funtion.");

			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 302;
			checkResultCode();
		}

		checkPreCondition(3);

		// Only slots 1 to 5 are accepted; any other number is refused with extended code 301
		// before the file is read.
		if (bitmapNumber < 1 || bitmapNumber > 5) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "setBitmap <bitmapNumber: " + bitmapNumber
					+ "fileName: " + fileName + ", width: " + width + ", alignmentX: " + alignmentX + ", alignmentY: " + alignmentY + ">");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
			checkResultCode();
		}

		if (this.checkImageParameters(fileName, width, alignmentX, alignmentY) == JposConst.JPOS_E_ILLEGAL) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "Invalid parameters in CheckImageParameters");
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
			checkResultCode();
		}

		if (width > maximumX) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Invalid Width is JPOS_EPTR_TOOBIG<" + width + "> in setBitmap");

			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
			checkResultCode();
		}

		checkFilename(fileName);

		byte[] data = null;
		BufferedImage image = null;

		try {
			// The caller's slot number goes into both the raster command and the display command,
			// so the image is sent to that slot.
			int imageNumber = bitmapNumber;

			image = ImageUtil.getProcessImage(fileName, width, false);

			Size size = getDisplayImageSize(image, width, maximumX, maximumY);

			Point pt = new Point(0, 0);

			if (getImagePosition(alignmentX, alignmentY, size.width, size.height, pt) == JposConst.JPOS_E_ILLEGAL) {
				ServiceTracer.getInstance().writeLog(logicalName, this, "Invalid parameters in getImagePosition");
				resultCode = JposConst.JPOS_E_ILLEGAL;
				resultCodeExtended = 301;
				checkResultCode();
			}

			data = BXLCommand.makeToRasterBitImageCommandForDisplay(image, imageNumber, 0x7F, 0x00);

			data = CommonUtility.insertTail(data,
					DisplayCommand.imageDisplay_ESC_I(imageNumber, pt.x, pt.y));
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, e.getMessage(), e);
		}

		try {
			if (o_WriteBuf(data) != data.length) {
				resultCode = JposConst.JPOS_E_ILLEGAL;
				checkResultCode();
			}
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
			throw je;
		}

		ServiceTracer.getInstance().writeLog(logicalName, this, "-setBitmap");
	}
}

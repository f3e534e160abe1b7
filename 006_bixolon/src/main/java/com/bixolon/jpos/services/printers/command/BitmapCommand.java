/*
 * Builds printer command bytes that print a bitmap file on the receipt station. The constructor
 * only stores the arguments; checkValidateParameter must run before getCommand. It replaces
 * filename with the path from ImageUtil.getFilename, and for width -11 it replaces width with the
 * image's own pixel width; later image loading reads both fields. getCommand turns the file into
 * printer-type-specific image bytes and joins them with alignment commands. processImage and the
 * BufferedImage overload of getCommand do the same for images that are already loaded.
 * IOExceptions from image work surface as JposException with JPOS_E_FAILURE.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;

public class BitmapCommand extends CommandProcess
{
	private int station;
	private String filename;
	private int width;
	private int alignment;
	private int maxWidth;

	public BitmapCommand(int station, String filename, int width, int alignment, int maxWidth)
	{

		this.station = station;
		this.filename = filename;
		this.width = width;
		this.alignment = alignment;
		this.maxWidth = maxWidth;
	}

	private void checkFileExists()
	{
		File file = null;
		// The field is overwritten here, so after validation every later use of filename sees the
		// resolved path rather than the caller's string.
		filename = ImageUtil.getFilename(filename);
		file = new File(filename);
		if (!file.exists())
			throw new JposException(JposConst.JPOS_E_NOEXIST, "File was not found.\n" + "Filename : " + filename);
	}

	private void checkWidth()
	{
		// -11: take the width from the image file itself
		if (width == -11)
		{
			BufferedImage image;
			try {
				// An IOException on this read is reported as "File was not found" with
				// JPOS_E_ILLEGAL, not JPOS_E_NOEXIST.
				image = ImageIO.read(new File(ImageUtil.getFilename(filename)));
				int w = image.getWidth();
				// Example with maxWidth 512: an image 600 pixels wide is rejected, while one 400
				// pixels wide sets width to 400.
				if(w > maxWidth)
					throw new JposException(JposConst.JPOS_E_ILLEGAL,"Width is invlid value!!");
				width = w;
			} catch (IOException e) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
						"File was not found.\n" + "Filename : " + filename);
			}

		}
		else
		{
			// Zero passes both checks; any other negative value except -11 is rejected, as is
			// anything above maxWidth.
			if (width < 0)
				throw new JposException(JposConst.JPOS_E_ILLEGAL,"Width is invlid value!!");
			if (width > maxWidth)
				throw new JposException(JposConst.JPOS_E_ILLEGAL,"Width is invlid value!!");
		}
	}

	/**
	 * checkFileExists runs before checkWidth, so a missing file reports JPOS_E_NOEXIST before the
	 * width branch tries to read it.
	 */
	public void checkValidateParameter()
	{
		checkStation(station);
		checkFileExists();
		checkAlignment(alignment);
		checkWidth();
	}

	public byte[] getCommand(StandardPrinterService printer, int num, int vtab, int hAlign, int vAlign, int density, int moveHoriCo, int rasterMode)
	{
		// The image bytes are joined by insertTail with the command for this alignment, and the
		// result is then joined with the command for -1.
		byte[] imageTail = CommandSet.getAlignmentCommand(alignment);
		byte[] tempTail = buildFileCommand(printer, num, vtab, hAlign, vAlign, density, moveHoriCo, rasterMode);
		tempTail = CommonUtility.insertTail(imageTail, tempTail);
		imageTail = CommandSet.getAlignmentCommand(-1);
		tempTail = CommonUtility.insertTail(tempTail, imageTail);
		return tempTail;
	}

	private byte[] buildFileCommand(StandardPrinterService printer, int num, int vtab, int hAlign, int vAlign, int density, int moveHoriCo, int rasterMode)
	{
		byte[] imageTail = null;

		BufferedImage image = null;

		try
		{
			image = ImageUtil.getProcessImage(filename, width, vtab, density, hAlign);
			// Type 1 gets column image data from MakeToColorESCStar; type 2 gets a raster command.
			// Any other type leaves imageTail null, so null reaches getCommand's insertTail calls.
			if (printer.getPrinterType() == 1)
			{
				if(!printer.getCapRec2Color())
				{
					imageTail = CommandSet.MakeToColorESCStar(image);
				}
				else
				{
					imageTail = CommandSet.MakeToColorESCStar(image);
				}
				// These three fixed bytes are joined by insertTail with the type 1 image data.
				byte[] commandStringForLine = new byte[]{0x1B, 0x33, 0x10};
				imageTail = CommonUtility.insertTail(commandStringForLine, imageTail);
			}
			else if (printer.getPrinterType() == 2)
			{
				imageTail = CommandSet.MakeToRasterBitImageCommand(image, num, density, moveHoriCo, vAlign, rasterMode);
			}
		}
		catch (IOException ex)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, "Image processing failed.\n" + "Filename : " + filename + "\n" + ex.getMessage());
		}
		return imageTail;

	}

	/**
	 * Uses the getProcessImage overload that takes num, hAlign, vtab and vAlign and returns an
	 * array; each element can be passed to the BufferedImage overload of getCommand.
	 */
	public BufferedImage[] processImage(StandardPrinterService printer, int num, int vtab, int hAlign, int vAlign)
	{
		BufferedImage[] mImage = null;

		try
		{
			mImage = ImageUtil.getProcessImage(filename, width, num, hAlign, vtab, vAlign);
		}
		catch (IOException e)
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, "Image processing failed.\n" + "Filename : " + filename + "\n" + e.getMessage());
		}
		return mImage;
	}

	/**
	 * Same alignment wrapping as the file-based getCommand, but it builds from an image already in
	 * memory, so no file is read here.
	 */
	public byte[] getCommand(StandardPrinterService printer, BufferedImage mImage, int num, int vtab, int hAlign, int vAlign, int density)
	{
		byte[] imageTail = CommandSet.getAlignmentCommand(alignment);
		byte[] tempTail = buildImageCommand(printer, mImage, num, vtab, hAlign, vAlign, density);
		tempTail = CommonUtility.insertTail(imageTail, tempTail);
		imageTail = CommandSet.getAlignmentCommand(-1);
		tempTail = CommonUtility.insertTail(tempTail, imageTail);
		return tempTail;
	}

	private byte[] buildImageCommand(StandardPrinterService printer, BufferedImage mImage, int num, int vtab, int hAlign, int vAlign, int density)
	{
		byte[] imageTail = null;
		try
		{
			if (printer.getPrinterType() == 1)
			{
				if(!printer.getCapRec2Color())
				{
					imageTail = CommandSet.MakeToColorESCStar(mImage);
				}
				else
				{
					imageTail = CommandSet.MakeToColorESCStar(mImage);
				}
				byte[] commandStringForLine = new byte[]{0x1B, 0x33, 0x10};
				imageTail = CommonUtility.insertTail(commandStringForLine, imageTail);
			}
			else if (printer.getPrinterType() == 2)
			{
				imageTail = CommandSet.MakeToRasterBitImageCommand(mImage, num, hAlign, vAlign, vtab, density);
			}

		}
		catch (IOException e)
		{
			// Unlike the file-based path, this message carries no filename.
			throw new JposException(JposConst.JPOS_E_FAILURE, "Image command generation failed.\n" + e.getMessage());
		}
		return imageTail;

	}

}

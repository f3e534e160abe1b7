/*
 * Validates one bitmap print request and turns its image file into printer bytes.
 * checkValidateParameter must run first, because later stages read the fields it updates.
 * checkFilename strips a "file:" prefix from fileName in place. checkWidth may replace a width of
 * -11 with the image's real width. Each getCommand overload places the encoded image between the
 * alignment command for the stored alignment and the one for -1. The file-based paths load and
 * convert the image through ImageUtil.getProcessImage, and the service's printer type picks the
 * byte encoding. processImage returns the converted image as horizontal strips, and the
 * image-taking getCommand encodes one already processed image.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.JposException;

public class BitmapCommand extends CommandGenerator {
	
	/**
	 * Only ever passed to checkStation.
	 */
	private int station;

	/**
	 * Path of the bitmap; it may start with "file:" until checkFilename rewrites it.
	 */
	private String fileName;

	/**
	 * Target width in pixels, or -11 until checkWidth replaces it with the image's own width.
	 */
	private int width;

	private int alignment;
	
	/**
	 * Inclusive upper bound for width in checkWidth.
	 */
	private int maxWidth;
	
	public BitmapCommand(int station, String fileName, int width
						, int alignment, int maxWidth) {
		
		this.station = station;
		this.fileName = fileName;
		this.width = width;
		this.alignment = alignment;
		this.maxWidth = maxWidth;
	}
	
	private void checkFilename() throws JposException {
		File file = null;
		// Writes the stripped path back into the field, so every later read of fileName sees it.
		fileName = ImageUtil.getFilename(fileName);
		
		file = new File(fileName);
		
		// Only existence is checked here; the file's content is read later.
		if (file.exists() == false) {
			throw new JposException(
					109,
					"File was not found.\n"
							+ "Filename : "+fileName);			
		}
	}
	
	private void checkWidth() throws JposException {
		
		// -11: print the bitmap at its own width
		if (width == -11) {
			int imgWidth = 0;
			try {
				// Reads the whole image just to learn its width.
				imgWidth = ImageIO.read(new File(ImageUtil.getFilename(fileName))).getWidth();
				
				if (imgWidth > this.maxWidth) {
					throw new JposException(
							106,
							"Width is invlid value!!");	
				}
				// After this, width is a positive number, so getScaleImage redraws the image at
				// scale 1.0 instead of passing it through. For example, a 300-pixel-wide image
				// with maxWidth 512 sets width to 300.
				width = imgWidth;				
			} catch (IOException e) {
				
				// A read failure is reported with 106, the same code as an out-of-range width.
				throw new JposException(
						106,
						"File was not found.\n"
								+ "Filename : "+fileName);		
			}
		} else {
			// Any negative value other than -11 is rejected. The bound below is inclusive, so
			// width equal to maxWidth passes.
			if (width < 0) {
				throw new JposException(
						106,
						"Width is invlid value!!");					
			}
			
			if (width > maxWidth) {
				throw new JposException(
						106,
						"Width is invlid value!!");	
			}
		}
	}
	
	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(this.station);
		// checkFilename must come before checkWidth, which opens the file when width is -11.
		checkFilename();
		checkAlignment(this.alignment);
		checkWidth();
	}

	@Override
	public byte[] getCommand(StandardPrinterService ps
							, int twoColor, int ditheringOption, int brightness
							, int threshold, int grayscale, int applyRLE, int splitCount) {
		
		byte[] buffer;
		
		buffer = BXLCommand.getAlignmentCommand(alignment);
		buffer = CommonUtility.insertTail(buffer
				, makeBitmapCommand(ps, twoColor, ditheringOption, brightness, threshold, grayscale, applyRLE, splitCount));
		buffer = CommonUtility.insertTail(buffer
				, BXLCommand.getAlignmentCommand(-1));
		
		return buffer;		
	}
	

	/**
	 * Puts the processed image's width and height into bitmapSize[0] and bitmapSize[1], so the
	 * array needs at least two slots. The image is then encoded with the label raster routine. On
	 * IOException it logs 106 and returns null, and bitmapSize stays unchanged.
	 */
	public byte[] getLabelImageData(StandardLabelPrinterService ps
			, int twoColor, int ditheringOption, int brightness
			, int threshold, int grayscale, int applyRLE, int splitCount
			, int[] bitmapSize) {

		byte[] retBytes = null;
		BufferedImage image = null;

		try {
			image = ImageUtil.getProcessImage(this.fileName
					, width
					, ditheringOption, grayscale, brightness);
			
			bitmapSize[0] = image.getWidth();
			bitmapSize[1] = image.getHeight();
			
			retBytes = BXLCommand.MakeToRasterBitImageCommandForLabel(image
					, twoColor, grayscale, applyRLE, threshold, splitCount);
			
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(
					ps.logicalName, this,
					106, e);
		}		
		
		
		return retBytes;		
	}

	/**
	 * Encoding depends on printer type. Type 1 gets the color ESC-star output with the bytes 1B 33
	 * 10 in front of it. Types 2 and 10 get raster bit image data. Any other type, or a read
	 * failure (logged with 106), gives null.
	 */
	private byte[] makeBitmapCommand(StandardPrinterService ps
									, int twoColor, int ditheringOption, int brightness
									, int threshold, int grayscale, int applyRLE, int splitCount) {
		
		byte[] retBytes = null;
		BufferedImage image = null;
		
		try {
			image = ImageUtil.getProcessImage(this.fileName
					, width
					, ditheringOption, grayscale, brightness);
			
			if (ps.getPrinterType() == 1) {
				if(ps.getCapRec2Color() == false) {
					retBytes = BXLCommand.MakeToColorESCStar(image);
				} else {
					retBytes = BXLCommand.MakeToColorESCStar(image);
				}
				retBytes = CommonUtility.insertTail(new byte[]{0x1B, 0x33, 0x10}, retBytes);
				
			} else if (ps.getPrinterType() == 2 
					|| ps.getPrinterType() == 10) {
				retBytes = BXLCommand.MakeToRasterBitImageCommand(image
						, twoColor, grayscale, applyRLE, threshold, splitCount);
			}
			
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(
					ps.logicalName, this,
					106, e);
		}
		
		
		
		return retBytes;
	}

	/**
	 * Strips are splitCount rows high, and 0 gives one strip holding the whole image. The result
	 * is null after logging 106 if the file can't be read.
	 */
	public BufferedImage[] processImage(StandardPrinterService ps
			, int ditheringOption, int brightness, int grayscale, int splitCount) {

		BufferedImage[] splitImage = null;
		
		try {
			splitImage = ImageUtil.getProcessImage(this.fileName
					, this.width, ditheringOption, grayscale, brightness, splitCount);
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(
					ps.logicalName, this,
					106, e);
		}
		
		return splitImage;
	}

	/**
	 * Uses the same framing as the file-based getCommand, but takes an already processed image
	 * such as one strip from processImage. No file is read, so ditheringOption and brightness are
	 * not taken.
	 */
	public byte[] getCommand(StandardPrinterService ps
			, BufferedImage image
			, int twoColor, int threshold, int grayscale, int applyRLE, int splitCount) {
		
		
		byte[] buffer;

		buffer = BXLCommand.getAlignmentCommand(this.alignment);
		buffer = CommonUtility.insertTail(buffer
				, makeBitmapCommand(ps, image, twoColor, threshold, grayscale, applyRLE, splitCount));
		buffer = CommonUtility.insertTail(buffer
				, BXLCommand.getAlignmentCommand(-1));
		
		return buffer;
	}

	/**
	 * Uses the same printer-type choice as the file-based makeBitmapCommand, applied directly to
	 * the given image.
	 */
	private byte[] makeBitmapCommand(StandardPrinterService ps
			, BufferedImage image
			, int twoColor, int threshold, int grayscale, int applyRLE, int splitCount) {
		
		byte[] retBytes = null;
		
		try {
			if (ps.getPrinterType() == 1) {
				if(ps.getCapRec2Color() == false) {
					retBytes = BXLCommand.MakeToColorESCStar(image);
				} else {
					retBytes = BXLCommand.MakeToColorESCStar(image);
				}
				retBytes = CommonUtility.insertTail(new byte[]{0x1B, 0x33, 0x10}, retBytes);
				
			} else if (ps.getPrinterType() == 2 
					|| ps.getPrinterType() == 10) {
				retBytes = BXLCommand.MakeToRasterBitImageCommand(image
						, twoColor, grayscale, applyRLE, threshold, splitCount);
			}
			
		} catch (IOException e) {
			ServiceTracer.getInstance().writeError(
					ps.logicalName, this,
					106, e);
		}
	
		return retBytes;
	}

}

/*
 * Turns an image file into bitmap bytes for the display. The constructor stores the request, and
 * checkValidateParameter checks it while also resolving the file name and width. One of two
 * getCommand overloads then places the bitmap bytes between alignment commands. The first overload
 * processes the file itself; the second takes an image already produced, such as one part returned
 * by processImage. The encoding depends on the service's printer type: type 1 gets the ESC-star
 * form behind a fixed three-byte prefix, and types 2 and 10 get the raster form.
 */
package com.bixolon.jpos.services.linedisplay.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.printers.command.ImageUtil;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;

public class BitmapCommandForDisplay extends CommandGeneratorForDisplay {
	private int station;
	private String fileName;
	private int width;
	private int alignment;
    private int maxWidth;
	
	public BitmapCommandForDisplay(int station, String fileName, int width,
			int alignment, int maxWidth) {
		super();
		this.station = station;
		this.fileName = fileName;
		this.width = width;
		this.alignment = alignment;
		this.maxWidth = maxWidth;
	}

	/**
	 * Resolves fileName through ImageUtil.getFilename and keeps the resolved name in the field, so
	 * later steps read the same path; a missing file raises JPOS_E_NOEXIST.
	 */
	private void checkFilename() throws JposException {
		File file = null;

		fileName = ImageUtil.getFilename(fileName);
			
		file = new File(fileName);
		
		if (file.exists() == false) {
		    throw new JposException(
		    		JposConst.JPOS_E_NOEXIST, new StringBuilder().append("File was not found.\nFilename : ").append(
		    				fileName).toString());
		}
	}

	/**
	 * Width must end up within 0..maxWidth. The marker -11 is replaced by the image's pixel width:
	 * with maxWidth 512, an image 600 wide is rejected and one 400 wide sets width to 400. An
	 * explicit width such as -5 or 513 is rejected, and a read failure becomes JPOS_E_ILLEGAL.
	 */
	private void checkWidth() throws JposException {
		try {
			// -11: take the width from the image file itself
			if (this.width == -11) { 
				int imageWidth = ImageIO.read(new File(ImageUtil.getFilename(fileName))).getWidth();
 				if(imageWidth > maxWidth)
 					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
 				this.width = imageWidth;
        	}
			else if(this.width < 0)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
			else if(this.width > maxWidth)
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
		}
		catch (IOException e) {
			throw new JposException(
					JposConst.JPOS_E_ILLEGAL, new StringBuilder().append("File was not found.\nFilename : ").append(
	    				fileName).toString());
		}
	}
	
	/**
	 * checkFilename runs before checkWidth because it resolves fileName and confirms the file
	 * exists before the width check may open it; the first failing check throws and the later ones
	 * are skipped.
	 */
	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(station);
		checkFilename();
		checkAlignment(alignment);
		checkWidth();
	}
	
	@Override
	public byte[] getCommand(StandardPrinterService service, int twoColor,
			int ditheringOption, int brightness, int threshold, int grayscale, int applyRLE, int splitCount) {
		byte[] buffer = BXLCommand.getAlignmentCommand(alignment);
		
		buffer = CommonUtility.insertTail(buffer, 
				makeBitmapCommand(service, twoColor, ditheringOption, brightness, threshold, grayscale, applyRLE, splitCount));
		
		buffer = CommonUtility.insertTail(buffer, BXLCommand.getAlignmentCommand(-1));

		return buffer;
	}

	private byte[] makeBitmapCommand(StandardPrinterService service, int twoColor, int ditheringOption, int brightness, int threshold, int grayscale, int applyRLE, int splitCount) {
		byte[] retBytes = null;
		BufferedImage image = null;
		
		try{

			// Scales to width and applies dithering, grayscale and brightness before encoding.
			image = ImageUtil.getProcessImage(fileName, width, ditheringOption, grayscale, brightness);
		
			// For printer types other than 1, 2 and 10 no branch runs and retBytes stays null.
			if(service.getPrinterType() == 1){
				if(!service.getCapRec2Color())
					retBytes = BXLCommand.MakeToColorESCStar(image);
				else 
					retBytes = BXLCommand.MakeToColorESCStar(image);
	            
				retBytes = CommonUtility.insertTail(new byte[] {(byte)0x1b, (byte)0x33, 0x10}, retBytes);
	        } 
	        else if(service.getPrinterType() == 2 || service.getPrinterType() == 10) { 
				retBytes = BXLCommand.MakeToRasterBitImageCommand(image, twoColor, grayscale, applyRLE, threshold, splitCount);
	        }
		}
		catch(IOException e){
			// The IOException is only logged through ServiceTracer; the caller gets null instead
			// of an exception.
			ServiceTracer.getInstance().writeError(service.logicalName, this,
					JposConst.JPOS_E_ILLEGAL, e);
		}
		
		return retBytes;
	}
	
	/**
	 * Returns the processed image cut into splitCount parts, each suitable for the image-taking
	 * getCommand overload; after logging a read failure it returns null.
	 */
	public BufferedImage[] processImage(StandardPrinterService service, int ditheringOption,
			int brightness, int grayscale, int splitCount) {
		BufferedImage[] splitImage = null;
		
		try {
			splitImage = ImageUtil.getProcessImage(fileName, width, ditheringOption, grayscale, brightness, splitCount);			
		} catch(IOException e) {
			ServiceTracer.getInstance().writeError(service.logicalName, this,
					JposConst.JPOS_E_ILLEGAL, e);
		}
		
		return splitImage;
	}
	
	public byte[] getCommand(StandardPrinterService service, BufferedImage image, 
			int twoColor, int threshold, int grayscale, int applyRLE, int splitCount) {
		byte[] buffer = BXLCommand.getAlignmentCommand(alignment);
		
		buffer = CommonUtility.insertTail(buffer, 
				makeBitmapCommand(service, image, twoColor, threshold, grayscale, applyRLE, splitCount));
		
		buffer = CommonUtility.insertTail(buffer, BXLCommand.getAlignmentCommand(-1));

		return buffer;
	}
	
	/**
	 * Same encoding as the file-based overload, but on a given image, so dithering and brightness
	 * are not applied here.
	 */
	private byte[] makeBitmapCommand(StandardPrinterService service, BufferedImage image, int twoColor, int threshold, int grayscale, int applyRLE, int splitCount) {
		byte[] retBytes = null;
		
		try {
			if(service.getPrinterType() == 1){
				if(!service.getCapRec2Color())
					retBytes = BXLCommand.MakeToColorESCStar(image);
				else 
					retBytes = BXLCommand.MakeToColorESCStar(image);
	            
				retBytes = CommonUtility.insertTail(new byte[] {(byte)0x1b, (byte)0x33, 0x10}, retBytes);
	        } 
			else if(service.getPrinterType() == 2 || service.getPrinterType() == 10) { 
				retBytes = BXLCommand.MakeToRasterBitImageCommand(image, twoColor, grayscale, applyRLE, threshold, splitCount);
	        }
		} catch(IOException e) {
			ServiceTracer.getInstance().writeError(service.logicalName, this,
					JposConst.JPOS_E_ILLEGAL, e);
		}
		
		return retBytes;
	}

}

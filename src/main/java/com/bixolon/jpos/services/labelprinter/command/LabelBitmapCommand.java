/*
 * Validates a bitmap print request and produces the image data from the named file.
 * checkValidateParameter resolves and checks the file name, sets imageType from the extension and
 * checks the width only for non-PCX images. A PCX file is returned as raw bytes. Other images are
 * processed through ImageUtil, either into one raster command for the label or into split images.
 */
package com.bixolon.jpos.services.labelprinter.command;

import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.printers.command.ImageUtil;
import com.bixolon.jpos.trace.ServiceTracer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;

public class LabelBitmapCommand extends LabelCommandGenerator {
	private int station;
	private String fileName;
	private int width;
	private int alignment;
	private int maxWidth;
	private int imageType;
	
	public LabelBitmapCommand(int station, String fileName, int width, int alignment, int maxWidth) {
		this.station = station;
		this.fileName = fileName;
		this.width = width;
		this.alignment = alignment;
		this.maxWidth = maxWidth;
		imageType = 0;		
	}
	
	private void checkFilename() throws JposException
	{
		File file = null;

        // Replaces the stored name with the name that ImageUtil resolves. Every later read,
        // including the raw PCX read, uses the resolved path.
        fileName = ImageUtil.getFilename(fileName);
        file = new File(fileName);
        if(file.exists() == false){
            throw new JposException(JposConst.JPOS_E_NOEXIST, "File was not found.\nFilename : " + fileName);
        }	
        // The extension is the text after the last dot, compared without regard to case.
        // "logo.PCX" gives type 0, and "logo.bmp" gives type 1. A name without a dot compares the
        // whole name.
        String fileExt = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if(fileExt.equalsIgnoreCase("pcx"))
        	imageType = 0;
        else 
        	imageType = 1;
	}
	
	private void checkWidth() throws JposException {
		// A width of -11 takes the width from the image itself. For example, a 300-pixel image
		// with a maxWidth of 576 sets width to 300, while a 600-pixel image is rejected.
		if( width == -11 ) {
			try{
				BufferedImage bi = ImageIO.read(new File(ImageUtil.getFilename(fileName)));
				int imgWidth = bi.getWidth();
				if( imgWidth > maxWidth ) {
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
				} else {
					width = imgWidth;
				}
			} catch(IOException e){
	            // 이미지 없을때 에러코드 적용 
	            throw new JposException(JposConst.JPOS_E_ILLEGAL, "File was not found.\nFilename : " + fileName);
	        }
		} else {
			// For any other value, the width must lie from 0 up to maxWidth.
			if( width < 0 ) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
			}
			if( width > maxWidth ) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
			}
		}
	}
	
	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(station);
		// This must run before the width check. It resolves fileName and sets imageType, and both
		// of those decide whether checkWidth runs and which file it reads.
		checkFilename();
		checkAlignment(alignment);
		if(imageType != 0) // not PCX
			checkWidth();
	}
	
	public int getImageType() {
		return imageType;
	}
	
	public byte[] getPCXImageData() {
		byte[] retBytes = null;
    	FileInputStream fileInputStream = null;
		try {
			File file = new File(fileName);
			// The buffer is sized to the whole file length and filled by one read call. Errors are
			// printed to standard output instead of thrown, and the stream is closed in finally.
			retBytes = new byte[(int)file.length()];
			fileInputStream = new FileInputStream(file); 
			fileInputStream.read(retBytes); 
		} catch (IOException e) {
			System.out.println(e);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					System.out.println(e);
				}
			}
		}
		return retBytes;
	}

 	public byte[] getLabelImageData(StandardLabelPrinterService ps, int twoColor, int ditheringOption, int brightness, int threshold, 
 			int grayscale, int applyRLE, int splitCount, int[] bitmapSize) {
 		byte[] retBytes = null;
 		BufferedImage image = null;
 		try {
 			// The image is scaled to the validated width and filtered with the dithering,
 			// grayscale and brightness options. Its resulting pixel size is written to bitmapSize,
 			// which must have room for two entries.
 			image = ImageUtil.getProcessImage(fileName, width, ditheringOption, grayscale, brightness);
 			bitmapSize[0] = image.getWidth();
 			bitmapSize[1] = image.getHeight();
 			retBytes = BXLCommand.MakeToRasterBitImageCommandForLabel(image, twoColor, grayscale, applyRLE, threshold, splitCount);
 		} catch(IOException e) {
 			// An I/O failure is traced under the service's logical name instead of thrown, and the
 			// method returns null.
 			ServiceTracer.getInstance().writeError(ps.logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
 		}
 		return retBytes;
    }

 	public BufferedImage[] processImage(StandardPrinterService ps, int ditheringOption, int brightness, int grayscale,
 			int splitCount) {
 		BufferedImage[] splitImage = null;
 		try {
 			// The same preprocessing as getLabelImageData, split into splitCount images. The
 			// method returns null if the file cannot be processed.
 			splitImage = ImageUtil.getProcessImage(fileName, width, ditheringOption, grayscale, brightness, splitCount);
 		} catch(IOException e) {
 			ServiceTracer.getInstance().writeError(ps.logicalName, this, JposConst.JPOS_E_ILLEGAL, e);
 		}
 		return splitImage;
 	}
    
}

/*
 * Validates one bitmap print job and encodes it as printer bytes. checkValidateParameter checks
 * the station, the file, the alignment and the width, in that order. checkFilename stores the
 * resolved path back into fileName, so the later steps read that path. getCommand places the image
 * bytes between an alignment command for the requested alignment and a command that returns to
 * left alignment. The image encoding depends on the printer type reported by the service's
 * property manager: type 1 gets ESC * data after an ESC 3 16 line-spacing command, and type 2 gets
 * GS v data.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;

public class PrintBitmap extends CommandProcess {
	private int station;
	private String fileName;
	private int width;
	private int alignment;
	private int maxWidth;
	
	public PrintBitmap(int station, String fileName, int width, int alignment, int maxWidth) {
		this.station = station;
		this.fileName = fileName;
		this.width = width;		
		this.alignment = alignment;
		this.maxWidth = maxWidth;
	}
	
    private void checkFilename() throws JposException {
    	File file = null;
    	// The resolved name replaces the field, so checkWidth and makeBitmapCommand open the same
    	// path that was checked here.
    	fileName = ImageUtil.getFilename(fileName);
    	file = new File(fileName);
		if (!file.exists()) {
			throw new JposException(JposConst.JPOS_E_NOEXIST, "File was not found.\nFilename : " + fileName);
		}
    }
    
    private void checkWidth() throws JposException {
    	// With PTR_BM_ASIS the image's own pixel width is compared with maxWidth; otherwise the
    	// requested width must lie between 0 and maxWidth inclusive, so with maxWidth 512 a width
    	// of 512 passes and 513 fails.
    	if (width == POSPrinterConst.PTR_BM_ASIS) {
        	try {
        		int imgWidth = ImageIO.read(new File(ImageUtil.getFilename(fileName))).getWidth();
        		
        		if (imgWidth > maxWidth) {
        			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
        		}
        	} catch (IOException e) {
    			// A read failure is reported as JPOS_E_ILLEGAL with the file name, not as
    			// JPOS_E_NOEXIST as in checkFilename.
    			throw new JposException(JposConst.JPOS_E_ILLEGAL, "File was not found.\nFilename : " + fileName);
        	}
        } else {
        	if (width < 0) {
        		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
        	}
        	
        	if (width > maxWidth) {
        		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invlid value!!");
        	}
        }
    }
	
	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(this.station);		
		checkFilename();
		checkAlignment(this.alignment);
		checkWidth();
	}

	@Override
	public byte[] getCommand(BIXOLONPrinterService ps, boolean isDithering) {
		// Alignment comes first so the image is placed by it, and the trailing left-alignment
		// command keeps this job's alignment from carrying over to later output.
		byte[] buffer = CommandSet.getAlignmentCommand(alignment);			
		buffer = EditByte.insertTail(buffer, makeBitmapCommand(ps, isDithering));
		buffer = EditByte.insertTail(buffer, CommandSet.getAlignmentCommand(POSPrinterConst.PTR_BM_LEFT));
        return buffer;
	}
	
	/**
	 * Create image command
	 */
	private byte[] makeBitmapCommand(BIXOLONPrinterService ps, boolean isDithering) {
		byte[] retBytes = null;
		/*
		 *  CommandSet.Mapmode2Dots 함수는 인자파라미터의 MapMode 값에 맞게 width 값을 계산해서 리턴해 주는 함수.
		 *  즉, width 값은 인쇄가능한 width 값으로 된다.(inch 등으로 넘어 왔을 수 있으므로...)
		 */
		width = CommandSet.Mapmode2Dots(ps.getPrinterPropertyManager().getMapMode(), width);	
		BufferedImage image = null;
		try {
			image = ImageUtil.getProcessImage(fileName, width, isDithering);
			// Only printer types 1 and 2 produce bytes; for any other type retBytes stays null.
			if (ps.getPrinterPropertyManager().getPrinterType() == 1) {
				if (!ps.getPrinterPropertyManager().isCapRec2Color()) {
					retBytes = CommandSet.MakeToColorESCStar(image);
				} else {
					retBytes = CommandSet.MakeToColorESCStar(image);
				}
				// ESC 3 16 : line spacing
				retBytes = EditByte.insertTail(new byte[] { 27, 51, 16 }, retBytes);
			} else if (ps.getPrinterPropertyManager().getPrinterType() == 2) {
				if (!ps.getPrinterPropertyManager().isCapRec2Color()) {
					retBytes = CommandSet.MakeToGSv(image);
				} else {
					retBytes = CommandSet.MakeToGSv(image);
				}		
			}
		} catch (IOException e) {
			// getCommand declares no checked exceptions, so an image read failure leaves as an
			// unchecked IllegalStateException that keeps the cause.
			throw new IllegalStateException("Bitmap could not be read.\nFilename : " + fileName, e);
		}
		return retBytes;
	}
}

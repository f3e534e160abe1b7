/*
 * Implements the JavaPOS POSPrinterService12 interface for a label printer on top of
 * LabelPrinterBaseService, exposing only the receipt station: journal and slip queries return
 * false, zero or empty, and their setters throw JPOS_E_ILLEGAL. Text is checked and applied
 * through LabelValidateData, barcodes through LabelBarcodeCommand, and bitmaps through
 * LabelBitmapCommand. Each of these builds printer commands into the shared lbEmulation buffer.
 * Output leaves that buffer only when printImmediate or transactionPrint with control 12 calls
 * lbEmulation.print into a BQueue, wraps it in JPOSLabelPrintData and hands it to printOrEnqueue.
 * Steps record their outcome in the shared resultCode field, which checkResultCode then turns into
 * the method's result.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.jpos.services.labelprinter.command.LabelBarcodeCommand;
import com.bixolon.jpos.services.labelprinter.command.LabelBitmapCommand;
import com.bixolon.jpos.services.labelprinter.command.LabelValidateData;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;

import jpos.JposException;
import static jpos.JposConst.*;
import jpos.services.POSPrinterService12;

public class LabelPrinterService12 extends LabelPrinterBaseService implements POSPrinterService12 {

	/*****************
	 *Getter methods *
	 *****************/
	public int getCapCharacterSet() {
		return capCharacterSet;
	}

	/**
	 * The concurrent-station capabilities and every journal capability below are fixed at false,
	 * while the receipt capabilities return flags held by the base service.
	 */
	public boolean getCapConcurrentJrnRec() {
		return false;
	}

	public boolean getCapConcurrentJrnSlp() {
		return false;
	}

	public boolean getCapConcurrentRecSlp() {
		return false;
	}

	public boolean getCapCoverSensor() {
		return capCoverSensor;
	}

	public boolean getCapJrn2Color() {
		return false;
	}

	public boolean getCapJrnBold() {
		return false;
	}

	public boolean getCapJrnDhigh() {
		return false;
	}

	public boolean getCapJrnDwide() {
		return false;
	}

	public boolean getCapJrnDwideDhigh() {
		return false;
	}

	public boolean getCapJrnEmptySensor() {
		return false;
	}

	public boolean getCapJrnItalic() {
		return false;
	}

	public boolean getCapJrnNearEndSensor() {
		return false;
	}

	public boolean getCapJrnPresent() {
		return false;
	}

	public boolean getCapJrnUnderline() {
		return false;
	}

	public boolean getCapRec2Color() {
		return capRec2Color;
	}

	public boolean getCapRecBarCode() {
		return capRecBarCode;
	}

	public boolean getCapRecBitmap() {
		return capRecBitmap;
	}

	public boolean getCapRecBold() {
		return capRecBold;
	}

	public boolean getCapRecDhigh() {
		return capRecDhigh;
	}

	public boolean getCapRecDwide() {
		return capRecDwide;
	}

	public boolean getCapRecDwideDhigh() {
		return capRecDwideDhigh;
	}

	public boolean getCapRecEmptySensor() {
		return capRecEmptySensor;
	}

	public boolean getCapRecItalic() {
		return capRecItalic;
	}

	public boolean getCapRecLeft90() {
		return capRecLeft90;
	}

	public boolean getCapRecNearEndSensor() {
		return capRecNearEndSensor;
	}

	public boolean getCapRecPapercut() {
		return capRecPapercut;
	}

	public boolean getCapRecPresent() {
		return capRecPresent;
	}

	public boolean getCapRecRight90() {
		return capRecRight90;
	}

	public boolean getCapRecRotate180() {
		return capRecRotate180;
	}

	public boolean getCapRecStamp() {
		return capRecStamp;
	}

	public boolean getCapRecUnderline() {
		return capRecUnderline;
	}

	/**
	 * Every slip capability returns false, matching the slip property getters further down, which
	 * report zero, false or empty, and the slip setters, which throw JPOS_E_ILLEGAL.
	 */
	public boolean getCapSlp2Color() {
		return false;
	}

	public boolean getCapSlpBarCode() {
		return false;
	}

	public boolean getCapSlpBitmap() {
		return false;
	}

	public boolean getCapSlpBold() {
		return false;
	}

	public boolean getCapSlpDhigh() {
		return false;
	}

	public boolean getCapSlpDwide() {
		return false;
	}

	public boolean getCapSlpDwideDhigh() {
		return false;
	}

	public boolean getCapSlpEmptySensor() {
		return false;
	}

	public boolean getCapSlpFullslip() {
		return false;
	}

	public boolean getCapSlpItalic() {
		return false;
	}

	public boolean getCapSlpLeft90() {
		return false;
	}

	public boolean getCapSlpNearEndSensor() {
		return false;
	}

	public boolean getCapSlpPresent() {
		return false;
	}

	public boolean getCapSlpRight90() {
		return false;
	}

	public boolean getCapSlpRotate180() {
		return false;
	}

	public boolean getCapSlpUnderline() {
		return false;
	}

	public boolean getCapTransaction() {
		return capTransaction;
	}

	/**
	 * transactionPrint passes this flag to printOrEnqueue when it sends the buffer, whereas
	 * printImmediate always sends with false.
	 */
	public boolean getAsyncMode() {
		return asyncMode;
	}
	
	public void setAsyncMode(boolean asyncModeFlag) {
		ServiceTracer.getInstance().writeLog(logicalName,this,"AsyncMode<" + asyncModeFlag + ">");
		if(this.asyncMode!=asyncModeFlag)
			this.asyncMode = asyncModeFlag;
	}
	
	public int getCharacterSet() {
		return characterSet;
	}

	/**
	 * Looks charSet up in characterSetList and, at the first matching entry, maps it to a printer
	 * code page, stores it, pushes the code page to lbEmulation and raises changeCodepage; if no
	 * entry matches, it traces and throws JPOS_E_ILLEGAL.
	 */
	public void setCharacterSet(int charSet) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName,this,"setCharacterSet<" + charSet + ">");
		// Reset before the search, so a failed call leaves codepage at -1 while characterSet keeps
		// its previous value.
		codepage = -1;
		boolean success = false;
		// The list is comma separated; each entry is either a bare number or a number followed by
		// a parenthesised suffix.
		String[] codeString = characterSetList.split(",");
		for(int i = 0; i < codeString.length; i++) {
			int check = 0;
			try {
				check = Integer.parseInt(codeString[i]);
			} catch (NumberFormatException e) {
				// An entry with a suffix is cut at its first '(' before parsing, so an entry
				// written as 850(text) compares as 850; an entry with no '(' that is not a number
				// makes substring throw, and that exception leaves this method unwrapped.
				check = Integer.parseInt(codeString[i].substring(0,codeString[i].indexOf("(")));
			}
			if(check == charSet) {
				// The switch only sees sets that are already in characterSetList, so a set
				// supported here but absent from the list is still rejected.
				switch(charSet) {
					case    437:	// 0x01b5 (0x0000)
					case    998:	// 0x03e6 (0x0000)			
							codepage = 0x00;						
					        	break;
					case    737:	// 0x02e1
			            			codepage = 0x09;
							break;
					case    775:	// 0x0307
			            			codepage = 0x14;
			            			break;
					case    850:	// 0x0352
			            			codepage = 0x01;
			            			break;
					case    852:	// 0x0354
			            			codepage = 0x02;
			            			break;
		            		case    855:	// 0x0357
						        	codepage = 0x0d;
						        	break;
					case    857:	// 0x0359
			            			codepage = 0x08;
			            			break;
					case    858:	// 0x035a
						        	codepage = 0x16;
					        		break;
		            		case    860:	// 0x035c
					            		codepage = 0x03;
					            		break;
		            		case    862:	// 0x035e
				            			codepage = 0x0e;
				            			break;
					case    863:	// 0x035f
			            			codepage = 0x04;
			            			break;
					case    864:	// 0x0360
	    	            			codepage = 0x13;
			            			break;
					case    865:	// 0x0361
			            			codepage = 0x05;
			            			break;
					case    866:	// 0x0362
			            			codepage = 0x0f;
			            			break;
					case   1250:	// 0x04e2		
			            			codepage = 0x0a;
			            			break;
		            		case   1251:	// 0x04e3
				            		codepage = 0x10;
					         	        break;
		            		case   1252:	// 0x04e4
			    		        	codepage = 0x06;
					            	break;
					case   1253:	// 0x04e5
			            			codepage = 0x0b;
				         	        break;
		            		case   1254:	// 0x04e6
					        	codepage = 0x0c;
					        	break;
					case   1255:	// 0x04e7
				            		codepage = 0x11;
				            		break;
					case   1257:	// 0x04e9
		            			codepage = 0x15;
					        	break;
					case 8651252:
				        	codepage = 0x07;
			        		break;
					// The four sets from here to 950 keep code page 0 and instead select a
					// dedicated font on lbEmulation before the code page is applied.
					case    932:	// 0x03a4 (0x0012)
						lbEmulation.setFont(0x12);
						codepage = 0x00;
						break;
					case    936:	// 0x03a8 (0x0010)
						lbEmulation.setFont(0x10);
						codepage = 0x00;
						break;
					case    949:	// 0x03b5 (0x000b)
						lbEmulation.setFont(0x0b);
						codepage = 0x00;
						break;
					case    950:	// 0x03b6 (0x0011)
						lbEmulation.setFont(0x11);
						codepage = 0x00;
						break;
					case    928:	// 0x03a0
						codepage = 0x12;
						break;
					// A listed set with no mapping sets resultCode to JPOS_E_ILLEGAL and returns
					// without throwing, leaving characterSet unchanged.
					default:
						resultCode = JPOS_E_ILLEGAL;
						return;
				}
				// Only reached after a mapping was chosen, so characterSet, the emulation code
				// page and changeCodepage always change together.
				characterSet = charSet;
				lbEmulation.setCharacterSet(codepage);
        		    	changeCodepage = true;
				success = true;							
				break;
			}
		}
		if(success == false) {
            JposException e = new JposException(JPOS_E_ILLEGAL,"The characterset is invalid");
            ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
			throw e;
		}
	}

	public String getCharacterSetList() {
		return characterSetList;
	}

	/**
	 * The cover state counts only when the device reports a cover sensor, so with no sensor the
	 * result is false whatever coverOpen holds.
	 */
	public boolean getCoverOpen() {
		if(capCoverSensor && coverOpen == true)
			return true;
		return false;
	}

	public int getErrorLevel() {
		return errorLevel;
	}

	public int getErrorStation() {
		return errorStation;
	}

	public String getErrorString() {
		return errorString;
	}

	public boolean getFlagWhenIdle() {
		return flagWhenIdle;
	}

	public void setFlagWhenIdle(boolean flagWhenIdleFlag) throws JposException {
		
	}

	public String getFontTypefaceList() {
		return fontTypefaceList;
	}

	public boolean getJrnEmpty() {
		if(getCapJrnEmptySensor());
		return false;
	}

	public boolean getJrnLetterQuality() {
		return false;
	}

	public void setJrnLetterQuality(boolean letterQualityFlag) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public int getJrnLineChars() {
		return 0;
	}

	public void setJrnLineChars(int lineChars) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public String getJrnLineCharsList() {
		return "";
	}

	public int getJrnLineHeight() {
		return 0;
	}

	public void setJrnLineHeight(int lineHeight) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public int getJrnLineSpacing() {
	    return 0;
	}

	public void setJrnLineSpacing(int lineSpacing) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public int getJrnLineWidth() {
		return 0;
	}

	public boolean getJrnNearEnd() {
		if(getCapJrnNearEndSensor());
		return false;
	}

	public int getMapMode() {
		return mapMode;
	}

	/**
	 * Accepts map modes 1 through 4. When the mode changes, it rescales the stored line height,
	 * spacing and width from the old units to the new ones before recording the new mode. Setting
	 * the current mode again does nothing.
	 */
	public void setMapMode(int mapModeFlag) throws JposException {
		if(mapModeFlag >= 1 && mapModeFlag <= 4)	{
			try {
				if(mapMode != mapModeFlag) {
					int currentMapmode = mapMode; 
					// Each conversion reads mapMode as the old unit, so mapMode must not be
					// updated until all three values have been converted.
					setRecLineHeight(BXLCommand.MapMode(currentMapmode, mapModeFlag, getRecLineHeight()));
					setRecLineSpacing(BXLCommand.MapMode(currentMapmode, mapModeFlag, getRecLineSpacing()));
					setRecLineWidth(BXLCommand.MapMode(currentMapmode, mapModeFlag, getRecLineWidth()));
					mapMode = mapModeFlag;
					ServiceTracer.getInstance().writeLog(logicalName,this,"setMapMode : " + mapModeFlag);
				}
			} catch(Exception e) {
				throw new JposException(JPOS_E_ILLEGAL,"setMapMode",e);
			}
		} else
			throw new JposException(JPOS_E_ILLEGAL,"The parameter is an invalid parameter");
	}

	public int getOutputID() throws JposException {
		return outputID;
	}

	public String getRecBarCodeRotationList() {
		return recBarCodeRotationList;
	}

	public boolean getRecEmpty() {
		if(capRecEmptySensor && recEmpty == true)
			return true;
		return false;
	}

	public boolean getRecLetterQuality() {
		return recLetterQuality;
	}

	public void setRecLetterQuality(boolean letterQualityFlag) throws JposException {
		recLetterQuality = letterQualityFlag;
	}

	public int getRecLineChars() {
		return recLineChars;
	}

	/**
	 * Snaps the requested width to one of two preset character counts and switches the emulation
	 * font to match. The value the caller passed is never stored as it is.
	 */
	public void setRecLineChars(int charsPerLine) throws JposException {
		try {
			// Requests of 10 or fewer are raised to 10 before the comparison.
			if(charsPerLine <= 10)
				charsPerLine = 10;
			recLineChars = charsPerLine;
			ServiceTracer.getInstance().writeLog(logicalName,this,"recLineChars : " + charsPerLine);
			String fontTypeList[] = recLineCharsList.split(",");
			// The first entry of recLineCharsList is the threshold between the normal and
			// compressed font; an empty or non-numeric list ends in the catch below as
			// JPOS_E_ILLEGAL.
			int fontAChar = Integer.parseInt(fontTypeList[0]);
			// With a list starting at 42, for example, a request of 30 yields lineCharsNormal with
			// font 0x01, while 50 yields lineCharsCompressed with font 0x00.
			if(charsPerLine <= fontAChar)	{
				recLineChars = lineCharsNormal;
				lbEmulation.setFont(0x01);
			} else {
				recLineChars = lineCharsCompressed;
				lbEmulation.setFont(0x00);
			}
		} catch(Exception ex) {
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage()+"");
		}
	}

	public String getRecLineCharsList() {
		return recLineCharsList;
	}

	public int getRecLineHeight() {
		return recLineHeight;
	}

	public void setRecLineHeight(int height) throws JposException {
		recLineHeight = height;
		ServiceTracer.getInstance().writeLog(logicalName,this,"recLineHeight : " + height);
	}

	public int getRecLineSpacing() {
		return recLineSpacing;
	}

	public void setRecLineSpacing(int spacing) throws JposException {
		recLineSpacing = spacing;
		ServiceTracer.getInstance().writeLog(logicalName,this,"recLineSpacing : " + spacing);
	}

	public int getRecLinesToPaperCut() {
		return recLinesToPaperCut;
	}

	/**
	 * Returns paperWidth rather than recLineWidth; setRecLineWidth keeps the two equal, and
	 * barcode and bitmap validation read this value as the printable width.
	 */
	public int getRecLineWidth() {
		return paperWidth;
	}

	public void setRecLineWidth(int width) throws JposException {
		recLineWidth = width;
		paperWidth = width;
		ServiceTracer.getInstance().writeLog(logicalName,this,"recLineWidth : " + width);
	}

	/**
	 * As with the cover, near-end is reported only when the near-end sensor capability is set.
	 */
	public boolean getRecNearEnd() {
		if(capRecNearEndSensor && recNearEnd == true)
			return true;
		return false;
	}

	/**
	 * Sideways limits are zero unless left or right rotation is supported.
	 */
	public int getRecSidewaysMaxChars() {
		if(!capRecLeft90 && !capRecRight90)
			return 0;
		return recSidewaysMaxChars;
	}

	public int getRecSidewaysMaxLines() {
		if(!capRecLeft90 && !capRecRight90)
			return 0;
		return recSidewaysMaxLines;
	}

	public int getRotateSpecial() {
		return rotateSpecial;
	}

	/**
	 * Only the values 1 and 259 are accepted; anything else throws JPOS_E_ILLEGAL and keeps the
	 * current value.
	 */
	public void setRotateSpecial(int rotateSpecialFlag) throws JposException {
		if(rotateSpecialFlag != 1 && rotateSpecialFlag != 259)
			throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method in current service");
		else
			rotateSpecial = rotateSpecialFlag;
	}

	public String getSlpBarCodeRotationList() throws JposException	{
		return "";
	}

	public boolean getSlpEmpty() {
		return false;
	}

	public boolean getSlpLetterQuality() {
		return false;
	}

	public void setSlpLetterQuality(boolean letterQualityFlag) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public int getSlpLineChars() {
		return 0;
	}

	public void setSlpLineChars(int charsPerLine) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public String getSlpLineCharsList() {
		return "";
	}

	public int getSlpLineHeight() {
		return 0;
	}

	public void setSlpLineHeight(int height) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public int getSlpLinesNearEndToEnd() {
		return 0;
	}

	public int getSlpLineSpacing() {
		return 0;
	}

	public void setSlpLineSpacing(int spacing) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method");
	}

	public int getSlpLineWidth() {
		return 0;
	}

	public int getSlpMaxLines() {
		if(getCapSlpFullslip())
			return 0;
		return 0;
	}

	public boolean getSlpNearEnd() {
		if(getCapSlpNearEndSensor());
		return false;
	}

	public int getSlpSidewaysMaxChars() {
		if(!getCapSlpLeft90() && !getCapSlpRight90())
			return 0;
		return 0;
	}

	public int getSlpSidewaysMaxLines() {
		if(!getCapSlpLeft90() && !getCapSlpRight90())
			return 0;
		return 0;
	}

	/**
	 * Stores the flag without validation or tracing.
	 */
	public void setPowerState(int powerStateFlag)	{
		powerState = powerStateFlag;
	}

	/*****************
	 *  Methods		*
	 *****************/
	public void beginInsertion(int timeout) throws JposException	{
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method in current service");
	}

	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method in current service");
	}

	@Override
	public void clearOutput() {
		ServiceTracer.getInstance().writeLog(logicalName, this, "clearOutput");
		super.clearOutput();
		lbEmulation.setRotation(1);
		lbEmulation.clear();
		ServiceTracer.getInstance().writeLog(logicalName, this, "-clearOutput");
	}

	public void cutPaper(int percentage) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "cutPaper");
		// Precondition level 3 is also checked by the other output methods here, but not by
		// printTwoNormal or validateData.
		checkPreCondition(3);
		try	{
			// Without a cutter the call only logs and still succeeds, because checkResultCode sees
			// whatever resultCode already holds.
			if(!getCapRecPapercut())
				ServiceTracer.getInstance().writeLog(logicalName, this,"Printer not has cutter");
			else {
				// The cut is expressed as an escape sequence on station 2 and goes through the
				// same validate-then-execute path as printNormal text, so it lands in the
				// emulation buffer with the rest of the label.
				LabelValidateData ptvd = new LabelValidateData(2,"\u001B|100P",(StandardLabelPrinterService)this);
				ptvd.checkValidateParameter();
				ptvd.execute();
			}
			checkResultCode();
			ServiceTracer.getInstance().writeLog(logicalName, this, "-cutPaper");
		} catch(JposException je)	{
            ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
            ServiceTracer.getInstance().writeError(logicalName, this, JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}		
	}
	
	public void endInsertion() throws JposException	{
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method in current service");
	}

	public void endRemoval() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method in current service");
	}

	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPos) throws JposException	{
		ServiceTracer.getInstance().writeLog(logicalName, this, "printBarcode <Symbol: " + symbology + ", Height: " + height + ", Width: " + width + ", Allignment: " + alignment + ", TextPosition: " + textPos + ", Data: " + data + ">");
		// The barcode capability is checked before the device precondition, so an unsupported
		// barcode fails even when the device is not ready.
		if(!capRecBarCode) {
			ServiceTracer.getInstance().writeLog(logicalName, this, "Device does not support this method in current service");
			throw new JposException(JPOS_E_ILLEGAL,"Device does not support this method in current service");
		}
		checkPreCondition(3);
		try	{
			int mapMode = getMapMode();
			// Width and height arrive in map-mode units and are converted to dots before
			// validation and command building.
			width = BXLCommand.Mapmode2Dots(mapMode,width);
			height = BXLCommand.Mapmode2Dots(mapMode,height);
			
			// The command object is used only to validate the parameters against the receipt line
			// width; the actual command bytes come from lbEmulation.
			LabelBarcodeCommand bcc = new LabelBarcodeCommand(station, data, symbology, height, width, alignment, textPos, getRecLineWidth());
			bcc.checkValidateParameter();
			
			// The emulation's return value becomes resultCode, and HRISize from the base service
			// sets the size of the human-readable text.
			resultCode = lbEmulation.makeBarcodeCommand(data, symbology, height, width, alignment, textPos , HRISize);
			
			checkResultCode();
			ServiceTracer.getInstance().writeDebug(logicalName,this,"-printBarCode");
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}		
	}
	
	public void printBitmap(int station, String filename, int width, int alignment) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "printBitmap <fileName: " + filename + ", Width: " + width + ", Allignment: " + alignment + ">");
		checkPreCondition(3);
		try {
		    	// A positive bitmapASIS overrides the caller's width.
		    	if(bitmapASIS > 0)
	    			width = bitmapASIS;
			// The sentinel width -11 is passed through unconverted; any other width is converted
			// from map-mode units to dots.
			if(width != -11)				
				width = BXLCommand.Mapmode2Dots(mapMode,width);
		
			LabelBitmapCommand bc = new LabelBitmapCommand(station,filename,width,alignment,getRecLineWidth());
			bc.checkValidateParameter();
			
			int[] bitmapSize = new int[2]; 
			byte[] buffer = null;
            // Image type 0 is sent as PCX data
            if (bc.getImageType() == 0) {	
                buffer = bc.getPCXImageData();
                if(width != -11)
                	bitmapSize[0] = width;
            } else {
            	buffer = bc.getLabelImageData((StandardLabelPrinterService)this, 0, bitmapDitheringOption,
							bitmapBrightness, bitmapThreshold, bitmapGrayScale, bitmapTransferRLE, bitmapSplitCount, bitmapSize); 
            }
            
			lbEmulation.makeImageCommand(buffer, false, bc.getImageType(), bitmapSize[0], bitmapSize[1], alignment);
			
			checkResultCode();
			ServiceTracer.getInstance().writeDebug(logicalName,this,"-printBitmap");
		} catch(JposException je) {
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
    			// Error code 109 is traced and then swallowed, so the caller sees a normal return;
    			// setBitmap does the same.
    			if(je.getErrorCode() == 109)
	    			return;
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}		
	}
	
	public void printImmediate(int station, String data) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName,this, "printImmediate <data: " + data + ">");
		checkPreCondition(3);
		try	{
				// The data is validated and executed into the emulation buffer exactly as in
				// printNormal, then the whole buffer is rendered and sent at once.
				LabelValidateData ptvd = new LabelValidateData(station,data,(StandardLabelPrinterService)this);
				ptvd.checkValidateParameter();
				ptvd.execute();
			
				// A fresh queue receives the rendered commands, so each send carries its own copy
				// of the output.
				BQueue<byte[]> printData = new BQueue<byte[]>();
			
				lbEmulation.print(printData);
				JPOSLabelPrintData bxlData = new JPOSLabelPrintData();
				bxlData.setPrintData(printData);
				// immediatePrintMode is raised only around this printOrEnqueue call, and async is
				// forced to false, so the data is sent inline rather than through asyncMode.
				immediatePrintMode = true;
				printOrEnqueue(bxlData,false);
				immediatePrintMode = false;
			
                checkResultCode();
				ServiceTracer.getInstance().writeDebug(logicalName,this,"-printImmediate");
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}		
	}
	
	public void printNormal(int station, String data) throws JposException	{
		ServiceTracer.getInstance().writeLog(logicalName,this, "printNormal <data: " + data + ">");
		checkPreCondition(3);
		try	{
				// Only builds commands into the emulation buffer; nothing is sent until
				// printImmediate or transactionPrint with control 12 renders the buffer.
				LabelValidateData ptvd = new LabelValidateData(station,data,(StandardLabelPrinterService)this);
				ptvd.checkValidateParameter();
				ptvd.execute();
			
				ServiceTracer.getInstance().writeDebug(logicalName,this,"-printNormal");
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}		
	}

	public void printTwoNormal(int stations, String data1, String data2) throws JposException {
		try	{
			// Each rejected station code appears in both a plain form and a form with 32768 added,
			// for example 3 and 32771.
			if(stations == 32771 || stations == 3) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			if(stations == 32773 || stations == 5) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
			if(stations == 32774 || stations == 6) {
				throw new JposException(JPOS_E_ILLEGAL, "Device does not support this method in current service");
			}
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		}		
	}

	public void rotatePrint(int station, int rotation) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName,this, "rotatePrint <rotation: " + rotation + ">");
		checkPreCondition(3);
		// Only stations 2 and 4 pass; for any other station, resultCode is set to JPOS_E_ILLEGAL
		// and checkResultCode reports it.
		if(station != 2 && station != 4) {
		      ServiceTracer.getInstance().writeLog(logicalName,this, "\"Invalid Station(%d) in RotatePrint" + rotation + ">");
		      resultCode = JPOS_E_ILLEGAL;
		      checkResultCode();
		}
		// The rotation is kept in printRotate and also applied to lbEmulation, so it affects
		// commands built afterwards until clearOutput resets it to 1.
		printRotate = rotation;
		lbEmulation.setRotation(printRotate);
	}
	
	/**
	 * Converts an image file to printer data and stores it in numbered slot 1 to 20 of the
	 * emulation for later use. Width handling matches printBitmap, but every file goes through
	 * getLabelImageData, with no separate PCX path.
	 */
	public void setBitmap(int bitmapNumber, int station, String filename, int width, int alignment)	throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName,this,"setBitmap <bitmapNumber: " + bitmapNumber + ", fileName: " + filename + ", Width: " + width + ", Allignment: " + alignment + ">");
		checkPreCondition(3);
		try {
			if(bitmapNumber < 1 || bitmapNumber > 20)	
				throw new JposException(JPOS_E_ILLEGAL, "Wrong bitmap Number");
			// A null filename fails here with a NullPointerException, which the generic catch
			// reports as JPOS_E_ILLEGAL.
			if(filename.equals(""))
				throw new JposException(JPOS_E_ILLEGAL, "fileName is empty");

	    	if(bitmapASIS > 0)
	    		width= bitmapASIS;
			if(width != -11)				
				width = BXLCommand.Mapmode2Dots(mapMode,width);
			
			LabelBitmapCommand bc = new LabelBitmapCommand(station,filename,width,alignment,getRecLineWidth());
			bc.checkValidateParameter();
			
			int[] bitmapSize = new int[2];
			byte[] buffer = bc.getLabelImageData((StandardLabelPrinterService)this, 0, bitmapDitheringOption	, 
								bitmapBrightness, bitmapThreshold, bitmapGrayScale, bitmapTransferRLE, bitmapSplitCount, bitmapSize); 
		
			lbEmulation.saveSetBitmap(bitmapNumber, buffer , 0 , bitmapSize[0] ,bitmapSize[1], alignment);
			// Both result codes are forced to success before checkResultCode, so a slot that was
			// stored successfully is always reported as success.
			resultCode = JPOS_SUCCESS;
			resultCodeExtended = JPOS_SUCCESS;
			checkResultCode();
			
			ServiceTracer.getInstance().writeDebug(logicalName,this,"-setBitmap");
		} catch(JposException je) {
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			if(je.getErrorCode() == 109)
				return;
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}		
	}
	
	/**
	 * Location 1 stores the top logo and location 2 the bottom logo; only the strings are kept
	 * here, and no printer command is built.
	 */
	public void setLogo(int location, String data) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName,this,"setLogo <location: " + location + ", data: " + data + ">");
		checkPreCondition(3);
		try	{
			if(location != 1 && location != 2)
				throw new JposException(JPOS_E_ILLEGAL, "Wrong location");			
			if(location == 1)
				topLogo = data;
			else if(location == 2)
				bottomLogo = data;
			ServiceTracer.getInstance().writeDebug(logicalName,this,"-setLogo");
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}
	}

	/**
	 * Brackets a label: control 11 clears the emulation buffer so that later print calls collect
	 * into it, and control 12 renders the buffer and sends it. Only stations 2 and 4 and controls
	 * 11 and 12 are accepted.
	 */
	public void transactionPrint(int station, int control) throws JposException	{
		ServiceTracer.getInstance().writeLog(logicalName,this,"transactionPrint <control: " + control + ">");
		checkPreCondition(3);
		try {
			if(station != 2 && station != 4)	
				throw new JposException(JPOS_E_ILLEGAL, "Wrong station");
			if(control != 12 && control != 11)	
				throw new JposException(JPOS_E_ILLEGAL, "Wrong control");
			// Repeating the control already in effect does nothing, so a second 11 does not clear
			// the collected commands and a second 12 does not resend them.
			if(transactionControl == control)	{
				//do nothing
			} else if(control == 11)	{
				lbEmulation.clear();
				transactionControl = 11;
				// Starting a transaction clears any stale failure left in resultCode before
				// checkResultCode runs.
				resultCode = JPOS_SUCCESS;
				resultCodeExtended = JPOS_SUCCESS;
			} else if(control == 12)	{
				transactionControl = 12;					
				BQueue<byte[]> printData = new BQueue<byte[]>();

				lbEmulation.print(printData);
				JPOSLabelPrintData bxlData = new JPOSLabelPrintData();
				bxlData.setPrintData(printData);
				// Unlike printImmediate, the send honours asyncMode, so with async enabled
				// printOrEnqueue receives true.
				printOrEnqueue(bxlData, asyncMode);
			}
			checkResultCode();
			
			ServiceTracer.getInstance().writeLog(logicalName,this,"-transactionPrint");
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}
	}
	
	/**
	 * Runs the same parameter check as printNormal but never calls execute, so nothing is added to
	 * the emulation buffer. There is also no precondition check.
	 */
	public void validateData(int station, String data) throws JposException {
		try	{
			LabelValidateData ptvd = new LabelValidateData(station,data,(StandardLabelPrinterService)this);
			ptvd.checkValidateParameter();

			resultCode = JPOS_SUCCESS;
			resultCodeExtended = JPOS_SUCCESS;
			checkResultCode();
			ServiceTracer.getInstance().writeDebug(logicalName,this,"-validateData");
		} catch(JposException je)	{
			ServiceTracer.getInstance().writeError(logicalName,this,je.getErrorCode(),je);
			throw je;
		} catch(Exception ex) {
			ServiceTracer.getInstance().writeError(logicalName,this,JPOS_E_ILLEGAL, ex);
			throw new JposException(JPOS_E_ILLEGAL, ex.getMessage());
		}
	}
}

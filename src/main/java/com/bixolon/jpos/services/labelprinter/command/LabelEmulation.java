/*
 * Builds command streams for a label printer. Text, barcode, image and raw-data calls append byte
 * chunks to the labelData queue while moving a shared cursor (m_PosX, m_PosY) down the label.
 * print() then writes the page setup commands, drains that queue into the caller's queue and ends
 * with a print command. Paper width, margins, alignment, rotation and the current font are shared
 * by the builders, and the text, image and barcode builders reset text styling after each call.
 * loadFontList must run before setFont, or before barcode calls that index fontList by hriFont.
 */
package com.bixolon.jpos.services.labelprinter.command;

import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.util.BQueue;

public class LabelEmulation {

	/*
	 * Label Emulation Constant
	 */
	final int SLCS_PTR_BCS_UNKNOWN	= (-1);
	/**
	 * Internal symbology codes written into the one-dimensional barcode command; checkBarcodeType
	 * maps the caller's symbology numbers onto them.
	 */
	final int SLCS_PTR_BCS_Code39 		= 0;
	final int SLCS_PTR_BCS_Code128 		= 1;
	final int SLCS_PTR_BCS_ITF 			= 2;
	final int SLCS_PTR_BCS_Codabar 		= 3;
	final int SLCS_PTR_BCS_Code93 		= 4;
	final int SLCS_PTR_BCS_UPCA 			= 5;
	final int SLCS_PTR_BCS_UPCE 			= 6;
	final int SLCS_PTR_BCS_JAN13 		= 7;
	final int SLCS_PTR_BCS_JAN8 			= 8;	
	final int SLCS_PTR_BCS_EAN128 		= 9;
	/**
	 * Marks symbologies that make2DBarcodeCommand handles instead of checkBarcodeParameters.
	 */
	final int SLCS_PTR_BCS_2DBarcodes = 100;
	
	/**
	 * Font kinds stored in LabelFont.fontType. Bitmap and download fonts share one text command
	 * form, and vector fonts use another.
	 */
	final int SLCS_BITMAP_FONT = 0;
	final int SLCS_VECTOR_FONT = 1;
	final int SLCS_DOWNLOAD_FONT = 2;

	/////////////////////////////////////////////////////////////////////////////////////
	String		m_strPrePrintForm;
	int			m_TemplateCount;
	/**
	 * Template command prefixes indexed by loadTemplate; quoted data is appended to the chosen
	 * prefix.
	 */
	String[]	m_Template;
	/**
	 * Command chunks for the label being built, in send order. print() drains it and clear()
	 * discards it.
	 */
	BQueue<byte[]> labelData;

	boolean		m_bUseLog;

	String		m_PrintingType;
	int			m_PaperWidth;
	int			m_PaperLength;
	int			m_GapLength;
	String		m_PaperType;
	int			m_Offset;
	int			m_LeftMargin;
	int			m_TopMargin;
	int			m_OffsetPosition;
	int			m_TearOffPosition;
	int			m_BackFeed;
	int			m_BackFeedStep;
	String		m_PrintOrientation;
	int			m_PrintSpeed;
	int			m_PrintDensity;

	String		m_strOperation;
	int			m_CutPeriod;

	LabelFont[]	fontList;
	LabelFont	currentFont;

	/**
	 * True once any setPosition* call has run; while set, automatic X placement is skipped and
	 * makeBarcodeCommand does not move the cursor afterwards. Only resetPosition (also called by
	 * clear and print) clears it.
	 */
	boolean		m_ManualPosition;
	int			m_PosX;
	int			m_PosY;
	int			m_PosEndX;
	int			m_PosEndY;
	int			m_Rotation;
	int			m_Alignment;		// Left:-1, Center:-2 Right:-3

	int			m_TextWide;
	int			m_TextHeight;
	boolean		m_TextReverse;
	boolean		m_TextBold;
	boolean		m_TextItalic;
	boolean		m_RightToLeft;
	int			m_InternationalCharSet;
	int			m_CodePage;

	int			m_BarcodeType;
	String		m_BarcodeData;
	int			m_NarrowBarWidth;
	int			m_WideBarWidth;
	int			m_BarcodeHeight;
	int			m_BarcodeWidth;
	int			m_HRISize;

	final int MAX_SETBITMAP_NUM = 20;
	BitmapData[]	m_SetBitmap;

	private StandardLabelPrinterService labelPrinterService;
	
	/**
	 * Turns string fields into empty strings so the equals checks in print and cutPaper can run
	 * before any setter. Pre-fills all 20 bitmap slots so saveSetBitmap can write into them
	 * directly. currentFont is a zeroed placeholder until loadFontList copies a real entry into
	 * it.
	 */
	public LabelEmulation(StandardLabelPrinterService sps) {
		labelPrinterService = sps;
		labelData = new BQueue<byte[]>();
		currentFont = new LabelFont(0, "", 0, 0, 0, 0, 0);
		
		m_PosX = 0;
		m_PosY = 0;
		m_PosEndX = 0;
		m_PosEndY = 0;
		m_Rotation = 0;
		m_Alignment = -1; // alignment left
		m_TemplateCount = 0;
		
		m_CodePage = 0;
		m_InternationalCharSet = 0;
		m_strPrePrintForm = new String();
		m_PrintingType = new String();
		m_PaperType = new String();
		m_PrintOrientation = new String();
		m_strOperation = new String();
		m_BarcodeData = new String();
		m_SetBitmap = new BitmapData[MAX_SETBITMAP_NUM];
		
		for (int i=0; i<MAX_SETBITMAP_NUM; i++) {
			m_SetBitmap[i] = new BitmapData();
		}
	}

	/**
	 * Restores one-shot text styling after each text, image or barcode command, so width, height,
	 * reverse, bold, italic and alignment apply to a single call. Font, rotation and right-to-left
	 * are left unchanged.
	 */
	public int resetTextProperties() {
		m_TextWide= 1;
		m_TextHeight = 1;
		m_TextReverse = false;
		m_TextBold = false;
		m_TextItalic = false;
		m_Alignment = -1;

		return 0;
	}

	/**
	 * Queues a cut command only in cutting mode "C". A period of 0 or 1 sends the plain form, and
	 * larger values add the period, e.g. 3 gives "CUTy,3". Because it goes into labelData, it
	 * follows the "CUTn" setting that print() writes first.
	 */
	public void cutPaper() {
		if (m_strOperation.equals("C")) {
			if (m_CutPeriod <= 1) {
				labelData.addLast("CUTy\r\n".getBytes());
			} else {
				String cmd = "CUTy,"+ m_CutPeriod + "\r\n";
				labelData.addLast(cmd.getBytes());
			}	
		}
	}

	/**
	 * Fills a 26-entry table: 19 bitmap fonts followed by 7 vector fonts. The array is sized from
	 * these counts, so adding an entry means raising a count. Index 0 becomes the current font.
	 * The emulationType argument does not change the result.
	 */
	public int loadFontList(int emulationType) {
		int	bitmapFont = 19;
		int	vectorFont = 7;
		int	downloadFont = 0;
		int	defaultFont = 0;

		fontList = new LabelFont[bitmapFont + vectorFont + downloadFont];
		
		int num=0;
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "0", 9, 15, 0, 9, 15);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "1", 12, 20, 0, 12, 20);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "2", 16, 25, 0, 16, 25);		
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "3", 19, 30, 0, 19, 30);
		fontList[num++] =	new LabelFont(SLCS_BITMAP_FONT, "4", 24, 38, 0, 24, 38);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "5", 32, 50, 0, 32, 50);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "6", 48, 76, 0, 48, 76);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "7", 22, 34, 0, 22, 34);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "8", 28, 44, 0, 28, 44);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "9", 37, 58, 0, 37, 58);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "a", 16, 16, 0, 9, 15);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "b", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "c", 20, 20, 0, 12, 20);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "d", 26, 26, 0, 16, 30);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "e", 20, 26, 0, 16, 30);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "f", 38, 38, 0, 22, 34);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "m", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "n", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_BITMAP_FONT, "j", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "U", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "K", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "B", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "G", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "J", 24, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "a", 12, 24, 0, 12, 24);
		fontList[num++] = new LabelFont(SLCS_VECTOR_FONT, "b", 12, 24, 0, 12, 24);

		setFont(defaultFont);

		return 0;
	}

	/**
	 * Copies the chosen entry field by field into currentFont, so currentFont never aliases a
	 * table entry. fontNumber must be a valid index into fontList (0..25 after loadFontList).
	 */
	public int setFont(int fontNumber) {
		currentFont.fontType = fontList[fontNumber].fontType;
		currentFont.fontName = fontList[fontNumber].fontName;
		currentFont.fontWidth=  fontList[fontNumber].fontWidth;
		currentFont.fontHeight = fontList[fontNumber].fontHeight;
		currentFont.fontGap = fontList[fontNumber].fontGap;
		currentFont.asciiWidth = fontList[fontNumber].asciiWidth;
		currentFont.asciiHeight = fontList[fontNumber].asciiHeight;

		// Change font size and line spacing settings for MapmodeDots.
		if (labelPrinterService.getMapMode() == 1) { 
			try {
				labelPrinterService.setRecLineHeight(currentFont.fontHeight);		
				labelPrinterService.setRecLineSpacing(currentFont.fontHeight + 5);
			} catch(Exception e) {
			}
		}

		return 0;
	}


	public int setTextBold(boolean bold) {
		m_TextBold = bold;

		return 0;
	}

	public int setTextItalic(boolean italic) {
		m_TextItalic = italic;

		return 0;
	}

	public int setTextReverse(boolean reverse) {
		m_TextReverse = reverse;

		return 0;
	}

	/**
	 * Clamps the magnification to 1..9, e.g. 0 becomes 1 and 12 becomes 9.
	 */
	public int setTextWide(int wide) {
		if(wide < 1 )
			m_TextWide = 1;
		else if(wide > 9) 
			m_TextWide = 9;
		else
			m_TextWide = wide;

		return 0;
	}

	/**
	 * Same 1..9 clamp as setTextWide.
	 */
	public int setTextHeight(int height) {
		if(height < 1)
			m_TextHeight = 1;
		else if(height > 9)
			m_TextHeight = 9;
		else
			m_TextHeight = height;

		return 0;
	}

	public int setAlignment(int alignment) {
		m_Alignment = alignment;

		return 0;
	}

	public void setInternationalCharacterSet(int internationalCharset) {

		m_InternationalCharSet = internationalCharset;
	}

	public void setCharacterSet(int codepage) {
		m_CodePage = codepage;
	}

	public void resetPosition() {
		m_PosX = 0;
		m_PosY = 0;
		m_ManualPosition = false;
	}

	/**
	 * Any explicit coordinate switches to manual placement, which stops the automatic X
	 * positioning used by the text, image and barcode builders.
	 */
	public void setPositionX(int posX) {
		m_PosX = posX;
		m_ManualPosition = true;
	}

	public void setPositionY(int posY) {
		m_PosY = posY;
		m_ManualPosition = true;
	}

	public void setPositionEndX(int posX) {
		m_PosEndX = posX;
		m_ManualPosition = true;
	}

	public void setPositionEndY(int posY) {
		m_PosEndY = posY;
		m_ManualPosition = true;
	}

	public int setPrintingType(String printingType) {
		m_PrintingType = printingType;

		return 0;
	}

	public int setPaperSize(int paperWidth, int paperLength, int gapLength, String paperType, int offset) {
		m_PaperWidth = paperWidth;
		m_PaperLength = paperLength;
		m_GapLength = gapLength;
		m_PaperType = paperType;
		m_Offset = offset;

		return 0;
	}

	public int setPaperMargin(int leftMargin, int topMargin) {
		m_LeftMargin = leftMargin;
		m_TopMargin = topMargin;

		return 0;
	}

	public int setOffsetPosition(int OffsetPosition) {
		m_OffsetPosition = OffsetPosition;

		return 0;
	}

	public int setTearOffPosition(int tearOffPosition) {
		m_TearOffPosition = tearOffPosition;

		return 0;
	}

	public int setBackFeed(int backFeed, int backFeedStep) {
		m_BackFeed = backFeed;
		m_BackFeedStep = backFeedStep;

		return 0;
	}

	public int setPrintOrientation(String printOrientation) {
		m_PrintOrientation = printOrientation;

		return 0;
	}

	public int setPrintSpeed(int printSpeed) {
		m_PrintSpeed = printSpeed;

		return 0;
	}

	public int setPrintDensity(int printDensity) {
		m_PrintDensity = printDensity;

		return 0;
	}

	/**
	 * Remembers the mode for cutPaper and print ("R" adds a rewind command in print).
	 */
	public int setOperationMode(String strOperation, int cutPeriod) {
		// The cut period only applies to the cutting mode ("C")
		m_strOperation = strOperation;

		if( ! m_strOperation.equals("C") ) {
			m_CutPeriod = 0;
		} else {
			m_CutPeriod = cutPeriod;
		}

		return 0;
	}

	public int setRightToLeft(boolean rightToLeft) {
		m_RightToLeft = rightToLeft;

		return 0;
	}


	/**
	 * Maps the caller's rotation codes to the printer's 0..3 values: 2 or 258 gives 3, 3 or 259
	 * gives 2, and 4 or 257 gives 1. Any other value gives 0.
	 */
	public int setRotation(int rotation) {
		switch(rotation) {
		case 2:
		case 258:
			m_Rotation = 3;
			break;
		case 3:
		case 259:
			m_Rotation = 2;
			break;
		case 4:
		case 257:
			m_Rotation = 1;
			break;
		default:
			m_Rotation = 0;
		}
		return 0;
	}

	/**
	 * Computes X for text from the alignment unless a position was set manually. Right uses a
	 * divisor of 1, so width 800 with margin 0 gives 799. Center measures ASCII characters at
	 * asciiWidth and others at fontWidth, e.g. "AB" with asciiWidth 9 is 18 wide, giving 400 - 9 =
	 * 391. Left gives 0.
	 */
	private void setAutoTextPositionX(String textData) {
		int textWidth;

		if (m_ManualPosition) return;
		if (m_Alignment == -3 ) { //Right
			m_PosX = ((m_PaperWidth - m_LeftMargin) / (m_Alignment + 4)) - 1;
		} else if (m_Alignment == -2 ) { // center
			int asciiCount = 0;
			for (int i=0; i<textData.length(); i++)	{
				if (textData.charAt(i) < 128) {
					asciiCount++;
				}
			}
			textWidth = (asciiCount*currentFont.asciiWidth) + ((textData.length()-asciiCount)*currentFont.fontWidth);
			m_PosX = (m_PaperWidth/2) - (textWidth/2);
		} else {
			m_PosX = 0;
		}
	}

	/**
	 * Builds one text command at the cursor, queues it through the service's code-page mapping,
	 * moves Y down by the measured height and clears one-shot styling. Null or empty text queues
	 * nothing and still returns 0.
	 */
	public int makeLabelTextCommand(String textData) {
		String textCommand = "";

		if(textData == null)
			return 0;
		if (textData.length() == 0)
			return 0;

		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added in front of each quote would be doubled as well.
		textData = textData.replace("\\", "\\\\"); // \ -> \\
		textData = textData.replace("'", "\\'"); // ' -> \'

		String strReverse = m_TextReverse ? "R" : "N";
		String strBold = m_TextBold ? "B" : "N";
		// Alignment letters differ by font kind. Vector fonts use L, R or C. Bitmap and download
		// fonts use F for left and center, and L for right.
		String strAlignment = "F";
		if (m_Alignment == -1) {
			if (currentFont.fontType == SLCS_VECTOR_FONT) {
				strAlignment = "L";
			} else {
				strAlignment = "F";  // Left
			}
		} else if (m_Alignment == -3) {
			if (currentFont.fontType == SLCS_VECTOR_FONT) {
				strAlignment = "R";
			} else {
				strAlignment = "L";
			}
		} else {
			if (currentFont.fontType == SLCS_VECTOR_FONT) {
				strAlignment = "C";
			}
		}

		setAutoTextPositionX(textData);

		if (currentFont.fontType == SLCS_BITMAP_FONT || currentFont.fontType == SLCS_DOWNLOAD_FONT) {

			// For bitmap and download fonts, right-to-left overrides the chosen alignment letter.
			// Vector fonts instead pass it as a separate 0/1 field.
			if (m_RightToLeft) strAlignment = "R";

			textCommand = String.format("T%d,%d,%s,%d,%d,%d,%d,%s,%s,%s,'%s'\r\n",
					m_PosX, m_PosY, currentFont.fontName,  m_TextWide, m_TextHeight, currentFont.fontGap, m_Rotation, strReverse, strBold, strAlignment, textData);
		} else {
			// Italic exists only in the vector-font command. Vector text also takes its size from
			// the font entry instead of the wide/height multipliers.
			String strItalic = m_TextItalic ? "I" : "N";

			textCommand = String.format("V%d,%d,%s,%d,%d,%d,%s,%s,%s,%d,%s,%d,'%s'\r\n", 
					m_PosX, m_PosY, currentFont.fontName,  currentFont.fontWidth, currentFont.fontHeight, currentFont.fontGap,
					strBold, strReverse, strItalic, m_Rotation, strAlignment, m_RightToLeft ? 1 : 0 , textData);
		}

		labelData.addLast(labelPrinterService.getMapCodepageByte(textCommand));
		increasePositionY(measureTextHeight(textData));
		resetTextProperties();
		return 0;
	}

	/**
	 * Places an object of the given width unless positioned manually. The divisor is m_Alignment +
	 * 4, so center (-2) halves the free space and right (-3) uses all of it. With width 800,
	 * margin 0 and an object 200 wide, that gives 300 and 600. Left (-1) gives 0.
	 */
	public int setAutoPositionX(int width) {
		if (m_ManualPosition) return 0;

		if (m_Alignment != -1) {
			m_PosX = (m_PaperWidth-m_LeftMargin-width) / (m_Alignment + 4);  // -2 : (m_paperWidth-m_leftMargit-width) /2,  -3 : (m_paperWidth-m_leftMargin-width)
		} else {
			m_PosX = 0;
		}

		return 0;
	}

	public int increasePositionY(int posY) {
		m_PosY += posY;
		return 0;
	}

	/**
	 * Estimates how far text pushes the cursor down. Each character's width is counted at the
	 * ASCII or wide font width times the multiplier, plus the gap. Usable width is rounded down to
	 * a multiple of 10, e.g. 812 becomes 810. 100 ASCII characters of width 9 total 900, which is
	 * 1 + 900/810 = 2 lines, or 30 for a height of 15. The result is raised to at least the
	 * service's line spacing and converted with Mapmode2Dots unless the map mode is 1.
	 */
	public int measureTextHeight(String TextData) {
		int asciiCount = 0, twoBytesCount = 0;
		int totalWidth = 0;
		int totalTextHeight = 0;
		int textLineCount = 1;
		int i = 0;
		int textWide = 1, textHeight = 1;

		for (i=0; i<TextData.length(); i++)	{
			if (TextData.charAt(i) >= 128) {
				twoBytesCount++;
			} else {
				asciiCount++;
			}
		}

		// Vector fonts ignore the wide/height multipliers, matching the command built in
		// makeLabelTextCommand.
		if (currentFont.fontType == SLCS_VECTOR_FONT)	{
			textWide = 1;
			textHeight = 1;
		} else if(currentFont.fontType == SLCS_BITMAP_FONT || currentFont.fontType == SLCS_DOWNLOAD_FONT) {
			textWide = m_TextWide;
			textHeight = m_TextHeight;
		}

		totalWidth += asciiCount* ((currentFont.asciiWidth * textWide ) + currentFont.fontGap );
		totalWidth += twoBytesCount*  ( (currentFont.fontWidth * textWide ) + currentFont.fontGap );

		int labelLineWidth = (m_PaperWidth-m_LeftMargin)/10*10;

		if (totalWidth > labelLineWidth) {
			textLineCount += totalWidth/labelLineWidth;
		}

		totalTextHeight = textLineCount * (currentFont.fontHeight  * textHeight);	
		if(totalTextHeight < labelPrinterService.getRecLineSpacing()) {
			totalTextHeight = labelPrinterService.getRecLineSpacing();
		}
		if( labelPrinterService.getMapMode() != 1 )
			totalTextHeight = BXLCommand.Mapmode2Dots(labelPrinterService.getMapMode(), totalTextHeight); 

		return totalTextHeight ;
	}

	public void clear() {
		labelData.clear();
		resetPosition();
	}

	/**
	 * Writes the setup block first, then the optional preprint form, then every queued chunk in
	 * order, then an optional rewind and the print command. Afterwards the cursor is at (0, 0) and
	 * the queue is empty, ready for the next label.
	 */
	public int print(BQueue<byte[]> printData) {
		String labelSettingData = "";
		String temp = "";

		// Set paper size
		if (!m_PaperType.equals("S")) {
			if( m_PaperType.equals("C") ) {
				if (m_PaperLength == 0) {
					// Variable label size
					temp = String.format("SL%d,%d,%s\r\n", m_PosY, m_GapLength, m_PaperType);
				} else {
					temp = String.format("SL%d,%d,%s\r\n", m_PaperLength, m_GapLength, m_PaperType);
				}
			} else {
				temp = String.format("SL%d,%d,%s,%d\r\n", m_PaperLength, m_GapLength, m_PaperType, m_Offset);
			}
			labelSettingData += temp;
		}

		labelSettingData += String.format("SW%d\r\n", m_PaperWidth);
		labelSettingData += String.format("ST%s\r\n", m_PrintingType);
		labelSettingData += String.format("SM%d,%d\r\n", m_LeftMargin, m_TopMargin);
		if (m_BackFeed != 0) {
			labelSettingData += String.format("SF%d,%d\r\n",m_BackFeed, m_BackFeedStep);
		}
		labelSettingData += String.format("SS%d\r\n", m_PrintSpeed);
		labelSettingData += String.format("SD%d\r\n", m_PrintDensity);
		labelSettingData += String.format("SO%s\r\n", m_PrintOrientation);
		labelSettingData += String.format("SA%d\r\n", m_OffsetPosition);
		labelSettingData += String.format("TA%d\r\n", m_TearOffPosition);
		labelSettingData += String.format("CS%d,%d\r\n", m_InternationalCharSet, m_CodePage);

		// Cutting is disabled in the header. When cutPaper has queued a cut command, it comes
		// later in the stream.
		labelSettingData += "CUTn\r\n";
		printData.addLast(labelSettingData.getBytes());

		// Prepare print buffer
		if (m_strPrePrintForm.length() > 0) printData.addLast(m_strPrePrintForm.getBytes());

		while (!labelData.isEmpty()) {
			printData.addLast(labelData.pop());
		}

		if (m_strOperation.equals("R")) printData.addLast("RWDy\r\n".getBytes()); // Rewind Operation
		
		printData.addLast("P1\r\n".getBytes());

		resetPosition(); // move print position to next(0, 0)
		labelData.clear();

		return 0;
	}

	void addDirectData(byte[] directData) {
		labelData.addLast(directData);
	}
	
	/**
	 * Queues template entry count, with data appended in single quotes when non-empty. The data is
	 * not escaped the way makeLabelTextCommand escapes text.
	 */
	void loadTemplate(int count, String data) {
		String strLabelData;
		if (data.length() == 0) {
			strLabelData = m_Template[count] + "\r\n";
		} else {
			strLabelData = m_Template[count] + ",'" + data + "'\r\n";
		}
		labelData.addLast(strLabelData.getBytes());
		
	}

	/**
	 * Sets the alignment from the argument and auto-places X by bitmap width. Image type 0 stores
	 * the bytes under the name 'print1' with a length-prefixed command, then recalls them at the
	 * cursor. Other types send an 8-byte compressed header or a 6-byte uncompressed header, then
	 * the data and CRLF. Y then advances by the bitmap height.
	 */
	public void makeImageCommand(byte[] imageData, boolean bCompression, int imageType, int cxBitmap, int cyBitmap, int Alignment) {
		m_Alignment = Alignment;
		setAutoPositionX(cxBitmap);
		
		String cmdStr;

		if (imageType == 0) {
			cmdStr = String.format("IS%d,'print1'", imageData.length);
			labelData.addLast(cmdStr.getBytes());
			labelData.addLast(imageData);
			labelData.addLast("\r\n".getBytes());

			cmdStr = String.format("IR%d,%d,'print1'\r\n", m_PosX, m_PosY);
			labelData.addLast(cmdStr.getBytes());
		} else {
			if (bCompression) {
				byte[] LCCMD = new byte[8];
				LCCMD[0] = 0x4C;		// Label command
				LCCMD[1] = 0x43;		// Load Compression command
				LCCMD[2] = 0x52;
				LCCMD[3] = 0x00;
				// Coordinates go low byte first, e.g. X = 300 gives 44 and 1.
				LCCMD[4] = (byte)(m_PosX % 256);      // LSB
				LCCMD[5] = (byte)(m_PosX / 256);
				LCCMD[6] = (byte)(m_PosY % 256);
				LCCMD[7] = (byte)(m_PosY / 256);

				labelData.addLast(LCCMD);
				labelData.addLast(imageData);
				labelData.addLast("\r\n".getBytes());
			} else {
				// uncompressed
				byte[] LDCMD = new byte[6];
				LDCMD[0] = 0x4C;								// Label command
				LDCMD[1] = 0x44;								// Label command
				LDCMD[2] = (byte)(m_PosX % 256);      // LSB   X Position
				LDCMD[3] = (byte)(m_PosX / 256);
				LDCMD[4] = (byte)(m_PosY % 256);
				LDCMD[5] = (byte)(m_PosY / 256);
				labelData.addLast(LDCMD);

				labelData.addLast(imageData);
				labelData.addLast("\r\n".getBytes());
			}
		}

		increasePositionY(cyBitmap);
		resetTextProperties();

	}

	/**
	 * Slots are numbered 1..20 and stored at bitmapNumber-1. Saving again clears the slot's queue
	 * first, so it holds only the latest image.
	 */
	public void saveSetBitmap(int bitmapNumber, byte[] bitmapData, int imageType, int width, int height, int Alignment) {
		if (m_SetBitmap[bitmapNumber-1].m_bSaveBitmap) {
			m_SetBitmap[bitmapNumber-1].m_setBitmapImageData.clear();
		}

		m_SetBitmap[bitmapNumber-1].m_setBitmapImageData.addLast(bitmapData);
		m_SetBitmap[bitmapNumber-1].m_bSaveBitmap = true;
		m_SetBitmap[bitmapNumber-1].m_nImageType = imageType;
		m_SetBitmap[bitmapNumber-1].m_nImageAligmnet = Alignment;
		m_SetBitmap[bitmapNumber-1].m_nBitmapWidth = width;
		m_SetBitmap[bitmapNumber-1].m_nBitmapHeight =height;
	}

	/**
	 * Returns 106 for a slot that was never saved. Otherwise it replays the saved image with the
	 * uncompressed header at the auto-placed position, whatever image type was stored, then
	 * advances Y by the saved height.
	 */
	public int loadSetBitmap(int bitmapNumber) {
		if (m_SetBitmap[bitmapNumber-1].m_bSaveBitmap == false)
			return 106;

		m_Alignment = m_SetBitmap[bitmapNumber-1].m_nImageAligmnet;
		setAutoPositionX(m_SetBitmap[bitmapNumber-1].m_nBitmapWidth);
			
		byte[] LDCMD = new byte[6];
		LDCMD[0] = 0x4C;								// Label command
		LDCMD[1] = 0x44;								// Label command
		LDCMD[2] = (byte)(m_PosX % 256);      // LSB
		LDCMD[3] = (byte)(m_PosX / 256);
		LDCMD[4] = (byte)(m_PosY % 256);
		LDCMD[5] = (byte)(m_PosY / 256);
		labelData.addLast(LDCMD);

		labelData.addLast((byte[])m_SetBitmap[bitmapNumber-1].m_setBitmapImageData.getFirst());
		labelData.addLast("\r\n".getBytes());

		increasePositionY(m_SetBitmap[bitmapNumber-1].m_nBitmapHeight);
		resetTextProperties();		
		
		return 0;
	}

	/**
	 * Stores and returns the internal code. 201, 202, 204 and 501 are routed to the
	 * two-dimensional path, and any value not listed gives -1, which makeBarcodeCommand rejects
	 * with 106.
	 */
	private int checkBarcodeType(int symbology) {
		switch(symbology) {
		case 101:
			m_BarcodeType = SLCS_PTR_BCS_UPCA;
			break;
		case 102:
			m_BarcodeType = SLCS_PTR_BCS_UPCE;
			break;
		case 103:
			m_BarcodeType = SLCS_PTR_BCS_JAN8;
			break;
		case 104:
			m_BarcodeType = SLCS_PTR_BCS_JAN13;
			break;
		case 106:
			m_BarcodeType = SLCS_PTR_BCS_ITF;
			break;
		case 107:
			m_BarcodeType = SLCS_PTR_BCS_Codabar;
			break;
		case 108:
			m_BarcodeType = SLCS_PTR_BCS_Code39;
			break;
		case 109:
			m_BarcodeType = SLCS_PTR_BCS_Code93;
			break;
		case 110:
			m_BarcodeType = SLCS_PTR_BCS_Code128;
			break;
		case 120:
			m_BarcodeType = SLCS_PTR_BCS_EAN128;
			break;

		case 201:
		case 202:
		case 204:
		case 501:
			m_BarcodeType = SLCS_PTR_BCS_2DBarcodes;
			break;

		case 203:
		case 206:
		case 207:	// make2DBarcodeCommand makes no command for these
		default:
			m_BarcodeType = SLCS_PTR_BCS_UNKNOWN;
			break;
		}

		return m_BarcodeType;
	}

	/**
	 * Validates m_BarcodeData for the current type, returning 106 on failure, and picks module
	 * widths. Each symbology loop finds the first x whose width at module x reaches the requested
	 * width, then uses x-1 for the narrow bar. If no x reaches it, the defaults set by
	 * makeBarcodeCommand stay, and m_BarcodeWidth holds the last width tried.
	 */
	private int checkBarcodeParameters(int barcodeWidth) {
		int BarDataSize = m_BarcodeData.length();
		byte[] data = m_BarcodeData.getBytes();
		
		switch (m_BarcodeType)	{
		case SLCS_PTR_BCS_Code39:
			if (BarDataSize > 255)	{ // Max 255 Byte
				return 106;
			}

			for (int i=0; i<BarDataSize; i++)	{
				// Only ASCII uppercase letters and digits pass, so spaces and other symbols are
				// rejected.
				if (!(Character.isUpperCase(data[i]) || Character.isDigit(data[i]))) {
					return 106;
				}
			}

			for (int x=2; x<8; x++)	{
				// Integer division makes the factor (3x+1)/2, e.g. 3 when x = 2. Five characters
				// give 63 modules, so x = 2 yields 189. For a requested width of 150 this picks
				// narrow 1, wide 3 and a final width of 2*63 = 126.
				m_BarcodeWidth = (x+(x*2+1))/2 * (BarDataSize*9+18);

				if(m_BarcodeWidth >= barcodeWidth)	{
					m_NarrowBarWidth = x-1;
					m_WideBarWidth = m_NarrowBarWidth*2 + 1;
					m_BarcodeWidth = (m_NarrowBarWidth+(m_NarrowBarWidth*2+1))/2 * (BarDataSize*9+18);
					break;
				}
			}
			break;
		case SLCS_PTR_BCS_Code128:
			if (BarDataSize > 255 || BarDataSize < 2)	{ // Max 255 Byte
				return 106;
			} else {
				int a = 0;
				int b = 0;

				for (int i=0; i<BarDataSize; i++)	{
					if (!Character.isDigit(data[i])) {
						++b;
					} else {
						++a;
					}

					// Bytes are signed, so this rejects exactly the bytes with the high bit set.
					if (data[i] < 0 || 128 < data[i]) {
						return 106;
					}
				}

				// Digits are counted in pairs, rounded up, e.g. "12AB" gives a = 1 and b = 2, so
				// each module step adds 46 + 11 + 22 = 79.
				a = (a+1)/2;

				for (int x=2; x<8; x++)	{
					m_BarcodeWidth = (x*(46+a*11+b*11));

					if(m_BarcodeWidth >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth*2+1;
						m_BarcodeWidth = (m_NarrowBarWidth*(46+a*11+b*11));
						break;
					}
				}
				break;
			}
		case SLCS_PTR_BCS_ITF:
			// Interleaved data must have an even number of digits.
			if (BarDataSize > 255 || BarDataSize%2 != 0)	{ // Max 255 Byte
				return 106;
			} else {
				for (int i=0; i<BarDataSize; i++)	{
					if (!Character.isDigit(data[i])) {
						return 106;
					}
				}

				for (int x=2; x<8; x++)	{
					m_BarcodeWidth = (x+(x*2+1))/2 * (BarDataSize*5+6);

					if(m_BarcodeWidth >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth*2 + 1;
						m_BarcodeWidth = (m_NarrowBarWidth+(m_NarrowBarWidth*2+1))/2 * (BarDataSize*5+6);
						break;
					}
				}

			}
			break;
		case SLCS_PTR_BCS_Codabar:	{
			double n1 = 0;

			if (BarDataSize > 255)	{ // Max 255 Byte
				return 106;
			} 

			for (int i=0; i<BarDataSize; i++)	{
				// The first character must be uppercase, and the set check below then limits it to
				// A to D.
				if (i==0 && !Character.isUpperCase(data[0])) {
					return 106;
				}

				if (Character.isDigit(data[i]) || data[i] == 'A' || data[i] == 'B' || 
						data[i] == 'C' || data[i] == 'D' || data[i] == '$' || data[i] == '-' || 
						data[i] == '+' || data[i] == '.' || data[i] == '/' || data[i] == ':')	{ // Check # an special char
					n1 += 0;
				} else {
					return 106;
				}
			}

			for (int x=2; x<8; x++)	{
				m_BarcodeWidth = (x+(x*2+1))/2 * (7+(BarDataSize*6+7));

				if(m_BarcodeWidth >= barcodeWidth)	{
					m_NarrowBarWidth = x-1;
					m_WideBarWidth = m_NarrowBarWidth*2 + 1;
					m_BarcodeWidth = (m_NarrowBarWidth+(m_NarrowBarWidth*2+1))/2 * (7+(BarDataSize*6+7));
					break;
				}
			}
			break;
		}
		case SLCS_PTR_BCS_Code93:
			if (BarDataSize > 255)	{ // Max 255 Byte
				return 106;
			}

			for (int i=0; i<BarDataSize; i++)	{
				if (data[i] < 0 || 128 < data[i]) {
					return 106;
				}
			}

			for (int x=2; x<8; x++)	{
				m_BarcodeWidth = (x*9*(BarDataSize+2) + x*19);

				if(m_BarcodeWidth >= barcodeWidth)	{
					m_NarrowBarWidth = x-1;
					m_WideBarWidth = m_NarrowBarWidth*2 + 1;
					m_BarcodeWidth = (m_NarrowBarWidth*(9*(BarDataSize+2)+19));
					break;
				}
			}
			break;
		case SLCS_PTR_BCS_UPCA:
			if (BarDataSize > 12 || BarDataSize < 11)	{ // 11~12 nums
				return 106;
			} else {
				for (int i=0; i<BarDataSize; i++)	{
					if (!Character.isDigit(data[i])) {
						return 106;
					}
				}

				for (int x=2; x<8; x++)	{
					// Needs the first x with 95x at least the requested width, e.g. 200 gives x =
					// 3, narrow 2 and a width of 190.
					if(x*95 >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth;
						m_BarcodeWidth = m_NarrowBarWidth*95;
						break;
					}
				}
			}
			break;
		case SLCS_PTR_BCS_UPCE:
			if (BarDataSize > 12 || BarDataSize < 11)	{ // 11~12 nums
				return 106;
			} else {
				for (int i=0; i<BarDataSize; i++)	{
					// UPC-E data must start with 0, and the length must be 11 or 12 digits.
					if (i==0 && data[0] != '0') { // first number must be 0
						return 106;
					}

					if (!Character.isDigit(data[i])) {
						return 106;
					}
				}

				for (int x=2; x<15; x++)	{
					if(x*63 >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth;
						// Unlike the other symbologies, the stored width subtracts a sixth of the
						// requested width.
						m_BarcodeWidth = m_NarrowBarWidth*63 - barcodeWidth /6;
						break;
					}
				}
			}
			break;
		case SLCS_PTR_BCS_JAN13:
			if (BarDataSize > 13 || BarDataSize < 12)	{ // 12~13 nums
				return 106;
			} else {
				for (int i=0; i<BarDataSize; i++)	{
					if (!Character.isDigit(data[i])) {
						return 106;
					}
				}

				for (int x=2; x<9; x++)	{
					if(x*95 >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth+2;
						m_BarcodeWidth = (m_NarrowBarWidth*95);
						break;
					}
				}
			}
			break;
		case SLCS_PTR_BCS_JAN8:
			if (BarDataSize > 8 || BarDataSize < 7)	{ // 7~8 nums
				return 106;
			} else {
				for (int i=0; i<BarDataSize; i++)	{
					if (!Character.isDigit(data[i])) {
						return 106;
					}
				}

				for (int x=2; x<12; x++)	{
					if(x*67 >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth+2;
						m_BarcodeWidth = (m_NarrowBarWidth*67);
						break;
					}
				}
			}
			break;

		case SLCS_PTR_BCS_EAN128:
			if (BarDataSize > 255 || BarDataSize < 2)	{ // Max 255 Byte
				return 106;
			} else {
				int a = 0;
				int b = 0;

				for (int i=0; i<BarDataSize; i++)	{
					if (!Character.isDigit(data[i])) {
						++b;
					} else {
						++a;
					}

					if (data[i] < 0 || 128 < data[i]) {
						return 106;
					}
				}

				a = (a+1)/2;

				for (int x=2; x<8; x++)	{
					// Same pairing as Code128, plus 11 modules per step, e.g. "12AB" gives 90 at x
					// = 1.
					m_BarcodeWidth = (x*(46+a*11+b*11) + x*11);

					if(m_BarcodeWidth >= barcodeWidth)	{
						m_NarrowBarWidth = x-1;
						m_WideBarWidth = m_NarrowBarWidth*2+1;
						m_BarcodeWidth = (m_NarrowBarWidth*(46+a*11+b*11) + m_NarrowBarWidth*11);
						break;
					}
				}
				break;
			}

		default:
			return 106;
		}

		return 0;
	}

	/**
	 * Auto-places X by m_BarcodeWidth, then derives the text field as 12 + textPosition +
	 * 2*hriFont, or 0 for -11. For textPosition -12 with hriFont 1, the field is 2 and Y moves
	 * down by 20*1 + 4 = 24 before the barcode. With hriFont 0 the field is 0 and no shift
	 * happens.
	 */
	void setBarcodePosition(int textPosition, int hriFont) {
		if (m_ManualPosition == false) {
			setAutoPositionX(m_BarcodeWidth);
		}

		if (textPosition != -11) {
			m_HRISize = 12 + textPosition + hriFont * 2 ;
		} else {
			m_HRISize = 0;
		}

		if (m_HRISize > 0 && textPosition == -12) increasePositionY(fontList[hriFont].fontHeight*hriFont + 4);
	}
	
	/**
	 * Builds and queues the two-dimensional command itself and advances Y by its height. The
	 * barcodeCommand parameter is only a local variable, so the caller's string stays empty and
	 * the caller queues nothing more.
	 */
	void make2DBarcodeCommand(int Symbology, int Width, int Alignment, int TextPosition, String barcodeCommand) {
		double res = 0;
		
		if (Symbology == 201) { // PDF417
			int moduleW=0;
			int hri = 0;
			int maxCol = 5;
			int x = 3;
			int temp = 0;
			
			// Width in modules is 125x + 5 for five columns: 380, 505, 630, 755 or 880 for x =
			// 3..7. The loop stops at the first x that overflows Width. Width 600 stops at 5, so
			// the module is 4 and the width 505. Widths under 380 still get module 3, and widths
			// of 880 or more get 7.
			for (x=3; x<8; x++)	{
				temp = x*2 + x*17 + maxCol*(x*17+1) + x*19 + x*2;
				res = Width - temp;
		
				if( res < 0) {
					break;
				}
			}
		
			moduleW = (x > 3) ? x - 1 : x;
			m_BarcodeWidth = moduleW*2 + moduleW*17 + maxCol*(moduleW*17+1) + moduleW*19 + moduleW*2;
		
			if (TextPosition == -11) {
				hri = 0;
			} else {
				hri = 1;
			}
		
			// Height estimate: 20 characters give (4 + 3) * 10 = 70, plus 40 when readable text is
			// shown.
			m_BarcodeHeight = ((m_BarcodeData.length()/5) + 3) * 10 + (hri != 0 ? 40 : 0);
			setBarcodePosition(-11, 0);
			
			// This overrides the X from setBarcodePosition with the given alignment. The margin is
			// not subtracted here, e.g. center on an 800-wide label with width 505 gives 147.
			if (m_ManualPosition == false) {
				if( Alignment == -2 ) {
					m_PosX = (m_PaperWidth-m_BarcodeWidth)/2;
				} else if( Alignment == -3 ) {
					m_PosX = (m_PaperWidth-m_BarcodeWidth);
				} else {
					m_PosX = 0;
				}
			}
		
			barcodeCommand = String.format("B2%d,%d,P,30,%d,0,0,%d,1,%d,10,%d,'%s'\r\n", 
					m_PosX, m_PosY, maxCol, hri, moduleW, m_Rotation, m_BarcodeData);
			
		} else	if (Symbology == 202) { // MaxiCode
			m_BarcodeWidth = 224;
			m_BarcodeHeight = 224;
			setBarcodePosition(-11, 0);
			
			if( m_ManualPosition == false ) {
				if( Alignment == -2 ) {
					m_PosX = (m_PaperWidth-m_BarcodeWidth)/2;
				} else if( Alignment == -3 ) {
					m_PosX = (m_PaperWidth-m_BarcodeWidth);
				} else {
					m_PosX = 0;
				}
			}
			barcodeCommand = String.format("B2%d,%d,M,0,'%s'\r\n", m_PosX, m_PosY, m_BarcodeData);

		} else if (Symbology == 204 || Symbology == 501) {
			int barSize = 3;
			int x = 3;
	
			// Each size step is 37 modules square. Width 200 overflows at 6 (222), so the size is
			// 5 and the width 185.
			for (x=3; x<8; x++)	{
				res = Width - 37*x;

				if( res < 0) {
					break;
				}
			}
			
			barSize = (x > 3) ? x - 1 : x;
			
			m_BarcodeWidth = 37*barSize;
			m_BarcodeHeight = 37*barSize;
			setBarcodePosition(-11, 0);
			if( m_ManualPosition == false ) {
				if( Alignment == -2 ) {
					m_PosX = (m_PaperWidth-m_BarcodeWidth)/2;
				} else if( Alignment == -3 ) {
					m_PosX = (m_PaperWidth-m_BarcodeWidth);
				} else {
					m_PosX = 0;
				}
			}

			barcodeCommand = String.format("B2%d,%d,Q,3,L,%d,%d,'%s'\r\n", m_PosX, m_PosY, barSize, m_Rotation, m_BarcodeData);
		} else {
			return;
		}
		
		labelData.addLast(barcodeCommand.getBytes());
		increasePositionY(m_BarcodeHeight);		
	}
	
	/**
	 * Sets up the shared barcode state and routes by type. 1D data is validated and sized, then
	 * formatted at the cursor; 2D goes to make2DBarcodeCommand. Unknown symbologies and invalid
	 * data return 106 before anything is queued. Unless positioned manually, X returns to 0 and Y
	 * moves down by the barcode height.
	 */
	public int makeBarcodeCommand(String data, int symbology, int height, int width, int alignment, int textPosition, int hriFont) {
		m_BarcodeType = -1;
		m_BarcodeData = data;
		m_NarrowBarWidth = 2;
		m_WideBarWidth = 2;
		m_BarcodeHeight = height;
		m_Alignment = alignment;
		
		if(checkBarcodeType(symbology) == -1) {
			return 106;
		}

		String barcodeCommand = "";
		
		if( m_BarcodeType != SLCS_PTR_BCS_2DBarcodes ) {
			if(checkBarcodeParameters(width) != 0) {
				return 106;
			} else {
				setBarcodePosition(textPosition, hriFont);
				barcodeCommand = String.format("B1%d,%d,%d,%d,%d,%d,%d,%d,'%s'\r\n", 
						m_PosX, m_PosY, m_BarcodeType, m_NarrowBarWidth, m_WideBarWidth, m_BarcodeHeight, m_Rotation,m_HRISize,  m_BarcodeData);

				// For textPosition -13, Y moves down by the readable-text font height plus 4 after
				// the command is formatted.
				if (textPosition == -13) 	increasePositionY(fontList[hriFont].fontHeight + 4);
	
			}
		} else {
			make2DBarcodeCommand(symbology, width, alignment, textPosition, barcodeCommand);
		}

		if( barcodeCommand.length() > 0 ) {
			labelData.addLast(barcodeCommand.getBytes());
		}

		if (m_ManualPosition == false) {
			m_PosX = 0;
			increasePositionY(m_BarcodeHeight);
		}

		resetTextProperties();

		return 0;
	}


	/**
	 * Queues the string's bytes unchanged, using the platform default charset rather than the
	 * code-page mapping used for text.
	 */
	public void addDirectData(String directionData) {
		labelData.addLast(directionData.getBytes());
	}

	
}

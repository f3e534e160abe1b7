/*
 * Turns one string of receipt-style text into label-emulation calls, handling line by line the
 * escape sequences that begin with ESC and a bar. execute splits the input into lines and strips
 * CR and LF. It splits each line at every escape marker and sends plain text straight to the
 * service's shared LabelEmulation. Each segment after a marker goes through conversionString,
 * which parses the leading code, applies it to the same emulation (alignment, text attributes,
 * feeds, position, cut, font, logos) and returns the text left after it. getCommand hands back
 * buffer, which execute resets to null.
 */
package com.bixolon.jpos.services.labelprinter.command;

import com.bixolon.jpos.services.labelprinter.StandardLabelPrinterService;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;

import org.apache.commons.lang.CharUtils;

public class LabelValidateData extends LabelCommandGenerator {

	private byte[] buffer;
	private int station;
	private String data;

	private boolean setAlignment;

	private byte setBold;
	private byte setUnderline;
	private boolean setColor;
	private byte setReverse;

	private int printMode;
	private int oldPrintMode;

	private byte gsFontSize;

	private StandardLabelPrinterService labelPrinterService;
	

	public LabelValidateData(int station, String data,
			StandardLabelPrinterService labelPrinterService) {
		this.station = station;
		this.data = data;
		this.labelPrinterService = labelPrinterService;
	}

	@Override
	public void checkValidateParameter() throws JposException {
		// Only the station is validated; the text is not checked before execute.
		checkStation(this.station);
	}

	
	public void execute() throws JposException {
		buffer = null;

		/*
		 * Split the input data into lines, keeping each line break with its line.
		 */
		String[] dataArr = data.split("(?<=[\n])");
		for (int k = 0; k < dataArr.length; k++) 
		{
			int printableDataLen = 0;
			dataArr[k] = dataArr[k].replace("\r", ""); // Removing CR chars..
			dataArr[k] = dataArr[k].replace("\n", ""); // Removing LF chars..

			String[] procData = dataArr[k].split("\u001B\\|");

			if (procData.length == 0) 
			{
				return;
			} 
			else if (procData.length == 1) 
			{
				printableDataLen = procData[0].length();
				labelPrinterService.lbEmulation.makeLabelTextCommand(procData[0]);
			} 
			else 
			{
				int idx = 0;
				for (idx = 0; procData.length >= 1 && idx <= procData.length - 1; idx++) 
				{
					if (procData[idx].length() > 0) 
					{
						// Only the first segment is literal text; later ones are applied as escape
						// codes and only their trailing text is emitted and counted.
						String printableData = (idx == 0) ? procData[idx] : new String(conversionString(procData[idx]));
						labelPrinterService.lbEmulation.makeLabelTextCommand(printableData);
						printableDataLen += printableData.length();
					}
				}
			}

			// A line without printable text advances by one line spacing.
			if (printableDataLen == 0) 
			{
				// The receipt line spacing is held in map-mode units, so it is converted to dots
				// before moving the Y position.
				labelPrinterService.lbEmulation.increasePositionY(BXLCommand.Mapmode2Dots(labelPrinterService.getMapMode(), labelPrinterService.getRecLineSpacing()));
			}
		}

	}

	@Override
	public byte[] getCommand() {
		return buffer;
	}

	/**
	 * Parses the grammar [!][digits][lower[lower]]Upper at the start of cmdStr and records the
	 * parts in number, reversechar, lowchar, lowchar2 and highchar, with '-' meaning absent. idx
	 * is the position of the upper-case terminator. Reading past the end throws
	 * IndexOutOfBoundsException, which is caught so the parts parsed so far are kept.
	 */
	private byte[] conversionString(String cmdStr) throws JposException
	{
		byte[] ret = null;

		char lowchar = '-';
		char lowchar2 = '-';
		char highchar = '-';

		int number = 0;
		char reversechar = '-';

		int i = 0;
		int idx = 0;

		LabelEmulation lbEmulation = labelPrinterService.lbEmulation;

		// Parse the escape sequence: [!][number][lower[lower]]Upper
		try {
			
			i = 0;
			if (i < cmdStr.length()) 
			{

				char ch = cmdStr.charAt(i);

				if (ch == '!') {
					reversechar = ch;
					ch = cmdStr.charAt(++i);
				}

				// Number
				try {
					if (CharUtils.isAsciiNumeric(ch)) {
						number = 0;
						do {
							// Digits accumulate in decimal, so "12uF" leaves number at 12 and ch
							// on 'u'.
							number = number * 10 + CharUtils.toIntValue(ch);
							ch = cmdStr.charAt(++i);
						} while (CharUtils.isAsciiNumeric(ch));
					}
				} catch (IllegalArgumentException e) {
				}

				// Lowercase 1
				if (CharUtils.isAsciiAlphaLower(ch)) 
				{
					lowchar = ch;
					ch = cmdStr.charAt(++i);
					// Lowercase 2
					if (CharUtils.isAsciiAlphaLower(ch)) 
					{
						lowchar2 = ch;
						ch = cmdStr.charAt(++i);
						// Uppercase 1
						if (CharUtils.isAsciiAlphaUpper(ch)) 
						{
							highchar = ch;
							idx = i;
							ch = cmdStr.charAt(++i);
						}
					} 
					else 
					{
						// Uppercase 1
						highchar = ch;
						idx = i;
						ch = cmdStr.charAt(++i);
					}
				} 
				else if (CharUtils.isAsciiAlphaUpper(ch)) 
				{
					// Uppercase 1
					highchar = ch;
					idx = i;
					ch = cmdStr.charAt(++i);
				}
			}
		} 
		catch (IndexOutOfBoundsException e) {
		}

		// The sequence runs through the terminator; "cAHello" gives ESCString "cA" and leaves
		// "Hello". If no terminator was found, idx is still 0, so only the first character is
		// removed.
		String ESCString = cmdStr.substring(0, idx + 1);
		cmdStr = cmdStr.substring(idx + 1);

		ServiceTracer.getInstance().writeDebug(labelPrinterService.logicalName, this, "ESC Sequence string:" + ESCString);

		switch (highchar) {
		case 'A': // Text Align
			switch (lowchar) {
			case 'c':
				lbEmulation.setAlignment(-2); // Center
				break;
			case 'l':
				lbEmulation.setAlignment(-1); // Left
				break;
			case 'r':
				lbEmulation.setAlignment(-3); // Right
				break;
			default: // Error
				break;
			}
			break;
		case 'B': // Load Set BitMap
			lbEmulation.loadSetBitmap(number);
			break;
		case 'C': // Text attributes
			switch (lowchar) 
			{
			case '-':
				// A bare C with a count uses 1 for normal size, 2 for double width, 3 for double
				// height and 4 for both.
				if (number >= 1 && number <= 4) 
				{
					if(number==1)
					{
						lbEmulation.setTextWide(1);
						lbEmulation.setTextHeight(1);
					}
					if(number==2 || number==4) lbEmulation.setTextWide(2);
					if(number >= 3) lbEmulation.setTextHeight(2);
				}
				break;
			case 'h': // Wide
				// Set Wide Text Property..
				lbEmulation.setTextWide(number);
				break;
			case 'v':
				// Set Height Text Property..
				lbEmulation.setTextHeight(number);
				break;
			case 'r':
				if (lowchar2 != '-' && lowchar2 == 'v') 
				{
					// A leading '!' clears the attribute instead of setting it; this applies to
					// reverse, bold and italic alike.
					lbEmulation.setTextReverse(reversechar != '!');
				}
				break;
			case 'b':
				if (number == 0) 
					lbEmulation.setTextBold(reversechar != '!');
				break;
			case 'i':
				lbEmulation.setTextItalic(reversechar != '!');
				break;
			}
			break;
		case 'F':
			// A missing or zero count is treated as one unit.
			if (number < 1) 
				number = 1;
			if (number != 0) 
			{
				int halfMaxFeedDots = 2432;
				int halfDotsToFeed = 0;
				int recLineSpacingDots = labelPrinterService.getRecLineSpacing();

				// In map mode 1 the spacing value is used as it stands; other modes are converted
				// to dots.
				if (labelPrinterService.getMapMode() != 1) 
					recLineSpacingDots = BXLCommand.Mapmode2Dots(labelPrinterService.getMapMode(), labelPrinterService.getRecLineSpacing());

				switch (lowchar) 
				{
				case 'l': // Line count feed
					// Feeds are worked out in half-dots and capped at 2432. With 30-dot spacing,
					// "3lF" gives 180 half-dots: 3 whole lines, remainder 0, so Y moves 90 dots.
					halfDotsToFeed = number * recLineSpacingDots * 2;
					break;

				case 'u': // Unit feed
					halfDotsToFeed = BXLCommand.Mapmode2Dots(labelPrinterService.getMapMode(), number);
					break;
				case 'p': // Template
					// The template takes the rest of the segment, and clearing cmdStr stops that
					// text from also being returned as printable data.
					lbEmulation.loadTemplate(number, cmdStr);
					
					// Clear CmdStr..
					cmdStr = "";
					break;
				}
				if (halfDotsToFeed > 0) 
				{
					if (halfDotsToFeed > halfMaxFeedDots) 
					{
						halfDotsToFeed = halfMaxFeedDots;
					}

					int nLineFeeds = halfDotsToFeed / (recLineSpacingDots * 2);
					int nHalfDotFeed = halfDotsToFeed % (recLineSpacingDots * 2);

					if (nHalfDotFeed == 0) 
					{
						lbEmulation.increasePositionY(nLineFeeds * recLineSpacingDots); 
					} 
					else 
					{
						// A unit feed whose size is not a whole number of lines moves by half the
						// value; 50 with 30-dot spacing gives remainder 50, so Y moves 25.
						lbEmulation.increasePositionY(halfDotsToFeed / 2); 
					}

					ServiceTracer.getInstance().writeDebug(labelPrinterService.logicalName, this,
							"ESC Seq : Feed : " + nLineFeeds + ", Dots : "
									+ halfDotsToFeed + " \n");
				}
			}
			break;
		case 'N': // Default TextPropeties
			lbEmulation.resetTextProperties();
			break;
		case 'P': // Position / Paper Cut

			// Set position..
			if (number >= 0) 
			{
				// x or y sets a start position and a following 'e' sets an end position; the break
				// inside leaves the outer switch so no cut is made.
				if (lowchar == 'x' || lowchar == 'y') 
				{
					if (lowchar2 == '-') 
					{
						if (lowchar == 'x') 
						{
							lbEmulation.setPositionX(number);
						} 
						else if (lowchar == 'y') 
						{
							lbEmulation.setPositionY(number);
						}
					} 
					else if (lowchar2 == 'e') 
					{
						if (lowchar == 'x') 
						{
							lbEmulation.setPositionEndX(number);
						} 
						else if (lowchar == 'y') 
						{
							lbEmulation.setPositionEndY(number);
						}
					}
					break;
				}
			}

			if (number <= 100) 
			{
				labelPrinterService.getCapRecPapercut();
			}

			switch (lowchar) 
			{
			// Only a bare P or "fP" cuts the paper.
			case '-':
			case 'f':
				lbEmulation.cutPaper();
				break;
			default:
				break;
			}

			break;
		case 'T': // Font
			if (lowchar == 'v' && number >= 0) 
			{
				// Fonts chosen with 'v' are offset by 19 from the given number.
				lbEmulation.setFont(number + 19);
			}
			else if (lowchar == 'd' && number >= 0) 
			{
				// No operation.
			}
			else if (lowchar == 'b' && (lowchar2 >= 'a' && lowchar2 <= 'z')) 
			{
				lbEmulation.setFont(number);
			}
			else if (lowchar == 'f' && number >= 0) 
			{
				// A second lower-case letter after 'f' picks fonts 10 to 18; with none, the parsed
				// number is used unchanged.
				switch (lowchar2) {
				case 'a':
					number = 10;
					break;
				case 'b':
					number = 11;
					break;
				case 'c':
					number = 12;
					break;
				case 'd':
					number = 13;
					break;
				case 'e':
					number = 14;
					break;
				case 'f':
					number = 15;
					break;
				case 'm':
					number = 16;
					break;
				case 'n':
					number = 17;
					break;
				case 'j':
					number = 18;
					break;
				case '-':
					break;
				}
				if (number != -1) 
					lbEmulation.setFont(number);
			}
			break;
			
		case 'L':
			if (lowchar == 't') 
			{
				if (this.labelPrinterService.getTopLogoByteArray() != null) 
					lbEmulation.makeLabelTextCommand(new String(this.labelPrinterService.getTopLogoByteArray()));
			} 
			else if (lowchar == 'b') 
			{
				if (this.labelPrinterService.getBottomLogoByteArray() != null) 
					lbEmulation.makeLabelTextCommand(new String(this.labelPrinterService.getBottomLogoByteArray()));
			}
			break;
		default:
			break;
		}

		// ret is still null here, so the result is just the leftover text encoded with the
		// platform charset, which execute decodes back into a String.
		ret = CommonUtility.insertTail(ret, cmdStr.getBytes());

		return ret;
	}

	
}

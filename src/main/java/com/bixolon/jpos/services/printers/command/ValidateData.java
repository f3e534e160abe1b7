/*
 * Turns a string of text with embedded ESC| escape sequences into a single printer command byte
 * array for one station. execute splits the data into lines, sends plain text through the
 * service's codepage mapping, and hands each sequence to conversionString. conversionString parses
 * the sequence and dispatches to a conversion method chosen by its uppercase command letter. The
 * conversion methods share instance state with execute: the current and last sent print mode, the
 * character scale byte, and flags for alignment, color and reverse, so that a later N sequence can
 * undo what earlier ones set. Callers read the result with getCommand after execute.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;

import org.apache.commons.lang.CharUtils;

/**
 * ValidateData.java This class validates the data for printing.
 */
public class ValidateData extends CommandGenerator {

	/**
	 * Output of the last execute call; it is reset and rebuilt on each call.
	 */
	private byte[] buffer;
	private int station;
	private String data;
	/**
	 * True after a center or right alignment sequence, so that the N sequence knows it must send a
	 * left alignment to undo it.
	 */
	private boolean setAlignment;
	private byte setBold;
	private byte setUnderline;
	/**
	 * Set when a color sequence was sent, so that N can switch the color back.
	 */
	private boolean setColor;
	/**
	 * 1 while reverse printing is on; N sends the off command only in that case.
	 */
	private byte setReverse;
	/**
	 * Print mode being built by the character sequences, starting from the service's base mode;
	 * the bits with mask 0x30 carry the size chosen by the '-' form of C.
	 */
	private int printMode;
	/**
	 * Print mode last written to the buffer; whenever it differs from printMode, execute re-sends
	 * the mode at the start of the next line.
	 */
	private int oldPrintMode;
	/**
	 * Character scale byte: the 'h' form of C keeps number-1 in the high nibble and the 'v' form
	 * keeps it in the low nibble.
	 */
	private byte gsFontSize;

	private StandardPrinterService printerService;

	/**
	 * Static, so the count is shared by every instance and is never reset by execute; it decides
	 * which lines get a security code.
	 */
	static private int lineCount = 0;

	/**
	 * set true when the escape sequence parameters are to be validated
	 */
	private boolean checkParameter = false;

	/**
	 * constructor Initializes the member variables
	 * 
	 * @param station
	 * @param data
	 * @param printerService
	 */
	public ValidateData(int station, String data, StandardPrinterService printerService) {
		// Only stores the inputs; no conversion happens until execute is called.
		this.station = station;
		this.data = data;
		this.printerService = printerService;
	}

	/**
	 * checkParameter Validated the parameter passed.
	 * 
	 * @throws JposException
	 *             if parameter is invalid or the station is invalid
	 * 
	 */
	@Override
	public void checkValidateParameter() throws JposException {
		// Only the station is checked here; the escape sequence parameters are checked during
		// execute, and only when checkParameter is true.
		checkStation(this.station);
	}

	/**
	 * This method decides whether the parameter value will be verified.
	 * 
	 * @param check
	 */
	public void setCheckParameter(boolean check) {
		// With false, out-of-range sequence values are not rejected and are passed to the
		// conversion methods unchanged.
		checkParameter = check;
	}

	/**
	 * execute Converts the data into printer commands
	 * 
	 * @throws JposException
	 *             if the parameter passed is invalid
	 */
	public void execute() throws JposException {

		// Each run starts from the service's initialize setting and the base print mode, so a
		// second execute does not continue the state left by the first.
		buffer = null;
		buffer = CommonUtility
				.insertTail(buffer, printerService.getInitializeSetting());
		printMode = printerService.getPrintBaseMode();
		oldPrintMode = printerService.getPrintBaseMode();
		gsFontSize = 0x00;

		// The lookbehind keeps each CR or LF at the end of its piece, for example "A\r\nB" splits
		// into "A\r", "\n" and "B".
		String[] dataArr = data.split("(?<=[\r\n])");
		for (int k = 0; k < dataArr.length; k++) 
		{
			String[] procData = dataArr[k].split("\u001b\\|");
			// A piece made only of ESC| markers splits to an empty array, and execute then returns
			// without handling any later lines.
			if (procData.length == 0)
				return;

			// This re-sends the print mode when a sequence changed printMode without updating
			// oldPrintMode, as the 'h' and 'v' branches do for printer type 1.
			if (oldPrintMode != printMode) {
				oldPrintMode = printMode;
				buffer = CommonUtility.insertTail(buffer, BXLCommand.getPrintModeCommand(printMode));
				if (printerService.getUseFontC() == true && (printMode & 0x01) == 0x01) {
					buffer = CommonUtility.insertTail(buffer, BXLCommand.getBSM_FontSelectCommand('C'));
				}
			}
			if (gsFontSize != 0) {
				BXLCommand.getCharacterScaleCommand(gsFontSize);
			}

			// The text before the first sequence is mapped to codepage bytes as is.
			buffer = CommonUtility.insertTail(buffer, printerService.getMapCodepageByte(procData[0]));
			for (int i = 1; (procData.length >= 1) && (i <= (procData.length - 1)); i++) {

				buffer = CommonUtility.insertTail(buffer, conversionString(procData[i]));
			}
			// Every third line, counted across all instances, is followed by a security code from
			// the service.
			lineCount++;
			if (lineCount % 3 == 0) {
				buffer = CommonUtility.insertTail(buffer, printerService.makeSecurityCode());
			}
		}
	}

	/**
	 * getCommand gets the bytes of the commands transformed from converter
	 * 
	 * @return
	 */
	@Override
	public byte[] getCommand() {
		return this.buffer;
	}
	
	/**
	 * Take on the list of commands and return it's associated byte array
	 * 
	 * @param cmdStr
	 * @return byte array associated to the command
	 */
	private byte[] conversionString(String cmdStr) throws JposException {

		// The sentinel '-' means "not given" for each letter; number stays 0 when no digits are
		// present.
		byte[] ret = null;
		char lowchar = '-';
		char lowchar2 = '-';
		char highchar = '-';
		int number = 0;
		char reversechar = '-';
		int i = 0;
		int idx = 0;

		// Parses an optional '!', an optional decimal number, up to two lowercase letters and then
		// the uppercase command letter. For example, "3lF" gives number 3, lowchar 'l' and
		// highchar 'F', and "!bC" gives reversechar '!' with lowchar 'b'.
		try {
			for (i = 0; i < cmdStr.length(); i++) {
				char ch = cmdStr.charAt(i);
				if (ch == '!') {
					reversechar = ch;
					i++;
					ch = cmdStr.charAt(i);
				}
				try {
					if (CharUtils.isAsciiNumeric(ch) == true) {
						number = 0;
						do {
							int n = CharUtils.toIntValue(ch);
							number *= 10;
							number += n;
							i++;
							ch = cmdStr.charAt(i);
						} while (CharUtils.isAsciiNumeric(ch) == true);
					}
				} catch (IllegalArgumentException e) {
				}
				// After one lowercase letter, whatever character follows is taken as the command
				// letter; after two lowercase letters, the next one must be uppercase.
				if (CharUtils.isAsciiAlphaLower(ch) == true) {
					lowchar = ch;
					i++;
					ch = cmdStr.charAt(i);
					if (CharUtils.isAsciiAlphaLower(ch) == true) {
						lowchar2 = ch;
						i++;
						ch = cmdStr.charAt(i);
						if (CharUtils.isAsciiAlphaUpper(ch) == true) {
							highchar = ch;
							// idx marks the command letter, so everything after it is text that
							// follows the sequence.
							idx = i;
							i++;
							ch = cmdStr.charAt(i);
						}
					} else {
						highchar = ch;
						idx = i;
						i++;
						ch = cmdStr.charAt(i);
					}
				} else {
					if (CharUtils.isAsciiAlphaUpper(ch) == true) {
						highchar = ch;
						idx = i;
						i++;
						ch = cmdStr.charAt(i);
					}
				}
				// Only one sequence is parsed per call, so the loop runs at most once.
				break;
			}
		} catch (IndexOutOfBoundsException e) {
		}

		// Reaching the end of the string while reading is caught above, so a sequence such as "N"
		// at the very end still keeps the letters already collected.
		String ESCString = cmdStr.substring(0, idx + 1);
		cmdStr = cmdStr.substring(idx + 1);

		ServiceTracer.getInstance().writeDebug(
				printerService.logicalName,
				this,
				new StringBuilder().append("ESC Sequence string:")
						.append(ESCString).toString());
		// Any other letter, including none, leaves ret null, and only the trailing text is output.
		TOP: {
			switch (highchar) {
			case 'A':
				if (checkParameter) {
					// Checks run only when checkParameter is set; the conversion methods
					// themselves ignore values they do not handle.
					if (lowchar != 'l' && lowchar != 'c' && lowchar != 'r') {
						throw new JposException(
								JposConst.JPOS_E_FAILURE,
								"Device does not support this command");
					}
				}

				ret = CommonUtility.insertTail(ret,
						conversionAlignmentCommand(lowchar));
				break;

			case 'B':
				if (checkParameter) {
					if (number < 1 || number > 20)
						throw new JposException(JposConst.JPOS_E_ILLEGAL,
								"Wrong bitmap Number");
				}
				ret = CommonUtility.insertTail(ret, conversionBitmapCommand(number));
				break;

			case 'C':
				if (checkParameter) {
					if (lowchar != 'b' && lowchar != 'u' && lowchar != 'r'
							&& lowchar != '-' && lowchar != 'h'
							&& lowchar != 'v') {

						throw new JposException(
								JposConst.JPOS_E_FAILURE,
								"Device does not support this command");
					}
				}
				if (checkParameter) {
					if (lowchar == '-') {
						if (1 > number || number > 4)
							throw new JposException(
									JposConst.JPOS_E_ILLEGAL,
									"Invalid parameter value was used");
					}
					if (lowchar == 'v' || lowchar == 'h') {
						if (1 > number || number > 8)
							throw new JposException(
									JposConst.JPOS_E_ILLEGAL,
									"Invalid parameter value was used");
					}
				}
				// Covers bold, underline, the 'rC' color, the 'rvC' reverse, the '-' size form and
				// the 'h' and 'v' scales.
				ret = CommonUtility.insertTail(ret, conversionCharacterCommand(
						number, reversechar, lowchar, lowchar2));
				break;

			case 'E':
				// The number gives how many characters after the sequence are sent as text here;
				// the rest is mapped at the end of the method.
				if (number > 0) {
					ret = CommonUtility.insertTail(ret,
							printerService.getMapCodepageByte(cmdStr.substring(0, number)));
					cmdStr = cmdStr.substring(number);
				}
				break;

			case 'F':
				if (checkParameter) {
					if (lowchar != 'l' && lowchar != 'u') {
						throw new JposException(
								JposConst.JPOS_E_FAILURE,
								"Device does not support this command");
					}
				}
				ret = CommonUtility.insertTail(ret,
						conversionFeedCommand(number, lowchar));
				break;

			case 'L':
				if (checkParameter) {
					if (lowchar != 't' && lowchar != 'b') {
						throw new JposException(
								JposConst.JPOS_E_FAILURE,
								"Device does not support this command");
					}
				}
				ret = CommonUtility.insertTail(ret, conversionLogoCommand(lowchar));
				break;

			case 'N':
				// idx is 0 only when N has nothing before it, and only then does
				// conversionNormalCommand reset the state.
				ret = CommonUtility.insertTail(ret, conversionNormalCommand(cmdStr,
						idx));
				printMode = printerService.getPrintBaseMode();
				oldPrintMode = printerService.getPrintBaseMode();
				break;
			case 'P':
				if (checkParameter) {
					if (!printerService.getCapRecPapercut())
						throw new JposException(JposConst.JPOS_E_FAILURE,
								"Device does not have a cutter");

					if (number > 100)
						throw new JposException(JposConst.JPOS_E_ILLEGAL,
								"Invalid parameter value was used");
				}

				ret = CommonUtility.insertTail(ret, conversionCutPaperCommand(
						number, lowchar));
				break;
			case 'R':
				// The next number characters hold the barcode fields. For example, with
				// "s101h50w2d123e" and number 14, the result is symbol 101, height 50, width 2 and
				// data "123", and the 'e' at index 13 ends the fields. Alignment and HRI keep -2
				// and -13 unless a- or t- is given.
				if (number > 0) {
					String barData = "";
					int nSymbol = 0;
					int nHeight = 0;
					int nWidth = 0;
					int nAlingment = -2;
					int nHRIPosition = -13;
					int nTempNumber = 0;

					int k = 0;
					while (k < number) {
						nTempNumber = 0;
						if (cmdStr.charAt(k) == 's') {
							k++;
							try {
								if (CharUtils.isAsciiNumeric(cmdStr
										.charAt(k)) == true) {
									nTempNumber = 0;
									do {
										int n = CharUtils.toIntValue(cmdStr
												.charAt(k++));
										nTempNumber *= 10;
										nTempNumber += n;
									} while (CharUtils.isAsciiNumeric(cmdStr
											.charAt(k)) == true);
								}
							} catch (IllegalArgumentException e) {
							}
							nSymbol = nTempNumber;
						} else if (cmdStr.charAt(k) == 'h') {
							k++;
							try {
								if (CharUtils.isAsciiNumeric(cmdStr
										.charAt(k)) == true) {
									nTempNumber = 0;
									do {
										int n = CharUtils.toIntValue(cmdStr
												.charAt(k++));
										nTempNumber *= 10;
										nTempNumber += n;
									} while (CharUtils.isAsciiNumeric(cmdStr
											.charAt(k)) == true);
									nHeight = nTempNumber;
								}
							} catch (IllegalArgumentException e) {
							}
						} else if (cmdStr.charAt(k) == 'w') {
							k++;
							try {
								if (CharUtils.isAsciiNumeric(cmdStr
										.charAt(k)) == true) {
									nTempNumber = 0;
									do {
										int n = CharUtils.toIntValue(cmdStr
												.charAt(k++));
										nTempNumber *= 10;
										nTempNumber += n;
									} while (CharUtils.isAsciiNumeric(cmdStr
											.charAt(k)) == true);
									nWidth = nTempNumber;
								}
							} catch (IllegalArgumentException e) {
							}
						} else if (cmdStr.charAt(k) == 'a') {
							k++;
							try {
								if (cmdStr.charAt(k) == '-') {
									k++;
									if (CharUtils.isAsciiNumeric(cmdStr
											.charAt(k)) == true) {
										nTempNumber = 0;
										do {
											int n = CharUtils.toIntValue(cmdStr
													.charAt(k++));
											nTempNumber *= 10;
											nTempNumber += n;
										} while (CharUtils
												.isAsciiNumeric(cmdStr
														.charAt(k)) == true);
									}
									nAlingment = -1 * nTempNumber;
								}
							} catch (IllegalArgumentException e) {
							}
						} else if (cmdStr.charAt(k) == 't') {
							k++;
							try {
								if (cmdStr.charAt(k) == '-') {
									k++;
									if (CharUtils.isAsciiNumeric(cmdStr
											.charAt(k)) == true) {
										nTempNumber = 0;
										do {
											int n = CharUtils.toIntValue(cmdStr
													.charAt(k++));
											nTempNumber *= 10;
											nTempNumber += n;
										} while (CharUtils
												.isAsciiNumeric(cmdStr
														.charAt(k)) == true);
									}
									nHRIPosition = -1 * nTempNumber;
								}
							} catch (IllegalArgumentException e) {
							}
						} else if (cmdStr.charAt(k) == 'd') {
							k++;
							while (true) {
								// The data runs up to the 'e' that must sit at index number-1.
								if (k == number - 1
										&& cmdStr.charAt(number - 1) == 'e')
									break;
								barData += cmdStr.substring(k, k + 1);
								k++;
							}
						} else if (cmdStr.charAt(k) == 'e') {
							// Drops the fields so that only the text after them is printed at the
							// end.
							cmdStr = cmdStr.substring(k + 1);
							break;
						} else {
							k++;
						}
					}

					CommandGenerator commsCmd = new BarcodeCommand(station,
							barData, nSymbol, nHeight, nWidth, nAlingment,
							nHRIPosition, printerService.getRecLineWidth());

					// Parameters are checked by the barcode generator before its bytes are taken.
					commsCmd.checkValidateParameter();

					ret = CommonUtility.insertTail(ret,
							commsCmd.getCommand(printerService));
				}
				break;

			default:
				break TOP;
			}
		}

		// Text after the sequence, unless E or R consumed it, is mapped to the codepage and
		// appended.
		if (cmdStr.length() > 0) {
			ret = CommonUtility.insertTail(ret, printerService.getMapCodepageByte(cmdStr));
		}

		return ret;
	}

	private byte[] conversionNormalCommand(String cmdStr, int idx) {
		byte[] ret = null;
		// Resets the service's base mode, then undoes alignment, color and reverse only where the
		// flags show they were changed.
		if (idx == 0) {
			printerService.SetPrintBaseMode();
			printMode = printerService.getPrintBaseMode();
			oldPrintMode = printerService.getPrintBaseMode();
			gsFontSize = 0;
			ret = CommonUtility.insertTail(ret, BXLCommand.getPrintModeCommand(printMode));
			if (printerService.getUseFontC() == true && (printMode & 0x01) == 0x01) {
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getBSM_FontSelectCommand('C'));
			}

			setBold = 0;
			setUnderline = 0;
			if (setAlignment)
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getAlignmentCommand(-1));
			setAlignment = false;
			// The bytes for switching the color back differ by printer type; other types get no
			// color command.
			if (setColor && printerService.getCapRec2Color()) {
				if (printerService.getPrinterType() == 1)
				{
					byte[] bs = new byte[3];
					bs[0] = 0x1b;
					bs[1] = 0x72;
					ret = CommonUtility.insertTail(ret, bs);
				}
				else if(printerService.getPrinterType() == 2 || 
						printerService.getPrinterType() == 10)
				{
					byte[] bs = new byte[7];
					bs[0] = 0x1D;
					bs[1] = 0x28;
					bs[2] = 0x4E;
					bs[3] = 2;
					bs[5] = '0';
					bs[6] = '1';
					ret = CommonUtility.insertTail(ret, bs);
				}
				
			}
			setColor = false;
			if (setReverse == 1) {
				setReverse = 0;
				ret = CommonUtility
						.insertTail(ret, BXLCommand
								.getReverseWhiteBlackCommand(setReverse));
			}
		}

		return ret;
	}

	private byte[] conversionAlignmentCommand(char lowchar) {
		byte[] ret = null;
		switch (lowchar) {
		case 'c':
			ret = CommonUtility.insertTail(ret, BXLCommand
					.getAlignmentCommand(-2));
			setAlignment = true;
			break;
		case 'l':
			ret = CommonUtility.insertTail(ret, BXLCommand
					.getAlignmentCommand(-1));
			setAlignment = false;
			break;
		case 'r':
			ret = CommonUtility.insertTail(ret, BXLCommand
					.getAlignmentCommand(-3));
			setAlignment = true;
			break;
		}
		return ret;
	}

	private byte[] conversionCharacterCommand(int number, char reversechar,
			char lowchar, char lowchar2) {
		byte[] ret = null;
		switch (lowchar) {
		case 'b':
			// Bold applies only with no number; '!' turns it off and the plain form turns it on.
			if (number == 0) {
				if (reversechar == '!') {
					setBold = 0;
				}
				else {
					setBold = 1;
				}
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getBoldCommand(setBold));
			}
			break;
		case 'r':
			if (lowchar2 == '-') {
				// Sent only when the service reports color capability.
				if (printerService.getCapRecColor() != 0) {
					setColor = true;
					if (printerService.getPrinterType() == 2 || 
							printerService.getPrinterType() == 10) {
						byte[] bs = new byte[7];
						bs[0] = 0x1D;
						bs[1] = 0x28;
						bs[2] = 0x4E;
						bs[3] = 0x02;
						bs[5] = '0';
						bs[6] = '2';
						ret = CommonUtility.insertTail(ret, bs);
					}
					if (printerService.getPrinterType() == 1) {
						ret = CommonUtility.insertTail(ret, new byte[] { 0x1b, 'r',
								0x01 });
					}
				}
			} else if (lowchar2 == 'v') {
				if (reversechar == '!') {
					setReverse = 0;
				}
				else {
					setReverse = 1;
				}
				
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getReverseWhiteBlackCommand(setReverse));
			}
			break;
		case 'u':
			if (reversechar == '!') {
				setUnderline = 0;
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getUnderlineCommand(setUnderline));
			} else {
				// Without '!', underline is turned on only for numbers below 5, including the
				// default 0.
				if (number < 5) {
					setUnderline = 1;
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getUnderlineCommand(setUnderline));
				}
			}
			break;
		case '-':
			// Clears the 0x30 bits, then 2 or 4 sets 0x20 and 3 or 4 sets 0x10, so 4 sets both and
			// 1 leaves both clear.
			if (1 <= number && number <= 4) {
				printMode &= 0xcf;
				if (number == 2 || number == 4) {
					printMode |= 0x20;
				}
				if (number >= 3) {
					printMode |= 0x10;
				}

				if (oldPrintMode != printMode) {
					oldPrintMode = printMode;
					ret = CommonUtility.insertTail(ret,
							BXLCommand.getPrintModeCommand(printMode));
					if (printerService.getUseFontC() == true
							&& (printMode & 0x01) == 0x01) {
						ret = CommonUtility.insertTail(ret,
								BXLCommand.getBSM_FontSelectCommand('C'));
					}

				}
			}
			break;
		case 'h':
			if (1 <= number && number <= 8) {
				// Printer type 1 sets a print mode bit, while other types use the scale byte; for
				// example, an 'h' value of 8 puts 7 into the high nibble.
				if (printerService.getPrinterType() == 1) {
					printMode = printMode | 0x20;
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getPrintModeCommand(printMode));
				} else {
					gsFontSize &= ~0xF0;
					gsFontSize += ((number - 1) << 4);
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getCharacterScaleCommand(gsFontSize));
				}
			}
			break;
		case 'v':
			if (1 <= number && number <= 8) {
				if (printerService.getPrinterType() == 1) {
					printMode = printMode | 0x10;
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getPrintModeCommand(printMode));
				} else {
					gsFontSize &= ~0x0F;
					gsFontSize += (number - 1);
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getCharacterScaleCommand(gsFontSize));
				}
			}
			break;
		}
		return ret;
	}

	private byte[] conversionFeedCommand(int number, char lowchar) {
		byte[] ret = null;
		int nHalfMaxFeedDos = 3780;
		int nHalfDotsToFeed = 0;

		// A missing or zero count feeds one unit.
		if (number < 1)
			number = 1;
		switch (lowchar) {
		case 'l':
			// Amounts are counted in half dots, twice the line spacing per line.
			nHalfDotsToFeed = number * printerService.getRecLineSpacing() * 2;
			break;
		case 'u':
			nHalfDotsToFeed = BXLCommand.Mapmode2Dots(printerService.getMapMode(),
					number);
			break;
		}
		if (nHalfDotsToFeed > 0) {
			// The amount is capped at 3780 half dots.
			if (nHalfDotsToFeed > nHalfMaxFeedDos)
				nHalfDotsToFeed = nHalfMaxFeedDos;

			// For example, with line spacing 30, 180 half dots is exactly 3 lines. 200 half dots
			// has a remainder, so it goes out as a single dot feed because it fits in 255. 310
			// half dots becomes 5 line feeds plus a dot feed of 10.
			int nLineFeeds = nHalfDotsToFeed
					/ (printerService.getRecLineSpacing() * 2);
			int nHalfDotFeed = nHalfDotsToFeed
					% (printerService.getRecLineSpacing() * 2);
			if (nHalfDotFeed == 0) {
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getLineFeedCommand(nLineFeeds));
			} else {
				if (nHalfDotsToFeed <= 255) {
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getDotFeedCommand(nHalfDotsToFeed));
				} else {
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getLineFeedCommand(nLineFeeds));

					// feed only the remainder left after the whole lines
					ret = CommonUtility.insertTail(ret, BXLCommand
							.getDotFeedCommand(nHalfDotFeed));
				}
			}
		}
		return ret;
	}

	private byte[] conversionBitmapCommand(int number) {
		byte[] ret = null;
		// Bitmap numbers 1 to 20 select stored objects 0 to 19; other numbers produce nothing.
		if (number >= 1 && number <= 20) {
			// Only bitmap 1 gets the extra print bit image command, and only when the service's
			// getUseMSW3_4 flag is set.
			if (number == 1 && printerService.getUseMSW3_4()) {
				ret = CommonUtility
						.insertTail(ret, printerService.getSetBitmapObject(number - 1));
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getGSSlash_PrintBitImage(0));
			} else {
				ret = CommonUtility
						.insertTail(ret, printerService.getSetBitmapObject(number - 1));
			}
			// Alignment is set back to left after the image, and type 1 printers also get the line
			// spacing re-sent.
			ret = CommonUtility.insertTail(ret, BXLCommand
					.getAlignmentCommand(-1));
			if (printerService.getPrinterType() == 1) {
				ret = CommonUtility.insertTail(ret, BXLCommand
						.getLineSpacingCommand(printerService.getRecLineSpacing() * 2));
			}
			if (!printerService.getCapRecPapercut()) {
				ret = CommonUtility.insertTail(ret, printerService.makeSecurityCode());
			}
		}
		return ret;
	}

	private byte[] conversionLogoCommand(char lowchar) {
		// Any letter other than 't' or 'b' returns null, so nothing is added.
		if (lowchar == 't') {
			return printerService.getTopLogoByteArray();
		} else if (lowchar == 'b') {
			return printerService.getBottomLogoByteArray();
		}
		return null;
	}

	private byte[] conversionCutPaperCommand(int number, char lowcahr) {
		byte[] ret = null;
		// Nothing is emitted without a cutter or with a number above 100; otherwise the number
		// plays no other part.
		if (number <= 100 && printerService.getCapRecPapercut()) {
			switch (lowcahr) {
			// The 'f' form feeds the lines-to-cut count and then falls through to do everything
			// the '-' form does.
			case 'f':
				int j = 0;
				for (j = 0; j < printerService.getRecLinesToPaperCut(); j++) {
					ret = CommonUtility.insertTail(ret, bxlCommand.LF);
				}
			case '-':
				if (printerService.getFeedCut() != 0) {
					ServiceTracer.getInstance().writeLog(
							printerService.logicalName, this,
							new StringBuilder().append("m_nFeedCut=")
									.append(printerService.getFeedCut()).toString());
					for (j = 0; j < printerService.getFeedCut(); j++)
						ret = CommonUtility.insertTail(ret, bxlCommand.LF);
				}
				// A mark feed capability of 1 selects the feed-and-cut command instead of the
				// plain cut.
				if (printerService.getCapRecMarkFeed() == 1)
					ret = CommonUtility.insertTail(ret,
							bxlCommand.feedCutPaper);
				else
					ret = CommonUtility.insertTail(ret, bxlCommand.cutPaper);

				ret = CommonUtility.insertTail(ret, printerService.makeSecurityCode());

				ServiceTracer.getInstance().writeLog(printerService.logicalName,
						this, "Cutting");

			}
		}
		return ret;
	}

}

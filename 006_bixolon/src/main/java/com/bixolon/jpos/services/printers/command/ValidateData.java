/*
 * Turns a string that mixes plain text with escape sequences, each introduced by ESC followed by
 * '|', into one printer byte stream. execute splits the input on that marker, maps the leading
 * text through the service's code page, and hands each later piece to parseSequence. parseSequence
 * reads an optional '!' and a leading number, then tries the handlers in a fixed order and lets
 * the first one that returns bytes win, falling back to the piece as raw text. Handlers emit
 * command bytes, then append the rest of the piece as code-page text. Style flags kept in fields
 * let a later 'N' undo earlier styles, and cutting and bitmapUsed can be read after execute.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

/**
 *
 * To contain all the properties and methods for the
 * validateData method.
 *
 */

public class ValidateData extends CommandProcess {

	/**
	 * Result of the most recent execute. It is null before execute runs, and execute clears it
	 * first, so an input made only of separators leaves it null.
	 */
	private byte[] commandBytes;
	/**
	 * Both scales start at 1 and persist across sequences and execute calls, so '2hC' followed by
	 * '3vC' yields a scale command for (2,3), not (1,3).
	 */
	private int horizontalScale = 1;
	private int verticalScale = 1;
	/**
	 * Checked only by checkValidateParameter through checkStation, and otherwise unused in this
	 * class.
	 */
	private int station;
	private String commandString;
	/**
	 * Set when a non-left alignment is emitted; resetStyles reads it to decide whether to emit a
	 * left-alignment command, then clears it.
	 */
	private boolean alignmentSet;
	/**
	 * Like the other style flags, it records that a style is currently on, so resetStyles emits
	 * the matching off command only for styles that were actually turned on.
	 */
	private boolean bold;
	private boolean underline;
	private boolean characterScaled;
	private boolean fontSelected;
	private boolean color2Mode;
	/**
	 * Set whenever a cut command is placed in the output; nothing in this class sets it back to
	 * false.
	 */
	private boolean cutting;
	/**
	 * Set when a stored bitmap is inserted by a '#B' sequence and returned by isImageData.
	 */
	private boolean bitmapUsed;
	
	/**
	 * This constructor is used to initialise the local variables.
	 * @param station  Station
	 * @param commandString  Command input string
	 */
	public ValidateData(int station, String commandString) {
		// Only stores the arguments; no parsing happens until execute.
		this.station = station;
		this.commandString = commandString;
	}

	/**
	 * This method is used to check the valid parameters of the method.
	 */
	@Override
	public void checkValidateParameter() {
		// Only the station is checked here; the command string is not examined until execute.
		checkStation(station);
	}

	/**
	 * This method is used to execute the validateData command.
	 * @param printerService {@link StandardPrinterService} object
	 */
	public void execute(StandardPrinterService printerService) {
		// Clearing first means a previous result never leaks into this call, even when the split
		// below yields nothing.
		commandBytes = null;
		String[] str = commandString.split("\u001b\\|");

		if (str.length == 0)
			return;

		// Text before the first sequence needs no command handling, only code-page mapping.
		commandBytes = printerService.getMapCodepageByte(str[0]);

		// Pieces are appended in input order, so each sequence's command bytes land right before
		// the text that followed it.
		for (int idx = 1; str.length >= 1 && idx <= str.length - 1; idx++) {
			commandBytes = CommonUtility.insertTail(commandBytes,
					parseSequence(str[idx], printerService));
		}
	}

	/**
	 * This method is used to get the byte array.
	 * @return Byte array
	 */
	public byte[] getCommand() {
		// Returns null if execute has not run or the input held only separators.
		return commandBytes;
	}

	/**
	 * This method is used to parse the string sequence.
	 * @param strEsc String
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte array
	 */
	private byte[] parseSequence(String strEsc,
			StandardPrinterService printerService) {
		// Reused by several branches to hold the position of the command letter inside the piece.
		int idxfind;

		int strEscLength = 0;
		byte[] bRet = null;

		// Ensures only the first matching handler in the chain below produces output.
		boolean bFind = false;

		int EscIndex = -1;
		// -1 means no leading number was found; several checks below accept -1 as "no number
		// given".
		int numIndex = -1;
		int intEndIndex = 0;
		int intBeginIndex = 0;

		// first check '!' Character
		if (strEsc.charAt(0) == '!') {
			// With a '!' prefix, digit scanning starts after it and intEndIndex points past it, so
			// the letter check below looks at the character after the '!'.
			intBeginIndex = 1;
			intEndIndex = 1;
		}

		// get digit value as much as possible
		try {
			// Grows the substring one character at a time until parsing fails. For "12hC" it
			// parses "1", then "12", and fails on "12h". The catch steps intEndIndex back to 2,
			// leaving numIndex 12 and charAt(2) equal to 'h'. For "bC" the first parse fails, so
			// intEndIndex becomes 0 and numIndex stays -1. A digit run that overflows int also
			// stops here, keeping the last value that fit.
			while (intEndIndex < strEsc.length()) {
				intEndIndex++; // check next Character
				numIndex = Integer.parseInt(strEsc.substring(intBeginIndex,
						intEndIndex));
			}
		} catch (NumberFormatException e) {
			--intEndIndex; // length back
		}

		// Taken after the scan, since every letter check below must stay inside the string.
		strEscLength = strEsc.length();

		// N : Reset Option set command
		if (!bFind && (idxfind = strEsc.indexOf("N")) == 0) {
			byte[] bArr = resetStyles(strEsc, idxfind, printerService);
			if (bArr != null) {
				bRet = CommonUtility.insertTail(bRet, bArr);
				bFind = true;
			}
		}

		// alignment command
		if (!bFind
				&& intEndIndex + 1 < strEscLength
				&& (strEsc.charAt(intEndIndex) == 'c'
						|| strEsc.charAt(intEndIndex) == 'r' || strEsc
						.charAt(intEndIndex) == 'l')
				&& strEsc.charAt(intEndIndex + 1) == 'A') {
			byte[] bArr = handleAlignment(strEsc, strEsc.indexOf("A"),
					printerService);

			if (bArr != null) {
				bRet = CommonUtility.insertTail(bRet, bArr);
				bFind = true;
			}
		}

		// logo command tL, bL
		if (!bFind
				&& intEndIndex + 1 < strEscLength
				&& (strEsc.charAt(intEndIndex) == 't' || strEsc
						.charAt(intEndIndex) == 'b')
				&& strEsc.charAt(intEndIndex + 1) == 'L') {
			byte[] bArr = handleLogo(strEsc, strEsc.indexOf("L"),
					printerService);
			if (bArr != null) {
				bRet = CommonUtility.insertTail(bRet, bArr);
				bFind = true;
			}
		}

		// bitmap command No. : 1 ~ 20
		if (!bFind && intEndIndex < strEscLength && numIndex >= 1
				&& numIndex <= 20 && strEsc.charAt(intEndIndex) == 'B') {
			idxfind = intEndIndex;
			bRet = CommonUtility.insertTail(bRet,
					printerService.getSetBitmapObject(numIndex - 1));
			bitmapUsed = true;

			bFind = true;

			// Always true here because the guard required intEndIndex < length; the substring may
			// be empty.
			if (strEsc.length() > idxfind) {
				bRet = CommonUtility.insertTail(bRet, printerService
						.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			}
		}

		// text style command
		if (!bFind && (idxfind = strEsc.indexOf("C")) >= 0) {
			byte[] bArr = handleSizeAndStyle(strEsc, idxfind, printerService);

			if (bArr != null) {
				bRet = CommonUtility.insertTail(bRet, bArr);
				bFind = true;
			}
		}

		// paper cut command
		if (!bFind
				&& numIndex >= -1
				&& numIndex <= 100
				&& ((intEndIndex + 1 < strEscLength
						&& ((strEsc.charAt(intEndIndex) == 'f' && strEsc
						.charAt(intEndIndex + 1) == 'P') || (strEsc
						.charAt(intEndIndex) == 's' && strEsc
						.charAt(intEndIndex + 1) == 'P'))) || (intEndIndex < strEscLength && strEsc
						.charAt(intEndIndex) == 'P'))
				|| (numIndex == -1 && intEndIndex == 0 && strEsc
						.charAt(intEndIndex) == 'P')) {
			byte[] bArr = handlePaperCut(strEsc, strEsc.indexOf("P"),
					printerService);

			if (bArr != null) {
				bRet = CommonUtility.insertTail(bRet, bArr);
				bFind = true;
			}
		}

		// paper feed command No. : 0 ~ 3780
		if (!bFind
				&& numIndex >= -1
				&& numIndex <= 3780
				&& intEndIndex + 1 < strEscLength
				&& ((strEsc.charAt(intEndIndex) == 'l' && strEsc
						.charAt(intEndIndex + 1) == 'F') || (strEsc
						.charAt(intEndIndex) == 'u' && strEsc
						.charAt(intEndIndex + 1) == 'F'))) {
			byte[] bArr = handleFeed(strEsc, strEsc.indexOf("F"),
					printerService);

			if (bArr != null) {
				bRet = CommonUtility.insertTail(bRet, bArr);
				bFind = true;
			}
		}

		// select font command ( 0 ~ 3 )
		if (!bFind
				&& numIndex >= 0
				&& numIndex <= 3
				&& intEndIndex + 1 < strEscLength
				&& (strEsc.charAt(intEndIndex) == 'f' && strEsc
						.charAt(intEndIndex + 1) == 'T')) {
			idxfind = strEsc.indexOf("T");

			bFind = true;
			bRet = CommonUtility.insertTail(bRet,
					CommandSet.getFontTypeCommand(numIndex));

			fontSelected = true;

			if (strEsc.length() > idxfind)
				bRet = CommonUtility.insertTail(bRet, printerService
						.getMapCodepageByte(strEsc.substring(idxfind + 1)));
		}

		// Escape Sequence E command return Origin String
		if (!bFind && (idxfind = strEsc.indexOf("E")) >= 0) {
			bRet = CommonUtility.insertTail(bRet,
					printerService.getMapCodepageByte(strEsc));
			bFind = true;

			ServiceTracer.getInstance().writeLog(this,
					"ESC Seq. not Supported Command : \u001b|" + strEsc);
		}

		// Escape Sequence R command return Origin String
		if (!bFind && (idxfind = strEsc.indexOf("R")) >= 0) {
			bRet = CommonUtility.insertTail(bRet,
					printerService.getMapCodepageByte(strEsc));
			bFind = true;

			ServiceTracer.getInstance().writeLog(this,
					"ESC Seq. not Supported Command : \u001b|" + strEsc);
		}

		// return origin string
		if (!bFind) {
			bRet = CommonUtility.insertTail(bRet,
					printerService.getMapCodepageByte(strEsc));

			ServiceTracer.getInstance().writeLog(this,
					"ESC Seq. not Supported Command : \u001b|" + strEsc);
		}

		bFind = false;
		return bRet;
	}

	/**
	 * This method is used to handle the reset styles command - N
	 * @param strEsc ESC String
	 * @param idxfind Index
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte Array
	 */
	private byte[] resetStyles(String strEsc, int idxfind,
			StandardPrinterService printerService) {
		// Only parseSequence calls this method, always with idxfind 0, so the guard below always
		// holds on that path.
		byte[] bRet = null;

		if (idxfind == 0) {
			// Becomes true as soon as any off command is emitted.
			boolean notEffected = false;

			if (bold) {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getBoldCommand(0));
				bold = false;
				notEffected = true;
			}

			if (underline) {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getUnderlineCommand(0));
				underline = false;
				notEffected = true;
			}

			// -1 is the same alignment value handleAlignment uses for 'lA', so a reset restores
			// the state in which alignmentSet is false.
			if (alignmentSet) {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getAlignmentCommand(-1));
				alignmentSet = false;
				notEffected = true;
			}

			// Only the printer scale returns to (1,1). The horizontalScale and verticalScale
			// fields keep their values, so a later '#hC' still combines with the earlier vertical
			// value.
			if (characterScaled) {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getCharacterScaleCommand(1, 1));

				characterScaled = false;
				notEffected = true;
			}

			if (color2Mode) {
				// These are the same bytes handleSizeAndStyle emits for '#rC' on a printer without
				// two-color support. Printer types other than 1 and 2 get no bytes, but the flag
				// is still cleared.
				if (printerService.getCapRec2Color()) {
					if (printerService.getPrinterType() == 1) {
						// The third byte is left at its default of 0.
						byte[] ESCcommand = new byte[3];
						ESCcommand[0] = 27; // Command Header
						ESCcommand[1] = 0x72; // Command value
						bRet = CommonUtility.insertTail(bRet, ESCcommand);
					} else if (printerService.getPrinterType() == 2) {
						// Index 4 is left at its default of 0.
						byte[] GScommand = new byte[7];
						GScommand[0] = 29; // Command Header
						GScommand[1] = 0x28; // Command value
						GScommand[2] = 0x4E;
						GScommand[3] = 2;
						GScommand[5] = 0x30;
						GScommand[6] = 0x31;
						bRet = CommonUtility.insertTail(bRet, GScommand);
					}

				}
				color2Mode = false;
				notEffected = true;
			}

			if (fontSelected) {
				bRet = CommonUtility.insertTail(bRet,
						printerService.getDefaultSelectFontCommand());

				fontSelected = false;
				notEffected = true;
			}

			// Gives an empty array instead of null, because parseSequence would treat null as no
			// match and log an 'N' with nothing to undo as unsupported.
			if (!notEffected)
				bRet = new byte[0];

			// Appends the text after 'N'; "Nabc" yields any off commands followed by "abc".
			if (strEsc.length() > idxfind)
				bRet = CommonUtility.insertTail(bRet, printerService
						.getMapCodepageByte(strEsc.substring(idxfind + 1)));

			notEffected = false;
		}

		return bRet;
	}

	/**
	 * This method is used to handle the alignment command.
	 * @param strEsc ESC String
	 * @param idxfind Index
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte Array
	 */
	private byte[] handleAlignment(String strEsc, int idxfind,
			StandardPrinterService printerService) {
		byte[] bRet = null;

		// The letter must sit at index 0. Centre maps to -2, right to -3, left to -1, and left
		// clears alignmentSet because it is the state a reset returns to.
		if (idxfind == 1) {
			if (strEsc.charAt(idxfind - 1) == 'c') {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getAlignmentCommand(-2));
				alignmentSet = true;
			} else if (strEsc.charAt(idxfind - 1) == 'r') {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getAlignmentCommand(-3));
				alignmentSet = true;
			} else if (strEsc.charAt(idxfind - 1) == 'l') {
				bRet = CommonUtility.insertTail(bRet,
						CommandSet.getAlignmentCommand(-1));
				alignmentSet = false;
			} else
				ServiceTracer.getInstance().writeLog(this,
						"ESC Seq. Unknown command : " + strEsc.substring(0, idxfind + 1), true);

			// The text after 'A' is appended whether or not the letter was recognised.
			if (strEsc.length() > idxfind)
				bRet = CommonUtility.insertTail(bRet, printerService
						.getMapCodepageByte(strEsc.substring(idxfind + 1)));
		}

		return bRet;
	}

	/**
	 * This method is used to handle the size and style.
	 * @param strEsc ESC String
	 * @param idxfind Index
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte Array
	 */
	private byte[] handleSizeAndStyle(String strEsc, int idxfind,
			StandardPrinterService printerService) {
		byte[] bRet = null;

		// A bare "C" at index 0 produces nothing, so parseSequence moves on to later checks.
		if (idxfind >= 1) {
			String horizontal = "";
			String vertical = "";

			// The single-digit forms '1C' to '4C' each emit a fixed three-byte command that
			// differs only in its last byte. '1C' leaves that byte at 0 and clears
			// characterScaled; the others set it. A longer number such as "12C" matches none of
			// these.
			if (idxfind == 1 && strEsc.charAt(idxfind - 1) == '1') {

				byte[] CharacterSize = new byte[3];

				// Command Setting
				CharacterSize[0] = 29; // Command Header
				CharacterSize[1] = 0x21; // Command value
				bRet = CommonUtility.insertTail(bRet, CharacterSize);

				characterScaled = false;

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (idxfind == 1 && strEsc.charAt(idxfind - 1) == '2') {
				bRet = CommonUtility.insertTail(bRet, new byte[] { 29, 33, 16 });
				characterScaled = true;

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (idxfind == 1 && strEsc.charAt(idxfind - 1) == '3') {
				bRet = CommonUtility.insertTail(bRet, new byte[] { 29, 33, 1 });
				characterScaled = true;

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (idxfind == 1 && strEsc.charAt(idxfind - 1) == '4') {
				bRet = CommonUtility.insertTail(bRet, new byte[] { 29, 33, 17 });
				characterScaled = true;

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 'r' && idxfind < 3) {
				boolean bCompleted = false;
				int intcolor = 0;
				try {
					if (idxfind == 1) {
						intcolor = 1;
						bCompleted = true;
					} else if (idxfind == 2) {
						intcolor = Integer.parseInt(strEsc.substring(0,
								idxfind - 1));
						bCompleted = true;
					}

					if (bCompleted) {
						// Printer type 1 gets a three-byte ESC command and type 2 a seven-byte GS
						// command. color2Mode is set in both this branch and the one for printers
						// without two-color support, so a later 'N' reaches resetStyles' color
						// step.
						if (printerService.getCapRec2Color()) {
							if (printerService.getPrinterType() == 1) {
								bRet = CommonUtility.insertTail(bRet,
										new byte[] { 27, 114, 1 });
							} else if (printerService.getPrinterType() == 2) {
								byte[] GScommand = new byte[7];
								GScommand[0] = 29; // Command Header
								GScommand[1] = 0x28; // Command value
								GScommand[2] = 0x4E;
								GScommand[3] = 2;
								GScommand[5] = 0x30;
								GScommand[6] = 0x32;
								bRet = CommonUtility.insertTail(bRet, GScommand);
							}
							color2Mode = true;
						} else {
							if (printerService.getPrinterType() == 1) {
								byte[] ESCcommand = new byte[3];
								ESCcommand[0] = 27; // Command Header
								ESCcommand[1] = 0x72; // Command value
								bRet = CommonUtility.insertTail(bRet, ESCcommand);
							} else if (printerService.getPrinterType() == 2) {
								byte[] GScommand = new byte[7];
								GScommand[0] = 29; // Command Header
								GScommand[1] = 0x28; // Command value
								GScommand[2] = 0x4E;
								GScommand[3] = 2;
								GScommand[5] = 0x30;
								GScommand[6] = 0x31;
								bRet = CommonUtility.insertTail(bRet, GScommand);
							}
							color2Mode = true;
						}
					} else {
						ServiceTracer.getInstance().writeLog(this,
								"ESC Seq. [#]rC command is invalid : " + strEsc.substring(0, idxfind + 1), true);
					}
				} catch (NumberFormatException nfe) {
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. [#]rC command. # is invalid parameter. "
									+ nfe.getMessage(), true);
				}

				// The trailing text is appended even when the parameter was invalid.
				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 'h') {
				// Only a one-character number is accepted ('3hC', not '12hC'). The new horizontal
				// scale is paired with the current verticalScale; with the default vertical of 1,
				// '3hC' requests scale (3,1).
				if (idxfind == 2) {
					try {
						horizontal = strEsc.substring(0, idxfind - 1);
						horizontalScale = Integer.parseInt(horizontal);

						if (horizontalScale >= 1 && horizontalScale <= 7) {
							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getCharacterScaleCommand(
											horizontalScale, verticalScale));
							characterScaled = true;
						} else {
							ServiceTracer
									.getInstance()
									.writeLog(this,
											"ESC Seq. Character size range is 1 to 7 in #hC command. horizontalScale is "
													+ horizontalScale, true);
						}
					} catch (NumberFormatException nfe) {
						ServiceTracer.getInstance().writeLog(
								this,
								"ESC Seq.  #hC command. # is invalid parameter. "
										+ nfe.getMessage(), true);
					}
				} else
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. Unknown command : " + strEsc.substring(0, idxfind + 1), true);

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 'v') {
				// 'rvC' turns reverse printing on and '!rvC' turns it off. No flag records this,
				// so 'N' does not undo it.
				if ((idxfind == 2 && strEsc.charAt(idxfind - 2) == 'r' && strEsc
						.charAt(idxfind - 1) == 'v')
						|| (idxfind == 3 && strEsc.charAt(idxfind - 2) == 'r' && strEsc
								.charAt(idxfind - 3) == '!')) {
					if (idxfind == 2)
						bRet = CommonUtility.insertTail(bRet,
								CommandSet.getReverseWhiteBlackCommand(1));
					else
						bRet = CommonUtility.insertTail(bRet,
								CommandSet.getReverseWhiteBlackCommand(0));

					if (strEsc.length() > idxfind)
						bRet = CommonUtility.insertTail(bRet, printerService
								.getMapCodepageByte(strEsc
										.substring(idxfind + 1)));
				} else {
					// Mirrors the 'h' case: a one-character vertical scale from 1 to 7 is paired
					// with the current horizontalScale.
					if (idxfind == 2) {
						try {
							vertical = strEsc.substring(0, idxfind - 1);
							verticalScale = Integer.parseInt(vertical);

							if (verticalScale >= 1 && verticalScale <= 7) {
								bRet = CommonUtility
										.insertTail(
												bRet,
												CommandSet
														.getCharacterScaleCommand(
																horizontalScale,
																verticalScale));

								characterScaled = true;
							} else {
								ServiceTracer
										.getInstance()
										.writeLog(this,"ESC Seq. Character size range is 1 to 7 in #vC command. verticalScale is "
															+ verticalScale, true);
							}
						} catch (NumberFormatException nfe) {
							ServiceTracer.getInstance().writeLog(this,
									"ESC Seq.   #vC command. # is invalid parameter. "
											+ nfe.getMessage(), true);
						}
					} else
						ServiceTracer.getInstance().writeLog(this,
								"ESC Seq. Unknown command : " + strEsc.substring(0, idxfind + 1), true);

					if (strEsc.length() > idxfind)
						bRet = CommonUtility.insertTail(bRet, printerService
								.getMapCodepageByte(strEsc
										.substring(idxfind + 1)));
				}
			} else if (strEsc.charAt(idxfind - 1) == 'u') {
				boolean bCompleted = false;
				// '!uC' turns underline off and 'uC' turns it on with mode 1. '#uC' maps 1 to mode
				// 1 and 2 to 4 to mode 2; 0, 5 and above, or a non-number are logged as invalid.
				if (idxfind == 2 && strEsc.charAt(0) == '!') {
					bRet = CommonUtility.insertTail(bRet,
							CommandSet.getUnderlineCommand(0));
					underline = false;
					bCompleted = true;
				} else if (idxfind == 1) {
					bRet = CommonUtility.insertTail(bRet,
							CommandSet.getUnderlineCommand(1));
					underline = true;
					bCompleted = true;
				} else {
					try {
						String modetype = strEsc.substring(0, idxfind - 1);

						// 1 - 1 dot
						// 2 - 2 dot
						if (Integer.parseInt(modetype) == 1) {
							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getUnderlineCommand(1));
							underline = true;
							bCompleted = true;
						} else if (Integer.parseInt(modetype) >= 2
								&& Integer.parseInt(modetype) < 5) {
							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getUnderlineCommand(2));
							underline = true;
							bCompleted = true;
						}
					} catch (NumberFormatException nfe) {
						ServiceTracer.getInstance().writeLog(this,
								"ESC Seq.  [!][#]uC command. # is invalid parameter. "
										+ nfe.getMessage(), true);
					}
				}
				if (!bCompleted) {
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. [!][#]uC command is invalid : " + strEsc.substring(0, idxfind + 1), true);
				}

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));

			} else if (strEsc.charAt(idxfind - 1) == 'b') {
				// 'tbC' and '!tbC' are only logged. 'bC' turns bold on and '!bC' turns it off;
				// '2bC' produces both log lines and no bold command.
				if ((idxfind == 2 && strEsc.charAt(idxfind - 2) == 't')
						|| (idxfind == 3 && strEsc.charAt(idxfind - 2) == 't' && strEsc
								.charAt(idxfind - 3) == '!')) {
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. [!]tbC command is not supported : " + strEsc.substring(0, idxfind + 1), true);
				} else if (idxfind == 1 || idxfind == 2) {
					boolean bCompleted = false;
					if (idxfind == 1) {
						bRet = CommonUtility.insertTail(bRet,
								CommandSet.getBoldCommand(1));
						bold = true;
						bCompleted = true;
					} else if (idxfind == 2 && strEsc.charAt(idxfind - 2) == '!') {
						bRet = CommonUtility.insertTail(bRet,
								CommandSet.getBoldCommand(0));
						bold = false;
						bCompleted = true;
					} else
						ServiceTracer.getInstance().writeLog(this,
								"ESC Seq. Unknown command : " + strEsc.substring(0, idxfind + 1), true);

					if (!bCompleted) {
						ServiceTracer.getInstance().writeLog(this,
								"ESC Seq. [!]bC command is invalid : " + strEsc.substring(0, idxfind + 1), true);
					}
				}

				// The trailing text is appended for every 'b' form, including the ones that only
				// log.
				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 'f') {
				// The 'f', 's', 'i' and 'p' forms emit no command; they are logged and only the
				// text after 'C' is output. Any other letter leaves bRet null, so parseSequence
				// falls through.
				ServiceTracer.getInstance().writeLog(this,
						"ESC Seq. [#]fC command is not supported : " + strEsc.substring(0, idxfind + 1), true);

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 's') {
				ServiceTracer.getInstance().writeLog(this,
						"ESC Seq. [#]sC command is not supported : " + strEsc.substring(0, idxfind + 1), true);

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 'i') {
				ServiceTracer.getInstance().writeLog(this,
						"ESC Seq. [!]iC command is not supported : " + strEsc.substring(0, idxfind + 1), true);

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			} else if (strEsc.charAt(idxfind - 1) == 'p') {
				ServiceTracer.getInstance().writeLog(this,
						"ESC Seq. [!]tpC command is not supported : " + strEsc.substring(0, idxfind + 1), true);

				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			}
		}

		return bRet;
	}

	/**
	 * This method is used to handle the paper feed command.
	 * @param strEsc ESC String
	 * @param idxfind Index
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte Array
	 */
	private byte[] handleFeed(String strEsc, int idxfind,
			StandardPrinterService printerService) {
		byte[] bRet = null;
		// parseSequence guarantees 'l' or 'u' sits before 'F', so idxfind is at least 1 on that
		// path.
		if (idxfind >= 1) {
			try {
				int intSetting = 3780; // max V feed dot
				int intDot = 0;

				boolean bCompleted = false;

				String numbers = "";
				// Without a number, 'lF' and 'uF' feed one unit.
				int intFeedMode = 1;

				// rF, lF, uF
				if (strEsc.charAt(idxfind - 1) == 'r') {
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. [#]rF command is not supported : "
									+ strEsc.substring(0, idxfind + 1), true);
				} else if (strEsc.charAt(idxfind - 1) == 'l') {
					// Line mode converts lines to dots as line spacing times 2 times the count.
					// With a spacing of 30, '3lF' gives 180 dots.
					if (idxfind == 1) {
						bCompleted = true;
					} else if (idxfind > 1) {
						numbers = strEsc.substring(0, idxfind - 1);
						intFeedMode = Integer.parseInt(numbers);
						bCompleted = true;
					}

					if (bCompleted) {
						intDot = printerService.getRecLineSpacing() * 2
								* intFeedMode;
					}
				} else if (strEsc.charAt(idxfind - 1) == 'u') {
					// Unit mode converts the count to dots through the service's current map mode.
					if (idxfind == 1) {
						bCompleted = true;
					} else if (idxfind > 1) {
						numbers = strEsc.substring(0, idxfind - 1);
						intFeedMode = Integer.parseInt(numbers);
						bCompleted = true;
					}

					if (bCompleted) {
						intDot = CommandSet.Mapmode2Dots(
								printerService.getMapMode(), intFeedMode);
					}
				} else {
					// the trailing text appended in finally is not part of the returned value
					return bRet;
				}

				// The dot count is clamped to 3780, then split into whole lines and leftover dots.
				// With spacing 30 one line is 60 dots: 180 gives 3 lines; 100 gives a single dot
				// feed of 100; 310 gives 5 lines plus a dot feed of 10, because 310 exceeds 255.
				if (bCompleted) {
					// check Max V Feed Dot.
					if (intDot > intSetting)
						intDot = intSetting;

					int intFLine = intDot
							/ (printerService.getRecLineSpacing() * 2);
					int intDLine = intDot
							% (printerService.getRecLineSpacing() * 2);

					if (intDLine == 0) {
						bRet = CommonUtility.insertTail(bRet,
								CommandSet.getLineFeedCommand(intFLine));
					} else {
						if (intDot <= 0xFF) {
							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getDotFeedCommand(intDot));
						} else {
							// >255 -> Line and IDot Command
							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getLineFeedCommand(intFLine));

							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getDotFeedCommand(intDLine));
						}
					}
				} else
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. [#]lF, [#]uF, [#]rF command. # is invalid : "
									+ strEsc.substring(0, idxfind + 1), true);
			} catch (NumberFormatException nfe) {
				// Reached by a non-numeric prefix such as '!lF', since "!" does not parse.
				ServiceTracer.getInstance().writeLog(this,
						"ESC Seq. [#]lF, [#]uF, [#]rF command. # is invalid parameter. "
								+ nfe.getMessage(), true);
			} finally {
				// Runs on both success and parse failure, so the text after 'F' is always kept.
				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			}
		}

		return bRet;
	}

	/**
	 * This method is used to handle the logo command.
	 * @param strEsc ESC String
	 * @param idxfind Index
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte Array
	 */
	private byte[] handleLogo(String strEsc, int idxfind,
			StandardPrinterService printerService) {
		byte[] bRet = null;
		// logo
		if (strEsc.charAt(idxfind - 1) == 's') {
			ServiceTracer.getInstance().writeLog(this,
					"ESC Seq. sL command is not supported : "
							+ strEsc.substring(0, idxfind + 1), true);
		} else if (strEsc.charAt(idxfind - 1) == 't') {
			bRet = CommonUtility.insertTail(bRet,
					printerService.getTopLogoByteArray());
		} else if (strEsc.charAt(idxfind - 1) == 'b') {
			bRet = CommonUtility.insertTail(bRet,
					printerService.getBottomLogoByteArray());
		} else {
			ServiceTracer.getInstance().writeLog(this,
					"ESC Seq. Unknown command : " + strEsc.substring(0, idxfind + 1), true);
		}

		// The text after 'L' is appended after the logo bytes.
		if (strEsc.length() > idxfind)
			bRet = CommonUtility.insertTail(bRet, printerService
					.getMapCodepageByte(strEsc.substring(idxfind + 1)));

		return bRet;
	}

	/**
	 * This method is used to handle the paper cut command.
	 * @param strEsc ESC String
	 * @param idxfind Index
	 * @param printerService {@link StandardPrinterService} object
	 * @return Byte Array
	 */
	private byte[] handlePaperCut(String strEsc, int idxfind,
			StandardPrinterService printerService) {
		byte[] bRet = null;
		// A piece that starts with 'P' means a full cut at 100 percent, provided the printer
		// reports cut capability.
		if (idxfind == 0) {
			if (printerService.getCapRecPapercut()) {
				bRet = CommandSet.getCutPaperCommand(100);
				cutting = true;
			} else {
				ServiceTracer
						.getInstance()
						.writeLog(this,
								"ESC Seq. [#]P command. but, CapRecPapercut property is false.",
								true);
			}

			if (strEsc.length() > idxfind)
				bRet = CommonUtility.insertTail(bRet, printerService
						.getMapCodepageByte(strEsc.substring(idxfind + 1)));
		} else if (idxfind > 0) {
			try {
				// 100 is the default used when 'fP' has no number.
				int intPercent = 100;

				// sP
				if (strEsc.charAt(idxfind - 1) == 's') {
					ServiceTracer.getInstance().writeLog(this,
							"ESC Seq. [#]sP command is not supported : "
									+ strEsc.substring(0, idxfind + 1), true);
				} else if (strEsc.charAt(idxfind - 1) == 'f') {
					// 'fP' first emits as many line feeds as getRecLinesToPaperCut reports, then
					// the cut. For example, '50fP' with 3 lines gives 3 feeds and a 50 percent
					// cut. '!fP' fails to parse and is caught below.
					boolean bCompleted = false;
					// fP
					if (idxfind == 1) {
						bCompleted = true;
					} else if (idxfind > 1) {
						intPercent = Integer.parseInt(strEsc.substring(0,
								idxfind - 1));

						if (intPercent >= 0 && intPercent <= 100)
							bCompleted = true;
						else
							ServiceTracer
									.getInstance()
									.writeLog(this,
											"ESC Seq. Number range is 0~100 in [#]fP command. Current Number is "
													+ intPercent, true);

					}

					if (bCompleted) {
						if (printerService.getCapRecPapercut()) {
							for (int idx = 0; idx < printerService
									.getRecLinesToPaperCut(); idx++)
								bRet = CommonUtility.insertTail(bRet,
										CommandSet.getESCLFCommand());

							bRet = CommonUtility.insertTail(bRet,
									CommandSet.getCutPaperCommand(intPercent));

							cutting = true;
						} else {
							ServiceTracer
									.getInstance()
									.writeLog(
											this,
											"ESC Seq. [#]fP command. but, CapRecPapercut property is false.",
											true);
						}
					} else {
						ServiceTracer.getInstance().writeLog(this,
								"ESC Seq. [#]P command is invalid : "
										+ strEsc.substring(0, idxfind + 1), true);
					}

				} else if (strEsc.charAt(idxfind) == 'P') // [#]P
				{
					intPercent = Integer.parseInt(strEsc.substring(0, idxfind));

					if (intPercent >= 0 && intPercent <= 100) {
						if (printerService.getCapRecPapercut()) {
							bRet = CommandSet.getCutPaperCommand(intPercent);
							cutting = true;
						} else {
							ServiceTracer
									.getInstance()
									.writeLog(this,
											"ESC Seq. [#]P command. but, CapRecPapercut property is false.", true);
						}
					} else {
						ServiceTracer
								.getInstance()
								.writeLog(this,
										"ESC Seq. Number range is 0~100 in [#]P command. Current Number is "
												+ intPercent, true);
					}
				}
			} catch (NumberFormatException nfe) {
				ServiceTracer
						.getInstance()
						.writeLog(this,
								"ESC Seq. [#]P, [#]fP, [#]sP command. # is not numberformat invalid parameter. "
										+ nfe.getMessage(), true);
			} finally {
				// Runs on both success and parse failure, so the text after 'P' is always kept.
				if (strEsc.length() > idxfind)
					bRet = CommonUtility.insertTail(bRet, printerService
							.getMapCodepageByte(strEsc.substring(idxfind + 1)));
			}
		}

		return bRet;
	}

	/**
	 * This method is used to get the value of the cutting variable.
	 * @return boolean value
	 */
	public boolean isIncludeCutting() {
		// Meaningful only after execute; it reports whether any cut command was placed in the
		// output.
		return cutting;
	}

	/**
	 * This method is used to get the value of the bitmapUsed variable.
	 * @return boolean value
	 */
	public boolean isImageData() {
		// Meaningful only after execute; it reports whether a stored bitmap was inserted.
		return bitmapUsed;
	}
}

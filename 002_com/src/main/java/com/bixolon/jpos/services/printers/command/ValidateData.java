/*
 * Converts a receipt string that contains "ESC |" escape sequences into the raw byte command held
 * in buffer. execute splits the text at each escape prefix and maps the leading plain text through
 * the service's codepage. Each later segment goes to conversionString, which tries a fixed order
 * of command letters and hands the segment to the first converter that returns non-null. Style
 * flags set by one segment stay in fields until a later "N" segment emits the matching resets, so
 * the same object carries state across segments and across execute calls.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.BIXOLONPrinterService;
import com.bixolon.jpos.services.util.LogManager;

import jpos.JposException;

public class ValidateData extends CommandProcess {
	/**
	 * Result of the most recent execute; getCommand returns it as is, so it is null until execute
	 * has run.
	 */
	private byte[] buffer;
	/**
	 * Current character scale factors, starting at 1, kept between segments so a "#hC" and a later
	 * "#vC" build one combined scale command.
	 */
	private int horizontalScale = 1;
	private int verticalScale = 1;
	private int station;
	private String data;
	/**
	 * Each set* flag records a style that a segment switched on, so conversionNormalCommand knows
	 * which reset bytes to emit and then clears it.
	 */
	private boolean setAlignment;
	private boolean setBold;
	private boolean setUnderline;
	private boolean setSize;
	private boolean setfontType;
	private boolean setColor;
	/**
	 * Set by any cut conversion and never cleared here, so after one cut it stays true for the
	 * life of this object.
	 */
	private boolean includeCutting;
    /**
     * Set once a bitmap segment is converted; never cleared in this class.
     */
    private boolean imageData;
	
	/**
	 * Stores the target station and escape-coded text; no bytes are built until execute is called.
	 */
	public ValidateData(int station, String data) {
		this.station = station;
		this.data = data;
	}

	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(station);
	}
	
	public void execute(BIXOLONPrinterService ps) throws JposException {
		buffer = null;
		// Every segment after the first starts right after an "ESC |" sequence prefix
		String[] procData = data.split("\u001B\\|");
	    buffer = ps.getMapCodepageByte(procData[0]);
        // Starts at 1 because element 0 is plain text with no escape prefix.
        for (int idx = 1; procData.length >= 1 && idx <= procData.length - 1; idx++) {
	         buffer = EditByte.insertTail(buffer, conversionString(procData[idx],ps));
	     }
	}
	
	/**
	 * Returns the bytes built by the last execute, null if execute has not run.
	 */
	public byte[] getCommand() {
		return buffer;
	}

	/**
	 * Each check runs only if no earlier converter accepted the segment, so the order is a
	 * priority list: N, A, L, B, P, F, T, C, then E and R, then raw text. indexOf finds the letter
	 * anywhere, including inside the trailing text, so converters return null when their prefix
	 * does not fit, letting later checks run. Example: "bCPrice" finds P at 2, the cut converter
	 * fails to parse "bC" and returns null, F and T are absent, and C at 1 finally gives bold on
	 * plus "Price".
	 */
	private byte[] conversionString(String cmdStr, BIXOLONPrinterService ps) throws JposException {
	    byte[] ret = null;
	    boolean includeCommand = false;
	    int idx = -1;
	    if(!includeCommand)    
		if ((idx = cmdStr.indexOf("N")) == 0) {
			byte[] temp = conversionNormalCommand(cmdStr, idx,ps);
            if(temp!=null){
            	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
			}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("A")) >= 0 && idx == 1) {
			byte[] temp = conversionAlignmentCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("L")) >= 0 && idx == 1) {
			byte[] temp = conversionLogoCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("B")) > 0 && idx <= 2 && (idx == 1 || idx == 2)) {
			byte[] temp = conversionBitmapCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("P")) >= 0 && idx <= 4) {
			byte[] temp = conversionCutPaperCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("F")) >= 0) {
			byte[] temp = conversionFeedCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("T")) >= 0) {
			byte[] temp = conversionFontTypeCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("C")) >= 0) {
			byte[] temp = conversionCharacterCommand(cmdStr, idx,ps);
	         if(temp!=null){
	        	ret = EditByte.insertTail(ret, temp);
				includeCommand = true;
				}
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("E")) >= 0) {
			ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr));
			includeCommand = true;
			LogManager.getInstance().writeHint("ESC Seq. not Supported Command : \u001B|" + cmdStr);
		}
		if(!includeCommand)
		if ((idx = cmdStr.indexOf("R")) >= 0) {
			ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr));
			includeCommand = true;
			LogManager.getInstance().writeHint("ESC Seq. not Supported Command : \u001B|" + cmdStr);
		}
		// Fallback for segments no converter accepted: the segment text is sent unchanged apart
		// from codepage mapping.
		if(!includeCommand) {
			ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr));
			LogManager.getInstance().writeHint("ESC Seq. not Supported Command : \u001B|" + cmdStr);
		}
		return ret;
	}

	/**
	 * Only ever called with idx 0. Emits a reset for each style flag that is set, clears that
	 * flag, then appends the text after "N". Example: with setBold and setSize true, the result is
	 * bold off, scale 1x1, then the text. The stored horizontalScale and verticalScale are left
	 * untouched.
	 */
	private byte[] conversionNormalCommand(String cmdStr, int idx, BIXOLONPrinterService ps) {
		byte[] ret = null;
		if (idx == 0) {
         boolean change = false;
			if (setBold){
				ret = EditByte.insertTail(ret, CommandSet.getBoldCommand(0));
				setBold = false;
				change  = true;
            }
			if (setUnderline){
				ret = EditByte.insertTail(ret, CommandSet.getUnderlineCommand(0));
				setUnderline = false;
				change  = true;
            }
			if (setAlignment){
				ret = EditByte.insertTail(ret, CommandSet.getAlignmentCommand(-1));
				setAlignment = false;
				change  = true;
            }
			if (setSize){
				ret = EditByte.insertTail(ret, CommandSet.getCharacterScaleCommand(1, 1));
				setSize = false;
				change  = true;
            }
			if (setColor){
				// Color bytes are emitted only on two-color receipt printers, and differ for
				// printer types 1 and 2; setColor is cleared either way.
				if(ps.getPrinterPropertyManager().isCapRec2Color()){
					if(ps.getPrinterPropertyManager().getPrinterType() == 1){
						ret = EditByte.insertTail(ret, new byte[]{0x1B, 0x72, 0x00});
					}else if(ps.getPrinterPropertyManager().getPrinterType() == 2){
						ret = EditByte.insertTail(ret, new byte[]{0x1D, 0x28,0x4E, 0x02, 0x00 , 0x30, 0x31});
					}
				}
				setColor = false;
				change  = true;
            }

			if(setfontType){
				ret = EditByte.insertTail(ret, ps.getPrinterPropertyManager().getDefaultSelectFontCommand());
				setfontType = false;
            change  = true;
			}
            // An empty array, not null, marks "N" as accepted even when nothing needed resetting,
            // so conversionString stops looking for other commands.
            if(!change) {
            ret = new byte[]{};
            }
			if (cmdStr.length() > idx) {
				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	         }
		}
		return ret;
	}

	/**
	 * Reads the letter before "A": 'c' and 'r' set setAlignment so a later "N" can restore left
	 * alignment; 'l' sends the left value directly and clears the flag. Any other letter returns
	 * null.
	 */
	private byte[] conversionAlignmentCommand(String cmdStr, int idx, BIXOLONPrinterService ps) throws JposException {
		byte[] ret = null;
		if (idx == 1) {
			boolean validCommand = false;
			if ((cmdStr.charAt(idx - 1)) == 'c') {
				ret = EditByte.insertTail(ret, CommandSet.getAlignmentCommand(-2));
				setAlignment = true;
				validCommand = true;
			} else if ((cmdStr.charAt(idx - 1)) == 'r') {
				ret = EditByte.insertTail(ret, CommandSet.getAlignmentCommand(-3));
				setAlignment = true;
				validCommand = true;
			} else if ((cmdStr.charAt(idx - 1)) == 'l') {
				ret = EditByte.insertTail(ret, CommandSet.getAlignmentCommand(-1));
				setAlignment = false;
				validCommand = true;
			}
			if (validCommand && cmdStr.length() > idx) {
				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	         }
		}
		return ret;
	}
    
    /**
     * Decodes the prefix before "C" by its last character and, in most branches, the characters
     * before it. A prefix it cannot parse as a number yields null, so conversionString goes on to
     * the E, R or raw-text handling. idx 0 also returns null.
     */
    private byte[] conversionCharacterCommand(String cmdStr, int idx, BIXOLONPrinterService ps) throws JposException {
		byte[] ret = null;
		if(idx >= 1){
	    	// A single digit 1 to 4 before "C" selects one of four fixed size byte sequences; only
	    	// '1' clears setSize. Other single characters not matched below fall to the last
	    	// branch and only their text is kept.
	    	if(idx == 1 && cmdStr.charAt(idx-1) == '1'){
	        	ret = EditByte.insertTail(ret, new byte[] { 0x1D , 0x21 , 0x00 });
	        	setSize = false;
	        	if (cmdStr.length() > idx) {
					ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	        	}
	    	}else if(idx == 1 && cmdStr.charAt(idx-1) == '2'){
	        	ret = EditByte.insertTail(ret, new byte[] { 0x1D , 0x21 , 0x10 });
	        	setSize = true;
	        	if (cmdStr.length() > idx) {
					ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	        	}
	    	}else if(idx == 1 && cmdStr.charAt(idx-1) == '3'){
	         	ret = EditByte.insertTail(ret, new byte[] { 0x1D , 0x21 , 0x01 });
	         	setSize = true;
	         	if (cmdStr.length() > idx) {
					ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	         	}
	    	}else if(idx == 1 && cmdStr.charAt(idx-1) == '4'){
	         	ret = EditByte.insertTail(ret, new byte[] { 0x1D , 0x21 , 0x11 });
	         	setSize = true;
	         	if (cmdStr.length() > idx) {
					ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	         	}
	    	}else if((cmdStr.charAt(idx-1)) == 'r' && idx < 3){
	    		boolean validCommand = false;
	    		try{
	    			if(idx == 1){
	    				validCommand = true;
	    			}else if(idx == 2){
	    				Integer.parseInt(cmdStr.substring(0, idx-1));
	    				validCommand = true;
	    			}
	    			
	    	     	if(validCommand){
	    	     		// Two-color printers get one type-specific sequence, other printers the
	    	     		// same sequence that "N" sends; setColor is set in both cases.
	    	     		if(ps.getPrinterPropertyManager().isCapRec2Color()){
	    	     			if(ps.getPrinterPropertyManager().getPrinterType() == 1){
	    	    				ret = EditByte.insertTail(ret, new byte[]{0x1B, 0x72, 0x01});
	    	    			}else if(ps.getPrinterPropertyManager().getPrinterType() == 2){
	    	    				ret = EditByte.insertTail(ret, new byte[]{0x1D, 0x28,0x4E, 0x02, 0x00 , 0x30, 0x32});
	    	    			}
                            setColor = true;
	    	    	    	if (cmdStr.length() > idx) {
	    	    				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	    	    	}
	    	    		}else{
	    	    			if(ps.getPrinterPropertyManager().getPrinterType() == 1){
	    	    				ret = EditByte.insertTail(ret, new byte[]{0x1B, 0x72, 0x00});
	    	    			}else if(ps.getPrinterPropertyManager().getPrinterType() == 2){
	    	    				ret = EditByte.insertTail(ret, new byte[]{0x1D, 0x28,0x4E, 0x02, 0x00 , 0x30, 0x31});
	    	    			}
                            setColor = true;
	    	    	    	if (cmdStr.length() > idx) {
	    	    				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	    	    	}
	    	    		}
	    	     	}
	    		}catch(NumberFormatException numberFormatException){}
	    	} else if (cmdStr.charAt(idx - 1) == 'h'){
				// Only a one-digit factor is accepted, as in "3hC"; it is combined with the
				// current verticalScale. Outside 1 to 7 only a hint is logged, and the following
				// text is still appended.
				if(idx == 2){
					try{
						horizontalScale = Integer.parseInt(cmdStr.substring(0, idx-1));
						if(horizontalScale >= 1 && horizontalScale <= 7){
							ret = EditByte.insertTail(ret, CommandSet.getCharacterScaleCommand(horizontalScale, verticalScale));
							setSize = true;
						}else{
							LogManager.getInstance().writeHint("ESC Seq. Character size range is 1 to 7 in #hC command.");
						}
						if (cmdStr.length() > idx) {
							ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
				         }
					}catch(NumberFormatException numberFormatException){}
				}
	    	} else if(cmdStr.charAt(idx-1) == 'v'){
	    		// "rvC" turns reverse printing on and "!rvC" turns it off; any other two-character
	    		// "#vC" is a vertical scale factor.
	    		if((idx == 2 && cmdStr.charAt(idx-2) == 'r' && cmdStr.charAt(idx-1) == 'v') || 
	    			(idx == 3 && cmdStr.charAt(idx-2) == 'r' && cmdStr.charAt(idx - 3) ==  '!')){
					if(idx == 2 ){
						ret = EditByte.insertTail(ret, CommandSet.getReverseWhiteBlackCommand(1));
						if (cmdStr.length() > idx) {
							ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
				         }
					}else {
						ret = EditByte.insertTail(ret, CommandSet.getReverseWhiteBlackCommand(0));
						if (cmdStr.length() > idx) {
							ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
				         }
					}
	    		}else if(idx == 2 ){
	    			try{
	    				verticalScale = Integer.parseInt(cmdStr.substring(0, idx-1));
	    				if(verticalScale >= 1 && verticalScale <= 7){
	        	    		ret = EditByte.insertTail(ret, CommandSet.getCharacterScaleCommand(horizontalScale, verticalScale));
	        	    		setSize = true;
	    	    		}else{
	    	    			LogManager.getInstance().writeHint("ESC Seq. Character size range is 1 to 7 in #vC command.");
	    	    		}
		    	    	if (cmdStr.length() > idx) {
							ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
		    	    	}
	    			}catch(NumberFormatException numberFormatException){}
	    		}
	    	} else if ((cmdStr.charAt(idx-1)) == 'u') {
			boolean validCommand = false;
			// "!uC" turns underline off and "uC" turns it on; a numeric prefix maps 1 to thickness
			// 1 and 2 to 4 to thickness 2. Any other number leaves validCommand false and returns
			// null.
			if ((idx == 2 && cmdStr.charAt(0) == '!')) {
				ret = EditByte.insertTail(ret, CommandSet.getUnderlineCommand(0));
				setUnderline = false;
				validCommand = true;
			} else if (idx == 1) {
				ret = EditByte.insertTail(ret, CommandSet.getUnderlineCommand(1));
				setUnderline = true;
				validCommand = true;
			} else{
				try{
					int line = Integer.parseInt(cmdStr.substring(0, idx-1));
					if(line == 1){
						ret = EditByte.insertTail(ret, CommandSet.getUnderlineCommand(1));
						setUnderline = true;
						validCommand = true;
					}else if(line >= 2 && line < 5){
						ret = EditByte.insertTail(ret, CommandSet.getUnderlineCommand(2));
						setUnderline = true;
						validCommand = true;
					}
				}catch(NumberFormatException numberFormatException){}
			}
			if (validCommand && cmdStr.length() > idx) {
				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	     	}
	    	}else if(cmdStr.charAt(idx - 1) == 'b'){
	    		// "tbC" and "!tbC" are only logged as unsupported; the following text is still
	    		// kept.
	    		if ((idx == 2 && cmdStr.charAt(idx - 2) == 't') || (idx == 3 && cmdStr.charAt(idx - 2) == 't' && cmdStr.charAt(idx - 3) == '!')) {
	    			LogManager.getInstance().writeHint("ESC Seq. [!]tbC command is not supported.");
	    			if (cmdStr.length() > idx) {
	    				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
			         }
	    		}else if(idx == 1 || idx == 2){
	    			boolean validCommand = false;
	    			if (idx == 1) {
	    				ret = EditByte.insertTail(ret, CommandSet.getBoldCommand(1));
	    				setBold = true;
	    				validCommand = true;
	    			} else if (idx == 2 && cmdStr.charAt(idx - 2) == '!') {
	    				ret = EditByte.insertTail(ret, CommandSet.getBoldCommand(0));
	    				setBold = false;
	    				validCommand = true;
	    			}
	    			if (validCommand && cmdStr.length() > idx) {
	    				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	    	}
	    		}
	    	}else if(cmdStr.charAt(idx -1) == 'f'){
	    		if (cmdStr.length() > idx) {
	    			ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    		}
	    	}else if(cmdStr.charAt(idx -1) == 's'){
	    		if (cmdStr.length() > idx) {
	    			ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    		}
	    	}else if(cmdStr.charAt(idx -1) == 'i'){
				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	}else if(cmdStr.charAt(idx -1) == 'p'){
				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	}
	    	else {
           ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	}
	    }
		return ret;
	}

	/**
	 * Only the form "#fT" with a one-digit number is handled, as in "1fT". 0 to 2 selects a font
	 * and sets setfontType so "N" restores the default. A larger digit throws a JposException,
	 * which is not caught here, and a non-digit returns null.
	 */
	private byte[] conversionFontTypeCommand(String cmdStr, int idx, BIXOLONPrinterService ps) throws JposException {
		byte[] ret = null;
		if(idx == 2 && cmdStr.charAt(idx-1) == 'f'){
			try{
				int fontTypeNumber = Integer.parseInt(cmdStr.substring(0, idx-1));
	     	if(fontTypeNumber >= 0 && fontTypeNumber <= 2){
	     		 ret = EditByte.insertTail(ret, CommandSet.getFontTypeCommand(fontTypeNumber));
	     		 setfontType = true;
	    	     	if (cmdStr.length() > idx) {
	    				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	    	}
	     	}else{
	     		throw new JposException(111, "ESC Seq. fontType range is 0 ~ 2 in #fT command.");
	     	}
			}catch(NumberFormatException numberFormatException){}
		}
		return ret;
	}

	  /**
	   * Converts "lF" (lines) and "uF" (map-mode units) into a feed amount and picks line feeds, a
	   * dot feed, or both. "rF" always throws. A non-numeric count or any other letter before F
	   * returns null.
	   */
	  private byte[] conversionFeedCommand(String cmdStr, int idx, BIXOLONPrinterService ps) throws JposException {
			byte[] ret = null;
			if(idx >= 1){
				try{
					// Upper limit for the computed feed amount.
					int nHalfMaxFeedDos = 3780;
					int nHalfDotsToFeed = 0;
					int feedCount = 0;
					boolean validCommand = false;
					
					if(cmdStr.charAt(idx-1) == 'r'){
						if(idx == 1){
							throw new JposException(111, "ESC Seq. [#]rF command is not supported.");
						}else if(idx > 1){
							// Parsing first means a non-numeric prefix ends in
							// NumberFormatException and a null result instead of the exception.
							feedCount = Integer.parseInt(cmdStr.substring(0, idx-1));
							throw new JposException(111, "ESC Seq. [#]rF command is not supported.");
						}
					}else if(cmdStr.charAt(idx-1) == 'l'){
						if(idx == 1){
							feedCount = 1;
							validCommand = true;
						}else if(idx > 1){
							feedCount = Integer.parseInt(cmdStr.substring(0, idx-1));
							validCommand = true;
						}
						if(validCommand){
							// Example: "3lF" with line spacing 30 gives 3*30*2 = 180.
							nHalfDotsToFeed = feedCount * ps.getRecLineSpacing() * 2;
						}
					}else if(cmdStr.charAt(idx-1) == 'u'){
						if(idx == 1){
							feedCount = 1;
							validCommand = true;
						}else if(idx >  1){
							feedCount = Integer.parseInt(cmdStr.substring(0, idx-1));
							validCommand = true;
						}
						if(validCommand){
							// The count is converted through CommandSet.Mapmode2Dots using the
							// printer's current map mode.
							nHalfDotsToFeed = CommandSet.Mapmode2Dots(ps.getPrinterPropertyManager().getMapMode(), feedCount);
						}
					}else{
						return ret;
					}
					
					if(validCommand){
						// Example: a request of 5000 is capped to 3780; with line spacing 30 that
						// is 3780 / 60 = 63 whole lines and remainder 0.
						if(nHalfDotsToFeed > nHalfMaxFeedDos)	nHalfDotsToFeed = nHalfMaxFeedDos;
						int nLineFeeds = (int)(nHalfDotsToFeed / (ps.getRecLineSpacing() * 2));
						int nHalfDotFeed = nHalfDotsToFeed % (ps.getRecLineSpacing() * 2 );
						// Whole lines only: 180 with spacing 30 gives 3 line feeds.
						if(nHalfDotFeed == 0){
							ret = EditByte.insertTail(ret, CommandSet.getLineFeedCommand(nLineFeeds));
						}else if(nHalfDotsToFeed <= 0xFF){
							ret = EditByte.insertTail(ret, CommandSet.getDotFeedCommand(nHalfDotsToFeed));
						}else{
							ret = EditByte.insertTail(ret, CommandSet.getLineFeedCommand(nLineFeeds));
							ret = EditByte.insertTail(ret, CommandSet.getDotFeedCommand(nHalfDotFeed));
						}
					}
			    	if (cmdStr.length() > idx) {
						ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
			    	}
				}catch(NumberFormatException numberFormatException){}
			}
			return ret;
		}

	
	/**
	 * The one or two characters before "B" must parse as a number from 1 to 20; outside that range
	 * it throws, and non-digits return null. The stored bitmap is looked up by zero-based index,
	 * so "3B" fetches entry 2.
	 */
	private byte[] conversionBitmapCommand(String cmdStr, int idx,BIXOLONPrinterService ps) throws JposException {
		byte[] ret = null;
		try {
			int bitmapNumber = 0;
			bitmapNumber = Integer.parseInt(cmdStr.substring(0,idx));
	           if(bitmapNumber > 20 || bitmapNumber < 1){
	        	   throw new JposException(111,"ESC Seq. Bitmap number range is 1~20 in #B command.");
		       }
	           ret = EditByte.insertTail(ret, ps.getPrinterPropertyManager().getSetBitmapObject(bitmapNumber -1));
               imageData = true;
		       if (cmdStr.length() > idx) {
				   ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
		       }
		} catch (NumberFormatException numberFormatException) {}
		return ret;
	}
	  
	/**
	 * Called with "L" at index 1: "tL" and "bL" insert the top or bottom logo bytes, "sL" throws,
	 * and any other letter returns null.
	 */
	private byte[] conversionLogoCommand(String cmdStr, int idx, BIXOLONPrinterService ps) throws JposException {
			byte[] ret = null;
			if (cmdStr.charAt(idx -1) == 's'){
				throw new JposException(111, "ESC Seq. sL command is not supported.");
			}else if(cmdStr.charAt(idx -1) == 't'){
				ret = EditByte.insertTail(ret, ps.getPrinterPropertyManager().getTopLogoByteArray());
			}else if(cmdStr.charAt(idx -1) == 'b'){
				ret = EditByte.insertTail(ret, ps.getPrinterPropertyManager().getBottomLogoByteArray());
			}else{
				return ret;
			}
			
	    	if (cmdStr.length() > idx) {
				ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
	    	}
			return ret;
	  }
	  
	  /**
	   * A bare "P" cuts at 100. "fP" or "#fP" first sends ESC LF the number of times given by
	   * getRecLinesToPaperCut, then cuts. "#P" cuts at the given value. "sP" throws, and a number
	   * outside 0 to 100 throws.
	   */
	  private byte[] conversionCutPaperCommand(String cmdStr, int idx, BIXOLONPrinterService ps) throws JposException {
			byte[] ret = null;
			if(idx ==0){
				ret = CommandSet.getCutPaperCommand(100);
				includeCutting = true;
				if (cmdStr.length() > idx) {
					ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
		    	}
			}
			if(idx > 0){
				try{
					int percentage = 100;
					// The number is parsed before throwing, so a non-numeric prefix such as "xsP"
					// returns null instead.
					if(cmdStr.charAt(idx-1) == 's'){
						if(idx == 1){
							throw new JposException(111,"ESC Seq. [#]sP command is not supported.");
						}else if(idx > 1){
							percentage = Integer.parseInt(cmdStr.substring(0, idx-1));
							throw new JposException(111,"ESC Seq. [#]sP command is not supported.");
						}
					}else if(cmdStr.charAt(idx-1) == 'f'){
						boolean validCommand = false;
						 if(idx == 1){
							 validCommand = true;
						}else if(idx > 1){
							percentage = Integer.parseInt(cmdStr.substring(0, idx-1));
							if(percentage <= 100 && percentage >= 0){
								validCommand = true;
							}else{
								throw new JposException(111,"ESC Seq. Number range is 0~100 in [#]fP command.");
							}
						}
						if(validCommand){
		        	    	for(int i=0;i<ps.getRecLinesToPaperCut();i++){
		        				ret = EditByte.insertTail(ret, CommandSet.getESCLFCommand());
		        			}
		    				ret = EditByte.insertTail(ret, CommandSet.getCutPaperCommand(percentage));
		    				includeCutting = true;
						}
					}else if(cmdStr.charAt(idx) == 'P'){
						if(idx > 0){
							percentage = (Integer.parseInt(cmdStr.substring(0, idx)));
						}
						if(percentage <= 100 && percentage >= 0){
							ret = CommandSet.getCutPaperCommand(percentage);
							includeCutting = true;
						}else{
							throw new JposException(111,"ESC Seq. Number range is 0~100 in [#]P command.\nCurrent Number is " + percentage);
						}
					}
			    	if (cmdStr.length() > idx) {
						ret = EditByte.insertTail(ret, ps.getMapCodepageByte(cmdStr.substring(idx+1)));
			    	}
				}catch(NumberFormatException numberFormatException){}
			}
			return ret;
		  }

	/**
	 * True once any cut was converted by this object.
	 */
	public boolean isIncludeCutting() {
		return includeCutting;
	}

    /**
     * True once any bitmap segment was converted by this object.
     */
    public boolean isImageData() {
      return imageData;
    }
	
}

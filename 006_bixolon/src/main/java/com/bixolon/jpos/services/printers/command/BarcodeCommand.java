/*
 * Validates the parameters of one barcode print request and turns them into a printer byte
 * command. A caller first runs checkValidateParameter, which checks station and alignment and
 * sorts the symbology into a rejected, standard or graphic group. For the standard group it also
 * checks size, text position and data, and it may rewrite data for symbology 110. getCommand then
 * picks the standard or graphic builder from the graphicMode flag that validation set, so calling
 * it without validation sends every symbology down the standard path. The standard path chains
 * height, width, HRI font, HRI position, alignment and data pieces, and overwrites the width field
 * and any negative textPosition as it goes.
 */
package com.bixolon.jpos.services.printers.command;

import com.bixolon.jpos.services.printers.StandardPrinterService;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposException;

/**
 * Each instance is stateful: validation and command building both write back into its fields.
 */
public class BarcodeCommand extends CommandProcess {

	private int station;
	/**
	 * For symbology 110, validateData may replace this with a "{A"-prefixed copy, and the builders
	 * then send that copy.
	 */
	private String data;
	private int symbology;
	private int height;
	/**
	 * Checked against maxWidth in validateSize, then overwritten by chooseWidth with a module
	 * width of 2 to 6 when the standard command is built.
	 */
	private int width;
	private int alignment;
	/**
	 * Accepted values are -13 to -11 and 0 to 2; buildHriPositionCommand maps the negative ones
	 * onto 0 to 2 in place.
	 */
	private int textPosition;
	/**
	 * Upper bound for width in validateSize; the loop variables in chooseWidth share this name but
	 * do not touch the field.
	 */
	private int maxWidth;

	/**
	 * Set by validateSymbology; false sends getCommand to the standard builder, true to the
	 * graphic one.
	 */
	private boolean graphicMode;

	/**
	 * Stores the arguments unchecked; nothing is validated until checkValidateParameter runs.
	 */
	public BarcodeCommand(int station, String data, int symbology, int height, int width, int alignment, int textPosition, int maxWidth) {
		this.station = station;
		this.data = data;
		this.symbology = symbology;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
		this.maxWidth = maxWidth;

		this.graphicMode = false;
	}

	/**
	 * Width must lie in 1..maxWidth and height in 1..255, which is the range height keeps when
	 * buildHeightCommand casts it to one byte.
	 */
	private void validateSize() throws JposException {
		if ((width <= 0) || (width  > maxWidth)) {
			throw new JposException(106, "Width is invalid value");
		}

		if ((height <= 0) || (height  > 255)) {
			throw new JposException(106, "Height is invalid value");
		}
	}
	
	/**
	 * Allows exactly -13, -12, -11, 0, 1 and 2: values below -13 or above 2 fail, and the second
	 * test rejects -10 through -1.
	 */
	private void validateTextPosition() throws JposException {
		if( textPosition < -13 || textPosition > 2 || 
				( textPosition > -11 && textPosition < 0) ){
			throw new JposException(106, "Wrong textPosition");	
		}
	}

	/**
	 * Each standard symbology has its own length and character rule, and an empty string fails
	 * before any of them.
	 */
	private void validateData() throws JposException {
		int dataLength = data.length();

		if( dataLength == 0){
			throw new JposException(106, "data is empty" );
		}
		switch (symbology) {
		case 101 :
			// Exactly 11 or 12 characters, all digits.
			if( dataLength > 12 || dataLength < 11) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				if( !Character.isDigit(data.charAt(i)) ){
					throw new JposException(106, "Data include letter" );
				}
			}			
			break;

		case 102 :
			if( dataLength > 12 || dataLength < 11) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				if( !Character.isDigit(data.charAt(i)) ){
					throw new JposException(106, "Data include letter" );
				}
			}			
			break;

		case 103 :
			// Exactly 7 or 8 digits.
			if( dataLength > 8 || dataLength < 7) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				if( !Character.isDigit(data.charAt(i)) ){
					throw new JposException(106, "Data include letter" );
				}
			}			
			break;

		case 104 :
			// Exactly 12 or 13 digits.
			if( dataLength > 13 || dataLength < 12) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				if( !Character.isDigit(data.charAt(i)) ){
					throw new JposException(106, "Data include letter" );
				}
			}			
			break;

		case 106 :
			// Any even length up to 254 digits, since 255 is odd and an empty string was rejected
			// above.
			if( dataLength > 255 || dataLength % 2 != 0) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				if( !Character.isDigit(data.charAt(i)) ){
					throw new JposException(106, "Data include letter" );
				}
			}			
			break;

		case 107 :
			if(dataLength > 255 ) {				
				throw new JposException(106, "Wrong data length" );
			}

			// first means a leading A-D was seen, escape means at least one body character was
			// seen, and last means a closing A-D was accepted, after which no more body characters
			// may appear.
			boolean first = false, last = false, escape=false;

			for(int i=0;i<dataLength;i++){
				if( i==0 ){
					// Position 0 must be A, B, C or D; a one-character string such as "A" passes
					// here and the loop ends.
					if( data.charAt(i)== 'A' || data.charAt(i)=='B' || data.charAt(i)=='C' || data.charAt(i)=='D' ){
						first = true;
						continue;
					}
					throw new JposException(106, "Wrong data!!" );
				}
				// The final position must also be one of A-D.
				if( i == (dataLength-1) ){
					if( data.charAt(i)== 'A' || data.charAt(i)=='B' || data.charAt(i)=='C' || data.charAt(i)=='D' ){
						last = true;
						continue;
					}
					throw new JposException(106, "Wrong data!!" );					
				}

				// A body character must be a digit or one of the six listed character codes, and
				// it may not come after a closing A-D.
				if( data.charAt(i)!= 'A' && data.charAt(i)!='B' && data.charAt(i)!='C' && data.charAt(i)!='D' ){
					if( first == false || last == true) {
						throw new JposException(106, "Wrong data!!" );									
					}
					if( !Character.isDigit(data.charAt(i)) && data.charAt(i)!=0x24 && data.charAt(i)!=0x2D
							&& data.charAt(i) != 0x2B && data.charAt(i) != 0x2E && data.charAt(i) != 0x2F && data.charAt(i)!= 0x3A ){
						throw new JposException(106, "Wrong data!!" );
					}
					escape = true;
					continue;
				}

				// a start/stop character inside the data is only accepted near either end
				if( first == false || escape == true || i >= 4 ){
					if( first == false || escape == false || i < (dataLength-4))
						throw new JposException(106, "Wrong data!!" );
					last = true;
				}
			}

			break;

		case 108 :
			if(dataLength > 255 ) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				// Allowed characters are space, uppercase letters, digits and the five listed
				// codes.
				if( data.charAt(i) == ' ' || data.charAt(i) == 0x24 || data.charAt(i) == 0x25 || data.charAt(i) == 0x2B || data.charAt(i) == 0x2D || data.charAt(i) == 0x2E 
						|| data.charAt(i) == 0x2F || Character.isUpperCase(data.charAt(i)) || Character.isDigit(data.charAt(i)) ){
					continue;
				}
				throw new JposException(106, "Wrong data letter" );
			}
			break;

		case 109 :
			if(dataLength > 255 ) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<data.length();i++){
				// Every character must be at most 0x80.
				if( ( data.charAt(i) < 0x00 ) || (data.charAt(i) > 0x80) ) {
					throw new JposException(106, "Wrong data letter" );
				}
			}

			break;

		case 110 :
			// The length is checked before any prefix is added.
			if(dataLength < 2 || dataLength > 255 ) {				
				throw new JposException(106, "Wrong data length" );
			}

			for(int i=0;i<data.length();i++){
				// If data does not start with '{', it becomes "{A" + data and dataLength grows by
				// 2. The loop bound rereads data.length(), so the added characters are checked
				// too; for example, "1234" becomes "{A1234" with length 6.
				if( i==0 && data.charAt(i) != '{'){
					data = "{A"+data;
					dataLength+=2;					
				}
				if( ( data.charAt(i) < 0x00 ) || (data.charAt(i) > 0x80) ) {
					throw new JposException(106, "Wrong data letter" );
				}
			}
			// fall through: the prefixed data is checked again
		case 123:
			// For 110 this uses the grown length, so 254 unprefixed characters become 256 and fail
			// here.
			if(dataLength < 2 || dataLength > 255 ) {				
				throw new JposException(106, "Wrong data length" );
			}
			for(int i=0;i<dataLength;i++){
				if( ( data.charAt(i) < 0x00 ) || (data.charAt(i) > 0x80) ) {
					throw new JposException(106, "Wrong data letter" );
				}
			}
			break;
		}
	}

	/**
	 * Rejects unlisted and explicitly excluded codes with error 106 and otherwise sets
	 * graphicMode: 101-104, 106-110 and 123 are standard, and 131-133, 201, 204 and 501 are
	 * graphic.
	 */
	private void validateSymbology() throws JposException {
		switch (symbology) {
		case 101:
		case 102:
		case 103:
		case 104:
			graphicMode = false;
			break;
		case 105:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 106:
		case 107:
		case 108:
		case 109:
		case 110:
			graphicMode = false;
			break;
		case 111:
		case 112:
		case 113:
		case 114:
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
		case 120:
		case 121:
		case 122:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 123:
			graphicMode = false;
			break;
		case 131:
		case 132:
		case 133:
			graphicMode = true;
			break;
		case 134:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 201:
			graphicMode = true;
			break;
		case 202:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 203:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 204:
			graphicMode = true;
			break;
		case 205:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 206:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 207:
			throw new JposException(106, "Wrong symbology : " + symbology);
		case 501:
			graphicMode = true;
			break;
		default:
			throw new JposException(106, "Wrong symbology : " + symbology);
		}
	}

	/**
	 * Must run before getCommand, because graphicMode stays at its constructor value false until
	 * validateSymbology sets it and symbology 110 data is prefixed here. Graphic symbologies skip
	 * the size, text-position and data checks entirely.
	 */
	public void checkValidateParameter() throws JposException {

		checkStation(station);
		validateSymbology();
		checkAlignment(alignment);
		

		if(!graphicMode) {
			validateSize();
			validateTextPosition();
			validateData();			
		}
	}

	/**
	 * The barcode bytes from the chosen builder are followed by the alignment command for -1.
	 */
	public byte[] getCommand(StandardPrinterService service){
		byte[] command = null;

		if( graphicMode == false){
			command = CommonUtility.insertTail(buildStandardCommand(), CommandSet.getAlignmentCommand(-1));
		}
		else {
			command = CommonUtility.insertTail(buildGraphicCommand(), CommandSet.getAlignmentCommand(-1));
		}
		return command;
	}

	/**
	 * Routes 131 and 132 to the Code128 builder, 133 to the GS1 builder, 201 to PDF417 and 204 and
	 * 501 to QR, each placed after the alignment bytes for this.alignment.
	 */
	private byte[] buildGraphicCommand(){
		byte[] alignment = CommandSet.getAlignmentCommand(this.alignment);
		byte[] command = alignment;

		switch(symbology){

		case 131:
		case 132:
			command = CommonUtility.insertTail(alignment, buildCode128Command());
			break;

		case 133:
			command = CommonUtility.insertTail(alignment, buildGs1Command());
			break;

		case 201:
			command = CommonUtility.insertTail(alignment, buildPdf417Command());
			break;

		case 204:
		case 501:
			command = CommonUtility.insertTail(alignment, buildQrCommand());
			break;
		}		
		return command;
	}
	
	/**
	 * Emits three fixed 8-byte settings, then a header, the payload and an 8-byte trailer, editing
	 * one array at indexes 3, 4, 6 and 7 between appends. The header's two length bytes, low then
	 * high, count the payload bytes plus the 3 bytes after the length field; for example, a
	 * 300-byte payload gives 303, sent as 47 and 1.
	 */
	private byte[] buildPdf417Command(){
		byte[] command = null;
		byte[] adjustCommand = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x41, 0x00};
		
		command = CommonUtility.insertTail(command, adjustCommand);
		adjustCommand[6] = 0x43;
		adjustCommand[7] = 0x03;
		command = CommonUtility.insertTail(command, adjustCommand);
		adjustCommand[6] = 0x44;
		adjustCommand[7] = 0x03;
		command = CommonUtility.insertTail(command, adjustCommand);
		// Uses getBytes() with the platform default encoding, which is also what gets appended, so
		// the count matches the bytes sent.
		adjustCommand[3] = (byte)((data.getBytes().length+3)%256);
		adjustCommand[4] = (byte)((data.getBytes().length+3)/256);
		adjustCommand[6] = 0x50;
		adjustCommand[7] = 0x30;
		command = CommonUtility.insertTail(command, adjustCommand);
		command = CommonUtility.insertTail(command, data.getBytes());
		// The length is reset to 3 because the trailer carries 3 bytes after the length field.
		adjustCommand[3] = 0x3;
		adjustCommand[4] = 0x0;
		adjustCommand[6] = 0x51;
		adjustCommand[7] = 0x30;		
		command = CommonUtility.insertTail(command, adjustCommand);
		
		return command;
	}	

	/**
	 * Sends a 9-byte setting, then a size byte chosen from the character count: 8 up to 10, 7 up
	 * to 30, 6 up to 70 and 5 beyond. For example, 45 characters take the 50 branch and get 6.
	 */
	private byte[] buildQrCommand(){
		byte[] command = null;
		byte[] adjustCommand = new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
		
		command = CommonUtility.insertTail(command, adjustCommand);
		
		adjustCommand = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, 0x00};
		
		if( data.length() <= 10 ) adjustCommand[7] = 0x08;		
		else if( data.length() <= 30 ) adjustCommand[7] = 0x07;		
		else if( data.length() <= 50 ) adjustCommand[7] = 0x06;		
		else if( data.length() <= 70 ) adjustCommand[7] = 0x06;		
		else if( data.length() <= 100 ) adjustCommand[7] = 0x05;		
		else adjustCommand[7] = 0x05;	

		command = CommonUtility.insertTail(command, adjustCommand);
		// Same low/high length scheme as the PDF417 header: payload bytes plus 3.
		adjustCommand[3] = (byte)((data.getBytes().length+3)%256);
		adjustCommand[4] = (byte)((data.getBytes().length+3)/256);
		adjustCommand[6] = 0x50;
		adjustCommand[7] = 0x30;
		command = CommonUtility.insertTail(command, adjustCommand);
		command = CommonUtility.insertTail(command, data.getBytes());
		adjustCommand[3] = 0x3;
		adjustCommand[4] = 0x0;
		adjustCommand[6] = 0x51;
		adjustCommand[7] = 0x30;		
		command = CommonUtility.insertTail(command, adjustCommand);
		
		return command;
	}

	/**
	 * Sends a fixed 8-byte setting, then a define header whose length is the character count plus
	 * the 4 bytes after the length field, then the data bytes and a fixed print trailer. For
	 * example, 20 characters give the length bytes 24 and 0; only symbology 133 sets the header's
	 * final byte, so any other value leaves it 0.
	 */
	private byte[] buildGs1Command() {
		byte[] command = null;
		byte[] adjustCommand = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x43, 0x03};
		byte[] defineCommand = new byte[]{0x1D, 0x28, 0x6B, 0x00, 0x00, 0x33, 0x50, 0x30, 0x00};
		byte[] printCommand = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x51, 0x30};
		byte symbology = 0;

		switch( this.symbology ) {
		case 133:
			symbology = 0x49;
			break;
		}

		command = CommonUtility.insertTail(command, adjustCommand);
		defineCommand[3] = (byte) ((data.length()+4)%256);
		defineCommand[4] = (byte) ((data.length()+4)/256);
		defineCommand[8] = symbology;
		command = CommonUtility.insertTail(command, defineCommand);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, printCommand);
		return command;
	}

	/**
	 * Same layout as the GS1 builder but with a 10-byte header, so the length is the character
	 * count plus 5; 131 and 132 give different final header bytes.
	 */
	private byte[] buildCode128Command() {
		byte[] command = null;
		byte[] adjustCommand = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x43, 0x02};
		byte[] defineCommand = new byte[]{0x1D, 0x28, 0x6B, 0x00, 0x00, 0x34, 0x50, 0x30, 0x30, 0x00};
		byte[] printCommand = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x34, 0x51, 0x30};
		byte symbology = 0;

		switch( this.symbology ) {
		case 131:
			symbology = 0x46;
			break;
		case 132:
			symbology = 0x4b;
			break;
			
		case 133:
			symbology = 0x49;
			break;
		}

		command = CommonUtility.insertTail(command, adjustCommand);
		defineCommand[3] = (byte) ((data.length()+5)%256);
		defineCommand[4] = (byte) ((data.length()+5)/256);
		defineCommand[8] = 0x30;
		defineCommand[9] = symbology;
		command = CommonUtility.insertTail(command, defineCommand);
		command = CommonUtility.insertTail(command, data.getBytes());
		command = CommonUtility.insertTail(command, printCommand);
		return command;
	}

	/**
	 * Pieces are joined in this order: height, width, HRI font, HRI position, alignment, then
	 * data.
	 */
	private byte[] buildStandardCommand(){
		byte[] command = null;
		byte[] alignment = CommandSet.getAlignmentCommand(this.alignment);
		command = CommonUtility.insertTail(command, buildHeightCommand());
		command = CommonUtility.insertTail(command, buildWidthCommand());
		command = CommonUtility.insertTail(command, buildHriFontCommand());
		command = CommonUtility.insertTail(command, buildHriPositionCommand());
		command = CommonUtility.insertTail(command, alignment);
		command = CommonUtility.insertTail(command, buildDataCommand());		
		return command;
	}

	/**
	 * chooseWidth runs first, so the byte sent is the computed module width from 2 to 6, not the
	 * size that validateSize checked.
	 */
	private byte[] buildWidthCommand(){
		chooseWidth();
		byte[] command = new byte[]{0x1D, 0x77, 0x00};
		command[2] = (byte) width;
		return command;
	}
	private byte[] buildHeightCommand(){
		byte[] command = new byte[]{0x1D, 0x68, 0x00};
		command[2] = (byte) height;
		return command;
	}
	/**
	 * The argument byte is always 0.
	 */
	private byte[] buildHriFontCommand(){
		byte[] command = new byte[]{0x1D, 0x66, 0x00};
		return command;
	}

	/**
	 * Maps -11, -12 and -13 to 0, 1 and 2 through ~(t+10); for example, -12 gives ~(-2) = 1. The
	 * field itself is overwritten.
	 */
	private byte[] buildHriPositionCommand(){
		byte[] command = new byte[]{0x1D, 0x48, 0x00};
		
		if( textPosition < 0) {
			textPosition = ~(textPosition+10);
		}		
		command[2] = (byte) textPosition;
		return command;
	}

	/**
	 * Symbologies other than 123 send a one-byte length and then the raw data, and validation caps
	 * the length at 255 so it fits that byte. For 110 the length includes the "{A" prefix from
	 * validateData, while 123 leaves its length byte to buildSubsetData.
	 */
	private byte[] buildDataCommand(){

		byte[] command = null;

		if( symbology != 123){
			command = CommonUtility.insertTail(command, new byte[]{0x1D, 0x6B, getSymbologyCode(), (byte) data.length()});
			command = CommonUtility.insertTail(command, data.getBytes());
		}
		else {
			command = CommonUtility.insertTail(command, new byte[]{0x1D, 0x6B, getSymbologyCode()});
			command = CommonUtility.insertTail(command, buildSubsetData());
		}
		return command;		
	}

	/**
	 * Splits data into segments that each start with '{' and a subset letter A, B or C, and
	 * appends each segment, prefix included, to that letter's buffer. If data does not parse this
	 * way, fallback text is built from the whole data, as described at the error branch below. The
	 * output is one length byte, then buffers A, B and C in that order, each trimmed.
	 */
	private byte[] buildSubsetData() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
		int dataLen = data.length();
		int subsetA=0;
		StringBuilder tempBufferA = new StringBuilder("");
		StringBuilder tempBufferB = new StringBuilder("");
		StringBuilder tempBufferC = new StringBuilder("");
		boolean errorConfirm = false;
		int printLen = 0;

		int pos = 0;
		while(pos<dataLen){
			// subsetA holds where the previous segment stopped, and each new segment must begin
			// exactly there with '{'.
			if( data.charAt(pos) != '{' || subsetA != pos ){
				errorConfirm = true;
				break;
			}
		
			if( pos<dataLen && data.charAt(pos+1)== 'A' ){
				tempBufferA.append(data.charAt(pos++));
				tempBufferA.append(data.charAt(pos++));
				// A segment runs up to the next '{' or the end of data.
				for(; pos<dataLen && data.charAt(pos) != '{'; pos++){
					tempBufferA.append(data.charAt(pos));					
				}
				subsetA = pos;
			}
			else if( pos<dataLen && data.charAt(pos+1)=='B' ){
				tempBufferB.append(data.charAt(pos++));
				tempBufferB.append(data.charAt(pos++));
				for(; pos<dataLen && data.charAt(pos) != '{'; pos++){
					tempBufferB.append(data.charAt(pos));					
				}
				subsetA = pos;
			}
			else if( pos<dataLen && data.charAt(pos+1)== 'C' ){
				tempBufferC.append(data.charAt(pos++));
				tempBufferC.append(data.charAt(pos++));
				for(; pos<dataLen && data.charAt(pos) != '{'; pos++){
					tempBufferC.append(data.charAt(pos));					
				}
				subsetA = pos;
			}
			else {
				errorConfirm = true;
				break;
			}
			
		}
		// Anything already appended to the buffers stays, and the fallback text is added after it:
		// "{A" plus all of data for 110 or for non-digit data, "{C" plus data for an even count of
		// digits, and for an odd count "{B" with the first digit and "{C" with the rest.
		if(errorConfirm){
			if( symbology == 110){
				tempBufferA.append("{A");
				tempBufferA.append(data);
			}
			else {
				boolean checkCTypeLetter = true;
				
				try{
					// Any character that Integer.parseInt rejects clears checkCTypeLetter.
					for(int i=0;i<dataLen;i++){
						Integer.parseInt(data.substring(i,i+1), 10);					
					}
				}
				catch(NumberFormatException e){
					checkCTypeLetter= false;
				}
				if( !checkCTypeLetter) {
					
					tempBufferA.append("{A");
					tempBufferA.append(data);				
				}				
				else {
					// For example, "12345" fails the segment parse at its first character, is all
					// digits and has odd length, so B gets "{B1" and C gets "{C2345".
					if( dataLen%2 == 0 ){
						tempBufferC.append("{C");
						tempBufferC.append(data);
					}
					else {
						tempBufferB.append("{B");
						tempBufferB.append(data.substring(0,1));
						tempBufferC.append("{C");
						tempBufferC.append(data.substring(1,data.length()));						
					}

				}

			}
		}
		
		// printLen counts the bytes after the length byte: A and B count one per character, and C
		// counts its 2 prefix characters plus one per digit pair. For example, "{B1" and "{C2345"
		// give 3 + (6-2)/2 + 2 = 7.
		if( !tempBufferA.toString().trim().equals("") ){
			printLen+= tempBufferA.toString().trim().length();
		}
		if( !tempBufferB.toString().trim().equals("") ){
			printLen+= tempBufferB.toString().trim().length();
		}
		if( !tempBufferC.toString().trim().equals("") ){
			printLen+= (tempBufferC.toString().trim().length()-2)/2+2;
		}
		
		// Cast to one byte, so the count is sent modulo 256.
		out.write((byte) printLen);
		if( !tempBufferA.toString().trim().equals("") )
			out.write(tempBufferA.toString().trim().getBytes());
		if( !tempBufferB.toString().trim().equals("") )
			out.write(tempBufferB.toString().trim().getBytes());
		if( !tempBufferC.toString().trim().equals("") ) {
			int count = tempBufferC.toString().trim().length()-2;
			out.write(tempBufferC.toString().trim().substring(0,2).getBytes());
			
			String printData = tempBufferC.toString().trim().substring(2);
			
			// subset C packs two digits into one byte
			for(int i=0;i<count;i++){
				// Reads two digits per pass, with ++i stepping past the second; "2345" yields the
				// bytes 23 and 45.
				int x = Integer.parseInt(printData.substring(i,i+1), 10);
				int y = Integer.parseInt(printData.substring(++i,i+1), 10);
				out.write((byte)( x*10+y));					
			}
		}

		}catch(IOException e) {}
		
		return out.toByteArray();
	}

	/**
	 * For each candidate module width it estimates the width left over after the barcode and keeps
	 * the candidate with the smallest non-negative leftover. The estimate grows with the
	 * candidate, so this is the widest candidate that still fits, and the loop stops at the first
	 * negative leftover. For example, 101 with 11 characters and width 400: candidate 2 leaves
	 * 188, 3 leaves 82 and 4 leaves -24, so width becomes 3.
	 */
	private void chooseWidth(){
		int len = data.length();
		int select = 0;
		double[] code93 = new double[]{0,0,0.282, 0.423, 0.564, 0.706, 0.847};
		double[] code93Ext= new double[]{0,0,0.706, 1.129, 1.411, 1.834, 2.258};
		// The starting best leftover: a candidate is taken only if its leftover is below this, so
		// a leftover of 1000 or more is never selected.
		int i = 1000;
		int j = 1000;

		switch(symbology){
		case 101 :
			// The loop variable shadows the maxWidth field; candidates run from 2 to 6.
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - ( 29*maxWidth + 7*len*maxWidth);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;
		case 102 :
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				// Uses half the character count in the estimate.
				int var = width - ( 29*maxWidth + 7*(len/2)*maxWidth);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}
			break;
		case 103 :
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - ( 29*maxWidth + 7*len*maxWidth);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;
		case 104 :
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - ( 29*maxWidth + 7*len*maxWidth);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;
		case 106 :
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - 18 - (int) (code93[maxWidth]*6 + code93Ext[maxWidth] + (code93[maxWidth]*3 + code93Ext[maxWidth]*2)*len/0.141);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;
		case 107 :
			double extCount = 0;
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - (int) (((code93[maxWidth]*5 + code93Ext[maxWidth]*2)*extCount
						+ (code93[maxWidth]*4 + code93Ext[maxWidth]*3)*(len-extCount))/0.141);
				// Also stops once 3 has been chosen, so the result is at most 3.
				if( var < 0 || select == 3) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;
		case 108 :
			// Only candidates 2 to 4 are tried, and the select == 3 test again caps the result at
			// 3.
			for(int maxWidth=2;maxWidth<5;maxWidth++){
				int var = (int) (width - (int)( (code93[maxWidth]*6 + code93Ext[maxWidth]*3)*(len+2)+ code93[maxWidth]*(len+2)) / 0.141);
				if( var < 0 || select == 3) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;

		case 109 :
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - ( (37+9*len)*maxWidth);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;

		case 110 :
		case 123 :
			for(int maxWidth=2;maxWidth<7;maxWidth++){
				int var = width - ( (24+11*(len+2-1))*maxWidth);
				if( var < 0) {
					break;
				}
				else if( var < i) {
					select = maxWidth;
					i = var;
				}				
			}

			break;
		}

		// select stays 0 when no candidate was taken, either because 2 already overflowed or
		// because the leftover stayed at 1000 or more; width then falls back to 2.
		if( select == 0) width = 2;
		else width = select;
	}

	/**
	 * Returns the one-byte type code for each standard symbology; 110 and 123 share a code, and
	 * any other value yields 0.
	 */
	private byte getSymbologyCode(){
		byte symbol = 0;
		switch(symbology){
		case 101 :
			symbol =  0x41;
			break;
		case 102 :
			symbol =  0x42;
			break;
		case 103 :
			symbol =  0x44;
			break;
		case 104 :
			symbol =  0x43;
			break;
		case 106 :
			symbol =  0x46;
			break;
		case 107 :
			symbol =  0x47;
			break;
		case 108 :
			symbol =  0x45;
			break;
		case 109 :
			symbol =  0x48;
			break;
		case 110 :
		case 123 :
			symbol =  0x49;
			break;		
		}
		return symbol;
	}

}

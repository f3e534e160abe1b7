/*
 * Builds the printer's byte stream from text and settings and interprets what the device sends
 * back, for a JavaPOS printer service. Text bytes are chosen by character set: Unicode encodings
 * are handled directly, and Arabic code pages go through ICU shaping, bidi reordering and a byte
 * remap first. directIO is the entry point for reading a magnetic stripe: it fills the track
 * fields via readMSRData and parseMsrTracks, later calls return each track as a DirectIOEvent, and
 * another call clears them. validateASBData decodes status blocks into paper, cover, failure and
 * power state and queues StatusUpdateEvents, while compareFirmwareVersion queries the device
 * version and compares it with a version found in a file.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.util.charset.CodePageManager;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;
import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;
import com.ibm.icu.text.Bidi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.StatusUpdateEvent;

import org.apache.commons.lang.CharUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Builds on PrinterService113 and uses its fields directly, among them commsManager, portID,
 * state, the error properties and the last reported status values, so those must be set up before
 * any method here talks to the device.
 */
public class StandardPrinterService extends PrinterService113 {
    
    /**
     * Raw bytes of each track as cut out of the last frame by parseMsrTracks; each is null when
     * that track was not found.
     */
    private byte[] track1Data;

    private byte[] track2Data;

    private byte[] track3Data;

    /**
     * Every byte received during one readMSRData call, appended in arrival order; cleared by
     * readMSRData and by directIO command 6.
     */
    private byte[] rawMsrData;

    /**
     * Set only by parseMsrTracks when a track held at least one byte; readMSRData clears them
     * first, because parseMsrTracks never sets them back to false.
     */
    private boolean hasTrack1;

    private boolean hasTrack2;

    private boolean hasTrack3;
    
    /**
     * Tracks 1 to 3 as strings at indexes 0 to 2, built from the track bytes with the default
     * charset; an empty string means no data, and directIO commands 3 to 5 report these values as
     * they stand.
     */
    String[] trackData ={"","",""};
    
    File firmwareFile = null;
    
    boolean firmwareReady = false;
    
    /**
     * Returns true only when every char is an ASCII control character, so an empty string returns
     * true and a null string throws NullPointerException at length().
     */
    public static boolean isAsciiControl(String str)
    {
        for (int loop = 0; loop < str.length(); loop++)
        {
            if (CharUtils.isAsciiControl(str.charAt(loop)) == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * A string passes only if each char encodes, in the platform default charset, to exactly two
     * bytes with lead byte 0xd9 and second byte 0xa0 to 0xa9; an empty string returns true.
     */
    public static boolean isArabicNumber(String inStr)
    {
        for (int stringIndex = 0; stringIndex < inStr.length(); stringIndex++)
        {
            String checkStr = null;
            // getBytes() without an argument uses the platform default charset, so the result
            // depends on the JVM's file encoding.
            byte[] charBytes = inStr.substring(stringIndex, stringIndex + 1).getBytes();
            for (int byteIndex = 0; byteIndex < charBytes.length; byteIndex++)
            {
                if (charBytes.length == 2 &&                
                        (charBytes[0] == (byte)0xd9) )
                {
                    if ( (charBytes[1] >= (byte)0xa0) && (charBytes[1] <= (byte)0xa9))
                    {
                        continue;
                    }
                    else
                    {
                        return false;
                    }
                    
                }
                else
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Shapes Arabic letters into presentation forms, reorders the line right to left with
     * mirroring, then remaps its UTF-8 bytes with convertToCp864 and decodes them back into a
     * String. If shaping fails the input comes back unchanged; if a later step fails the reordered
     * text is returned without the remap.
     */
    private String shapeArabicText(String inBuf)
    {
        ArabicShaping arabicShaping = new ArabicShaping(ArabicShaping.LETTERS_SHAPE);
        
        byte[] workByte;
        byte byteInBuf[];
        String result = null;
        try
        {
            // LETTERS_SHAPE replaces letters with their contextual presentation forms, so each
            // letter's form depends on its neighbours and the line must be shaped whole.
            result = arabicShaping.shape(inBuf);
            ServiceTracer.getInstance().writeDebug(this, "arabicShaping.shape :"+result);

            Bidi bidi = new Bidi();
            // Treating the paragraph as RTL and writing it in visual order means the bytes reach
            // the printer already in left-to-right print order, with mirrored characters such as
            // brackets swapped.
            bidi.setPara(result, Bidi.RTL, null);
            result = bidi.writeReordered(Bidi.DO_MIRRORING); 
            
            try
            {
                ServiceTracer.getInstance().writeDebug(this, "this is convertToCP864 :"+result);
                
                // convertToCp864 matches UTF-8 lead bytes, so the text must be encoded as UTF-8
                // here and not with the default charset.
                byteInBuf = result.getBytes("UTF-8");
                
                String tmp="";
                for(int i=0;i<byteInBuf.length;i++){
                    tmp += " 0x"+CommonUtility.toHexString(byteInBuf[i], 2, 2);
                }
                ServiceTracer.getInstance().writeDebug(this, "reordered.getBytes() data :"+tmp);
                
                workByte = convertToCp864(byteInBuf);
                
                // Decoding the remapped bytes as Cp864 gives a String that
                // CodePageManager.getBytes can encode back into single bytes for the Arabic
                // character set.
                result = new String(workByte, Charset.forName("Cp864").name());
            }
            catch (Exception ex)
            {
                ServiceTracer.getInstance().writeError(this, ex);
            }
        }
        catch (ArabicShapingException ex)
        {
            ServiceTracer.getInstance().writeError(this, ex);
            return inBuf;
        }
        
        return result;
    }
    
    /**
     * Maps UTF-8 encoded Arabic characters and presentation forms onto code page 864 bytes.
     */
    private byte[] convertToCp864(byte[] byteInBuf)
    {
        // Lookup table indexed by tableIndex, which is worked out below from the last byte of a
        // three-byte UTF-8 sequence.
        byte[] mapTable = {
                (byte)0xc1,(byte)0xc2,(byte)0xa2,(byte)0xc3,(byte)0xa5,(byte)0xc4,(byte)0xc4,(byte)0xc7,
                (byte)0xa8,(byte)0xe9,(byte)0xf5,(byte)0xc6,(byte)0xc6,(byte)0xc7,(byte)0xa8,(byte)0xa9,
                (byte)0xa9,(byte)0xc8,(byte)0xc8,(byte)0xc9,(byte)0xc9,(byte)0xaa,(byte)0xaa,(byte)0xca,
                (byte)0xca,(byte)0xab,(byte)0xab,(byte)0xcb,(byte)0xcb,(byte)0xad,(byte)0xad,(byte)0xcc,
                (byte)0xcc,(byte)0xae,(byte)0xae,(byte)0xcd,(byte)0xcd,(byte)0xaf,(byte)0xaf,(byte)0xce,
                (byte)0xce,(byte)0xcf,(byte)0xcf,(byte)0xd0,(byte)0xd0,(byte)0xd1,(byte)0xd1,(byte)0xd2,
                (byte)0xd2,(byte)0xbc,(byte)0xbc,(byte)0xd3,(byte)0xd3,(byte)0xbd,(byte)0xbd,(byte)0xd4,
                (byte)0xd4,(byte)0xbe,(byte)0xbe,(byte)0xd5,(byte)0xd5,(byte)0xeb,(byte)0xeb,(byte)0xd6,
                (byte)0xd6,(byte)0xd7,(byte)0xd7,(byte)0xd7,(byte)0xd7,(byte)0xd8,(byte)0xd8,(byte)0xd8,
                (byte)0xd8,(byte)0xdf,(byte)0xc5,(byte)0xd9,(byte)0xec,(byte)0xee,(byte)0xed,(byte)0xda,
                (byte)0xf7,(byte)0xba,(byte)0xba,(byte)0xe1,(byte)0xe1,(byte)0xf8,(byte)0xf8,(byte)0xe2,
                (byte)0xe2,(byte)0xfc,(byte)0xfc,(byte)0xe3,(byte)0xe3,(byte)0xfb,(byte)0xfb,(byte)0xe4,
                (byte)0xe4,(byte)0xef,(byte)0xef,(byte)0xe5,(byte)0xe5,(byte)0xf2,(byte)0xf2,(byte)0xe6,
                (byte)0xe6,(byte)0xf3,(byte)0xe7,(byte)0xe7,(byte)0xf4,(byte)0xe8,(byte)0xe8,(byte)0xe9,
                (byte)0xf5,(byte)0xfd,(byte)0xf6,(byte)0xea,(byte)0xea,(byte)0xf9,(byte)0xfa,(byte)0x99,
                (byte)0x9a,(byte)0x9d,(byte)0x9e,(byte)0x9d,(byte)0x9e
        };
        
        // Each UTF-8 sequence collapses to one output byte, so the output is never longer than the
        // input; the buffer is trimmed to arrayIndex at the end.
        byte[] workByte = new byte[byteInBuf.length];
        int arrayIndex = 0;
        byte chg;
        for (int index = 0; index < byteInBuf.length; index++)
        {
            // Two-byte sequences with lead byte 0xd9 become their second byte plus 16, wrapping as
            // a byte: 0xd9 0xa0 gives 0xa0 + 0x10 = 0xb0.
            if ( (byteInBuf[index] == (byte)0xd9) )
            {
                index++;
                chg = (byte)( byteInBuf[index] + 16);
            }
            else if ( (byteInBuf[index] == (byte)0xef) )
            {
                index++;
                // For a three-byte sequence, index now sits on the middle byte and lastByte is the
                // third byte, which the final index++ skips.
                byte lastByte = byteInBuf[index+1];
                if(byteInBuf[index]==(byte)0xb9){
                    // A middle byte of 0xb9 always maps to 125, whatever the third byte is.
                    chg=125;
                }else{
                    // The third byte is signed, so 0x80 to 0xbf are -128 to -65 and tableIndex
                    // runs 0 to 63; a middle byte of 0xbb adds 64. For example, 0xef 0xba 0x81
                    // gives 128 + (-127) = 1, and 0xef 0xbb 0x81 gives 65.
                    int tableIndex = 128 + lastByte;
                    if(byteInBuf[index]==(byte)0xbb)
                        tableIndex += 64;
                    chg = mapTable[tableIndex];
                }
                index++;
            }
            else
            {
                chg = byteInBuf[index];
            }
            workByte[arrayIndex++] = chg;
        }
        // Bytes outside both lead-byte cases are copied as they are, so ASCII text and the
        // newlines added by the caller pass through unchanged.
        return java.util.Arrays.copyOf(workByte, arrayIndex);
    }
    
    /**
     * Encodes text for the current character set: 997 uses charsetName directly, mapped character
     * sets go through CodePageManager with extra Arabic handling for 864 and 1256, and anything
     * else uses the platform default charset. An empty string returns null, and a null argument
     * throws NullPointerException.
     */
    public byte[] getMapCodepageByte(String inStr)
    {
        byte[] outByte = null;
        if(inStr.equals("")){
            return outByte;
        }
        
        if(characterSet== 997)
        {
            try
            {
                if (charsetName.equals("UTF-8"))
                {
                    outByte = inStr.getBytes(charsetName);
                }
                else if(charsetName.equals("UTF-16BE") || charsetName.equals("UTF-32"))
                {
                    String[] character_type;
                    // splitByCharacterType breaks the text into runs of the same Character type,
                    // so "ab\n" becomes "ab" and "\n". Under UTF-16BE that is 00 61 00 62 for the
                    // first run, followed by the newline as one byte in an ASCII-compatible
                    // default charset.
                    character_type = StringUtils.splitByCharacterType(inStr);
                    outByte = character_type[0].getBytes(charsetName);
                    if(character_type.length>1){
                        for (int loop = 1; loop < character_type.length; loop++)
                        {
                           // Alphanumeric and other runs are encoded in charsetName, while runs
                           // made only of control characters use the default charset, so line
                           // feeds and control codes stay one byte each.
                           if(StringUtils.isAlphanumericSpace(character_type[loop])){
                               outByte = CommonUtility.insertTail(outByte, character_type[loop].getBytes(charsetName));
                           }else if(isAsciiControl(character_type[loop])){
                               outByte = CommonUtility.insertTail(outByte, character_type[loop].getBytes());
                           }else{
                               outByte = CommonUtility.insertTail(outByte, character_type[loop].getBytes(charsetName));
                           }
                        }
                    }
                }
            }
            catch(UnsupportedEncodingException e)
            {
                // If the JVM lacks the charset, the default charset is used instead of failing the
                // print.
                outByte = inStr.getBytes();
            }
        }
        else if (getMapCharacterSet())
        {
            try
            {
                if (getCharacterSet() == 864|| getCharacterSet() == 1256 )
                {
                    ServiceTracer.getInstance().writeDebug(this,
                        "current Characterset is arabic : " + getCharacterSet());
        
                    // Each line is shaped on its own so that bidi reordering never moves text
                    // across a line break. String.split drops trailing empty lines, and a newline
                    // is added after every remaining line, so "x\n\n" becomes one shaped line plus
                    // one newline, and "x" also gains a trailing newline.
                    String[] dataList = inStr.split("\n");
                    inStr = "";
                    for (int line = 0; line < dataList.length; line++)
                    {
                        inStr += shapeArabicText(dataList[line]);
                        inStr += "\n";
                    }
        
                    ServiceTracer.getInstance().writeDebug(this, "arabic process : " + inStr);
        
                    // The shaped text has already been remapped and decoded as Cp864, so here it
                    // only has to be encoded in the current Arabic character set.
                    outByte = CommonUtility.insertTail(outByte, CodePageManager.getBytes(inStr, getCharacterSet()));
                }
                else
                {
                    outByte = CodePageManager.getBytes(inStr, getCharacterSet());
                }
            }
            catch (UnsupportedEncodingException e)
            {
                ServiceTracer.getInstance().writeLog(this,
                    "current Characterset : " + getCharacterSet());
                ServiceTracer.getInstance().writeLog(this,
                    "UnsupportedEncodingException in getMapCodepageByte : " + e.getMessage());
                outByte = inStr.getBytes();
            }
        }
        else
        {
            outByte = inStr.getBytes();
        }
        
        return outByte;
    }
    
    /**
     * Builds one command block that resets the printer's formatting. The order is alignment,
     * two-colour selection, font, character set, the optional international set, rotation, bold
     * off, underline off, 1x1 scale, line spacing, then reverse printing off.
     */
    public byte[] getInitializeSetting()
    {
        byte[] outByte = null;  
        outByte = CommonUtility.insertTail(outByte, CommandSet.getAlignmentCommand(-1));

        // two color printer. set forced color.
        if (getCapRec2Color())
        {
            // The colour command differs by printerType: type 1 sends a three-byte ESC sequence
            // and type 2 a seven-byte GS sequence, while any other type gets no colour command.
            if (getPrinterType() == 1)
            {
                byte[] command = {
                        (byte)0x1b, // enter esc mode
                        (byte)0x72, // receipt color command
                        (byte)0x00 // select color. BLACK : 0, RED : 1
                };
                outByte = CommonUtility.insertTail(outByte, command);
            }
            else if (getPrinterType() == 2)
            {
                byte[] command = { 
                        (byte)0x1d, // GS
                        (byte)0x28, // enter GS(N Mode
                        (byte)0x4e, // color command
                        (byte)0x02, // length low
                        (byte)0x00, // length high
                        (byte)0x30, // 0
                        (byte)0x31  // color 2. black : 30, red : 31
                };
                outByte = CommonUtility.insertTail(outByte, command);
            }
        }
                
        outByte = CommonUtility.insertTail(outByte, getDefaultSelectFontCommand());
        outByte = CommonUtility.insertTail(outByte, CommandSet.getCharacterSetCommand(getCharacterSet()));
        // An internationalCharSet of 0 sends no command, so the printer keeps whatever
        // international set it already has.
        if (internationalCharSet != 0)
        {
            outByte = CommonUtility.insertTail(outByte, CommandSet.getInternationalCharSetCommand(internationalCharSet));
        }
        outByte = CommonUtility.insertTail(outByte,
            CommandSet.getRotateCommand(1));
        outByte = CommonUtility.insertTail(outByte,
            CommandSet.getBoldCommand(0));
        outByte = CommonUtility.insertTail(outByte,
            CommandSet.getUnderlineCommand(0));
        outByte = CommonUtility.insertTail(outByte, CommandSet.getCharacterScaleCommand(1, 1));
        // The line spacing is stored in the current map mode units and is converted to printer
        // dots before the command is built.
        outByte = CommonUtility.insertTail(outByte,
            CommandSet.getLineSpacingCommand(CommandSet.Mapmode2Dots(getMapMode(), getRecLineSpacing())));
        outByte = CommonUtility.insertTail(outByte,
            CommandSet.getReverseWhiteBlackCommand(0));
        
        return outByte;
    }

    @Override
    public void directIO(int eventNumber, int[] data, Object obj) throws JposException
    {
        // Commands are selected by eventNumber: 0 writes obj, which must be a byte[], straight to
        // the port; 1 sets the international set from data[0]; 2 reads the stripe; 3 to 5 report
        // tracks 1 to 3; 6 clears them. Any other number does nothing.
        ServiceTracer.getInstance().writeLog(this, "directIO <command:" + eventNumber + ">");

        byte[] debugData = null;
        if(eventNumber==0){
            debugData = (byte[]) obj;
            commsManager.write(portID, debugData, 1);
        }
        else if (eventNumber == 1) // PTR_DI_INTERNATIONAL
        {
            setInternationalCharSet(data[0]);
        }
        else if(eventNumber ==2 ) //PTR_DI_READ_MSR
        {
            // If readMSRData throws, the JposException reaches the caller and no event is fired;
            // on success the event carries an empty string and the track data is fetched with
            // commands 3 to 5.
            readMSRData();
            DirectIOEvent events = new DirectIOEvent(this, eventNumber, 0, "");
            getEventCallbacks().fireDirectIOEvent(events); 
        }
        else if(eventNumber ==3 ) //PTR_DI_TRACK1_DATA
        {
            // The event string is whatever readMSRData last stored, so it is empty if no read has
            // happened, the track was absent, or command 6 ran.
            DirectIOEvent events = new DirectIOEvent(this, eventNumber, 0, trackData[0]);
            getEventCallbacks().fireDirectIOEvent(events);
        }
        else if(eventNumber ==4 ) //PTR_DI_TRACK2_DATA
        {
            DirectIOEvent events = new DirectIOEvent(this, eventNumber, 0, trackData[1]);
            getEventCallbacks().fireDirectIOEvent(events);  
        }
        else if(eventNumber ==5 ) //PTR_DI_TRACK3_DATA
        {
            DirectIOEvent events = new DirectIOEvent(this, eventNumber, 0, trackData[2]);
            getEventCallbacks().fireDirectIOEvent(events);
        }
        else if(eventNumber ==6 ) // clear msr data.
        {
            //for buffer clear. delay 500ms.
            CommonUtility.Sleep(500);
            
            // Clears the same state that readMSRData resets, so the next read of commands 3 to 5
            // gives empty strings.
            for(int trackIdx=0;trackIdx<trackData.length;trackIdx++){
                trackData[trackIdx] = "";
            }
            hasTrack1 = false;
            hasTrack2 = false;
            hasTrack3 = false;
            rawMsrData =null;
            
            DirectIOEvent events = new DirectIOEvent(this, eventNumber, 0, "");
            getEventCallbacks().fireDirectIOEvent(events);
        }
    }
    
    /**
     * MSR Read Function
     * CD(Data End) char : \x03\r\n
     */
    public void readMSRData() throws JposException {
        // All track state is reset first because parseMsrTracks only ever sets the has-track flags
        // to true.
        for(int trackIdx=0;trackIdx<trackData.length;trackIdx++){
            trackData[trackIdx] = "";
        }
        hasTrack1 = false;
        hasTrack2 = false;
        hasTrack3 = false;
        rawMsrData =null;
        
        int ReadLen1 = 0, ReadLen2 = 0;
        int zeroRead = 0;
        byte[] strData = null;
        
        while(true){
            // Each pass asks how many bytes are waiting, then reads up to that many with a 500 ms
            // timeout, so a pass that finds nothing still returns and falls through to the sleep
            // below.
            ReadLen1 = commsManager.readAvailable(this.portID,1);
            strData = new byte[ReadLen1];
            ReadLen1 = commsManager.read(this.portID, strData, ReadLen1, 500, 1);

            if (ReadLen1 != 0)
            {
                rawMsrData = CommonUtility.insertTail(rawMsrData, strData);
                ReadLen2 += ReadLen1;
                // A frame ends in ETX, CR, LF, and the shortest frame accepted here is 7 bytes, so
                // the end check looks at the last three bytes read so far.
                if(rawMsrData != null && rawMsrData.length >= 7){
                    if( rawMsrData[ReadLen2-1] == '\n' &&
                        rawMsrData[ReadLen2-2] == '\r' &&
                        rawMsrData[ReadLen2-3] == CommonUtility.ETX ){
                        break;
                    }
                }
            }
            
            // Empty reads are counted only after the first data has arrived, and zeroRead is never
            // reset, so five empty passes in total end the loop. Before any data arrives the loop
            // keeps polling every 500 ms.
            if (ReadLen2 != 0)
            {
                if (ReadLen1 == 0)
                {
                    zeroRead++;
                    if (zeroRead == 5)
                    {
                        break;
                    }
                }
            }
            
            CommonUtility.Sleep(500);
        }
        
        
        if(rawMsrData != null && rawMsrData.length >= 7){
            int startIdx = 0;
            // Scans back from the ETX position for STX whose byte two places later is 0x31, so the
            // last such header before the terminator wins. ReadLen2 then becomes the frame length
            // from that STX; if no header is found, startIdx stays 0.
            for(int loop=ReadLen2-3; loop>=0; loop--){
                if(rawMsrData[loop] == CommonUtility.STX
                    && rawMsrData[loop + 2] == 0x31){
                    startIdx = loop;
                    ReadLen2 -= loop;
                    break;
                }
            }

            // A frame that starts with neither a matching header nor STX at offset 0 is ignored,
            // and every track stays empty.
            if(rawMsrData[startIdx] == CommonUtility.STX){
                byte[] msrData = null; 
                try
                {
                    // A frame shorter than its own offsets makes parseMsrTracks index past the
                    // end; that is reported as JPOS_E_FAILURE.
                    msrData = CommonUtility.subBytes(rawMsrData, startIdx, rawMsrData.length-startIdx);
                    parseMsrTracks(msrData,ReadLen2);
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                    ServiceTracer.getInstance().writeError(this,
                        "ArrayIndexOut in readMSR in DirectIO : " + ex.getMessage());
                    throw new JposException(JposConst.JPOS_E_FAILURE, "failed reading msr data.");
                }
                
                if(hasTrack1==true){
                    // Track bytes become strings with the default charset, one string per track
                    // found.
                    trackData[0] = new String(track1Data);
                }
                if(hasTrack2==true){
                    trackData[1] = new String(track2Data);
                }
                if(hasTrack3==true){
                    trackData[2] = new String(track3Data);
                }
            }
        }
    }
    
    /**
     * Decodes one frame starting at STX. The byte after STX selects the tracks present: 65 track
     * 1, 66 track 2, 67 tracks 1 and 2, 68 track 3, 69 tracks 2 and 3, 70 all three, and any other
     * value yields nothing. The length argument is not read.
     */
    private void parseMsrTracks(byte[] msrData,int length){
        int msrTrack = 0;
        // Each code is first turned into an internal selector, and the second switch below works
        // on that selector.
        switch ((byte) msrData[1])
        {
            case 65:
                msrTrack = 0x52; // ='R'
                break;

            case 66:
                msrTrack = 0x2b; // ='+'
                break;

            case 67:
                msrTrack = 0x79; // ='y'
                break;

            case 68:
                msrTrack = 0x6e; // ='n'
                break;

            case 69:
                msrTrack = 0x95;
                break;

            case 70:
                msrTrack = 0xe4;
                break;
            default:
                msrTrack = 0x00;
                break;
        }
        
        // dataBytes drops STX and the selector byte. Single-track frames hold their data from
        // offset 3 to ETX; multi-track frames hold it from offset 4, with FS between tracks and
        // ETX after the last one.
        byte[] dataBytes = CommonUtility.subBytes(msrData,2,msrData.length-2);
        
        // Only the track arrays are reset here; the flags rely on readMSRData having cleared them.
        track1Data = null;
        track2Data = null;
        track3Data = null;
        
        // Each track is capped at 150 bytes; if no terminator is found within that span, the track
        // is cut at 150 bytes.
        final int MAX_LENGTH = 150;
        int dataLength=0;
        int dataLength2=0;
        int dataLength3=0;
        
        switch (msrTrack)
        {
            case 0x52: // ='R'
                for (dataLength = 0; dataLength < MAX_LENGTH; dataLength++)
                {
                    if(dataBytes[3+dataLength] == CommonUtility.ETX) break;
                    track1Data = CommonUtility.insertTail(track1Data,new byte[]{dataBytes[3+dataLength]});
                }
                if(dataLength>0)
                    hasTrack1 = true;
                break;
                
            case 0x2b: // ='+'
                for (dataLength = 0; dataLength < MAX_LENGTH; dataLength++)
                {
                    if(dataBytes[3+dataLength] == CommonUtility.ETX) break;
                    track2Data = CommonUtility.insertTail(track2Data,new byte[]{dataBytes[3+dataLength]});
                }
                if(dataLength>0)
                    hasTrack2 = true;
                break;
                
            // On ETX this loop adds one to dataLength, so the flag test below needs dataLength
            // above 1. One byte before ETX gives dataLength 2 and sets hasTrack3; an ETX at once
            // gives 1 and leaves it false.
            case 0x6e: // ='n'
                for (dataLength = 0; dataLength < MAX_LENGTH; dataLength++)
                {
                    if(dataBytes[3+dataLength] == CommonUtility.ETX){
                        dataLength+=1;
                        break;
                    }
                    track3Data = CommonUtility.insertTail(track3Data,new byte[]{dataBytes[3+dataLength]});
                }
                if(dataLength>1)
                    hasTrack3 = true;
                break;
                
            // Tracks 1 and 2 share one offset: the first loop stops with dataLength on the FS, the
            // +1 steps past it, and the second loop advances dataLength as the absolute position
            // and dataLength2 as the count. For data "AB" FS "12" ETX from offset 4, FS sits at
            // dataLength 2, track 2 reads offsets 7 and 8, and the loop stops at ETX with
            // dataLength2 = 2.
            case 0x79: // ='y'
                for (dataLength = 0; dataLength < MAX_LENGTH; dataLength++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.FS) break;
                    track1Data = CommonUtility.insertTail(track1Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength>0)
                    hasTrack1 = true;
                
                dataLength+=1;
                
                for (dataLength2 = 0; dataLength2 < MAX_LENGTH; dataLength++, dataLength2++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.ETX) break;
                    track2Data = CommonUtility.insertTail(track2Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength2>0)
                    hasTrack2 = true;
                break;
                
            // Same layout as the two-track case above, but the first section fills track 2 and the
            // second, ending at ETX, fills track 3.
            case 0x95:
                for (dataLength = 0; dataLength < MAX_LENGTH; dataLength++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.FS) break;
                    track2Data = CommonUtility.insertTail(track2Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength>0)
                    hasTrack2 = true;
                
                dataLength+=1;
                
                for (dataLength3 = 0; dataLength3 < MAX_LENGTH; dataLength++, dataLength3++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.ETX) break;
                    track3Data = CommonUtility.insertTail(track3Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength3>0)
                    hasTrack3 = true;
                break;
                
            // Three sections: two FS-terminated ones for tracks 1 and 2, each followed by a +1 to
            // skip the separator, then track 3 ending at ETX.
            case 0xe4: // track 1, 2 and 3
                for (dataLength = 0; dataLength < MAX_LENGTH; dataLength++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.FS) break;
                    track1Data = CommonUtility.insertTail(track1Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength>0)
                    hasTrack1 = true;
                
                dataLength+=1;
                
                for (dataLength2 = 0; dataLength2 < MAX_LENGTH; dataLength++, dataLength2++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.FS) break;
                    track2Data = CommonUtility.insertTail(track2Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength2>0)
                    hasTrack2 = true;
                
                dataLength+=1;
                
                for (dataLength3 = 0; dataLength3 < MAX_LENGTH; dataLength++, dataLength3++)
                {
                    if(dataBytes[4+dataLength] == CommonUtility.ETX) break;
                    track3Data = CommonUtility.insertTail(track3Data,new byte[]{dataBytes[4+dataLength]});
                }
                if(dataLength3>0)
                    hasTrack3 = true;
                break;
                
            default:
                break;
        }
    }
    
    /**
     * @return printer type. printerType.
     */
    public int getPrinterType()
    {
        return printerType;
    }

    @Override
    public void retrieveStatistics(String[] statistics)
    {
    }

    @Override
    public void compareFirmwareVersion(String firmwareFileName, int[] result) throws JposException
    {
        // Fills result[0] with a comparison code: 1 when the file version sorts below the device
        // version, 2 when equal, 3 when above, and 5 when either version starts with "T", no model
        // match is found, or the file cannot be read or scanned.
        ServiceTracer.getInstance().writeLog(this, "compareFirmwareVersion <firmwareFileName : "+ firmwareFileName + ">");
        if(this.getCapCompareFirmwareVersion()==false){
            ServiceTracer.getInstance().writeError(this, "Device does not support this method in current service");
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service"); 
        }
        
        // A null name throws NullPointerException here rather than a JposException.
        if (firmwareFileName.equals(""))
        {
            ServiceTracer.getInstance().writeError(this, "filename is empty.");
            throw new JposException(JposConst.JPOS_E_NOEXIST, "filename is empty."); 
        }
        
        File inputFile = new File(firmwareFileName);
        if( !(inputFile.exists()) ) 
        { 
            ServiceTracer.getInstance().writeError(this, "Invalid filename.");
            throw new JposException(JposConst.JPOS_E_NOEXIST, "Invalid filename.");
        }
        
        int ByteRead = 0;
        byte[] deviceFirmwareVersion = null;
        FileInputStream fis = null;
        String currentFirmware = "";
        
        // Automatic status back is turned off while the version is queried, so status bytes cannot
        // mix into the reply; the sleeps give the device time to act on each command.
        commsManager.write(this.portID,CommandSet.getASBCommand(CommandSet.ASBDisabled),1);
        CommonUtility.Sleep(1000);
        commsManager.write(this.portID,CommandSet.getFWVersion(),1);
        CommonUtility.Sleep(500);

        deviceFirmwareVersion = new byte[64];
        
        // The read is limited to 64 bytes with a 500 ms timeout, and ASB is turned back on right
        // after, whatever came back.
        ByteRead = commsManager.read(portID, deviceFirmwareVersion, 64, 500, 1);
        commsManager.write(this.portID,CommandSet.getASBCommand(CommandSet.ASBEnabled),1);
        // The device version is the six characters after the reply's first byte, decoded with the
        // default charset; a short reply leaves zero bytes in the unread part of the buffer.
        currentFirmware = new String(deviceFirmwareVersion, 1, 6);

        try
        {
            // Set before the file is read, so it stays 5 unless a model match below overwrites it.
            result[0] = 5;
            fis = new FileInputStream(inputFile);
            byte[] s = new byte[(int) inputFile.length()];
            int len = s.length;
            fis.read(s, 0, s.length);

            int firmwareVersionIdx = 0; 
            int firmwareModelIdx = 0;
            boolean isCurrentFirmware = false;
            // The file is searched for the physical device name followed by one space, and the six
            // bytes after that are taken as the file's firmware version.
            byte[] modelName = (getPhysicalDeviceName() + " ").getBytes();
            for (int index = 0; index < len; index++)
            {
                // The inner loop advances index through s with index++, so after a full match
                // index points just past the space; after a mismatch the outer loop resumes one
                // byte past the failed byte.
                if (s[index] == modelName[firmwareModelIdx]) 
                {
                    isCurrentFirmware = true;
                    for (int index2 = 0; index2 < modelName.length; index2++)
                    {
                        if (s[index++] != modelName[index2])
                        {
                            isCurrentFirmware = false;
                            break;
                        }
                    }
                    
                    if(isCurrentFirmware){
                        String fileFirmwareVersion = new String(s, index, 6);
                        
                        if(fileFirmwareVersion.startsWith("T")||currentFirmware.startsWith("T")){
                            result[firmwareVersionIdx] = 5;
                        }else{
                            // The comparison is lexicographic on the six characters, so "V01.02"
                            // against a device "V01.00" gives a positive value and result 3.
                            int ret = fileFirmwareVersion.compareTo(currentFirmware);
                            if(ret==0){
                                result[firmwareVersionIdx] = 2;
                            }else{
                                if(ret>0){
                                    result[firmwareVersionIdx] = 3;
                                }else{
                                    result[firmwareVersionIdx] = 1;
                                }
                            }
                        }
                        break;
                    }
                    firmwareModelIdx = 0;
                    continue;
                }
            }

        }
        catch (Exception ex)
        {
            // Read or scan failures, including running past the end of the file during a match,
            // are only logged, so result[0] keeps its current value.
            ServiceTracer.getInstance().writeError(this, ex);
        }
        finally
        {
            try
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
            catch (IOException ioEx)
            {
            }
        }
    }

    @Override
    public void updateFirmware(String firmwareFileName) throws JposException
    {
        ServiceTracer.getInstance().writeLog(this, "updateFirmware <firmwareFileName : "+ firmwareFileName + ">");
        // Only the capability check is done; when it passes, the method returns without writing to
        // the device.
        if(this.getCapUpdateFirmware()==false){
            ServiceTracer.getInstance().writeError(this, "Device does not support this method in current service");
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service"); 
        }
    }

    /**
     * ESC/POS.
     */
    public void validateASBData(byte[] statusRec)
    {
        int recStatus;
        int coverStatus;

        // The data is handled in four-byte groups, of which only the first three bytes are read; a
        // trailing partial group is ignored, and each group overwrites the state left by the
        // previous one.
        for (int loop = 0; loop < (int) (statusRec.length / 4); loop++)
        {
            byte statusA = statusRec[0 + loop * 4];
            byte statusB = statusRec[1 + loop * 4];
            byte statusC = statusRec[2 + loop * 4];
            
            // For Paper State
            if ((statusC & 0x0c) == 0x0c)
            {
                // Both 0x0c bits are needed for empty and both 0x03 bits for near end, and empty
                // is tested first, so 0x0f counts as empty.
                recEmpty = true;
                recNearEnd = false;
                recStatus = POSPrinterConst.PTR_SUE_REC_EMPTY;
                errorStatusBack = true;
                if (this.lastSUEReceipt != recStatus)
                {
                    ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_REC_EMPTY");
                }
            }
            else if ((statusC & 0x03) == 0x03)
            {
                recEmpty = false;
                recNearEnd = true;
                recStatus = POSPrinterConst.PTR_SUE_REC_NEAREMPTY;
                if (this.lastSUEReceipt != recStatus)
                {
                    ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_REC_NEAREMPTY");
                }
            }
            else
            {
                recEmpty = false;
                recNearEnd = false;
                recStatus = POSPrinterConst.PTR_SUE_REC_PAPEROK;
                if (this.lastSUEReceipt != recStatus)
                {
                    ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_REC_PAPEROK");
                }
            }

            // For Cover State
            if ((statusA & 0x20) == 0x20)
            {
                // Open cover and empty paper set errorStatusBack; they are the only conditions
                // that keep it true past the check below.
                coverOpen = true;
                coverStatus = POSPrinterConst.PTR_SUE_COVER_OPEN;

                errorStatusBack = true;

                if (this.lastSUECover != coverStatus)
                {
                    ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_COVER_OPEN");
                }

            }
            else
            {
                coverOpen = false;
                coverStatus = POSPrinterConst.PTR_SUE_COVER_OK;
                if (this.lastSUECover != coverStatus)
                {
                    ServiceTracer.getInstance().writeDetailDebug(this, "PTR_SUE_COVER_OK");
                }
            }

            // For extended failure state
            if ((statusB & 0x20) == 0x20)
            {
                // Only one failure code is kept, chosen in order 0x20, 0x08, 0x04: statusB 0x28
                // gives 401.
                failureStatusExt = 401;
                errorStatusBack = true;
            }
            else if ((statusB & 0x08) == 0x08)
            {
                failureStatusExt = 402;
                errorStatusBack = true;
            }
            else if ((statusB & 0x04) == 0x04)
            {
                failureStatusExt = 403;
                errorStatusBack = true;
            }
            else
            {
                failureStatusExt = 0;
            }

            // This clears errorStatusBack whenever the cover is closed and paper is not empty,
            // even if a failure bit set it above; with statusB 0x20, a closed cover and paper OK,
            // failureStatusExt is 401 but no error is kept.
            if (!coverOpen && !recEmpty)
            {
                errorStatusBack = false;
            }

            // Clears Any Previous Error
            // Variable Values
            if (errorStatusBack == false)
            {
                // Without an error, the error properties reset and any state other than BUSY or
                // IDLE, such as ERROR, returns to IDLE.
                errorLevel = 1;
                errorStation = 2;
                errorString = "";
                
                if((state!=JposConst.JPOS_S_BUSY) && (state!=JposConst.JPOS_S_IDLE)){
                    state = JposConst.JPOS_S_IDLE;
                    ServiceTracer.getInstance().writeLog(this, "setState is IDLE in validateASBData");
                }
            }

            // Sets A Flag Telling
            // Method() Has Been Run
            // With ASB Enabled
            initCheckedAsbProcess = true;

            // If Device Is Enabled, Then
            // Fires Events
            if (deviceEnabled == false)
            {
                // This return leaves the whole method, so while the device is disabled later
                // groups and the power check are skipped, and the last reported status values are
                // not updated.
                return;
            }
            
            if (errorStatusBack == true)
            {
                // In the error case a paper event is queued only for empty paper. lastSUEReceipt
                // changes only when an event is queued, so a change seen while events are off is
                // still reported once they are on.
                if (SUE_REC_EMPTY_enabled && recEmpty)
                {
                    if (this.lastSUEReceipt != recStatus)
                    {
                        this.lastSUEReceipt = recStatus;
                        addEventQueue(new StatusUpdateEvent(this, recStatus));
                    }
                }
                
                if(SUE_COVER_OPEN_enabled && this.lastSUECover != coverStatus)
                {
                    this.lastSUECover = coverStatus;
                    addEventQueue(new StatusUpdateEvent(this, coverStatus));
                }
                
            }
            else
            {
                // Without an error, recStatus is near-empty or paper OK, and either of the two
                // receipt flags enables the event; cover OK events are gated by the cover-open
                // flag as well.
                if ((SUE_REC_EMPTY_enabled || SUE_REC_NEAREMPTY_enabled) && this.lastSUEReceipt != recStatus)
                {
                    this.lastSUEReceipt = recStatus;
                    addEventQueue(new StatusUpdateEvent(this, recStatus));
                }
                
                if (SUE_COVER_OPEN_enabled && this.lastSUECover != coverStatus)
                {
                    this.lastSUECover = coverStatus;
                    addEventQueue(new StatusUpdateEvent(this, coverStatus));
                }
            }

            // For Power State
            int tmpState = JposConst.JPOS_PS_ONLINE;

            // Bit 0x08 of the first byte means offline; otherwise the group reports online.
            if ((statusA & 0x08) == 0x08)
            {
                tmpState = JposConst.JPOS_PS_OFFLINE;
            }

            checkPowerState(tmpState);
        }
    }

    /**
     * Tracks power changes and acts only when the device is enabled and the state differs from
     * lastPower, so repeated identical reports do nothing.
     */
    public void checkPowerState(int tmpState)
    {
        if (deviceEnabled == false)
        {
            return;
        }

        boolean sendPowerTrip = false;

        if (this.lastPower != tmpState)
        {
            this.lastPower = tmpState;
            sendPowerTrip = true;
            if (this.lastPower == JposConst.JPOS_PS_ONLINE)
            {
                try
                {
                    // Back online, ASB is switched on again; a failed write is ignored so that the
                    // state change still goes through.
                    commsManager.write(this.portID, CommandSet.getASBCommand(CommandSet.ASBEnabled), 1);
                }
                catch (JposException je)
                {
                }
            	
                errorLevel = 1;
                errorStation = 2;
                errorString = "";
                // A BUSY state is kept so that an output in progress is not marked idle; every
                // other state becomes IDLE.
                if(state!=JposConst.JPOS_S_BUSY){
                    state = JposConst.JPOS_S_IDLE;
                    ServiceTracer.getInstance().writeLog(this, "setState is IDLE in checkPowerState");
                }else{
                    ServiceTracer.getInstance().writeDetailDebug(this, "setState is IDLE, but current state is busy.");
                }
                ServiceTracer.getInstance().writeDebug(this, "JPOS_PS_ONLINE");
            }
            else
            {
                ServiceTracer.getInstance().writeDebug(this, "JPOS_PS_OFFLINE");
            }
            
            // sendPowerTrip is always true at this point, so the event depends only on power
            // reporting being supported and powerNotify being 1. Going from offline to online with
            // powerNotify 1 queues an event with JPOS_PS_ONLINE.
            sendPowerTrip = (capPowerReporting!=0) && (powerNotify==1) && sendPowerTrip;

            if (sendPowerTrip == true)
            {
                ServiceTracer.getInstance().writeDebug(this, " [StatusUpdateEvent] fire " + this.lastPower);
                addEventQueue(new StatusUpdateEvent(this, this.lastPower));
            }
            // powerState follows every change, even when no event is sent.
            powerState = this.lastPower;
        }
    }
    
}

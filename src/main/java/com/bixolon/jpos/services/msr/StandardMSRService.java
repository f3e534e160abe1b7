/*
 * Turns raw card-reader frames into three track strings for the MSR service and reports power
 * changes. SPP_DataParser reads a fixed layout selected by a mode byte, with tracks split by
 * delimiter bytes. SPP_DynamicParser instead locates each track between configurable start and end
 * sentinels through parseTracks, optionally decrypts the tracks, and trims them. Both parsers
 * reset the shared hasTrack and length fields, and on success hand the three strings to
 * FireMsrData, so one parse must finish before the next starts. checkPowerState queues a
 * StatusUpdateEvent only when the power state actually changes.
 */
package com.bixolon.jpos.services.msr;

import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.events.StatusUpdateEvent;

public class StandardMSRService extends MsrService113 {

	// Frame and track parsing for the DeviceReadRunnable, moved from the 005/006 CommunicationManager.
	// track1Data..track3Data here are the parse buffers; they hide the Track1Data..Track3Data properties.
    final int BUFFER_SIZE = 1024;
    /**
     * Every per-track and scratch buffer here is BUFFER_SIZE bytes long. This cap limits how many
     * bytes SPP_DataParser copies for one track segment, so a missing delimiter stops the copy
     * after 150 bytes instead of running through the whole buffer.
     */
    final int MAX_TRACK_LENGTH = 150;
    
    /**
     * The mode byte tells SPP_DataParser which tracks a frame carries. A carries track 1 only, B
     * track 2 only and D track 3 only, each ended by ETX. C carries tracks 1 and 2, E tracks 2 and
     * 3, and F tracks 1, 2 and 3, with FS between tracks and ETX after the last. Any other mode
     * parses nothing.
     */
    final int TRACK_MODE_A = 'R';           // 0x52
    final int TRACK_MODE_B = '+';           // 0x2b
    final int TRACK_MODE_C = 'y';           // 0x79
    final int TRACK_MODE_D = 'n';           // 0x6e
    final int TRACK_MODE_E = 0x95;          // 0x95
    final int TRACK_MODE_F = 0xe4;          // 0xe4

    /**
     * SPP_DynamicParser replaces these with fresh 1024-byte arrays on each call, and parseTracks
     * fills them. With encryption on, track1Data is swapped for an array of exactly track1Length
     * bytes.
     */
    byte[] track1Data = null;
    byte[] track2Data = null;
    byte[] track3Data = null;

    /**
     * These hold the result of whichever parser ran last, and each parse starts by resetting them
     * to false.
     */
    boolean hasTrack1;
    boolean hasTrack2;
    boolean hasTrack3;

    /**
     * In SPP_DataParser these are byte counts after sentinel stripping. In SPP_DynamicParser they
     * are the counts parseTracks found, and decryption leaves them unchanged.
     */
    int track1Length;
    int track2Length;
    int track3Length;


	/**
	 * Records and reports a power change only when the device is enabled, power reporting is
	 * supported and currentPower differs from the stored state. The event, carrying currentPower
	 * as its status, is handed to addEventQueue only if powerNotify is enabled. The new state is
	 * stored even when notification is off, so enabling notification later does not replay that
	 * change. Repeated calls with the same value raise at most one event.
	 */
	public void checkPowerState(int currentPower) {
				if( getDeviceEnabled() == true){

					/* Adaption of PowerReporting and PowerNotification */
					if(getCapPowerReporting() !=  JposConst.JPOS_PR_NONE){

						if(getPowerState() != currentPower){

							setPowerState(currentPower);

							if(getPowerNotify() == JposConst.JPOS_PN_ENABLED){
								StatusUpdateEvent sue = new StatusUpdateEvent(this, currentPower);
								addEventQueue(sue);
							}
						}
					}
				}
	}

	/**
	 * Parses a fixed-layout frame starting at msrBuffer[dataIndex], with trackMode choosing which
	 * tracks follow. Each segment is copied into tmpBuffer up to its delimiter or the 150-byte
	 * cap, then moved into its own track buffer, without sentinels when that option applies. The
	 * three results go to FireMsrData as strings, and any track the mode does not carry is empty.
	 * msrBuffer must hold a delimiter, or enough bytes for the cap, past dataIndex; otherwise
	 * reading beyond its end throws ArrayIndexOutOfBoundsException.
	 */
	public void SPP_DataParser(int trackMode, int dataIndex, byte[] msrBuffer) {
	        byte[] msrTrack1Buffer = new byte[BUFFER_SIZE];
	        byte[] msrTrack2Buffer = new byte[BUFFER_SIZE];
	        byte[] msrTrack3Buffer = new byte[BUFFER_SIZE];
	
	        hasTrack1 = false;
	        hasTrack2 = false;
	        hasTrack3 = false;

	        track1Length = 0;
	        track2Length = 0;
	        track3Length = 0;
	
	        int msrTrack1BufferIndex = 0;
	        int msrTrack2BufferIndex = 0;
	        int msrTrack3BufferIndex = 0;
	        
	        // All segments share one scratch buffer, and each writes from index 0 because its own
	        // track index starts at 0. Each segment must therefore be copied out before the next
	        // one is scanned.
	        byte[] tmpBuffer = new byte[BUFFER_SIZE];
	        int new_Index = 0;
	        
	        // tracks are separated by FS (0x1C) and the last one is closed by ETX (0x03)
	        switch (trackMode)
	        {
	            case TRACK_MODE_A:
	                // new_Index counts both the position from dataIndex and the bytes taken, so
	                // for a first segment the 150-byte cap applies to the track itself.
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index]!=0x03)
	                {
	                    tmpBuffer[msrTrack1BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack1BufferIndex > 0 )
	                {
	                    hasTrack1 = true;
	                
	                	// When sentinelOption is 1 and the track is framed by % and ?, startPos 1
	                	// skips the % and endPos 2 shortens the copy by both sentinels. Example:
	                	// %AB? leaves the index at 4, so 2 bytes, AB, are copied from position 1
	                	// and the track length becomes 2. Without both sentinels, all 4 bytes are
	                	// copied unchanged.
	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]=='%' && tmpBuffer[msrTrack1BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2;
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack1Buffer, 0, msrTrack1BufferIndex-endPos);
	                    msrTrack1BufferIndex = msrTrack1BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack1 = false;
	                }              
	                break;
	
	            case TRACK_MODE_B:
	            	// Same as mode A but for track 2, where the start sentinel checked is ;
	            	// instead of %.
	            	while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex +new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;
	                    
	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if(tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2;
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }
	                break;
	                
	            case TRACK_MODE_C:
	                // In a two-track frame the first segment ends at FS rather than ETX.
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack1BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                    
	                if ( msrTrack1BufferIndex > 0 )
	                {
	                    hasTrack1 = true;
	
	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]=='%' && tmpBuffer[msrTrack1BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack1Buffer, 0, msrTrack1BufferIndex-endPos);
	                    msrTrack1BufferIndex = msrTrack1BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack1 = false;
	                }
	                
	                // Steps over the FS byte so the next segment starts on its first data byte.
	                new_Index++;
	                
	                // This cap counts track 2's own bytes, not the distance from dataIndex, so the
	                // second segment may take up to 150 bytes after the FS.
	                while ( msrTrack2BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;
	
	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }	                
	                break;
	                
	            case TRACK_MODE_D:
	            	// Track 3 alone; its sentinel check uses ; as the start byte, the same as
	            	// track 2.
	            	while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack3BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack3BufferIndex > 0 )
	                {
	                    hasTrack3 = true;
	                    
	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack3BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack3Buffer, 0, msrTrack3BufferIndex-endPos);
	                    msrTrack3BufferIndex = msrTrack3BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack3 = false;
	                }
	                
	                break;
	                
	            case TRACK_MODE_E:
	                // Mode E puts track 2 first, ending at FS, and then track 3, ending at ETX.
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;

	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if(tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }
	                
	                new_Index++;
	                
	                while ( msrTrack3BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack3BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                if ( msrTrack3BufferIndex > 0 )
	                {
	                    hasTrack3 = true;

	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack3BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack3Buffer, 0, msrTrack3BufferIndex-endPos);
	                    msrTrack3BufferIndex = msrTrack3BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack3 = false;
	                }

	                break;
	
	            case TRACK_MODE_F:
	                // Mode F carries all three tracks: tracks 1 and 2 each end at FS and track 3
	                // at ETX, and new_Index steps over each FS in turn.
	                while ( new_Index < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack1BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack1BufferIndex > 0 )
	                {
	                    hasTrack1 = true;

	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]=='%' && tmpBuffer[msrTrack1BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack1Buffer, 0, msrTrack1BufferIndex-endPos);
	                    msrTrack1BufferIndex = msrTrack1BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack1 = false;
	                }
	                
	                new_Index++;
	                
	                while ( msrTrack2BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x1C)
	                {
	                    tmpBuffer[msrTrack2BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack2BufferIndex > 0 )
	                {
	                    hasTrack2 = true;
	                    
	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack2BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack2Buffer, 0, msrTrack2BufferIndex-endPos);
	                    msrTrack2BufferIndex = msrTrack2BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack2 = false;
	                }
	                
	                new_Index++;
	                
	                while ( msrTrack3BufferIndex < MAX_TRACK_LENGTH && msrBuffer[dataIndex+new_Index] != 0x03)
	                {
	                    tmpBuffer[msrTrack3BufferIndex++]=msrBuffer[dataIndex+new_Index];
	                    new_Index++;
	                }
	                
	                if ( msrTrack3BufferIndex > 0 )
	                {
	                    hasTrack3 = true;

	                	int startPos = 0, endPos = 0;
	                	if(sentinelOption == 1)
	                	{
	                		if( tmpBuffer[startPos]==';' && tmpBuffer[msrTrack3BufferIndex -1]=='?')
	                		{
	                			startPos = 1;
	                			endPos = 2; 
	                		}
	                	}
	                	
	                    System.arraycopy(tmpBuffer, startPos, msrTrack3Buffer, 0, msrTrack3BufferIndex-endPos);
	                    msrTrack3BufferIndex = msrTrack3BufferIndex-endPos;
	                }
	                else
	                {
	                    hasTrack3 = false;
	                }
	
	                break;
	
	            // An unknown mode copies nothing, so all three lengths stay 0 and three empty
	            // strings are fired.
	            default:
	                break;
	        }

	        // The lengths are taken after sentinel stripping, so they match the strings built
	        // below.
	        track1Length = msrTrack1BufferIndex;
	        track2Length = msrTrack2BufferIndex;
	        track3Length = msrTrack3BufferIndex;
	        
	        // The bytes are decoded with the platform default charset. These String locals shadow
	        // the byte-array track fields, which this parser leaves untouched.
	        String track1Data = new String(msrTrack1Buffer, 0,  msrTrack1BufferIndex);
	        String track2Data = new String(msrTrack2Buffer, 0,  msrTrack2BufferIndex);
	        String track3Data = new String(msrTrack3Buffer, 0,  msrTrack3BufferIndex);
	        
	        FireMsrData(track1Data, track2Data, track3Data);        
	}

	/**
	 * Parses a frame whose tracks are marked by the configured start and end sentinels. The frame
	 * is rejected unless more than 10 bytes arrived and the last two are CR LF. It then resets the
	 * parse fields, lets parseTracks fill them, decrypts each found track when encryption is set,
	 * and fires the trimmed track strings through FireMsrData. Example: a 10-byte frame, or one
	 * ending in LF alone, is logged as a failure and fires nothing.
	 */
	public void SPP_DynamicParser(int msrBufferCount, byte[] msrBuffer) {
        boolean result = false;
        
        if(!(msrBufferCount > 10) || !(msrBuffer[msrBufferCount-1] == '\n') || !(msrBuffer[msrBufferCount-2]  == '\r'))
        {
            ServiceTracer.getInstance().writeLog(logicalName, this, "Failed to process of msr data.");
            return;
        }

        ServiceTracer.getInstance().writeLog(logicalName, this, "Track Data read success.");

        result = false;
        
        // New arrays start zero-filled, so nothing from an earlier read remains. The unused tail
        // of each 1024-byte buffer stays zero and is removed by trim below.
        track1Data = new byte[BUFFER_SIZE];
        track2Data = new byte[BUFFER_SIZE];
        track3Data = new byte[BUFFER_SIZE];
        
        hasTrack1 = false;
        hasTrack2 = false;
        hasTrack3 = false;
        
        track1Length = 0;
        track2Length = 0;
        track3Length = 0;        
        
        // This must follow the resets above, because parseTracks sets hasTrack and length only for
        // the tracks it finds.
        parseTracks(msrBuffer, msrBufferCount);

        if (encryption == true)
        {
            if (hasTrack1)
            {
                int newTrack1Length = track1Length;
                                
                // Pads the length up to the next multiple of 8 for the TripleDes block size.
                // Example: 13 bytes gives ((13 / 8) + 1) * 8 = 16, and 16 stays 16.
                if ((track1Length % 8) != 0)
                {
                    newTrack1Length = ((track1Length / 8) + 1) * 8;
                }
                
                byte[] tmpTrack1Data = new byte[newTrack1Length];
                byte[] tmpDecryptData = new byte[newTrack1Length];
                
                // The padded copy holds zeros past track1Length, since a new array is zero-filled.
                System.arraycopy(track1Data, 0, tmpTrack1Data, 0, track1Length);
                tmpDecryptData = TripleDes.decrypt(tmpTrack1Data);
                
                // Track 1 gets a new array of exactly its length, so only the first track1Length
                // decrypted bytes are kept and the padding bytes are left out.
                track1Data = new byte[track1Length];
                
                System.arraycopy(tmpDecryptData, 0, track1Data, 0, track1Length);
                
                ServiceTracer.getInstance().writeLog(logicalName, this, "Track1 Data descrypt success.");

                tmpTrack1Data = null;
                tmpDecryptData = null;
            }
    
            if (hasTrack2)
            {
                int newTrack2Length = track2Length;
                
                if ((track2Length % 8) != 0)
                {
                    newTrack2Length = ((track2Length / 8) + 1) * 8;
                }
    
                byte[] tmpTrack2Data = new byte[newTrack2Length];
                byte[] tmpDecryptData = new byte[newTrack2Length];
                
                System.arraycopy(track2Data, 0, tmpTrack2Data, 0, track2Length);
                tmpDecryptData = TripleDes.decrypt(tmpTrack2Data);
                // Unlike track 1, track 2 keeps its 1024-byte buffer and receives all
                // newTrack2Length decrypted bytes, padding included, at its front.
                System.arraycopy(tmpDecryptData, 0, track2Data, 0, newTrack2Length);
                
                ServiceTracer.getInstance().writeLog(logicalName, this, "Track2 Data descrypt success.");

                tmpTrack2Data = null;
                tmpDecryptData = null;
            }
    
            if (hasTrack3)
            {
                int newTrack3Length = track3Length;
                
                if ((track3Length % 8) != 0)
                {
                    newTrack3Length = ((track3Length / 8) + 1) * 8;
                }
    
                byte[] tmpTrack3Data = new byte[newTrack3Length];
                byte[] tmpDecryptData = new byte[newTrack3Length];
                
                System.arraycopy(track3Data, 0, tmpTrack3Data, 0, track3Length);
                tmpDecryptData = TripleDes.decrypt(tmpTrack3Data);
                
                // Track 3 is written back the same way as track 2, keeping its full buffer and the
                // padded length.
                System.arraycopy(tmpDecryptData, 0, track3Data, 0, newTrack3Length);
                
                ServiceTracer.getInstance().writeLog(logicalName, this, "Track3 Data descrypt success.");

                tmpTrack3Data = null;
                tmpDecryptData = null;
            }
        }
        CommonUtility.Sleep(20);
        
        result = true;
        
        // trim drops the zero bytes left in the unused tail of each buffer, along with any leading
        // or trailing spaces of the track itself. An absent track, whose buffer is all zeros,
        // becomes an empty string.
        String track1 = new String(track1Data).trim();
        String track2 = new String(track2Data).trim();
        String track3 = new String(track3Data).trim();
       
        FireMsrData(track1, track2, track3);
       

            
        ServiceTracer.getInstance().writeLog(logicalName, this, "Track Data process completed!!!");
        
        
        if(result == false)
        {
            ServiceTracer.getInstance().writeLog(logicalName, this, "Failed to process of msr data.");
            return;
        }
    }

    
    /**
     * Scans msrBuffer once per track, first for the start sentinel and then for the end sentinel
     * followed by CR LF. It copies the bytes between them into the track buffers and sets the
     * hasTrack and length fields. Each search resumes where arrayIndex was left by the previous
     * track, except where it is reset to 0. All six sentinel arrays must be non-null and every
     * start sentinel must have at least one byte; otherwise the first comparison throws.
     */
    private void parseTracks(byte[] msrBuffer, int msrBufferCount) 
    {
    	int bufIndex = 0, arrayIndex= 0, trackBufferIndex = 0, startSentinelLen = 0, endSentinelLen = 0;     
    	boolean startSentinelFound = false;
    	boolean endSentinelFound = false;


        //Start Sentinel1    	
        startSentinelLen = startSentinel1.length;
        bufIndex = 0;
        
        // Matches startSentinel1 byte by byte, and a mismatch restarts the match at the sentinel's
        // first byte. On a full match, arrayIndex is moved past the sentinel before the break,
        // because the for-loop increment does not run after break.
        for(arrayIndex=0; arrayIndex < msrBufferCount; arrayIndex++)
    	{    	
         	if(startSentinel1[bufIndex] == msrBuffer[arrayIndex])
    		{
         		startSentinelFound = true;
         		bufIndex ++;
         		if(bufIndex == startSentinelLen)
         		{
         			arrayIndex++;
         			break;
         		}	
     		}
         	else
         	{
         		startSentinelFound = false;
         		bufIndex= 0;
         	}
        }
           
        if ( startSentinelFound == true )
        {        	
        	//End Sentinel1     		
        	String endSentinelStr = new String(endSentinel1) + "\r\n";
        	// A track ends only where its end sentinel is immediately followed by CR LF. bufIndex
        	// stays fixed at the track start, and trackBufferIndex - bufIndex counts the end
        	// characters matched so far.
        	endSentinelLen = endSentinelStr.length();
        	bufIndex = trackBufferIndex = arrayIndex;
        	// stays set when no byte is left to compare
        	endSentinelFound = true;
        	while(arrayIndex < msrBufferCount)
        	{    	
        		if(endSentinelStr.charAt(trackBufferIndex - bufIndex )== msrBuffer[arrayIndex])
        		{
        			endSentinelFound = true;
        			trackBufferIndex ++;
        			if(trackBufferIndex - bufIndex == endSentinelLen)
        			{
        				arrayIndex++;
        				break;
        			}	
        		}
        		else
        		{
        			endSentinelFound = false;
        			trackBufferIndex = bufIndex ;
        		}
        		arrayIndex++;        		
        	} 	
        	
        	if ( endSentinelFound == true)
        	{
        		// arrayIndex sits one past the LF, so subtracting endSentinelLen gives the index
        		// of the end sentinel's first byte. Example: for %B12?\r\n with sentinels % and ?,
        		// the track starts at 1 and ?\r\n matches at 4 to 6. arrayIndex becomes 7 and
        		// readLen 4, so track 1 holds B12 with length 3.
        		int readLen = arrayIndex - endSentinelLen;
        		// This copy loop reuses arrayIndex, so the track 2 search resumes at readLen,
        		// which is the first byte of track 1's end sentinel.
        		for(arrayIndex=bufIndex; arrayIndex<readLen ; arrayIndex++  )
    			{
    				track1Data[arrayIndex-bufIndex]=msrBuffer[arrayIndex];
    			} 
           		hasTrack1=true;
           		track1Length = readLen - bufIndex;
        	}
        }
        else
        {
        	// Without a track 1 start sentinel, the track 2 search begins at the start of the
        	// buffer.
        	arrayIndex = 0;
        }
        
        
        //Start Sentinel2 
        startSentinelLen = startSentinel2.length;
        bufIndex = 0;
        trackBufferIndex=0;
        startSentinelFound = false;
        
        // If track 1's start matched but its end did not, arrayIndex is already at msrBufferCount,
        // so no track 2 is found and track 3 is then searched from 0.
        while(arrayIndex < msrBufferCount)
    	{    	
         	if(startSentinel2[bufIndex] == msrBuffer[arrayIndex])
    		{
         		startSentinelFound = true;
         		bufIndex ++;
         		if(bufIndex == startSentinelLen)
         		{
         			arrayIndex++;
         			break;
         		}	
     		}
         	else
         	{
         		startSentinelFound = false;
         		bufIndex = 0;
         	}
         	arrayIndex++;
        }
           
        if ( startSentinelFound == true )
        {        	
        	//End Sentinel2     		
        	String endSentinelStr = new String(endSentinel2) + "\r\n";
        	endSentinelLen = endSentinelStr.length();
        	// Here bufIndex counts the matched end characters and trackBufferIndex keeps the track
        	// start, the reverse of the track 1 bookkeeping.
        	bufIndex = 0;
        	trackBufferIndex = arrayIndex;
        	// stays set when no byte is left to compare
        	endSentinelFound = true;
        	while(arrayIndex < msrBufferCount)
        	{    	
        		if(endSentinelStr.charAt(bufIndex)== msrBuffer[arrayIndex])
        		{
        			endSentinelFound = true;
        			bufIndex ++;
        			if(bufIndex == endSentinelLen)
        			{
        				arrayIndex++;
        				break;
        			}	
        		}
        		else
        		{
        			endSentinelFound = false;
        			bufIndex = 0;
        		}
        		arrayIndex++;        		
        	} 	
        	
        	if ( endSentinelFound == true)
        	{
        		int readLen = arrayIndex - endSentinelLen;
        		// The copy uses bufIndex, so arrayIndex stays just past track 2's CR LF, where the
        		// track 3 search begins.
        		for(bufIndex=trackBufferIndex; bufIndex<readLen ; bufIndex++  )
    			{
    				track2Data[bufIndex-trackBufferIndex]=msrBuffer[bufIndex];
    			} 
           		hasTrack2=true;
           		track2Length = readLen - trackBufferIndex;
        	}
        }
        
        //Start Sentinel3 
        startSentinelLen = startSentinel3.length;
        bufIndex = 0;
        trackBufferIndex=0;
        startSentinelFound = false;

        // track 3 is searched after track 2, or from the beginning of the buffer when track 2 is absent
        if (!hasTrack2)
        	arrayIndex = 0;
        
        while(arrayIndex < msrBufferCount)
    	{    	
         	if(startSentinel3[bufIndex] == msrBuffer[arrayIndex])
    		{
         		startSentinelFound = true;
         		bufIndex ++;
         		if(bufIndex == startSentinelLen)
         		{
         			arrayIndex++;
         			break;
         		}	
     		}
         	else
         	{
         		startSentinelFound = false;
         		bufIndex = 0;
         	}
         	arrayIndex++;
        }
           
        if ( startSentinelFound == true )
        {        	
        	//End Sentinel3     		
        	String endSentinelStr = new String(endSentinel3) + "\r\n";
        	endSentinelLen = endSentinelStr.length();
        	bufIndex = 0;
        	trackBufferIndex = arrayIndex;
        	// stays set when no byte is left to compare
        	endSentinelFound = true;
        	while(arrayIndex < msrBufferCount)
        	{    	
        		if(endSentinelStr.charAt(bufIndex)== msrBuffer[arrayIndex])
        		{
        			endSentinelFound = true;
        			bufIndex ++;
        			if(bufIndex == endSentinelLen)
        			{
        				arrayIndex++;
        				break;
        			}	
        		}
        		else
        		{
        			endSentinelFound = false;
        			bufIndex = 0;
        		}
        		arrayIndex++;        		
        	} 	
        	
        	if ( endSentinelFound == true)
        	{
        		// Same arithmetic as tracks 1 and 2: readLen is the index of the first byte of
        		// track 3's end sentinel.
        		int readLen = arrayIndex - endSentinelLen;
        		for(bufIndex=trackBufferIndex; bufIndex<readLen ; bufIndex++  )
    			{
    				track3Data[bufIndex-trackBufferIndex]=msrBuffer[bufIndex];
    			} 
           		hasTrack3=true;
           		track3Length = readLen - trackBufferIndex;
        	}
        }
	}
}

/*
 * Implements the JavaPOS LineDisplayService12 properties and methods on top of
 * LinedisplayBaseService, which holds all the state used here: capabilities, cursor, marquee
 * settings, the window array and resultCode. Setters log through ServiceTracer and call
 * checkPreCondition. On bad input they record resultCode and resultCodeExtended and then call
 * checkResultCode. Windows live in _arrWindows, with index 0 as the default window, and
 * setCurrentWindow swaps the live cursor and marquee fields in and out of those slots. Text is
 * mapped to codepage bytes and split into positioned packets by makeDisplayData. The packets are
 * then either queued in m_dataQueueList with a notify on this object, or written into the current
 * window's character buffer.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.services.linedisplay.command.DisplayCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.Arrays;

import jpos.JposException;
import jpos.services.LineDisplayService12;

/**
 * Declares no fields of its own; every getter here returns a field inherited from the base
 * service.
 */
public class LinedisplayService12 extends com.bixolon.jpos.services.linedisplay.LinedisplayBaseService implements LineDisplayService12
{
    public LinedisplayService12()
    {
    	super();
    }

    public int getCapBlink()
    {
        return capBlink;
    }

    public boolean getCapBrightness()
    {
        return capBrightness;
    }

    public int getCapCharacterSet()
    {
        return capCharacterSet;
    }

    public boolean getCapDescriptors()
    {
        return capDescriptors;
    }

    public boolean getCapHMarquee()
    {
        return capHMarquee;
    }

    public boolean getCapICharWait()
    {
        return capICharWait;
    }

    public boolean getCapVMarquee()
    {
        return capVMarquee;
    }

    public int getCharacterSet()
    {
        return characterSet;
    }

    /**
     * Looks up cs in the comma-separated characterSetList, and only a listed value can change the
     * codepage.
     */
    public void setCharacterSet(int cs) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setCharacterSet <characterSet : " + cs + ">");
         
        boolean bFlag = false;

        String[] codeString = characterSetList.split(",");

        for (int i = 0; i < codeString.length; i++)
        {
			int check = 0;
			// An entry that is not a plain integer is read up to its first '(' so that only the
			// leading number is compared; an entry "850(" followed by text compares as 850.
			try {
				check = Integer.parseInt(codeString[i]);
			} catch (NumberFormatException e){
				check = Integer.parseInt(codeString[i].substring(0, codeString[i].indexOf("(")));
			}

			// Entries that differ from cs are skipped, and the loop stops at the first match
			// because of the break after the switch.
			if (check != cs) continue;
			
			// Maps the JavaPOS character set number to the device codepage byte; for example a
			// listed 850 sets codepage 0x02, characterSet 850 and changeCodepage true.
			switch (cs)
            {
	            case 437:
	            case 998:
	            	codepage = 0x00;
	            	break;
	            	
	            case 1:
	            	codepage = 0x01;
	            	break;
	            	
	            case 850:
	            	codepage = 0x02;
	            	break;
	             
	            case 860:
	            	codepage = 0x03;
	            	break;
	            
	            case 863:
	            	codepage = 0x04;
	            	break;
	            	
	            case 865:
	            	codepage = 0x05;
	            	break;
	            
	            case 1250:
	            	codepage = 0x0e;
	            	break;
	            
	            case 1251:
	            	codepage = 0x0f;
	                break;
	            
	            case 1252:
	            	codepage = 0x10;
	            	break;
	            
	            case 866:
	            	codepage = 0x11;
	            	break;
	            	
	            case 852:
	            	codepage = 0x12;
	            	break;      
	            	
	            case 858:
	            	codepage = 0x13;
	            	break;
	            	
	            case 862:
                    codepage = 0x15;
                    break;
	            	
	            case 864:
	            	codepage = 0x1b;
	            	break;
	            	
	            case 1257:
	            	codepage = 0x1a;
	            	break;            
	            	
	            case 737:
	            	codepage = 0x1d;
	            	break;
	            	
	            case 857:
	            	codepage = 0x1f;
	            	break;
	            	
	            case 1253:
	            	codepage = 0x1e;
	            	break;
	            	
	            case 775:
	            	codepage = 0x1c;
	            	break;
	            	
	            case 1255:
	            	codepage = 0x21;
	            	break;
	            	
	            case 1256:
	            	codepage = 0x28;
	            	break;
	            case 20:
	            	codepage = 0x14;
	            	break;
	            case 855:
	            	codepage = 0x24;
	            	break;
	            case 928:
	            	codepage = 0x26;
	            	break;
	            case 1258:
	            	codepage = 0x29;
	            	break;
	            case 32:
	            	codepage = 0x20;
	            	break;
	            	
	            case 49:
	            	codepage = 0x31;
	            	break;	
	            	
	            case 50:
	            	codepage = 0x32;
	            	break;	
	            	
	            case 51:
	            	codepage = 0x33;
	            	break;	
	            	
	            case 1254:
	            	codepage = 0x19;
	                break;
	            
	            // A number that is in the list but has no mapping sets resultCode 106 and returns
	            // without throwing, leaving characterSet unchanged.
	            default:
	                resultCode = 106; // ILLEGAL
	                return;
            }

            characterSet = cs;
            changeCodepage = true;
			
            bFlag = true;
            break;
        }

        // Reached only when no list entry equalled cs; the error is traced before it is thrown.
        if (bFlag == false)
        {
            JposException je = new JposException(106, "The characterset is invalid");
			ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
            throw je;
        }
    }

    public String getCharacterSetList()
    {
        return characterSetList;
    }

    public int getColumns()
    {
        return columns;
    }

    public int getCurrentWindow()
    {
        return currentWindow;
    }

    public void setCurrentWindow(int currWindow) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setCurrentWindow <currentWindow : " + currWindow + ">");

        checkPreCondition(8);

        // Only the upper bound is tested, and currWindow equal to numOfWindows passes, because
        // created windows occupy slots 1 through numOfWindows.
        if (numOfWindows < currWindow)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; //  LIMIT
            checkResultCode();
        }

        // Save the current settings into the previous window
        _arrWindows[currentWindow].cursorType = cursorType;
        // rows and columns are stored as the window's height and width, so while a window is
        // current those fields describe that window rather than the device.
        _arrWindows[currentWindow].cursorRow = cursorRow;
        _arrWindows[currentWindow].cursorColumn = cursorColumn;
        _arrWindows[currentWindow].cursorUpdate = cursorUpdate;
        _arrWindows[currentWindow].marqueeType = marqueeType;
        _arrWindows[currentWindow].marqueeFormat = marqueeFormat;
        _arrWindows[currentWindow].marqueeUnitWait = marqueeUnitWait;
        _arrWindows[currentWindow].marqueeRepeatWait = marqueeRepeatWait;
        _arrWindows[currentWindow].interCharacterWait = interCharacterWait;
        _arrWindows[currentWindow].windowHeight = rows;
        _arrWindows[currentWindow].windowWidth = columns;

        // Load the settings of the new window
        cursorType = _arrWindows[currWindow].cursorType;
        cursorRow = _arrWindows[currWindow].cursorRow;
        cursorColumn = _arrWindows[currWindow].cursorColumn;
        cursorUpdate = _arrWindows[currWindow].cursorUpdate;
        marqueeType = _arrWindows[currWindow].marqueeType;
        marqueeFormat = _arrWindows[currWindow].marqueeFormat;
        marqueeUnitWait = _arrWindows[currWindow].marqueeUnitWait;
        marqueeRepeatWait = _arrWindows[currWindow].marqueeRepeatWait;
        interCharacterWait = _arrWindows[currWindow].interCharacterWait;
        rows = _arrWindows[currWindow].windowHeight;
        columns = _arrWindows[currWindow].windowWidth;

        currentWindow = currWindow;

		// nowWindowData must track the current window because save_WindowData writes characters
		// through it.
		nowWindowData = _arrWindows[currentWindow].windowData;
    }

    public int getCursorColumn()
    {
        return cursorColumn;
    }

    public void setCursorColumn(int cursorColumn) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setCursorColumn <cursorColumn : " + cursorColumn + ">");

        checkPreCondition(8);

        // The column may equal columns, one past the last cell, while setCursorRow below demands a
        // row strictly below rows; with 20 columns, 20 is accepted and 21 rejected.
        if ((cursorColumn > columns) || (cursorColumn < 0))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; //  LIMIT
            checkResultCode();
        }

        this.cursorColumn = cursorColumn;
    }

    public int getCursorRow()
    {
        return cursorRow;
    }

    public void setCursorRow(int cursorRow) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setCursorRow <cursorRow : " + cursorRow + ">");

        checkPreCondition(8);

        if ((cursorRow >= rows) || (cursorRow < 0))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // JPOS_EL_LIMIT
            checkResultCode();
        }

        this.cursorRow = cursorRow;
    }

    public boolean getCursorUpdate()
    {
        return cursorUpdate;
    }

    public void setCursorUpdate(boolean cursorUpdate) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setCursorUpdate <cursorUpdate : " + cursorUpdate + ">");

        checkPreCondition(8);
        this.cursorUpdate = cursorUpdate;
    }

    public int getDeviceBrightness()
    {
        return deviceBrightness;
    }

    /**
     * Ignores its argument, so deviceBrightness keeps its value.
     */
    public void setDeviceBrightness(int setDevBright)
    {
    }

    public int getDeviceColumns()
    {
        return deviceColumns;
    }

    public int getDeviceDescriptors()
    {
        return deviceDescriptors;
    }

    public int getDeviceRows()
    {
        return deviceRows;
    }

    public int getDeviceWindows()
    {
        return deviceWindows;
    }

    public int getInterCharacterWait()
    {
        return interCharacterWait;
    }

    public void setInterCharacterWait(int interCharacterWait) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setInterCharacter <interCharacterWait : " + interCharacterWait + ">");

        checkPreCondition(8);

        // The capability is tested before the range, so a device without capICharWait reports 106
        // with no extended code.
        if (capICharWait == false)
        {
            resultCode = 106; // ILLEGAL
            checkResultCode();
        }

        if (interCharacterWait < 0)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // JPOS_EL_LIMIT
            checkResultCode();
        }
        this.interCharacterWait = interCharacterWait;
    }

    public int getMarqueeFormat()
    {
    	// Reads the window slot rather than the field; setMarqueeFormat writes both so the two
    	// values agree.
    	return _arrWindows[currentWindow].marqueeFormat;
    }

    public void setMarqueeFormat(int marqueeFormat) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setMarqueeFormat <marqueeFormat : " + marqueeFormat + ">");

        checkPreCondition(8);
        
        this.marqueeFormat = marqueeFormat;
        _arrWindows[currentWindow].marqueeFormat = marqueeFormat;
    }

    public int getMarqueeRepeatWait()
    {
        return marqueeRepeatWait;
    }

    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setMarqueeRepeatWait <marqueeRepeatWait : " + marqueeRepeatWait + ">");

        checkPreCondition(8);

        if (marqueeRepeatWait < 0)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // JPOS_EL_LIMIT
            checkResultCode();
        }
        this.marqueeRepeatWait = marqueeRepeatWait;
        // Kept in step with the current window slot so that a later setCurrentWindow saves the
        // same value.
        _arrWindows[currentWindow].marqueeRepeatWait = marqueeRepeatWait;
    }

    public int getMarqueeType()
    {
    	return _arrWindows[currentWindow].marqueeType;
    }

    public void setMarqueeType(int marqueeType) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setMarqueeType <marqueeType : " + marqueeType + ">");

        checkPreCondition(8);

        // Accepts 0 through 5; types 3 and 4 additionally need capHMarquee, and types 1 and 2 need
        // capVMarquee.
        if ((marqueeType > 5) || (marqueeType < 0))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 302; // Unsupported
            checkResultCode();
        }

        if (((marqueeType == 3) ||
                (marqueeType == 4)) && (capHMarquee == false))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 302; // Unsupported
            checkResultCode();
        }

        if (((marqueeType == 1) ||
                (marqueeType == 2)) && (capVMarquee == false))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 302; // Unsupported
            checkResultCode();
        }

        // The default window does not support marquee
        if (currentWindow == 0)
        {
            resultCode = 106; // ILLEGAL
            checkResultCode();
        }

        this.marqueeType = marqueeType;

        _arrWindows[currentWindow].marqueeType = marqueeType;
        // Switching to the same window stores the live fields into its slot and reloads them, so
        // the slot and the fields match before the timer starts.
        setCurrentWindow(currentWindow);

        // Types 0 and 5 mark the window with nRepeat -1 and start no timer; any other type resets
        // nRepeat to 0 and creates the window's timer.
        if ((marqueeType != 0) &&
                (marqueeType != 5))
        {
            _arrWindows[currentWindow].nRepeat = 0;
            _arrWindows[currentWindow].createTimer();
        } else
        {
            _arrWindows[currentWindow].nRepeat = -1;
        }
    }

    public int getMarqueeUnitWait()
    {
        return marqueeUnitWait;
    }

    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "setMarqueeUnitWait <marqueeUnitWait : " + marqueeUnitWait + ">");

        checkPreCondition(8);

        if (marqueeUnitWait < 0)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // LIMIT
            checkResultCode();
        }
        this.marqueeUnitWait = marqueeUnitWait;
        _arrWindows[currentWindow].marqueeUnitWait = marqueeUnitWait;
    }

    public int getRows()
    {
        return rows;
    }

    public void clearDescriptors() throws JposException
    {
    	ServiceTracer.getInstance().writeLog(logicalName, this, "clearDescriptors");
    	resultCode = 106; // ILLEGAL
    	resultCodeExtended = 302; // Unsupported
    	checkResultCode();
    }

    public void clearText() throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "clearText");
        checkPreCondition(3);

        // Text cannot be cleared while a marquee type other than 0 or 5 is set.
        if ((marqueeType != 5) && (marqueeType != 0))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 305; // Marquee Type
            checkResultCode();
        }

        // On the default window the buffered window data is dropped and the cursor is homed, so
        // the cursor command below targets position 1,1.
        if (currentWindow == 0)
        {
            clearBufferQueue();
            cursorRow = 0;
            cursorColumn = 0;
        }
        
        byte[] cmdToSend = null;
        // The device-select command is prepended for every printerModel except 0xab.
        if( printerModel != 0xab )
        	cmdToSend = CommonUtility.insertTail( cmdToSend, DisplayCommand.selectDevice_ESC_Equal(2));
        
        // The zero-based cursor is passed plus one, so cursor (0,0) is sent as (1,1).
        cmdToSend = CommonUtility.insertTail( cmdToSend, DisplayCommand.moveCursorPos_US_Dollar(cursorColumn + 1, cursorRow + 1));
        cmdToSend = CommonUtility.insertTail( cmdToSend, DisplayCommand.clearScreen_FF());
        
		try 
		{
			o_WriteBuf(cmdToSend);
		} catch (JposException je) 
		{
			ServiceTracer.getInstance().writeError( logicalName, this, je.getErrorCode(), je );
			throw je;
		}
        // The cursor is reset only after a successful write; on failure the exception propagates
        // and the cursor keeps its value.
        cursorColumn = 0;
        cursorRow = 0;
    }

    private void clearBufferQueue() throws JposException
    { 
        ServiceTracer.getInstance().writeLog(logicalName, this, "clearBufferQueue");
 
        // The clearText flag is set before the precondition check and the buffer clear.
        clearText = true;
        
        checkPreCondition(3);
        // Called only from clearText when currentWindow is 0, so this empties the default window's
        // data.
        _arrWindows[currentWindow].windowData.clear();
    }

    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight,
            int viewportWidth, int windowHeight, int windowWidth) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "createWindow <viewportRow: "
                + viewportRow + ", viewportColumn: " + viewportColumn + ", viewportHeight: " + viewportHeight + ", viewportWidth: " + viewportWidth + ", windowHeight: " +
                windowHeight + ", windowWidth: " + windowWidth + ">");

        checkPreCondition(3);

        // Each check only records a code, and the single checkResultCode below acts on whatever
        // was set last.
        if (numOfWindows >= deviceWindows)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // LIMIT VALUE
        }
        if ((windowHeight > 512) || (windowWidth > 512))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // LIMIT VALUE
        }
        if (windowHeight < viewportHeight)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // LIMIT
        }
        if (windowWidth < viewportWidth)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // LIMIT
        }

        // Together with the next check, this refuses a window larger than its viewport in both
        // dimensions; a 2x20 viewport accepts a 2x40 window but not a 4x40 one.
        if ((viewportHeight < windowHeight) && (viewportWidth < windowWidth))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; //  LIMIT
        }

        if ((viewportWidth < windowWidth) && (viewportHeight < windowHeight))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // LIMIT
        }
        
        checkResultCode();
        // Cleared so that no earlier code lingers once all checks have passed.
        resultCode = 0;

        DisplayWindowInfo window = new DisplayWindowInfo(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth);
        // The count is incremented before storing, so the new window takes slot numOfWindows and
        // then becomes the current window.
        numOfWindows++;

        _arrWindows[numOfWindows] = window;

        setCurrentWindow(numOfWindows);
    }

    public void destroyWindow() throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "destroyWindow");
        checkPreCondition(3);

        if (currentWindow == 0)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 302; // Unsupported
            checkResultCode();
        }

        // The marquee timer is stopped before the slot is dropped, so it no longer runs for a
        // destroyed window.
        _arrWindows[currentWindow].stopTimer();

        int destroyed = currentWindow;
        // Switching to window 0 first saves the destroyed window's live fields into its slot. It
        // also leaves the default window current after the shift.
        setCurrentWindow(0); // Activate the default window
        // Shifts the later windows down one slot; with three windows, destroying window 1 moves
        // old 2 into slot 1 and old 3 into slot 2.
        for (int i = destroyed; i < numOfWindows; i++)
        {
            _arrWindows[i] = _arrWindows[i + 1];
        }
        numOfWindows--;
    }

    public void displayText(String data, int attribute) throws JposException
    {
        // Writes at the current cursor, which save_WindowData may advance when cursorUpdate is
        // set.
        displayTextAt(cursorRow, cursorColumn, data, attribute);
    }

    public void displayTextAt(int row, int column, String data, int attribute) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "displayText <row: "
                + row + ", column: " + column + ", data: " + data + ", attribute: " + attribute + ">");

        checkPreCondition(3);

        // Direct text output is refused while a scrolling marquee type is set.
        if ((marqueeType != 5) && (marqueeType != 0))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301;
            checkResultCode();
        }

    	// Attribute 1 derives blinkInterval as blinkRate / 50 when capBlink is nonzero, so a rate
    	// of 500 gives 10. With capBlink 0 the old interval stays. Any other attribute sets 0.
    	if (attribute == 1)
        {
	    	if (capBlink != 0)
            {
			    blinkInterval = blinkRate / 50;
            }
        } 
	    else
	    {
	    	blinkInterval = 0;
	    }
	    
        byte[] tmpData = null;

        for (int i = 0; i < data.length(); i++)
        {
        	char ch = data.charAt(i);
    		// Each character is mapped on its own and the resulting bytes are appended. The cast
    		// needs this object to be a StandardLinedisplayService at run time, or it fails with
    		// ClassCastException.
    		tmpData = CommonUtility.insertTail(tmpData, ((StandardLinedisplayService)this).getMapCodepageByte( Character.toString( ch ) ));
        }
        
        BQueue<Def_Dipacket> dp = new BQueue<Def_Dipacket>();
        makeDisplayData(tmpData, dp, attribute, row, column);

        // Only the default window without a marquee sends through m_dataQueueList. The move and
        // the wake-up happen under the same lock so the queue is not read halfway.
        if( (marqueeType == 0) && (currentWindow == 0) )
        {
        	// Queue the packets for writing instead of writing them directly
	        synchronized (this) 
            {
	        	while( !dp.isEmpty() )
	        	{
	        		Def_Dipacket packet = dp.pop();
	        		m_dataQueueList.addLast(packet);
	        	}
                chk_DataQueueList();
            }
        } 
        else if ( (marqueeType != 5) &&
                (marqueeType != 0) )
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 305; // Marquee Type
            checkResultCode();
        } else
        {
            // Other windows keep the data in their window data
        	save_WindowData(dp);
        	
            if (marqueeType == 0)
            {
            	// Marquee data is rebuilt only for type 0, after the buffer holds the new text.
            	_arrWindows[currentWindow].makeMarqueeData();
            }
        }        		
    }

    /**
     * Places each packet's bytes into the flat cChr and attr arrays of nowWindowData at index row
     * * columns + column, and optionally advances the cursor.
     */
    private void save_WindowData( BQueue<Def_Dipacket> dp )
    {
		while( !dp.isEmpty() )
		{
			Def_Dipacket packet = dp.pop();
			
	    	int curCol = packet.startColumn;
			int curRow = packet.startRow;
			int afterCur = curCol;
			
			// Shift all rows up by one when the previous packet filled the last row
			if( viewPortOver )
			{
				for( int i1=1; i1<=rows; i1++ )
				{
					for( int i2=0; i2<columns; i2++ )
					{
						nowWindowData.cChr[(i1-1) * columns + i2] = nowWindowData.cChr[i1*columns + i2];
						nowWindowData.attr[(i1-1) * columns + i2] = nowWindowData.attr[i1*columns + i2];
						if( (i1*columns+i2) > packet.dataSize )
						{
						    nowWindowData.cChr[i1*columns+i2] = 0x7f; //127
						    nowWindowData.attr[i1*columns+i2] = 0;
						}
					}
				}
			}
			
			for( int i = 0 ; i < packet.dataSize ; i++ )
			{
				nowWindowData.cChr[afterCur+curRow*columns] = ((char)packet.data[i]);
				
				// Attribute 2 is stored as 0x02 and every other attribute as 0x01.
				if( packet.attribute == 2 )
				{
					nowWindowData.attr[afterCur+curRow*columns] = 0x02;
				}
				else
				{
					nowWindowData.attr[afterCur+curRow*columns] = 0x01;
				}

				afterCur++;
			}

			if( cursorUpdate )
			{				
        		// With 20 columns, a packet at column 15 of 10 bytes gives dataLength 25. That
        		// moves the cursor one row down to column 5. An empty packet at 0,0 homes the
        		// cursor.
        		int dataLength = curCol + packet.dataSize;
        		cursorRow = curRow;
        		if ((dataLength / columns) > 0) {
        			cursorRow = curRow + (dataLength / columns);
        		}
        		cursorColumn = dataLength % columns;
            }
			
			// With 20 columns and 2 rows, a 15-byte packet at row 1 column 5 ends exactly at the
			// last cell and triggers the shift for the next packet.
			if( (packet.dataSize + curCol) == columns  && (curRow + 1) == rows ) 
			{
				viewPortOver = true;
			}
			else
			{
				viewPortOver = false;
			}
		}    	
    }
    
    /**
     * Copies dataSize bytes into a new packet, so tempData can be zeroed and reused afterwards. A
     * null data array is accepted only with a dataSize of 0.
     */
    private Def_Dipacket createDisplayData( 
    		byte[] data, int dataSize, 
    		int attribute, int startRow, int startColumn)
    {
    	Def_Dipacket packet = new Def_Dipacket();
    	packet.data = new byte[dataSize];
    	packet.dataSize = dataSize;
    	if( dataSize > 0 )
    		System.arraycopy( data, 0, packet.data, 0, dataSize );
    	packet.attribute = attribute;
    	packet.startRow = startRow;
    	packet.startColumn = startColumn;
    	
    	return packet;
    }

    // startRow, startColumn : Specify starting position when not line feed
    private void makeDisplayData( byte[] mixData, 
    		BQueue<Def_Dipacket> dp, int attribute, int startRow, int startColumn )
    {
    	if( mixData == null )
    		return;

    	int tempPos = 0;
    	// Fixed scratch buffer; a run is flushed before it passes the right edge, so tempPos never
    	// exceeds columns.
    	byte[] tempData = new byte[0x0040000];
    	
    	for(int i=0; i<mixData.length; i++)
    	{
    		switch( mixData[i] )
        	{
        	// CR flushes the pending run and moves to column 0 of the next row.
        	case 0x0d:		//CR 
        		if( tempPos > 0 )
        		{
    	    		Def_Dipacket packet = createDisplayData( 
    	    				tempData, tempPos, attribute, startRow, startColumn);
    	    		dp.addLast(packet);
    	    		Arrays.fill(tempData, (byte)0);
            		tempPos = 0;
        		}        		
        		startColumn = 0;
    			startRow++;
        		break;
        	// LF flushes and moves down a row but keeps startColumn. "AB", LF, "C" starting at
        	// column 0 puts C at column 0 of the next row, not column 2.
        	case 0x0a: 		//LF
        		if( tempPos > 0 )
        		{
	        		Def_Dipacket packet = createDisplayData( 
	    	    				tempData, tempPos, attribute, startRow, startColumn);
	    		    dp.addLast(packet);
	    		    Arrays.fill(tempData, (byte)0);
	        		tempPos = 0;
        		}
        		startRow++;
        		break;
        	default:
        		// Wraps when the run reaches the right edge. With 20 columns and startColumn 18,
        		// the third character flushes the two-character run at column 18 and starts a new
        		// run at column 0 of the next row.
        		if( (startColumn + tempPos) == columns )
        		{
	        		if( tempPos > 0 )
	        		{
		        		Def_Dipacket packet = createDisplayData( 
		    	    				tempData, tempPos, attribute, startRow, startColumn);
		    		    dp.addLast(packet);
		    		    Arrays.fill(tempData, (byte)0);
		        		tempPos = 0;
	        		}
	        		startColumn = 0;
    				startRow++;
        		}
        		tempData[tempPos++] = mixData[i];
        		break;
        	}
    		// Moving past the last row leaves startRow at rows - 1, so later text overwrites the
    		// last row after the scroll signalled by the empty packet.
    		if( startRow == rows )
    		{
    			// Past the last row: queue an empty packet with attribute 100 and stay on the last row
    			Def_Dipacket packet = createDisplayData( 
    		    				null, 0, 100, 0, 0);
    		    dp.addLast(packet);
    		    startRow--;
    		}
    	}
    	
		// Flushes the trailing run that no CR, LF or wrap closed.
		if( tempPos > 0 )
		{
    		Def_Dipacket packet = createDisplayData( 
    	    				tempData, tempPos, attribute, startRow, startColumn);
    	    dp.addLast(packet);
    	    Arrays.fill(tempData, (byte)0);
    		tempPos = 0;
		}
    }

    /**
     * The lock is re-entrant, so calling this from inside displayTextAt's synchronized block does
     * not block.
     */
    private void chk_DataQueueList()
    {
    	synchronized (this) 
    	{
	        if (m_dataQueueList.isEmpty())
	        {
	        	// state is set to 2 for an empty queue; for a non-empty queue it becomes 3 and one
	        	// thread waiting on this object is woken.
	        	state = 2;
	        }
	        else
	        {
	       	 	state = 3;
	       	 	this.notify();
	        }
    	}
    }

    public void refreshWindow(int window) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "refreshWindow <window: " + window + ">");

        checkPreCondition(3);

        // Reset first so that a code left by an earlier call cannot fail this one.
        resultCode = 0;

        if (numOfWindows >= deviceWindows)
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 301; // JPOS_EL_LIMIT
        }
        // Refused while a scrolling marquee type is set, recording extended code 304.
        if ((marqueeType != 0) &&
                (marqueeType != 5))
        {
            resultCode = 106; // ILLEGAL
            resultCodeExtended = 304; // JPOS_EL_NOTSTOPPED
        }

        checkResultCode();
        // Refreshing only makes the given window current through setCurrentWindow; no command is
        // written here.
        setCurrentWindow(window);
    }

    public void scrollText(int direction, int units) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "scrollText <direction: " + direction + ", units: " + units + ">");
        checkPreCondition(3);

        // Throws directly instead of going through resultCode, so resultCode is left as it was.
        if (interCharacterWait != 0 || marqueeType != 0)
        {
            throw new JposException(106, "Illegal");
        }
		
		byte[] cmdToSend = null;
    	// Each call returns fresh bytes that replace the previous ones, so only the last call's
    	// command is written. With units of 0 or less the loop never runs and null is passed to
    	// o_WriteBuf.
    	for (int i=0; i< units; i++) 
		{
    		cmdToSend = getScrollNowWindowData( direction );
		}
    		  	
    	try
    	{    	
    		o_WriteBuf( cmdToSend );
    	}
    	catch( JposException je )
    	{
			ServiceTracer.getInstance().writeError( logicalName, this, je.getErrorCode(), je );
			throw je;
    	}
    }

    /**
     * Descriptors are not supported: every call sets 106 with extended code 302, and
     * clearDescriptors behaves the same way.
     */
    public void setDescriptor(int descriptor, int attribute) throws JposException
    {
        ServiceTracer.getInstance().writeLog(logicalName, this, "descriptor <descriptor: " + descriptor + ", attribute: " + attribute + ">");

		resultCode = 106; // ILLEGAL
		resultCodeExtended = 302; // Unsupported
		checkResultCode();
    }
}

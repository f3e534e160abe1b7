/*
 * Runs the JavaPOS base-service life cycle for a line display and drives all output to it. open
 * reads the registry entry, switching to a linked printer's logical name when one is configured,
 * then loads the default properties and starts an event thread and a display-data thread. claim
 * opens the port and resets the device, and enabling restarts any active marquee timers. Text is
 * queued as Def_Dipacket objects; the data thread turns each one into command bytes, writes them
 * through o_WriteBuf, and copies the characters into the current window's buffer so scrolling and
 * marquee can redraw from it. Codepage and character set changes wait in flags and are sent at the
 * front of the next output.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.services.linedisplay.command.DisplayCommand;
import com.bixolon.jpos.services.linedisplay.command.LinedisplayCheckHealthDialog;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DirectIOEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

public class LinedisplayBaseService extends LinedisplayPropertiesService implements
		BaseService {

	/**
	 * Overwritten by claim's timeout argument before openPort uses it.
	 */
	private int claimTimeout = 5000;

	/**
	 * Set only by open, when the registry entry has a non-empty LinkedPrinter; o_WriteBuf then
	 * sends extra pass-through commands around every write.
	 */
	private boolean bCubeConnected;

	// Pending codepage / international character set changes
	boolean changeCodepage;
	/**
	 * prn_CheckPrinterSettings skips a negative value and leaves its flag set; as a signed byte,
	 * any value above 127 counts as negative.
	 */
	byte codepage;
	boolean changeIntlCharSet;
	/**
	 * directIO command 1 stores a value here only when it is in 0..15.
	 */
	byte diIntlCharSet;

	protected final int MAX_SETBITMAP_NUM = 5;
	/**
	 * Same length, 5, as MAX_SETBITMAP_NUM, so valid indexes are 0..4.
	 */
	protected boolean[] _bSaveBitmap = new boolean[5];

	// Set when the text is cleared, stops a character-by-character output in progress
	boolean clearText;

	/*
	 * private fun Description : Builds the commands for a pending codepage or
	 * international character set change and clears the pending flags
	 */
	private byte[] prn_CheckPrinterSettings() {
		// Returns null when nothing is pending, so callers can append the result without a check.
		// Each flag is cleared once its command has been added, so a change is sent only once.
		byte[] data = null;
		if (changeCodepage && codepage >= 0) {
			data = CommonUtility.insertTail(data, DisplayCommand
					.codepage_ESC_t(codepage));
			changeCodepage = false;
		}
		if (changeIntlCharSet && diIntlCharSet >= 0) {
			data = CommonUtility.insertTail(data, DisplayCommand
					.internationalCharSet_ESC_R(diIntlCharSet));
			changeIntlCharSet = false;
		}
		return data;

	}

	/*
	 * private fun Description : Set, Reset Blink Attribute
	 * 
	 * @int attribute : Sending Data Attribute
	 */
	private byte[] prn_CheckBlinkSettings(int attribute) {
		// Returns null when capBlink is 0. Otherwise attribute 1, the cursor attribute, gets
		// blinkInterval, and any other attribute gets interval 0, which ends blinking.
		byte[] data = null;
		if (capBlink != 0) {
			if (attribute == 1)
				data = DisplayCommand.setBlinkInterval_US_E(blinkInterval);
			else
				data = DisplayCommand.setBlinkInterval_US_E(0);
		}
		return data;
	}

	/**
	 * Callers set resultCode and resultCodeExtended before calling; this method reads them but
	 * does not reset them.
	 */
	protected void checkResultCode() throws JposException {
		if (resultCode != 0) {
			throw new JposException(resultCode, resultCodeExtended,
					getResultCodeString());
		}
	}

	private Thread displayDataHandler_Thread;
	private DisplayDataHandlerRunnable displayDataHandlerRunnable;
	/**
	 * Built by setDefaultValueOfProperty with deviceWindows + 1 slots, slot 0 being the full
	 * screen; loops over it stop at the first null slot.
	 */
	protected DisplayWindowInfo[] _arrWindows = null;

	// Display Operation extend properties
	protected int numOfWindows = 0; // current existed windows
	/**
	 * Points at the windowData of the current window; every cell the data thread writes goes here.
	 */
	protected DisplayData nowWindowData;

	// Queue of Display Data for Thread
	public BQueue<Def_Dipacket> m_dataQueueList;

	/**
	 * Shifts the current window's buffer in place by one step, using row stride columns (not
	 * windowWidth). Direction 1 moves every row up and blanks the last row, and 2 moves rows down
	 * and blanks row 0. Direction 3 moves each row's cells one column toward column 0, and any
	 * other value moves them toward the last column. Example, rows 2: after direction 1, row 0
	 * holds the old row 1 and row 1 is blank.
	 */
	void setScrollNowWindowData(int direction) {
		int width = this.columns;

		this.nowWindowData = this._arrWindows[this.currentWindow].windowData;

		if (direction == 1) // up direction
		{
			// Declared outside the loop so that afterwards i equals rows - 1, the row that gets
			// blanked.
			int i = 0;
			for(; i<this.rows-1; i++)
			{
				for(int j=0; j<this.columns; j++)
				{
					this.nowWindowData.cChr[i*width+j] = this.nowWindowData.cChr[(i+1)*width+j];
					this.nowWindowData.attr[i*width+j] = this.nowWindowData.attr[(i+1)*width+j];
				}  
			}
			for(int j=0;j<this.columns; j++)
			{
				this.nowWindowData.cChr[i*width+j] = DisplayData.Def_BlankChar;
				this.nowWindowData.attr[i*width+j] = DisplayData.Def_NormalAttr;
			}

		}
		else if (direction == 2) // down direction
		{
			for (int i = this.rows-1; i>0; i--) 
			{
				for (int j=0; j<this.columns; j++) 
				{
					this.nowWindowData.cChr[i*width+j] = this.nowWindowData.cChr[(i-1)*width+j];
					this.nowWindowData.attr[i*width+j]= this.nowWindowData.attr[(i-1)*width+j];
				}
			}
			for (int j=0; j<this.columns; j++) 
			{
				this.nowWindowData.cChr[j] = DisplayData.Def_BlankChar;
				this.nowWindowData.attr[j]= DisplayData.Def_NormalAttr;
			}
		}
		else if (direction == 3) // right direction
		{
			for (int i = 0; i<this.rows; i++)
			{
				for(int j=0; j<this.columns; j++)
				{
					if (j < this.columns-1)
					{
						this.nowWindowData.cChr[i*width+j] = this.nowWindowData.cChr[i*width+j+1];
						this.nowWindowData.attr[i*width+j] = this.nowWindowData.attr[i*width+j+1];
					}
					else
					{
						this.nowWindowData.cChr[i*width+j] = DisplayData.Def_BlankChar;
						// Horizontal shifts mark the freed cell with Def_CursorAttr, while
						// vertical shifts use Def_NormalAttr.
						this.nowWindowData.attr[i*width+j] = DisplayData.Def_CursorAttr;
					}
				}  
			}
		}
		else  // left direction
		{
			for (int i = 0; i<this.rows; i++)
			{
				for(int j=this.columns-1; j>-1; j--)
				{
					if (j > 0)
					{
						this.nowWindowData.cChr[i*width+j] = this.nowWindowData.cChr[i*width+j-1];
						this.nowWindowData.attr[i*width+j] = this.nowWindowData.attr[i*width+j-1];
					}
					else
					{
						this.nowWindowData.cChr[i*width] = DisplayData.Def_BlankChar;
						this.nowWindowData.attr[i*width] = DisplayData.Def_CursorAttr;
					}
				}  
			}
		}
	}

	/**
	 * Shifts the buffer first and then builds the redraw. For each viewport row it adds a 1-based
	 * cursor move to the viewport position, followed by the cells read from buffer index i *
	 * columns + j.
	 */
	byte[] getScrollNowWindowData(int dir) {
		byte[] data = null;

		int width = 0;

		boolean  reverseOn = false;
		boolean  reverseOldOn = false;

		width = this.columns;

		DisplayWindowInfo curWindow = _arrWindows[currentWindow];

		int viewportRow = curWindow.viewportRow;
		int viewportColumn = curWindow.viewportColumn;
		int viewportWidth = curWindow.viewportWidth;
		int viewportHeight = curWindow.viewportHeight;

		setScrollNowWindowData(dir); 

		data = prn_CheckPrinterSettings(); // for reset DeviceCodepage

		for (int i = 0; i < viewportHeight; i++) {
			data = CommonUtility.insertTail(data, DisplayCommand
					.moveCursorPos_US_Dollar(viewportColumn + 1, viewportRow
							+ i + 1));

			for (int j = 0; j < viewportWidth; j++) {
				if (nowWindowData.attr[i * width + j] == DisplayData.Def_ReverseAttr)
					reverseOn = true;
				else
					reverseOn = false;

				// reverseOldOn carries across cells and rows, so a reverse command is added only
				// when the attribute changes. Example: attributes N R R N give "on" before the
				// second cell and "off" before the fourth.
				if (reverseOn != reverseOldOn) {
					data = CommonUtility.insertTail(data, DisplayCommand
							.reverseCharacterMode_US_r((byte) (reverseOn ? 1
									: 0)));
					reverseOldOn = reverseOn;
				}
				data = CommonUtility.insertTail(data, (byte) nowWindowData.cChr[i
						* width + j]);
				// Only when the loop reaches the bottom-right cell of the whole display; this
				// happens only if the viewport covers that cell. The same two mode commands follow
				// a write that ends at the last column in the queue handler.
				if ((j == this.columns - 1) && (i == this.rows - 1))
					data = CommonUtility.insertTail(data, DisplayCommand
							.horizontalScrollMode_US_ETX());

				if ((j == this.columns - 1) && (i == this.rows - 1))
					data = CommonUtility.insertTail(data, DisplayCommand
							.overwriteMode_US_SOH());

			}
		}
		return data;
	}

	/**
	 * Holds two parallel arrays of 2048 * 128 = 262144 cells, indexed row * stride + column, both
	 * reset to blank with normal attribute.
	 */
	public class DisplayData {
		/**
		 * The attribute values are also what Def_Dipacket.attribute is compared against: 1 marks
		 * written text (and blinking in the handler), and 2 marks reverse.
		 */
		protected static final char Def_BlankChar = 0x7F;
		protected static final char Def_NormalAttr = 0;
		protected static final char Def_ReverseAttr = 2;
		protected static final char Def_CursorAttr = 1;

		char[] cChr = new char[2048 * 128];
		char[] attr = new char[2048 * 128];

		public DisplayData() {
			Arrays.fill(cChr, Def_BlankChar);
			Arrays.fill(attr, Def_NormalAttr);
		}

		/**
		 * Shows only the first six cells of row 0.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(this.cChr[0]);
			sb.append(this.cChr[1]);
			sb.append(this.cChr[2]);
			sb.append(this.cChr[3]);
			sb.append(this.cChr[4]);
			sb.append(this.cChr[5]);

			return sb.toString();
		}

		/**
		 * Holds this instance's lock while both arrays are refilled.
		 */
		public void clear() {
			synchronized (this) {
				Arrays.fill(cChr, Def_BlankChar);
				Arrays.fill(attr, Def_NormalAttr);
			}
		}
	}

	/**
	 * One queued write with a 0-based start position. attribute 0 or 1 is plain text, 2 is
	 * reverse, and 100 asks for a scroll-up redraw; a dataSize of 0 is skipped.
	 */
	public class Def_Dipacket {
		int startRow = 0;
		int startColumn = 0;
		int attribute = 0;
		int dataSize = 0;
		byte[] data = null;
	}

	/**
	 * Holds one window's viewport position and size on the display, its buffer size, its cursor
	 * and marquee settings, its own DisplayData, and a timer that drives the marquee.
	 */
	public class DisplayWindowInfo {
		// ViewPort Information
		int viewportRow;
		int viewportColumn;
		int viewportHeight;
		int viewportWidth;

		// All Window Data Size = Memory
		int windowHeight;
		int windowWidth;

		// Cursor Info
		int cursorType;
		int cursorRow;
		int cursorColumn;
		boolean cursorUpdate;

		// Marquee Info
		int marqueeType;
		int marqueeFormat;
		int marqueeUnitWait;
		int marqueeRepeatWait;
		int interCharacterWait;
		/**
		 * -1 means no marquee is running; setDeviceEnabled restarts the timer only when this
		 * differs from -1. makeMarqueeData uses it as the step counter.
		 */
		int nRepeat = -1;
		boolean isRunning;


		public DisplayWindowInfo(int viewportRow, int viewportColumn,
				int viewportHeight, int viewportWidth, int windowHeight,
				int windowWidth) {
			this.viewportRow = viewportRow;
			this.viewportColumn = viewportColumn;
			this.viewportHeight = viewportHeight;
			this.viewportWidth = viewportWidth;
			this.windowHeight = windowHeight;
			this.windowWidth = windowWidth;

			cursorType = 0;
			cursorRow = 0;
			cursorColumn = 0;
			cursorUpdate = true;

			marqueeType = 0;
			marqueeFormat = 0;
			marqueeUnitWait = 0;
			marqueeRepeatWait = 0;
			interCharacterWait = 0;
			nRepeat = -1;

			windowData = new DisplayData();
		}
		
		DisplayData windowData;
		
		/**
		 * Each timer tick copies part of the window buffer into a viewport-sized image, sends it,
		 * and advances nRepeat. Type 3 takes up to viewportWidth columns ending at column nRepeat:
		 * with viewportWidth 20 and nRepeat 5, window columns 0..4 go to view columns 15..19 under
		 * format 0, or to 0..4 otherwise. With nRepeat 25, columns 5..24 fill view columns 0..19.
		 * Type 0 copies the top-left viewport, and any other type returns with nothing sent.
		 */
		public void makeMarqueeData()
		{
			DisplayData viewData = new DisplayData();

			Arrays.fill(viewData.cChr, DisplayData.Def_BlankChar);
			Arrays.fill(viewData.attr, DisplayData.Def_NormalAttr);
			
			if (marqueeType == 3)
			{
				int startGetCo = 0;
				int getCount = 0;
				if (nRepeat > viewportWidth) {
					getCount = viewportWidth;
					startGetCo = nRepeat - viewportWidth;
				} else {
					getCount = nRepeat;
					startGetCo = 0;
				}

				int setStartPos = 0;
				if (this.marqueeFormat == 0)
					setStartPos = this.viewportWidth - getCount;
				else
					setStartPos = 0;

				// Marquee types walk windowHeight rows but use viewportWidth as the stride of the
				// view image.
				for (int i = 0; i < this.windowHeight; i++) {
					int start = setStartPos;
					for (int j = startGetCo; j < (startGetCo + getCount); j++) {
						viewData.cChr[(i * this.viewportWidth) + start] = this.windowData.cChr[(i * this.windowWidth)
						                                                                 + j];
						viewData.attr[(i * this.viewportWidth) + start] = this.windowData.attr[(i * this.windowWidth)
						                                                               + j];
						start++;
					}
				}
			}
			else if (marqueeType == 4)
			{
				// Type 4 reads from the right end of the buffer backwards. With windowWidth 40,
				// viewportWidth 20 and nRepeat 5, columns 39..35 go to view columns 4..0 under
				// format 0, or to 19..15 otherwise.
				int startGetCo = this.windowWidth - 1;
				int getCount = 0;
				if (nRepeat > viewportWidth) {
					getCount = viewportWidth;
					startGetCo = this.windowWidth - (nRepeat - viewportWidth) - 1;
				} else {
					getCount = nRepeat;
					startGetCo = this.windowWidth - 1;
				}

				int setstartPos = 0;
				if (marqueeFormat == 0)
					setstartPos = this.viewportWidth - (this.viewportWidth - getCount) - 1;
				else
					setstartPos = this.viewportWidth - 1;

				for (int i = 0; i < this.windowHeight; i++) {
					int start = setstartPos;
					int end = 0;
					// end is clamped to 0 when startGetCo - getCount is below -1, and the loop
					// stops before reaching end.
					if ((startGetCo - getCount) > -2)
						end = startGetCo - getCount;

					for (int j = startGetCo; j > end; j--) {
						viewData.cChr[(i * this.viewportWidth) + start] = this.windowData.cChr[(i * this.windowWidth)
						                                                                 + j];
						viewData.attr[(i * this.viewportWidth) + start] = this.windowData.attr[(i * this.windowWidth)
						                                                               + j];
						start--;
					}
				}
			}
			else if (marqueeType == 0)
			{
				for (int i=0; i<viewportHeight; i++) 
				{
					for (int j=0; j<viewportWidth; j++) 
					{
						viewData.cChr[(i*viewportWidth)+j] = this.windowData.cChr[(i*windowWidth)+j];
						viewData.attr[(i*viewportWidth)+j] = this.windowData.attr[(i*windowWidth)+j];
					}
				}
			}
			else
				return;


			int viewRealHeight = viewportHeight;

			int viewRealWidth = viewportWidth;
			int col = viewportColumn;
			int row = viewportRow;


			// Send Data to Printer
			byte [] data = null;

			// Unlike getScrollNowWindowData, each reverse cell gets its own on and off commands.
			data = prn_CheckPrinterSettings(); // for reset DeviceCodepage

			// Print Buffer + Line Feed
			for (int i = 0; i < viewRealHeight; i++) {
				data = CommonUtility.insertTail(data, DisplayCommand
						.moveCursorPos_US_Dollar(col + 1, row + i + 1));

				for (int j = 0; j < viewRealWidth; j++) {
					if (viewData.attr[i * viewportWidth + j] == DisplayData.Def_ReverseAttr)
						data = CommonUtility.insertTail(data, DisplayCommand
								.reverseCharacterMode_US_r((byte) 1));
					data = CommonUtility.insertTail(data, (byte) viewData.cChr[i
					                                                           * viewportWidth + j]);
					if (viewData.attr[i * viewportWidth + j] == DisplayData.Def_ReverseAttr)
						data = CommonUtility.insertTail(data, DisplayCommand
								.reverseCharacterMode_US_r((byte) 0));
				}
			}

			// A short write becomes error 106 through checkResultCode, which is caught and logged
			// along with any write error, so nothing leaves the timer task.
			try {
				int writeBytes = o_WriteBuf(data);
				if (writeBytes != data.length)
				{
					resultCode = 106;
					checkResultCode();
				}

			} catch (JposException je) {
				ServiceTracer.getInstance().writeError(logicalName, this,
						je.getErrorCode(), je);
			}

			// After nRepeat reaches windowWidth + 1 it restarts at 0 and the timer thread sleeps
			// marqueeRepeatWait ms. With windowWidth 40, one pass runs nRepeat 0..40.
			nRepeat++;

			if (nRepeat == this.windowWidth+1) {
				nRepeat = 0;
				CommonUtility.Sleep(marqueeRepeatWait);
			}
		}
		
	    /**
	     * This first task is never scheduled; createTimer builds a fresh Timer and TimerTask
	     * because java.util.Timer cannot schedule after cancel, and a task cannot be scheduled
	     * twice.
	     */
	    java.util.Timer timer = new java.util.Timer();
	    java.util.TimerTask task = new java.util.TimerTask() {
			
			@Override
			public void run() {
				makeMarqueeData();
			}
		};
		
		public void createTimer()
		{
			timer.cancel();
			timer = new java.util.Timer();
			task = new java.util.TimerTask() {
				@Override
				public void run() {
					makeMarqueeData();
				}
			};
			// The first run starts at once and repeats every marqueeUnitWait ms; java.util.Timer
			// throws IllegalArgumentException when this period is not positive.
			timer.scheduleAtFixedRate(task, 0, marqueeUnitWait);
		}
		
		public void stopTimer()
		{
			// After this call, only createTimer can start the marquee again.
			timer.cancel();
			timer.purge();
		}
	}

	class Size {
		int width;
		int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	class Point {
		int x;
		int y;

		public Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Polls the packet queue every 10 ms and sends each packet on this thread, so callers that
	 * queue text never wait for the port.
	 */
	class DisplayDataHandlerRunnable implements Runnable {
		private boolean displayDataHandlerTerminated = false;

		public DisplayDataHandlerRunnable() {
			m_dataQueueList = new BQueue<Def_Dipacket>();
			m_dataQueueList.clear(); // method in BQueue

		}

		/**
		 * run checks this flag only between drains, so stopping waits until the queue is empty.
		 */
		public void setTerminatedThread() {
			this.displayDataHandlerTerminated = true;
		}

		@Override
		public void run() {

			Def_Dipacket packet;
			byte[] cmd;

			while (true) {
				CommonUtility.Sleep(10);

				if (this.displayDataHandlerTerminated)
					break;

				cmd = null;

				while (!m_dataQueueList.isEmpty() ) {
					packet = (Def_Dipacket) m_dataQueueList.pop();

					// Cleared at the start of every packet, so only a clear that arrives during
					// this packet's per-character output can cut it short.
					clearText = false;

					if (packet.dataSize > 0) {
						// The cursor and blink prefix built here is sent only by the
						// interCharacterWait == 0 branch, which puts it in front of the text in
						// the same write.
						if (packet.attribute == DisplayData.Def_NormalAttr
								|| packet.attribute == DisplayData.Def_CursorAttr) {
							if(_arrWindows[currentWindow].marqueeType == 0)
							{
								cmd = CommonUtility.insertTail(cmd,
										DisplayCommand.moveCursorPos_US_Dollar(
												packet.startColumn + 1,
												packet.startRow + 1));
								boolean bBlink = false;
								if (packet.attribute == DisplayData.Def_CursorAttr)
									bBlink = true;

								cmd = CommonUtility
								.insertTail(cmd,
										DisplayCommand.setBlinkInterval_US_E(bBlink ? blinkInterval
												: 0));
							}
						}
						
						// x100 : Scroll Up Scroll Mode
						if (packet.attribute == 100) {
							byte[] data = null;
							
							data = getScrollNowWindowData(1);

							try {
								o_WriteBuf(data);

							} catch (JposException je) {
								ServiceTracer.getInstance().writeError(
										logicalName, this, je.getErrorCode(),
										je);
							}
							
							CommonUtility.Sleep(10);
							continue;
						}
						else if (interCharacterWait == 0) {
							int startRow = packet.startRow;
							int startColumn = packet.startColumn;
							int size = packet.dataSize;
							
							byte[] data = null;

							data = CommonUtility.insertTail(data, prn_CheckPrinterSettings()); // for reset
							// DeviceCodepage

							data = CommonUtility.insertTail(data, DisplayCommand
									.moveCursorPos_US_Dollar(startColumn + 1,
											startRow + 1));

							if (packet.attribute == DisplayData.Def_ReverseAttr)
								data = CommonUtility.insertTail(data, DisplayCommand
										.reverseCharacterMode_US_r((byte) 1));

							if (size > 0)
								data = CommonUtility.insertTail(data, packet.data);

							// Example: columns 20, rows 2, startRow 1, startColumn 15, size 5. The
							// text ends at the last cell, so both mode commands are added; on row
							// 0 only the overwrite command would be added.
							if ((size + startColumn == columns)
									&& (startRow + 1 == rows))
								data = CommonUtility
								.insertTail(data, DisplayCommand
										.horizontalScrollMode_US_ETX());

							if (size + startColumn == columns)
								data = CommonUtility.insertTail(data, DisplayCommand
										.overwriteMode_US_SOH());

							if (packet.attribute == DisplayData.Def_ReverseAttr)
								data = CommonUtility.insertTail(data, DisplayCommand
										.reverseCharacterMode_US_r((byte) 0));

							// cmd is cleared only after a successful write.
							cmd = CommonUtility.insertTail(cmd, data);

							try {
								o_WriteBuf(cmd);

								cmd = null;
								
							} catch (JposException je) {
								ServiceTracer.getInstance().writeError(
										logicalName, this, je.getErrorCode(),
										je);
							}

							// The buffer is updated from the packet even if the write failed. Text
							// that is not reverse is stored with Def_CursorAttr.
							int afterCur = startColumn;
							for (int k = 0; k < size; k++) {
								nowWindowData.cChr[afterCur
								                    + (startRow * columns)] = (char) packet.data[k];

								if (packet.attribute == DisplayData.Def_ReverseAttr)
									nowWindowData.attr[afterCur
									                    + (startRow * columns)] = DisplayData.Def_ReverseAttr;
								else
									nowWindowData.attr[afterCur
									                    + (startRow * columns)] = DisplayData.Def_CursorAttr;
								afterCur++;
							}

							// Wraps to the next row when the text ends at the last column: with
							// columns 20, startColumn 15 and size 5, the cursor moves to column 0
							// of startRow + 1. The row is not limited here.
							if (cursorUpdate) {
								cursorColumn = startColumn + size;
								cursorRow = startRow;
								if (cursorColumn == columns) {
									cursorColumn = 0;
									cursorRow++;
								}
							}

						} else {
							// Sends one character per write, each with its own position, optional
							// reverse, mode commands and blink setting, then sleeps
							// interCharacterWait ms.
							int startRow = packet.startRow;
							int startColumn = packet.startColumn;
							int size = packet.dataSize;

							byte[] sendData = packet.data;
							
							boolean doNotCursorUpdate = false;
							
							for(int i=0; i< size; i++) {
								// A clearText set by another thread stops the remaining characters
								// and leaves the cursor where it was.
								if (clearText) {
									clearText = false;
									doNotCursorUpdate = true;
									break;
								}
								
								byte[] data = null;
								data = CommonUtility.insertTail(data, prn_CheckPrinterSettings());
								data = CommonUtility.insertTail(data, DisplayCommand.moveCursorPos_US_Dollar(startColumn + 1, startRow + 1));

								if(packet.attribute == DisplayData.Def_ReverseAttr)
									data = CommonUtility.insertTail(data, DisplayCommand.reverseCharacterMode_US_r((byte) 1));

								if ((startColumn + 1 == columns) && (startRow + 1 == rows))
									data = CommonUtility.insertTail(data, DisplayCommand.horizontalScrollMode_US_ETX());

								data = CommonUtility.insertTail(data, sendData[i]);

								if (startColumn + 1 == columns)
									data = CommonUtility.insertTail(data, DisplayCommand.overwriteMode_US_SOH());

								if (packet.attribute == DisplayData.Def_ReverseAttr)
									data = CommonUtility.insertTail(data, DisplayCommand.reverseCharacterMode_US_r((byte) 0));

								data = CommonUtility.insertTail(data, prn_CheckBlinkSettings(packet.attribute));

								try {
									int writeBytes = o_WriteBuf(data);

									// On a short write, the unsent bytes starting at i are stored
									// back in the popped packet, and the loop continues with the
									// next character. Only characters whose write completed are
									// copied into the buffer.
									if (data.length != writeBytes) {                                         
										int len = size - i;
										byte[] temp = new byte[len];

										System.arraycopy(sendData, i, temp, 0, len); 
										packet.data = temp;
										packet.dataSize = len;
										packet.startColumn = startColumn;                                            
									} else {
										nowWindowData.cChr[startColumn + (startRow * columns)] = (char) sendData[i];
										if(packet.attribute == DisplayData.Def_ReverseAttr) nowWindowData.attr[startColumn + (startRow * columns)] = DisplayData.Def_ReverseAttr;
										else nowWindowData.attr[startColumn + (startRow * columns)] = DisplayData.Def_CursorAttr;
									}

									// Not reached when the write throws, so the next character is
									// placed at the same column.
									startColumn++;

									CommonUtility.Sleep(interCharacterWait);

								} catch (JposException je) {
									ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
								}
							}
							
							// The cursor follows the column where output stopped, wrapping to the
							// next row at columns.
							if (cursorUpdate && !doNotCursorUpdate) {
								cursorColumn = startColumn;
								cursorRow = startRow;

								if (cursorColumn == columns) {
									cursorColumn = 0;
									cursorRow++;
								}
							}
						}
					}

					CommonUtility.Sleep(10);
				}
			}
		}
	}
	/**
	 * open calls this after setDefaultValueOfProperty, so the windows and the buffer exist before
	 * the first packet arrives.
	 */
	private void startDisplayDataHandler() {
		this.displayDataHandlerRunnable = new DisplayDataHandlerRunnable();
		this.displayDataHandler_Thread = new Thread(this.displayDataHandlerRunnable);
		this.displayDataHandler_Thread.start();		
	}

	/**
	 * displayDataHandlerRunnable is null until startDisplayDataHandler runs, so calling this
	 * before open throws NullPointerException. An interrupt during join is ignored.
	 */
	public void stopDisplayDataHandler() {
		this.displayDataHandlerRunnable.setTerminatedThread();
		try {
			displayDataHandler_Thread.join(); 
		} catch (InterruptedException e) {
		}
	}

	/**
	 * synchronized so that writes from the data thread, marquee timers and directIO do not
	 * interleave on the port. Only the byte count of the data write is returned; the count from
	 * the pass-through write is overwritten.
	 */
	public synchronized int o_WriteBuf(byte[] data) throws JposException {
		int writtenByte = 0;
		
		final byte[] cmdPassThroughDisable = {(byte) 0x1B, 0x3D, 0x30}; 
		final byte[] cmdPassThroughEnable = {(byte) 0x1B, 0x3D, 0x20};
		
		try {
			if(bCubeConnected)
				writtenByte = commsManager.write(super.portID, cmdPassThroughEnable, 4);
			writtenByte = commsManager.write(super.portID, data,
					4);
			
			if(bCubeConnected)
				commsManager.write(super.portID, cmdPassThroughDisable, 4);

			return writtenByte;
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					je.getErrorCode(), je);
			throw je;
		}
	}

	// -- Properties
	public String getCheckHealthText() {
		return this.checkHealthText;
	}

	public boolean getClaimed() {
		return this.claimed;
	}

	public boolean getDeviceEnabled() {
		return this.deviceEnabled;
	}

	/**
	 * Clears the port before changing state. Enabling restarts the timer of each window with an
	 * active marquee and lets events fire; disabling freezes events and sets powerState 2000 and
	 * lastPower -1, but leaves the marquee timers running.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"DeviceEnabled in LinedisplayService : " + deviceEnabled);

		checkPreCondition(1);

		if (this.deviceEnabled != deviceEnabled) {
			commsManager.clear(portID, 4);

			this.deviceEnabled = deviceEnabled;

			if (this.deviceEnabled)
			{
				for (int i=0; i<_arrWindows.length; i++) 
				{
					if(_arrWindows[i] == null)
						break;

					if(_arrWindows[i].nRepeat != -1)
						_arrWindows[i].createTimer();

				}
				
				setFreezeEvents(false);
			}
			else {
				setFreezeEvents(true);
				this.powerState = 2000;
				this.lastPower = -1;
			}
		}

	}

	public String getDeviceServiceDescription() {
		return this.deviceServiceDescription;
	}

	public int getDeviceServiceVersion() {
		return this.deviceServiceVersion;
	}

	public boolean getFreezeEvents() {
		return this.freezeEvents;
	}

	/**
	 * Logs only on a real change; the event thread polls this value every 10 ms.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		if (this.freezeEvents != freezeEvents) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"setFreezeEvents:" + freezeEvents);
			this.freezeEvents = freezeEvents;
		}
	}

	public String getPhysicalDeviceDescription() throws JposException {
		return this.physicalDeviceDescription;
	}

	public String getPhysicalDeviceName() {
		return this.physicalDeviceName;
	}

	public int getState() {
		return this.state;
	}

	/**
	 * With a non-empty LinkedPrinter, the parent open runs under the printer's logical name. The
	 * display's own entry is then loaded again so that its properties are used. Defaults must load
	 * before the data thread starts, because the thread reads _arrWindows.
	 */
	@Override
	public void open(String logicalName, EventCallbacks cb)
			throws JposException {

		String orgLdn = logicalName;
		JposEntry jpos1 = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(logicalName);
		
		if(jpos1.getPropertyValue ("LinkedPrinter") != null)
		{
			String linkedPrinter = jpos1.getPropertyValue ("LinkedPrinter").toString ();
			
			if(linkedPrinter.length() > 0)
			{
				logicalName = linkedPrinter;
				bCubeConnected = true;
			}
				
		}
		
		super.open(logicalName, cb);

		jpos1 = JposServiceLoader.getManager().getEntryRegistry().getJposEntry(orgLdn);
		setJposEntry(jpos1);
		
		startEventThread();
		
		setDefaultValueOfProperty();
		
		startDisplayDataHandler();

		this.state = 2;
		opened = true;
	}

	/**
	 * Disables and releases first. The state check makes a second close do nothing; the data
	 * thread stops before the window timers and the event thread.
	 */
	public void close() throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
		"Close in LinedisplayService");

		if (this.deviceEnabled) {
			setDeviceEnabled(false);
		}

		if (this.claimed) {
			release();
		}

		if (this.state != 1)
		{
			commsManager.deletePortManager(this.portID,
					4);

			commsManager.resetDeviceService(this);
			this.setEventCallbacks(null);
			this.portID = 0;
			
			stopDisplayDataHandler();
			
			for (int i=0; i<_arrWindows.length; i++) 
			{
				if(_arrWindows[i] == null)
					break;
				
				_arrWindows[i].stopTimer();
				
			}
			
			stopEventThread();

			this.state = 1;
		}
	}

	/**
	 * On failure to open the port it throws 106 and stays unclaimed. The cast requires this object
	 * to be a StandardLinedisplayService. The two-byte reset and the status thread start run on
	 * every successful call, including when already claimed.
	 */
	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
		"+Claim in LinedisplayService");

		if (!this.claimed) {
			claimTimeout = timeout;

			if (!commsManager.openPort(this.portID, claimTimeout,
					4)) {
				JposException e = new JposException(106,
						"Can't connect linedisplay device.");
				ServiceTracer.getInstance().writeError(logicalName, this,
						e.getErrorCode(), e);
				throw e;
			} else {
				commsManager
				.setLineDisplayService((StandardLinedisplayService) this);
				this.claimed = true;

				lastPower = -1;
			}
		}

		if (this.getClaimed()) {
			commsManager.write(this.portID, new byte[] { 27, 64 },
					4, this.printerModel);
			commsManager.RunCheckStatusThread();
		}

		ServiceTracer.getInstance().writeLog(logicalName, this,
		"-Claim in LinedisplayService");
	}

	/**
	 * Throws 106 when not claimed, and also clears opened.
	 */
	public void release() throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
		"Release in LinedisplayService");

		if (this.deviceEnabled) {
			setDeviceEnabled(false);
		}

		if (this.claimed) {
			commsManager.closePort(this.portID, 4);
			commsManager.StopCheckStatusThread();
			commsManager.setLineDisplayService(null);
			this.claimed = false;

			this.opened = false;

		} else {
			throw new JposException(106, "Not claim");
		}
	}

	/**
	 * Levels 1 and 2 fail when powerState is 2003 or 2004: they set state 4, store the text, and
	 * throw 114 with extended code 107. Level 2 also shows a message through displayTextAt, and
	 * level 3 shows a modal dialog after a 100 ms pause.
	 */
	public void checkHealth(int level) throws JposException { 
		checkPreCondition(3);

		switch (level) {
		case 1:

			if (this.powerState == 2003
					|| this.powerState == 2004) {
				this.state = 4;
				this.checkHealthText = "Internal HealthCheck: Error - Display power is offline";
				throw new JposException(114,
						107,
						"Display power is offline");
			} else {
				this.checkHealthText = "Internal HealthCheck: Successful";

			}
			break;

		case 2:

			if (this.powerState == 2003
					|| this.powerState == 2004) {
				this.state = 4;
				this.checkHealthText = "External HealthCheck: Error - Display power is offline";
				throw new JposException(114,
						107,
						"Display power is offline");
			} else {
				this.checkHealthText = "External HealthCheck: Successful";

				String message = "[External HealthCheck]\r\n";
				message += "PhysicalDevice: " + getPhysicalDeviceName();
				((LinedisplayService12) this).displayTextAt(0, 0, message, 0);
			}
			break;

		case 3:
			LinedisplayCheckHealthDialog chw = new LinedisplayCheckHealthDialog(
					(StandardLinedisplayService) this);

			CommonUtility.Sleep(100);
			chw.doModal();

			break;

		default:
			throw new JposException(106, "Wrong level");
		}
	}

	/**
	 * Command 1 only stores a pending character set, which is sent with the next output. Command 0
	 * writes the raw bytes in object; its short-write error is caught and logged by the same try,
	 * so it does not reach the caller. Any other command throws 106 with extended code 301.
	 */
	public void directIO(int command, int[] data, Object object)
	throws JposException {
		byte[] buf;
		checkPreCondition(4);

		// The first else belongs to the range check, and the following else if belongs to command
		// == 1.
		if (command == 1)
			if (data[0] >= 0 && data[0] <= 15) {
				this.diIntlCharSet = (byte) data[0];
				this.changeIntlCharSet = true;
			} else {
				this.resultCode = 106;
				this.resultCodeExtended = 301;
				checkResultCode();
			}
		else if (command == 0) {
			buf = (byte[]) object;
			try {
				int writeBytes = o_WriteBuf(buf);

				if (writeBytes != buf.length) {
					this.resultCode = 106;
					this.resultCodeExtended = 303;
					checkResultCode();
				}
			} catch (JposException je) {
				ServiceTracer.getInstance().writeError(logicalName, this,
						je.getErrorCode(), je);
			}
		} else {
			this.resultCode = 106;
			this.resultCodeExtended = 301;
			checkResultCode();
		}
	}

	public void setCheckHealthText(String checkHealthText) {
		this.checkHealthText = checkHealthText;
	}

	/**
	 * Queued events are fired later by the event thread, once FreezeEvents is false.
	 */
	public void addEventQueue(JposEvent event) {
		eventQ.addLast(event);
	}

	// -- Event Thread
	BQueue<JposEvent> eventQ;
	private Thread eventThread;
	private EventThreadRunnable eventThreadRunnable;

	public void startEventThread() {
		eventThreadRunnable = new EventThreadRunnable();
		eventThread = new Thread(eventThreadRunnable);
		eventThread.start();
	}

	public void stopEventThread() {
		eventThreadRunnable.setTerminatedThread();
		try {
			eventThread.join();
		} catch (InterruptedException e) {
		}
	}

	class EventThreadRunnable implements Runnable {
		private boolean eventThreadTerminated;

		public EventThreadRunnable() {
			eventQ = new BQueue<JposEvent>();
		}

		public void setTerminatedThread() {
			this.eventThreadTerminated = true;
		}

		public boolean isEmptyEventQueue() {
			return eventQ.isEmpty();
		}

		/**
		 * While frozen, events wait in the queue. Termination is checked before the queue, so
		 * events still queued at stop are never fired. Only StatusUpdateEvent and DirectIOEvent
		 * are delivered; any other event is popped and dropped.
		 */
		public void run() {
			JposEvent event = null;

			while (true) {
				if (!this.eventThreadTerminated && freezeEvents) {
					CommonUtility.Sleep(10);
					continue;
				}

				if (this.eventThreadTerminated) {
					ServiceTracer.getInstance().writeDebug(logicalName, this,
							"event thread is terminated.");
					break;
				}

				if (eventQ.getLength() == 0) {
					CommonUtility.Sleep(10);
				}

				event = null;
				if (eventQ.getLength() > 0)
					event = (JposEvent) eventQ.pop();

				if (event != null) {
					if (event instanceof StatusUpdateEvent)
						eventCallbacks
						.fireStatusUpdateEvent((StatusUpdateEvent) event);
					else if (event instanceof DirectIOEvent)
						eventCallbacks.fireDirectIOEvent((DirectIOEvent) event);
				}
			}
		}
	}		

	/**
	 * Numbers are read with hexStringToInt and flags with Boolean.parseBoolean, which gives false
	 * for anything except "true" in any case, null included.
	 */
	public void setDefaultValueOfProperty() throws JposException {
		capCompareFirmwareVersion = Boolean.parseBoolean(getProperty("CapCompareFirmwareVersion"));
		capPowerReporting = CommonUtility.hexStringToInt(getProperty("CapPowerReporting"));
		capStatisticsReporting = Boolean.parseBoolean(getProperty("CapStatisticsReporting"));
		capUpdateFirmware = Boolean.parseBoolean(getProperty("CapUpdateFirmware"));
		capUpdateStatistics = Boolean.parseBoolean(getProperty("CapUpdateStatistics"));
		checkHealthText = getProperty("CheckHealthText");
		claimed = Boolean.parseBoolean(getProperty("Claimed"));
		deviceControlDescription = getProperty("ControlDescription");
		deviceControlVersion = CommonUtility.hexStringToInt(getProperty("DeviceControlVersion"));
		deviceEnabled = Boolean.parseBoolean(getProperty("DeviceEnabled"));
		deviceServiceDescription = getProperty("ServiceDescription");
		deviceServiceVersion = CommonUtility.hexStringToInt(getProperty("DeviceServiceVersion"));
		freezeEvents = Boolean.parseBoolean(getProperty("FreezeEvents"));
		powerNotify = CommonUtility.hexStringToInt(getProperty("PowerNotify"));
		powerState = CommonUtility.hexStringToInt(getProperty("PowerState"));
		physicalDeviceDescription = getProperty("PhysicalDeviceDescription");
		physicalDeviceName = getProperty("NAME");
		state = CommonUtility.hexStringToInt(getProperty("State"));

		// LinedisplayService1x
		rows = CommonUtility.hexStringToInt(getProperty("Rows"));
		columns = CommonUtility.hexStringToInt(getProperty("Columns"));
		capBrightness = Boolean.parseBoolean(getProperty("CapBrightness"));
		deviceRows = CommonUtility.hexStringToInt(getProperty("DeviceRows"));
		deviceColumns = CommonUtility.hexStringToInt(getProperty("DeviceColumns"));

		capCharacterSet = CommonUtility.hexStringToInt(getProperty("CapCharacterSet"));
		capCursorType = CommonUtility.hexStringToInt(getProperty("CapCursorType"));
		capCustomGlyph = Boolean.parseBoolean(getProperty("CapCustomGlyph"));
		capDescriptors = Boolean.parseBoolean(getProperty("CapDescriptors"));
		capMapCharacterSet = Boolean.parseBoolean(getProperty("CapMapCharacterSet"));
		capReadBack = CommonUtility.hexStringToInt(getProperty("CapReadBack"));
		capReverse = CommonUtility.hexStringToInt(getProperty("CapReverse"));
		capScreenMode = Boolean.parseBoolean(getProperty("CapScreenMode"));
		mapCharacterSet = Boolean.parseBoolean(getProperty("MapCharacterSet"));
		cursorType = CommonUtility.hexStringToInt(getProperty("CursorType"));
		deviceBrightness = CommonUtility.hexStringToInt(getProperty("DeviceBrightness"));
		deviceDescriptors = CommonUtility.hexStringToInt(getProperty("DeviceDescriptors"));
		customGlyphList = getProperty("CustomGlyphList");
		glyphHeight = CommonUtility.hexStringToInt(getProperty("GlyphHeight"));
		glyphWidth    = CommonUtility.hexStringToInt(getProperty("GlyphWidth"));
		screenMode = CommonUtility.hexStringToInt(getProperty("ScreenMode"));
		screenModeList = getProperty("ScreenModeList");

		capBlink = CommonUtility.hexStringToInt(getProperty("CapBlink"));
		capBlinkRate = Boolean.parseBoolean(getProperty("CapBlinkRate"));
		blinkRate = CommonUtility.hexStringToInt(getProperty("BlinkRate"));

		if(capBlink == 0) blinkRate = 0;
		
		// Integer division: blinkRate 500 gives interval 10, and anything below 50 gives 0, which
		// turns blinking off.
		blinkInterval = blinkRate / 50;

		deviceWindows = CommonUtility.hexStringToInt(getProperty("DeviceWindows"));

		// Only slot 0, covering the full rows × columns, is filled here; the other slots stay
		// null.
		this._arrWindows = new DisplayWindowInfo[deviceWindows + 1];

		_arrWindows[0] = new DisplayWindowInfo(0, 0, rows, columns, rows,
				columns);

		nowWindowData = _arrWindows[0].windowData;

		if(getProperty("linkedPrinter").equals(""))
			printerModel = CommonUtility.hexStringToInt(getProperty("CDW_LINKED_NUMBER"));

		capHMarquee = Boolean.parseBoolean(getProperty("CapHMarquee"));
		capVMarquee = Boolean.parseBoolean(getProperty("CapVMarquee"));
		capBitmap = Boolean.parseBoolean(getProperty("CapBitmap"));
		capICharWait = Boolean.parseBoolean(getProperty("CapICharWait"));

		maximumX = CommonUtility.hexStringToInt(getProperty("MaximumX"));
		maximumY = CommonUtility.hexStringToInt(getProperty("MaximumY"));
		characterSetList = getProperty("CharacterSetList");
		characterSet = CommonUtility.hexStringToInt(getProperty("CharacterSet"));

		// A failure is only printed and does not stop open.
		try {
			((LinedisplayService12) this).setCharacterSet(characterSet);
		} catch (JposException e) {
			e.printStackTrace();
		}
		// Makes the data thread track the cursor after each write.
		cursorUpdate = true;
	}
}

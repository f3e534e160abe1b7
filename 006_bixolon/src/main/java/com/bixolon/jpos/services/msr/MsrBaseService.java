/*
 * Implements the JavaPOS base lifecycle of a magnetic stripe reader service. open loads the
 * configured properties, starts an event dispatcher thread and creates a port manager. claim opens
 * that port, works out whether the reader encrypts and which sentinel mode it uses, and starts the
 * read thread; release and close undo these steps. Sentinel discovery sends byte commands and
 * polls the port with a small retry budget, which is longer and includes resends on Bluetooth
 * ports. Swiped track strings arrive through FireMsrData, which either feeds the interactive
 * health check or stores raw and parsed track fields and queues a data record. Calls must run
 * open, then claim, then setDeviceEnabled, because enabling and release need a claim and claim
 * uses the port ID that open creates.
 */
package com.bixolon.jpos.services.msr;

import com.bixolon.jpos.services.common.CommunicationManager;
import com.bixolon.jpos.services.msr.command.MSRCheckHealthDialog;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.JposEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

/**
 * Implementation of <code>BaseService</code> interface for the MSR device.
 *
 */
public class MsrBaseService extends MsrPropertiesService implements BaseService {

	/** Queues of pending events and of read card data. */
	BQueue eventQueue, dataQueue;
	/**
	 * Created by startEventThread during open and joined by stopEventThread during close; both
	 * stay null until open has run.
	 */
	private EventDispatcher eventDispatcher;
	private Thread eventThread;

	/** Default constructor */
	public MsrBaseService() {
		super();
		// close resets the power counter on this shared statistics instance.
		stats = Statistic.getInstance();
	}

	/**
	 * Checks the health of the MSR device.
	 * 
	 * @param level
	 *            1 or 2 reports whether the device power is offline; 3 runs the interactive check dialog
	 * @throws JposException
	 *             if the precondition check fails or the level is unknown
	 */
	public void checkHealth(int level) throws JposException {
		checkPreCondition(3);

		// Levels 1 and 2 only inspect the stored powerState and do no device I/O, so they report
		// whatever the last power update left behind.
		switch (level) {
		case 1:
		case 2:
			if(powerState == 2003)
			{	
				checkHealthText = "Internal HealthCheck: Error - Msr power is off or offline";
			}
			else
				checkHealthText = "Internal HealthCheck: Successful";
			break;
		case 3:
			MSRCheckHealthDialog dialog = new MSRCheckHealthDialog(this);
			// The flag is raised before the status thread starts and dropped only after it stops,
			// so swipes during the dialog go to the checkHealthTrack fields instead of the data
			// queue.
			checkhealthMode = true;
			dialog.runCheckStatusThread();
			dialog.doModal();
			dialog.stopCheckStatusThread();
			checkhealthMode = false;
			break;
		default:
			throw new JposException(106, "Wrong level");
		}
	}

	public void open(String jposLogicalName, EventCallbacks eventCbs) throws JposException {
		ServiceTracer.getInstance().startTracer();
		ServiceTracer.getInstance().writeLog(this, CommonUtility.getOSInformation());
		ServiceTracer.getInstance().writeLog(this, "open in MsrBaseService : " + jposLogicalName);
		
		// Each open builds a fresh communication manager and port parameters, which claim, release
		// and close all use through portID.
		commsManager = new CommunicationManager();
		portParam = createPortParameters();
		
		// On Windows, a USB port with a configured device name is probed first: an empty result
		// aborts open, and a differently named match replaces the configured name so the port
		// manager opens the device actually found.
		if(SystemUtils.IS_OS_WINDOWS && (portParam.getPortType().equalsIgnoreCase("USB") && !portParam.getUsbDeviceName().equals(""))) {			
			String usbDeviceName = commsManager.checkUsbPort(portParam);
			if(usbDeviceName.equals("")) {
				throw new JposException(107, "Not connected device.");
			}else if(!usbDeviceName.equalsIgnoreCase(portParam.getUsbDeviceName())){
				portParam.setUsbDeviceName(usbDeviceName);
			}
		}
		
		try {
			// Callbacks must be set before startEventThread, because the dispatcher captures
			// getEventCallbacks() when it is constructed.
			loadProperties();
			setEventCallbacks(eventCbs);

			startEventThread();
			portID = commsManager.createPortManager(portParam, 8);

			commsManager.setMSRService((StandardMSRService) this);
			state = JposConst.JPOS_S_IDLE;

		} catch (JposException ex) {
			// On a JposException the error is logged and rethrown, and state is not set to idle.
			ServiceTracer.getInstance().writeError(this, ex);
			ServiceTracer.getInstance().writeLog(this, "properties values set to static value.");
			cleanup();
			throw ex;
		}
	}

	public void close() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Close in MsrService");

		stats.resetPOWER_Count();
		// Disabling comes before release because setDeviceEnabled throws once claimed is false.
		if (deviceEnabled) {
			setDeviceEnabled(false);
		}
		if (claimed) {
			this.release();
		}

		// The teardown runs once; a second close finds the state already closed and skips it.
		if (state != JposConst.JPOS_S_CLOSED) {
			stopEventThread();
			state = JposConst.JPOS_S_CLOSED;
			commsManager.deletePortManager(portID, 8);
			commsManager.setMSRService(null);
			portID = 0;
			setEventCallbacks(null);
			
			ServiceTracer.getInstance().stopTracer();
		}
	}

	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Claim in MsrService : " + timeout);
		try {
			if (claimed == false) {
				// The same 8 is passed to every communication manager call in this class.
				if (commsManager.openPort(portID, timeout, 8) == false) {
					ServiceTracer.getInstance().writeError(this, "Can't open port.");
					throw new JposException(106, "Can't connect msr device.");
				}
				commsManager.setMSRService((StandardMSRService) this);

				// The response wait budget is 1000 for ordinary ports and 5000 for Bluetooth; it
				// is handed to checkEncryption.
				int timeoutSentinelOption = 1000;
				if (portType.equals("Bluetooth")) {
					timeoutSentinelOption = 5000;
				}				
										
				// When CheckSentinel is off, encryption and sentinelOption keep the values
				// loadProperties read from configuration.
				if (autoCheckSentinel)
				{
					encryption = checkEncryption(timeoutSentinelOption);
					if (!encryption) 
					{
						sentinelOption = readSentinelOption();
						// A negative option means the query timed out, returned a bad header or
						// failed, so the port is closed and unbound before the claim fails.
						if (sentinelOption < 0) {
							commsManager.closePort(portID, 8);
							commsManager.setMSRService(null);
							ServiceTracer.getInstance().writeError(this, "Can't read sentinel option.");
							throw new JposException(106, "Can't connect msr device.");
						}
					}
				}
				ServiceTracer.getInstance().writeLog(this, String.format("encryption=%s, sentinelOption=%d", encryption, sentinelOption));

				// An encrypting reader or sentinel option 2 needs the sentinel characters of all
				// three tracks; after a successful read the option is forced to 2.
				if (encryption == true || sentinelOption == 2) {
					if (readAllSentinels() == false) {
						commsManager.closePort(portID, 8);
						commsManager.setMSRService(null);
						ServiceTracer.getInstance().writeError(this, "Can't read sentinel characters.");
						throw new JposException(106, "Can't read sentinel characters.");
					}
					sentinelOption = 2;
				}
				
				else {					
					commsManager.write(portID, new byte[1], 8);
				}
		
				// The read thread starts only after the sentinel exchange, which reads replies
				// straight from the port.
				commsManager.RunMsrReadThread();
				claimed = true;
			}

		} catch (Exception ex) {
			ServiceTracer.getInstance().writeError(this, ex);
			throw new JposException(111, ex.getMessage());
		}
	}

	/**
	 * Requests one track's sentinel characters and stores them in the startSentinelN/endSentinelN
	 * fields for that track, returning false on write failure, timeout or a malformed reply.
	 */
	private boolean readSentinel(int track) throws JposException {

		// The last request byte is replaced by the track digit, so track 2 sends '2'; the reply's
		// third byte must echo the same digit.
		byte[] msgByte = new byte[] { 0x08, 'M', 'S', 0x02, 0x00, '4', '1' };
		byte[] resultByte = null;
		// The timeout counts empty polls of 100 ms each: about 0.5 s normally and 3.6 s on
		// Bluetooth. Polls that return data do not consume it.
		int totalNumByte = 0, timeout = 5;
		boolean readCompleted = false;
		
		if (portType.equals("Bluetooth")) {
			timeout = 36;
		}		
		
		// Request
		msgByte[6] = (byte) ('0' + track);
		try {
			if (commsManager.write(portID, msgByte, 8) != msgByte.length) {
				ServiceTracer.getInstance().writeError(this, "READ_DynamicSentinel : Fail to write");
				return false;
			}

			// Response
			for (;;) {
				int available = commsManager.readAvailable(portID, 8);
				if (available == 0) {
					timeout--;
					CommonUtility.Sleep(100);
					// Resend the request over Bluetooth while no answer has arrived
					if (portType.equals("Bluetooth") && (timeout == 16 || timeout == 26)) {
						// With a budget of 36, the resends happen after 10 and 20 empty polls.
						commsManager.write(portID, msgByte, 8);
					}
					if (timeout == 0) {
						break;
					}
				} else {
					byte[] tmpDataByte = new byte[available];
					int readLength = commsManager.read(portID, tmpDataByte, available, 100, 8);
					// Replies may arrive in pieces, so chunks are appended and totalNumByte tracks
					// the accumulated length.
					resultByte = CommonUtility.insertTail(resultByte, tmpDataByte);
					totalNumByte += readLength;

					// Discard leading bytes until the response starts with '7'
					while (resultByte.length > 0 && resultByte[0] != 55 && resultByte[0] != 55) {
						resultByte = CommonUtility.subBytes(resultByte, 1, resultByte.length - 1);
						totalNumByte--;
					}

					// A reply counts as complete once the buffer starts with '7' and ends with a
					// zero byte; otherwise polling continues.
					if (resultByte.length > 0 && resultByte[0] == 55 && resultByte[totalNumByte - 1] == 0) {
						readCompleted = true;
						break;
					}
				}
			}
		} catch (JposException ex) {
			ServiceTracer.getInstance().writeError(this, ex);
			return false;
		} finally {
			if (portType.equals("Bluetooth")) {
				commsManager.clear(portID, 8);
			}
		}
		
		if (!readCompleted) 
		{
			ServiceTracer.getInstance().writeError(this, String.format("READ_DynamicSentinel : failed to read track%d sentinel. read bytes=%d", track, totalNumByte));
			return false;
		}

		int separatorCnt = 0;
		// Locates the header '7', 0x81, track digit and trims the buffer to run from that header
		// through its first following zero byte.
		for(int i = 0; i < resultByte.length - 2; i++) {								
			if((resultByte[i] == 55) && (resultByte[i + 1] == -127) && (resultByte[i + 2] == msgByte[6])) {										
				int endIndex = resultByte.length - i;
				for(int j = 0; j < resultByte.length - (i + 3); j++) {
					if(resultByte[j + i + 3] == 0) {
						endIndex = j + 3 - i;
						break;															
					}															
				}
				
				if(i == 0 && endIndex == resultByte.length - 1) {	
					resultByte = CommonUtility.subBytes(resultByte, i, endIndex + 1);
					break;
				}
				
				resultByte = CommonUtility.subBytes(resultByte, i, endIndex + 1);
				break;										
			}
		}
		
		int size = resultByte.length;

		// Response data = '7', 0x81, Track#, start sentinel, 0x1F, end sentinel, 0x00
		if (resultByte[0] == 55 && resultByte[1] == -127 && resultByte[2] == msgByte[6] && resultByte[size - 1] == 0) 
		{																
			int startPos = 3, endPos = 0;
			
			// Scans for 0x1F separators. endPos ends on the last separator accepted, and a
			// separator more than 10 bytes past startPos stops the scan.
			for (int i = startPos; i < size; i++)
				if (resultByte[i] == 0x1F) {
					if (i - startPos > 10) {
						// Start sentinel exceeds the maximum length
						ServiceTracer.getInstance().writeError(this, String.format("READ_DynamicSentinel : over the length track%d start sentinel", track));
						break;
					}						
					separatorCnt++;
					endPos = i;
				}

			if (separatorCnt < 1) {
				ServiceTracer.getInstance().writeError(this, String.format("READ_DynamicSentinel : failed to process track%d sentinel", track));
				return false;
			}

			// The 100-byte scratch buffers are copied into exactly sized arrays below.
			byte[] startSentinel = new byte[100];
			byte[] endSentinel = new byte[100];

			System.arraycopy(resultByte, startPos, startSentinel, 0, endPos - startPos);
			System.arraycopy(resultByte, endPos + 1, endSentinel, 0, size - endPos - 2);

			// Example: the frame '7', 0x81, '1', S, 0x1F, E, 0x00 has size 7 and endPos 4, giving
			// startSize 4 - 3 = 1 (S) and endSize 7 - 4 - 2 = 1 (E), with the terminator excluded.
			int startSize = endPos - startPos;
			int endSize = size - endPos - 2;
			if (track == 1) {
				startSentinel1 = new byte[startSize];
				System.arraycopy(startSentinel, 0, startSentinel1, 0, startSize);
				endSentinel1 = new byte[endSize];
				System.arraycopy(endSentinel, 0, endSentinel1, 0, endSize);
			}

			if (track == 2) {
				startSentinel2 = new byte[startSize];
				System.arraycopy(startSentinel, 0, startSentinel2, 0, startSize);
				endSentinel2 = new byte[endSize];
				System.arraycopy(endSentinel, 0, endSentinel2, 0, endSize);
			}

			if (track == 3) {
				startSentinel3 = new byte[startSize];
				System.arraycopy(startSentinel, 0, startSentinel3, 0, startSize);
				endSentinel3 = new byte[endSize];
				System.arraycopy(endSentinel, 0, endSentinel3, 0, endSize);
			}
		}

		if (separatorCnt < 1) {
			ServiceTracer.getInstance().writeError(this, String.format("READ_DynamicSentinel : Invalid track%d sentinel data format", track));
			return false;
		}

		return true;
	}

	private boolean readAllSentinels() throws JposException {

		ServiceTracer.getInstance().writeLog(this, "+READ_DynamicSentinel");

		// The reads stop at the first failing track, so later tracks keep their earlier sentinel
		// values.
		if (readSentinel(1) == false)
			return false;

		if (readSentinel(2) == false)
			return false;

		if (readSentinel(3) == false)
			return false;

		ServiceTracer.getInstance().writeLog(this, "-READ_DynamicSentinel");

		return true;
	}

	/**
	 * Queries the reader's sentinel option and returns it as a small integer, or -1 on timeout, a
	 * wrong header or an I/O error.
	 */
	private int readSentinelOption() {
		try {

			byte[] data;
			byte[] tmpData = new byte[] { 0x1D, '(', 'E', 0x02, 0x00, 0x04, 0x08 };
			this.commsManager.write(this.portID, tmpData, 8);
			int count = 5;
			CommonUtility.Sleep(100);

			if (portType.equals("Bluetooth")) {
				count = 36;
			}

			// Each pass sleeps about 200 ms and ends early once at least 11 bytes are waiting. The
			// count is 5 passes normally and 36 on Bluetooth, with resends at counts 26 and 16.
			do {
				CommonUtility.Sleep(100);
				int available = this.commsManager.readAvailable(this.portID, 8);
				if (available >= 11)
					break;

				if (portType.equals("Bluetooth")) {
					if (count == 16 || count == 26) {
						this.commsManager.write(this.portID, new byte[] { 0x1D, '(', 'E', 0x02, 0x00, 0x04, 0x08 }, 8);
					}
				}

				CommonUtility.Sleep(100);
				count--;

			} while (count != 0);

			int available = this.commsManager.readAvailable(this.portID, 8);
			if (available == 0)
				return -1;

			data = new byte[available];
			this.commsManager.read(this.portID, data, data.length, 100, 8);

			if (data[0] == '7' && data[1] == '!') {
				if (portType.equals("Bluetooth")) {
					available = this.commsManager.readAvailable(this.portID, 8);
					if (available != 0)
						this.commsManager.clear(this.portID, 8);
				}

				ServiceTracer.getInstance().writeLog(this, "-READ_SentinelOption : " +  (data[4] - '0' + (data[3] - '0') * 2) );
				// Two ASCII digits are combined as data[4] + 2 * data[3]. For example, '1' at
				// index 3 and '0' at index 4 give 2, the value that makes claim read all
				// sentinels.
				return data[4] - '0' + (data[3] - '0') * 2;
			} else
				return -1;
		} catch (JposException ex) {
			return -1;
		}
	}

	/**
	 * Asks the reader whether it encrypts and returns true only when the first 0 or 1 byte in a
	 * reply is 1; a timeout or error yields false.
	 */
	private boolean checkEncryption(int timeout) {
		try {

			byte[] data;
			boolean parsingEnd = false, encryption = false;
			byte[] tmpData = new byte[] { 0x08, 'M', 'S', 0x02, 0x00, '5' };
			this.commsManager.write(this.portID, tmpData, 8);
			int count = 5;
			CommonUtility.Sleep(100);
			if (portType.equals("Bluetooth")) {
				count = 30;
			}

			// Only empty polls lower the count: about 0.5 s normally and 3 s on Bluetooth, with
			// resends at counts 20 and 10.
			do {
				CommonUtility.Sleep(100);
				int available = this.commsManager.readAvailable(this.portID, 8);
				if (available < 1) {
					if (available == 0) {
						count--;
						CommonUtility.Sleep(100);

						if (portType.equals("Bluetooth")) {
							if (count == 10 || count == 20) {
								this.commsManager.write(this.portID, tmpData, 8);
							}
						}

						if (count == 0)
							break;
					}
					continue;
				}

				data = new byte[available];
				this.commsManager.read(this.portID, data, data.length, 100, 8);
				// The first byte equal to 0 or 1 decides the answer; other bytes in the reply are
				// ignored.
				for (int i = 0; i < data.length; i++) {
					if (data[i] == 0 || data[i] == 1) {
						encryption = (data[i] == 1) ? true : false;
						parsingEnd = true;
						break;
					}
				}

				if (parsingEnd)
					break;

			} while (true);

			if (parsingEnd)
				return encryption;

			return false;

		} catch (JposException ex) {
			return false;
		}

	}

	public void release() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Release in MsrService");
		// Disabling happens while the claim still holds, since setDeviceEnabled requires it.
		if (deviceEnabled) {
			setDeviceEnabled(false);
		}

		// The read thread is stopped before the port is closed, so it never reads from a closed
		// port.
		if (claimed) {
			commsManager.StopMsrReadThread();
			commsManager.closePort(portID, 8);
			claimed = false;
		} else {
			throw new JposException(106, "Not claim");
		}
	}

	public void directIO(int command, int[] data, Object object) {
	}

	public String getCheckHealthText() {
		return checkHealthText;
	}

	public boolean getClaimed() {
		return claimed;
	}

	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	public String getDeviceServiceDescription() {
		return deviceServiceDescription;
	}

	public int getDeviceServiceVersion() {
		return deviceServiceVersion;
	}

	public boolean getFreezeEvents() {
		return freezeEvents;
	}

	public String getPhysicalDeviceDescription() {
		return physicalDeviceDescription;
	}

	public String getPhysicalDeviceName() {
		return physicalDeviceName;
	}

	public int getState() {
		return state;
	}

	/**
	 * Sets the <code>DeviceEnabled</code> property in the Device Service to the value specified. Enabling clears the port and unfreezes
	 * events; disabling freezes events and resets the power state.
	 * 
	 * @param deviceEnabled
	 *            The new value for the DeviceEnabled property.
	 * @throws JposException
	 *             if the device is not claimed
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		if (!claimed) {
			throw new JposException(106, "Claim for cashdrawer is not enable");
		}

		// Setting the current value again does nothing, so the port is not cleared twice.
		if (this.deviceEnabled != deviceEnabled) {
			this.deviceEnabled = deviceEnabled;
			if (deviceEnabled == true) {
				commsManager.clear(portID, 8);
				setFreezeEvents(false);
			} else {
				setFreezeEvents(true);
				powerState = JposConst.JPOS_PS_UNKNOWN;
				lastPowerSUE = -1;
			}
		}
	}

	public void setFreezeEvents(boolean freezeEvents) {
		// Logs and assigns only on a change; unlike setDeviceEnabled, it requires no claim.
		if(this.freezeEvents != freezeEvents) {
			ServiceTracer.getInstance().writeLog(this, "setFreezeEvents:" + freezeEvents);
			this.freezeEvents = freezeEvents;
		}
	}

	/**
	 * Runs before every stored swipe, so fields that the current swipe leaves unset read as empty
	 * instead of keeping earlier values.
	 */
	private void resetTrackData() {
		track1Data = new byte[0];
		track2Data = new byte[0];
		track3Data = new byte[0];
		accountNumber = "";
		expirationDate = "";
		firstName = "";
		middleInitial = "";
		serviceCode = "";
		suffix = "";
		surname = "";
		title = "";
		track1DiscretionaryData = new byte[0];
		track1EncryptedData = new byte[0];
		track1EncryptedDataLength = 0;
		track2DiscretionaryData = new byte[0];
		track2EncryptedData = new byte[0];
		track2EncryptedDataLength = 0;
		track3EncryptedData = new byte[0];
		track3EncryptedDataLength = 0;
		track4Data = new byte[0];
		track4EncryptedData = new byte[0];
		track4EncryptedDataLength = 0;
	}

	/**
	 * Copies each non-empty track into its raw field when its bit is set in tracksToRead (1, 2 or
	 * 4); with transmitSentinels on, the bytes are framed as start sentinel, data, end sentinel.
	 */
	private void storeTrackData(String data1, String data2, String data3) {

		if (data1.length() > 0) {
			// loadProperties sets tracksToRead to 7, so by default all three bits pass.
			if ((tracksToRead & 0x01) == 0x01) {
				if (transmitSentinels == false) {
					track1Data = data1.getBytes();
				} else {
					byte[] tmpData = startSentinel1;
					tmpData = CommonUtility.insertTail(tmpData, data1.getBytes());
					tmpData = CommonUtility.insertTail(tmpData, endSentinel1);
					track1Data = tmpData;
				}
			}
		}

		if (data2.length() > 0) {
			if ((tracksToRead & 0x02) == 0x02) {
				if (transmitSentinels == false) {
					track2Data = data2.getBytes();
				} else {
					byte[] tmpData = startSentinel2;
					tmpData = CommonUtility.insertTail(tmpData, data2.getBytes());
					tmpData = CommonUtility.insertTail(tmpData, endSentinel2);
					track2Data = tmpData;
				}
			}
		}

		if (data3.length() > 0) {
			if ((tracksToRead & 0x04) == 0x04) {
				if (transmitSentinels == false) {
					track3Data = data3.getBytes();
				} else {
					byte[] tmpData = startSentinel3;
					tmpData = CommonUtility.insertTail(tmpData, data3.getBytes());
					tmpData = CommonUtility.insertTail(tmpData, endSentinel3);
					track3Data = tmpData;
				}
			}
		}
	}

	/**
	 * Splits decoded tracks into card fields only when parseDecodeData is set; track 3 and track 4
	 * are not parsed.
	 */
	private void parseTrackData(String data1, String data2, String data3, String data4) {

		if (parseDecodeData == true) {
			// Example: "123=4567890rest" has '=' at 3, giving account "123", expiration "4567",
			// service code "890" and discretionary "rest".
			if (data2.length() > 0) {
				int index = 0;
				index = data2.indexOf("=", index);
				// With no '=', the account number stays empty and the fixed-width fields are taken
				// from index 1 onward.
				if (index == -1)
					index = 0;
				if (index > 0)
					accountNumber = data2.substring(0, index);
				expirationDate = data2.substring(index + 1, index + 1 + 4);
				serviceCode = data2.substring(index + 1 + 4, index + 1 + 4 + 3);
				track2DiscretionaryData = data2.substring(index + 1 + 4 + 3, data2.length()).getBytes();
			}

			// Example: "X^AB/CD E^1234567rest" gives surname "AB", first name "CD" and middle
			// initial "E", and discretionary data starts 8 characters after the second '^', which
			// yields "rest".
			if (data1.length() > 0) {
				int index = 0;
				int nextIndex = 0;

				try {
					index = data1.indexOf("^", 0);
					nextIndex = data1.indexOf("/", index);
					surname = data1.substring(index + 1, nextIndex);

					index = data1.indexOf(' ', nextIndex);
					firstName = data1.substring(nextIndex + 1, index);

					nextIndex = data1.indexOf('^', index);
					middleInitial = data1.substring(index + 1, nextIndex);

					track1DiscretionaryData = data1.substring(nextIndex + 8, data1.length()).getBytes();
				} catch (StringIndexOutOfBoundsException ex) {
					ServiceTracer.getInstance().writeError(this, "parseTrackData : unexpected track1 format");
				}
			}

		}
	}

	/**
	 * Entry point for swiped track strings; routes them to the health check dialog or to the data
	 * queue.
	 */
	public void FireMsrData(String data1, String data2, String data3) {
		if (checkhealthMode) {
			checkHealthTrack1 = data1;
			checkHealthTrack2 = data2;
			checkHealthTrack3 = data3;

			// The flag signals the health check dialog that new track text is available.
			setUpdateCheckHealthTrack(true);
		} else {
			JPOSMSRData msrData = new JPOSMSRData();
			msrData.setTrack1(data1);
			msrData.setTrack2(data2);
			msrData.setTrack3(data3);

			String data4 = "";
			msrData.setTrack4(data4);
			// Lengths are packed one per byte from track 1 upward: tracks of 76, 37 and 0
			// characters give 37 * 256 + 76 = 9548.
			msrData.setStatus((data4.length() << 24) + (data3.length() << 16) + (data2.length() << 8) + data1.length());

			// These calls fill the service's own card fields; msrData keeps only the raw strings
			// and status.
			resetTrackData();
			storeTrackData(data1, data2, data3);
			parseTrackData(data1, data2, data3, data4);

			if (dataEventEnabled) {
				// The data record is queued before its event, so a listener handling the event
				// finds matching data already waiting.
				dataCount++;
				DataEvent event = new DataEvent(this, msrData.getStatus());
				// The record carries the event's sequence number so the two can be matched later.
				msrData.setSequenceNumber(event.getSequenceNumber());
				dataQueue.addLast(msrData);
				addEventQueue(event);
			} else
				dataQueue.addLast(msrData);

		}
	}

	public void addEventQueue(JposEvent event) {
		eventQueue.addLast(event);
	}

	public void startEventThread() {
		// The dispatcher receives the callbacks current at this moment; callbacks set later are
		// not seen by it.
		eventDispatcher = new EventDispatcher(this, getEventCallbacks());
		eventThread = new Thread(eventDispatcher);
		eventThread.start();
	}

	public void stopEventThread() {
		// Signals the dispatcher and then waits for its thread to end; an interrupt during the
		// wait is ignored.
		eventDispatcher.stop();
		try {
			this.eventThread.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Fills the service properties from configuration strings: booleans through parseBoolean,
	 * numbers in hex through hexStringToInt, and DataCount in decimal.
	 */
	private void loadProperties() throws JposException {

		// parseBoolean yields true only for "true" in any letter case, so missing or other values
		// become false.
		autoDisable = Boolean.parseBoolean(getProperty("AutoDisable"));
		capCompareFirmwareVersion = Boolean.parseBoolean(getProperty("CapCompareFirmwareVersion"));
		capPowerReporting = CommonUtility.hexStringToInt(getProperty("CapPowerReporting"));
		capStatisticsReporting = Boolean.parseBoolean(getProperty("CapStatisticsReporting"));
		capUpdateFirmware = Boolean.parseBoolean(getProperty("CapUpdateFirmware"));
		capUpdateStatistics = Boolean.parseBoolean(getProperty("CapUpdateStatistics"));
		checkHealthText = getProperty("CheckHealthText");
		claimed = Boolean.parseBoolean(getProperty("Claimed"));
		dataCount = Integer.parseInt(getProperty("DataCount"));
		dataEventEnabled = Boolean.parseBoolean(getProperty("DataEventEnabled"));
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
		// The value 7 sets bits 1, 2 and 4, enabling tracks 1 to 3 in storeTrackData.
		tracksToRead = 7;
		tracksToWrite = 0;
		
		autoCheckSentinel = Boolean.parseBoolean(getProperty("CheckSentinel"));
		// Stored sentinel settings apply only when automatic checking is off; otherwise claim asks
		// the device. A malformed SentinelOption falls back to 0.
		if (autoCheckSentinel == false) {
			encryption = Boolean.parseBoolean(getProperty("Encryption"));
			try {
				sentinelOption = Integer.parseInt(getProperty("SentinelOption"));
			}
			catch(NumberFormatException ex) {
				sentinelOption = 0;
			} 
		}

	}

	private void cleanup() {
	}
}

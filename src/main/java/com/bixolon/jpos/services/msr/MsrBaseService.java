/*
 * Implements the JavaPOS base-service lifecycle for a magnetic stripe reader on top of the
 * inherited property fields. open starts an event-dispatch thread and loads configured property
 * defaults, claim opens the port through commsManager and queries the reader for its encryption
 * and sentinel settings, and release and close undo those steps in reverse. Swipes arrive through
 * FireMsrData, which fills the track properties and queues the raw data together with a DataEvent.
 * The inner runnable drains eventQ to eventCallbacks whenever freezeEvents is false. The expected
 * call order is open, claim, setDeviceEnabled(true), with close tearing everything down.
 */
package com.bixolon.jpos.services.msr;

import com.bixolon.jpos.services.msr.command.MSRCheckHealthDialog;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

public class MsrBaseService extends MsrPropertiesService implements BaseService {
	/**
	 * Swipe records waiting to be paired with a DataEvent; created, together with eventQ, by the
	 * EventThreadRunnable constructor, so both queues exist only after startEventThread.
	 */
	BQueue<JPOSMSRData> msrDataQ;
	BQueue<JposEvent> eventQ;
	private Thread eventThread;
	private EventThreadRunnable eventThreadRunnable;
	
	public void checkHealth(int level) throws JposException {

		// Levels 1 and 2 only report powerState; level 3 runs an interactive dialog.
		checkPreCondition(3);
		switch (level) {
		case 1:
		case 2:
			if (powerState == 2003)
				checkHealthText = "Internal HealthCheck: Error - Msr power is off or offline";
			else
				checkHealthText = "Internal HealthCheck: Successful";
			break;
		case 3:
			MSRCheckHealthDialog chw = new MSRCheckHealthDialog(this);
			// While checkhealthMode is set, FireMsrData hands tracks to the dialog instead of
			// queuing events, so it must be cleared once the modal dialog returns.
			checkhealthMode = true;
			chw.runCheckStatusThread();
			chw.doModal();
			chw.stopCheckStatusThread();
			checkhealthMode = false;
			break;
		default:
			throw new JposException(106, "Wrong level");
		}

	}

	@Override
	public void open(String logicalName, EventCallbacks cb)
			throws JposException {
		// The event thread is started before the properties are loaded; setDefaultValueOfProperty
		// also assigns state from configuration, which the next line then overrides with 2.
		super.open(logicalName, cb);
		
		try {
			startEventThread();
			setDefaultValueOfProperty();
			state = 2;
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
			ServiceTracer.getInstance().writeLog(logicalName, this, "properties values set to static value.");
			setStaticInitializeProperties();
			throw je;
		}
		
	}

	public void close() throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"Close in MsrService");

		// Disabling and releasing first lets release close the port while portID is still valid,
		// before the port manager is deleted below.
		if (deviceEnabled) {
			setDeviceEnabled(false);
		}

		// release is reached only when claimed, so its "Not claim" exception cannot escape from
		// close.
		if (claimed) {
			release();
		}
		
		if (state != 1) {
			stopEventThread();
			commsManager.deletePortManager(portID, 8);
			commsManager.resetDeviceService(this);
			portID = 0;
			setEventCallbacks(null);
			state = 1;
		}
	}

	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"Claim in MsrService : " + timeout);
		try {
			// A second claim on an already claimed service does nothing.
			if (!claimed) {
				if (!(commsManager.openPort(portID, timeout, 8))) {
					ServiceTracer.getInstance().writeError(logicalName, this,
							"Can't open port.");
					throw new JposException(106,
							"Can't connect msr device.");
				}
				
				int readTimeout = 1000;
				// Bluetooth links get a longer timeout value for the encryption query.
				if (portType.equals("Bluetooth"))
					readTimeout = 5000;

				// With CheckSentinel on, the reader itself is asked; otherwise encryption and
				// sentinelOption keep the values loaded from configuration in open.
				if (autoCheckSentinel) {
					encryption = checkEnableEncryption(readTimeout);
					if (!encryption) {
						sentinelOption = readSentinelOption();
						if (sentinelOption < 0) {
							commsManager.closePort(portID, 8);
							commsManager.setMSRService(null);
			
							ServiceTracer.getInstance().writeError(logicalName, this, "Can't read sentinel option.");
							throw new JposException(106, "Can't connect msr device.");
						}
					}
				}
				ServiceTracer.getInstance().writeLog(logicalName, this, String.format("encryption=%s, sentinelOption=%d", encryption, sentinelOption));
				
				// Encrypted readers and sentinel option 2 both need the per-track sentinels read
				// from the device; sentinelOption is then forced to 2 so later code treats the
				// encrypted case the same way.
				if (encryption || sentinelOption == 2) {
					if (!READ_DynamicSentinel()) {
						commsManager.closePort(portID, 8);
						commsManager.setMSRService(null);
			
						ServiceTracer.getInstance().writeError(logicalName, this, "Can't read sentinel characters.");
						throw new JposException(106, "Can't read sentinel characters.");
					}
					sentinelOption = 2;
				}else{
					byte[] enableTermination = {0};
					commsManager.write(portID, enableTermination, 8);
				}
					
				// The service is registered and status polling starts only after the sentinel
				// exchange, so that exchange reads the port directly without competition.
				commsManager.setMSRService((StandardMSRService)this);
				commsManager.RunCheckStatusThread();

				claimed = true;
			
			}
		} catch (Exception e) {
			ServiceTracer.getInstance().writeError(logicalName, this, 106, e);
			throw new JposException(106, e.getMessage());
		}

	}

	/**
	 * Asks the reader for one track's start and end sentinels and stores them in startSentinelN
	 * and endSentinelN. The reply frame is 0x37, 0x81, the track digit, the start sentinel bytes,
	 * a 0x1F separator, the end sentinel bytes and a terminating 0x00.
	 */
	private boolean READ_DynamicSentinelTrack(int trackNumber) {
		byte[] pByte = null;
		int dwTemp, dwRead, i;
		dwTemp = dwRead = i = 0;
		int uiFail = 5;
		byte[] dbRead = null;
		boolean validSentinel = false;
		if (portType.equals("Bluetooth"))
			uiFail = 36;

		// Request the sentinel characters of the given track
		byte[] read_sentinel = new byte[]{0x08, 0x4D, 0x53, 0x02, 0x00, 0x34, 0x31};
		// Patches the last request byte to the ASCII digit of the track, for example '2' for track
		// 2.
		read_sentinel[6] = (byte) ('0' + trackNumber);

		try {
			if (commsManager.write(portID, read_sentinel, 8) != read_sentinel.length) {
				ServiceTracer.getInstance().writeError(logicalName, this, "READ_DynamicSentinel : Fail to write");
				return false;
			}
			
			// uiFail counts only empty polls of 100 ms: 5 (about half a second) or 36 on
			// Bluetooth, where the request is resent when the count reaches 26 and 16. The loop
			// ends on the first buffer that starts with 0x37 and ends with 0x00.
			do {
				dwTemp = commsManager.readAvailable(portID, 8);	
				if(dwTemp == 0)
				{
					uiFail--;
					CommonUtility.Sleep(100);
					// Bluetooth: resend the request while waiting
					if (portType.equals("Bluetooth") && ((uiFail == 16) || (uiFail == 26)))
						commsManager.write(portID, read_sentinel, 8);
					if (uiFail == 0)
						break;
				}
			    else
			    {
					pByte = new byte[dwTemp];

					dwTemp = commsManager.read(portID, pByte, dwTemp, 100, 8);

					dbRead = CommonUtility.insertTail(dbRead, pByte);
					dwRead += dwTemp;
					
					// Drop leading bytes until the response header
					while(dbRead.length > 0 && dbRead[0] != 0x37 && dbRead[0] != '7'){
						// Each dropped byte also lowers dwRead, so dwRead - 1 keeps pointing at
						// the last buffered byte.
						dbRead = CommonUtility.subBytes(dbRead, 1, dbRead.length - 1);
						dwRead--;
					}
					
					if(dbRead.length > 0 && dbRead[0] == 0x37 && dbRead[dwRead-1] == 0x00) {
						validSentinel = true;
						break;
					}
				}
			} while (true);
		} catch (JposException e) {
			ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
			return false;
		} finally {
			// On Bluetooth, anything still buffered after the reply is discarded.
			if (portType.equals("Bluetooth"))
				commsManager.clear(portID, 8);
		}
		
		if (!validSentinel) {
			ServiceTracer.getInstance().writeError(logicalName, this, String.format("READ_DynamicSentinel : failed to read track%d sentinel. read bytes=%d", trackNumber, dwRead));
			return false;
		}
		
		
		// Narrows dbRead to the first frame whose header matches this track, cut just after its
		// 0x00 terminator. If no header matches, dbRead is left as read and the header check below
		// fails.
		validSentinel = false;
		for(int k=0; k<dbRead.length-2; k++){
			if(dbRead[k] == 0x37 && dbRead[k+1] == (byte) 0x81 && dbRead[k+2] == read_sentinel[6]){
				int sentinelLength = dbRead.length - k;
				for(int j=0; j<dbRead.length-(k+3); j++){
					if(dbRead[j+k+3] == 0x00){
						sentinelLength = j + 3 - k;
						break;
					}
				}
				
				if(k == 0 && sentinelLength == dbRead.length - 1){
					dbRead = CommonUtility.subBytes(dbRead, k, sentinelLength+1);
					break;
				}
					
				dbRead = CommonUtility.subBytes(dbRead, k, sentinelLength+1);
				break;
			}
		}
		
		dwRead = dbRead.length;
		
		if(dbRead[0] == 0x37 && dbRead[1] == (byte) 0x81 && dbRead[2] == read_sentinel[6] && dbRead[dwRead-1] == 0x00){
			int startIdx = 3;
			int endIdx = 0; 
			for(i=startIdx;i<dwRead;i++)
			{
			    // The last 0x1F found wins. A separator more than 10 bytes past the header stops
			    // the scan and, if it is the first one found, fails the track.
			    if(dbRead[i] == 0x1F) // separator between start and end sentinel
			    {
				if((i - startIdx) > 10)
				{
				    ServiceTracer.getInstance().writeError(logicalName, this, String.format("READ_DynamicSentinel : over the length track%d start sentinel", trackNumber));
				    break;
				}
				endIdx = i;

				validSentinel = true;
			    }
			}
			
			if (!validSentinel) {
				ServiceTracer.getInstance().writeError(logicalName, this, String.format("READ_DynamicSentinel : failed to process track%d sentinel", trackNumber));
				return false;
			}
			
			byte[] StartSentinel = new byte[100];
			byte[] EndSentinel = new byte[100];

			// Example: frame 0x37 0x81 '1' S 0x1F E 0x00 has dwRead 7 and endIdx 4, so the start
			// sentinel is 4 - 3 = 1 byte (S) and the end sentinel is 7 - 4 - 2 = 1 byte (E),
			// excluding the terminator.
			System.arraycopy(dbRead, startIdx, StartSentinel, 0, endIdx - startIdx);
			System.arraycopy(dbRead, endIdx + 1, EndSentinel, 0, dwRead - endIdx - 2);
			
			int startSentinelLength = endIdx - startIdx;
			int endSentinelLength = dwRead - endIdx - 2;
			
			if (trackNumber == 1) {
			    startSentinel1 = new byte[startSentinelLength];
			    System.arraycopy(StartSentinel, 0, startSentinel1, 0, startSentinelLength);
			    endSentinel1 = new byte[endSentinelLength];
			    System.arraycopy(EndSentinel, 0, endSentinel1, 0, endSentinelLength);
			}
			if (trackNumber == 2) {
			    startSentinel2 = new byte[startSentinelLength];
			    System.arraycopy(StartSentinel, 0, startSentinel2, 0, startSentinelLength);
			    endSentinel2 = new byte[endSentinelLength];
			    System.arraycopy(EndSentinel, 0, endSentinel2, 0, endSentinelLength);
			}
			if (trackNumber == 3) {
			    startSentinel3 = new byte[startSentinelLength];
			    System.arraycopy(StartSentinel, 0, startSentinel3, 0, startSentinelLength);
			    endSentinel3 = new byte[endSentinelLength];
			    System.arraycopy(EndSentinel, 0, endSentinel3, 0, endSentinelLength);
			}
		}
		
		if (!validSentinel) {
			ServiceTracer.getInstance().writeError(logicalName, this, String.format("READ_DynamicSentinel : Invalid track%d sentinel data format", trackNumber));
			return false;
		}
	
		return true;
	}

	/**
	 * Reads the tracks in order 1, 2, 3 and stops at the first failure; tracks already read keep
	 * their new sentinels.
	 */
	private boolean READ_DynamicSentinel()
	{
		ServiceTracer.getInstance().writeLog(logicalName, this, "+READ_DynamicSentinel");
		
		if (!READ_DynamicSentinelTrack(1)) return false;
		if (!READ_DynamicSentinelTrack(2)) return false;
		if (!READ_DynamicSentinelTrack(3)) return false;
		
ServiceTracer.getInstance().writeLog(logicalName, this, "-READ_DynamicSentinel");
		return true;
	}

	/**
	 * Returns the reader's sentinel option (0 to 3) or -1 when there is no reply, an I/O error, or
	 * a reply not starting with '7' '!'.
	 */
	private int readSentinelOption() {
		try {
			commsManager.write(portID, new byte[] { (byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x00, (byte) 0x04,(byte) 0x08 }, 8);

			byte[] buffer = new byte[1];
			int readAvailable = 0;

			int uiFail = 5;

			CommonUtility.Sleep(100);

			if(portType.equals("Bluetooth"))
				uiFail = 36;

			// Waits for at least 11 bytes for up to 5 rounds of about 150 ms (36 rounds on
			// Bluetooth, with resends at 26 and 16), then reads whatever has arrived.
			do {
				readAvailable = commsManager.readAvailable(portID, 8);
				CommonUtility.Sleep(50);
				if (readAvailable >= 11)
					break;

				if (portType.equals("Bluetooth") && ((uiFail == 16) || (uiFail == 26)))
					commsManager.write(portID, new byte[] { (byte) 0x1d, (byte) 0x28, (byte) 0x45, (byte) 0x02, (byte) 0x00, (byte) 0x04,(byte) 0x08 }, 8);
				CommonUtility.Sleep(100);
			} while (--uiFail != 0);

			readAvailable = commsManager.readAvailable(portID, 8);
			if(readAvailable == 0)
				return -1;
			
			buffer = new byte[readAvailable];
			int readed = commsManager.read(portID, buffer, readAvailable, 100, 8);
			
			if (buffer[0] == '7' && buffer[1] == '!') {
				if (portType.equals("Bluetooth")) {
					readed = commsManager.readAvailable(portID, 8);
					if (readed != 0)
						commsManager.clear(portID, 8);
				}
				ServiceTracer.getInstance().writeLog(logicalName, this, "-READ_SentinelOption : " + ((buffer[4] - '0') + (buffer[3] - '0') * 2));
				// Bytes 3 and 4 are ASCII bits, high then low: '1','0' gives 2 and '0','1' gives
				// 1.
				return (buffer[4] - '0') + (buffer[3] - '0') * 2;
			} else {
				return -1;
			}

		} catch (JposException e) {
			return -1;
		}
	}

	/**
	 * Returns true only if the reader answers with a 0x01 byte; no answer or an I/O error gives
	 * false.
	 */
	private boolean checkEnableEncryption(int readTimeout) {
		boolean encrypt = false;
		try {
			commsManager.write(portID, new byte[] { (byte) 0x08, (byte) 0x4d, (byte) 0x53, (byte) 0x02, (byte) 0x00, (byte) 0x35 }, 8);
			int readAvailable = 0;
			int uiFail = 5;
			CommonUtility.Sleep(100);
			if (portType.equals("Bluetooth"))
				uiFail = 30;

			byte[] buffer = null;
			boolean retSuccess = false;
			// Reading data does not end the loop: it ends only after uiFail empty polls (5, or 30
			// on Bluetooth with resends at 20 and 10), so a 0x00 or 0x01 in a later read overrides
			// an earlier one.
			do {
				CommonUtility.Sleep(100);
				readAvailable = commsManager.readAvailable(portID, 8);
				if (readAvailable >= 1) {
					buffer = new byte[readAvailable];
					commsManager.read(portID, buffer, readAvailable,
						100, 8);
					for (int i = 0; i < buffer.length; i++)
						if (buffer[i] == 0x00 || buffer[i] == 0x01) {
							encrypt = (buffer[i] == 0x01);
							retSuccess = true;
							break;
						}
				}
				
				if (readAvailable == 0) {
					uiFail--;
					CommonUtility.Sleep(100);
					if (portType.equals("Bluetooth")
							&& ((uiFail == 10) || (uiFail == 20)))
						commsManager.write(portID, new byte[] { (byte) 0x08,
								(byte) 0x4d, (byte) 0x53, (byte) 0x02,
								(byte) 0x00, (byte) 0x35 }, 8);
					if (uiFail == 0)
						break;
				}
			} while (true);

			if (retSuccess)
				return encrypt; 
			else
				return false;
		} catch (JposException e) {
			return false;
		}
	}

	public void release() throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "Release in MsrService");

		if (deviceEnabled)
			setDeviceEnabled(false);

		// Status polling is stopped and the service unregistered before the port is closed, so the
		// status thread does not keep using a closed port.
		if (claimed) {
			commsManager.StopCheckStatusThread();
			commsManager.setMSRService(null);
			commsManager.closePort(portID, 8);
			claimed = false;
		} else {
			throw new JposException(106, "Not claim");
		}
	}

	public void directIO(int command, int[] data, Object object)
			throws JposException {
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

	public int getState() throws JposException {
		return state;
	}

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// Device enable requires a claim.
		if (!claimed)
			throw new JposException(106,
					"Claim for cashdrawer is not enable");

		if (this.deviceEnabled != deviceEnabled) {
			this.deviceEnabled = deviceEnabled;
			if (deviceEnabled) {
				// Enabling clears the port and unfreezes events so the event thread resumes
				// delivery. Disabling freezes them, holding queued events, and resets the power
				// state to 2000 and lastPowerSUE to -1.
				commsManager.clear(portID, 8);
			
				setFreezeEvents(false);
			} else{
				setFreezeEvents(true);
				powerState = 2000;
				lastPowerSUE = -1;
			}
		}
	}

	public void setFreezeEvents(boolean freezeEvents) {
		if (this.freezeEvents != freezeEvents) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"setFreezeEvents:" + freezeEvents);
			this.freezeEvents = freezeEvents;
		}
	}
	
	/**
	 * Clears every per-swipe output so a track missing from this swipe does not keep values from
	 * the previous one.
	 */
	private void initializeTrackVariable()
	{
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
	 * Only non-empty tracks selected in the tracksToRead bitmask (1, 2, 4) are set; for example,
	 * with tracksToRead 5 only tracks 1 and 3 are stored. With transmitSentinels the data is
	 * wrapped in the sentinels read during claim.
	 */
	private void addSentinelCharacters(String track1, String track2, String track3)
	{
		if (track1.length() > 0 && ((tracksToRead & 1) == 1)) {
			if (transmitSentinels == false)
				track1Data = track1.getBytes();
			else {
				byte[] temp = startSentinel1;
				temp = CommonUtility.insertTail(temp, track1.getBytes());
				temp = CommonUtility.insertTail(temp, endSentinel1);
				track1Data = temp;
			}
		}

		if (track2.length() > 0 && ((tracksToRead & 2) == 2)) {
			if (transmitSentinels == false)
				track2Data = track2.getBytes();
			else {
				byte[] temp = startSentinel2; 
				temp = CommonUtility.insertTail(temp, track2.getBytes());
				temp = CommonUtility.insertTail(temp, endSentinel2);
					track2Data = temp;
			}
		}

		if (track3.length() > 0 && ((tracksToRead & 4) == 4)) {
			if (transmitSentinels == false)
				track3Data = track3.getBytes();
			else {
				byte[] temp = startSentinel3; 
				temp = CommonUtility.insertTail(temp, track3.getBytes());
				temp = CommonUtility.insertTail(temp, endSentinel3);
					track3Data = temp;
			}
		}
	}
	
	private void parseDecodeData(String track1, String track2, String track3, String track4)
	{
		// Without parseDecodeData, only the raw track bytes are filled for this swipe.
		if(!parseDecodeData) return;
		
		// Track 2: account number '=' expiration date (4) service code (3) discretionary data
		
		if(track2.length() > 0)
		{
			int idx = track2.indexOf("=", 0);
			// With no '=', idx becomes 1 after the increment below, so the expiration date is
			// taken from characters 1 to 4 and accountNumber stays empty. Example:
			// "12345=6789012AB" gives account "12345", expiration "6789", service code "012" and
			// discretionary "AB".
			if(idx == -1) idx = 0;
			
			if(idx > 0) accountNumber = track2.substring(0, idx);
			
			idx++;
			if (idx + 4 <= track2.length()) {
				expirationDate = track2.substring(idx, idx + 4);
				idx += 4;
				if (idx + 3 <= track2.length()) {
					serviceCode = track2.substring(idx, idx + 3);
					idx += 3;
					track2DiscretionaryData = track2.substring(idx, track2.length()).getBytes(); 
				}
			}
		}
		
		// Track 1: '^' surname '/' first name ' ' middle initial '^'
		// expiration date (4) service code (3) discretionary data
		
		if(track1.length() > 0)
		{
			// Example: "^AB/CD E^6789012XY" gives surname "AB", first name "CD" and middle initial
			// "E". Adding 8 skips the '^' plus the 4-character expiration date and 3-character
			// service code, leaving discretionary "XY"; expiration and service code are not taken
			// from track 1.
			int ipos = track1.indexOf("^", 0);
			int npos = track1.indexOf("/", ipos);
			if (npos != -1) {
				surname = track1.substring(ipos + 1, npos); // Surname
				
				ipos = track1.indexOf(' ', npos);
				if (ipos != -1) {
					firstName = track1.substring(npos + 1, ipos); // First Name
					npos = track1.indexOf('^', ipos); 
					if (npos != -1) {
						middleInitial = track1.substring(ipos + 1, npos); // Middle Initial
						npos += 8;
						if (npos <= track1.length())
							track1DiscretionaryData = track1.substring(npos, track1.length()).getBytes();
					}
				}
			}
		}
	}
	
	/**
	 * Called for each swipe; the track properties are filled immediately, before the DataEvent is
	 * delivered.
	 */
	public void FireMsrData(String track1, String track2, String track3) {
		if (checkhealthMode == true) {
			checkHealthTrack1 = track1;
			checkHealthTrack2 = track2;
			checkHealthTrack3 = track3;
			setUpdateCheckHealthTrack(true);
			return;
		}

		String track4 = "";
		
		JPOSMSRData msrData = new JPOSMSRData();
		msrData.setTrack1(track1);
		msrData.setTrack2(track2);
		msrData.setTrack3(track3);
		msrData.setTrack4(track4);
		int status = 0;

		// Packs each track length into one byte, track 1 lowest: lengths 76, 37 and 0 give (37 <<
		// 8) + 76 = 9548. A length over 255 would spill into the next track's byte.
		status = (track4.length() << 24) + (track3.length() << 16) + (track2.length() << 8) + track1.length();
		msrData.setStatus(status);

		initializeTrackVariable();
		addSentinelCharacters(track1, track2, track3);
		parseDecodeData(track1, track2, track3, track4);

		// With data events disabled, the data is queued without raising dataCount or an event; a
		// later DataEvent can still be paired with it.
		if (dataEventEnabled) {
			dataCount++;
			DataEvent event = new DataEvent(this, msrData.getStatus());
			msrData.setSequenceNumber(event.getSequenceNumber());
			msrDataQ.addLast(msrData);
			addEventQueue(event);
		} else {
			msrDataQ.addLast(msrData);
		}
	}

	public void addEventQueue(JposEvent event) { 
		eventQ.addLast(event); 
	}
	
	/**
	 * Each call builds a new runnable and so replaces both queues, discarding anything left from
	 * an earlier open.
	 */
	public void startEventThread() {
		eventThreadRunnable = new EventThreadRunnable();
		eventThread = new Thread(eventThreadRunnable);
		eventThread.start();
	}

	/**
	 * Blocks until run notices the flag, which takes at most one 10 ms sleep plus the callback in
	 * progress.
	 */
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
			msrDataQ = new BQueue<JPOSMSRData>();
		}
		
		public void setTerminatedThread() { eventThreadTerminated = true; }
		public boolean isEmptyEventQueue() { return eventQ.isEmpty(); }
		
		@Override
		public void run() {
			while (true) {
				// Termination is checked first in both branches so a frozen thread can still stop.
				// While frozen, events stay queued.
				if(eventThreadTerminated || !freezeEvents) {
					if (eventThreadTerminated)
						break;
					if (eventQ.getLength() == 0) {
						CommonUtility.Sleep(10);
						continue;
					}
					
					JposEvent jposEvent = eventQ.pop();
					if(jposEvent != null) {
						if(jposEvent instanceof StatusUpdateEvent) {
							eventCallbacks.fireStatusUpdateEvent(((StatusUpdateEvent)jposEvent));
						} else if(jposEvent instanceof OutputCompleteEvent) {
							eventCallbacks.fireOutputCompleteEvent(((OutputCompleteEvent)jposEvent));
						} else if(jposEvent instanceof DataEvent) {
							// Delivers the event with the first queued data record, then clears
							// dataEventEnabled so no further DataEvent goes out until the
							// application re-enables it. autoDisable sets deviceEnabled directly,
							// without the clear and freeze done by setDeviceEnabled. If no data is
							// queued, the event is dropped.
							JPOSMSRData data = null;
							for (int i = 0; i < msrDataQ.getLength(); i++) {
								data = (JPOSMSRData) msrDataQ.get(i);
								if (data != null) {
									msrDataQ.pop(i);
									dataCount--;
									if (autoDisable) {
										deviceEnabled = false;
									}
									dataEventEnabled = false;

									eventCallbacks.fireDataEvent((DataEvent) jposEvent);
									break;
								}
							}
						} else if(jposEvent instanceof DirectIOEvent) {
							eventCallbacks.fireDirectIOEvent(((DirectIOEvent) jposEvent));
						} else if(jposEvent instanceof ErrorEvent) {
							eventCallbacks.fireErrorEvent(((ErrorEvent) jposEvent));
						}
					}
				} else {
					if (eventThreadTerminated)
						break;
					CommonUtility.Sleep(10);
				}
			}
		}
		
		/**
		 * Removes every ErrorEvent. After pop(i), i and the length are stepped back so the element
		 * that shifted into slot i is still examined; for example, [Error, Error, Status] becomes
		 * [Status].
		 */
		public void clearErrorEvent() {
			JposEvent jposEvent = null; 
			int queueLength = eventQ.getLength();
			for (int i = 0; i < queueLength; i++) {
				jposEvent = eventQ.get(i);
				if(jposEvent instanceof ErrorEvent) {
					eventQ.pop(i);
					i--; 
					queueLength--;
				}
			}
		}
	}

	/**
	 * Loads each property from the service configuration; capabilities, versions, power values and
	 * state are parsed as hexadecimal strings, DataCount as decimal.
	 */
	private void setDefaultValueOfProperty() throws JposException {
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
		// Selects all three tracks (bits 1, 2 and 4) for reading and none for writing.
		tracksToRead = 7;
		tracksToWrite = 0;
		autoCheckSentinel = Boolean.parseBoolean(getProperty("CheckSentinel"));
		if (!autoCheckSentinel) {
			encryption = Boolean.parseBoolean(getProperty("Encryption"));
			try {
				// A missing or non-numeric SentinelOption falls back to 0.
				sentinelOption = Integer.parseInt(getProperty("SentinelOption"));
			}
			catch (java.lang.NumberFormatException nfe) {
				sentinelOption = 0;
			}
		}
	}
	
	private void setStaticInitializeProperties() {
		
	}
}

/*
 * Implements the common JavaPOS device life cycle and print pipeline for a receipt printer: open,
 * claim, enable, release, close, the health check, and the routing of each print job.
 * printOrEnqueue sends a job to page-mode or transaction capture, prints it on the caller's
 * thread, hands it to the reprint worker, or appends it to the asynchronous queue. DoPrintData and
 * writeBXLData then split the bytes into port-sized writes, checking printer state through
 * doCheckErrorState between writes. Up to three threads started by open share fields with callers:
 * the async print thread raises output-complete and error events, the optional reprint thread
 * retries silently, and the event thread delivers queued events unless they are frozen. open must
 * come before claim and claim before setDeviceEnabled, and close undoes them in reverse.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.printers.command.POSPrinterCheckHealthDialog;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

/**
 * Several paths cast this object to PrinterService12 or StandardPrinterService: claim,
 * checkHealth, setDefaultValueOfProperty and the event thread. Those paths therefore assume the
 * running instance is also of those types.
 */
public class PrinterBaseService extends PrinterPropertiesService implements
		BaseService {

	/**
	 * Reset to zero at the start of each writeBXLData call.
	 */
	int writingFailedLength;

	/**
	 * Counts CheckPrinterResponse calls that are between their increment and decrement. It is only
	 * written to the trace log, where a value above one shows that response checks from the async
	 * and reprint threads overlap.
	 */
	private int GSICount = 0;

	private void incGSICount() {
		GSICount++;
	}

	private void decGSICount() {
		GSICount--;
	}

	private int getGSICount() {
		return GSICount;
	}

	/**
	 * Sends a status query, then polls for a single reply byte until an accepted character arrives
	 * or timeout milliseconds pass. It returns false on a short write or a timeout, and any
	 * JposException from doCheckErrorState during the wait propagates. The loop body always runs
	 * once, so even timeout 0 makes one poll. With no input each pass sleeps about 150 ms, so
	 * 15000 ms allows roughly 100 polls.
	 */
	protected boolean CheckPrinterResponse(int timeout) throws JposException {
		boolean response = false;

		// 질의 데이터 전송하고 응답 상태 체크하는 부분..
		doCheckErrorState();
		// Input is flushed first so a stale byte from an earlier command is not taken as the
		// reply.
		commsManager.clear(portID, 1);
		// flush the input buffer.
		byte[] cmdGSI = { 0x1D, 0x49, 0x01 };
		// When hasTaken and useRealTimeDuplexCommand are both set, the query gains an extra
		// leading byte. claim and checkVendorName switch their commands on the same pair of flags.
		if (hasTaken && useRealTimeDuplexCommand) {
			cmdGSI = new byte[] { 0x10, 0x1D, 0x49, 0x01 };
		}
		int written = writeBXLData(cmdGSI, cmdGSI.length);

		// A partial write means the printer never received the whole query, so there is nothing to
		// wait for.
		if (written != cmdGSI.length) {
			return false;
		}

		int readed = 0;
		incGSICount();

		ServiceTracer.getInstance().writeLog(logicalName, this,
				"GSI count : " + getGSICount());
		long startGSITime = System.currentTimeMillis();

		// With no bytes waiting, printer state is rechecked. A cover-open or power-off report then
		// aborts the wait with an exception instead of running out the full timeout.
		do {
			CommonUtility.Sleep(50);
			readed = commsManager.readAvailable(portID, 1);

			if (readed == 0) {
				doCheckErrorState();
				CommonUtility.Sleep(100);
			} else {
				byte[] temp = new byte[1];

				temp[0] = 0x00;
				// Reads one byte with a 500 ms read timeout. temp is preset to zero, which is not
				// an accepted character, so a read that returns nothing counts as a failed check
				// and polling continues.
				readed = commsManager.read(portID, temp, 1, 500, 1);

				// Any of these six characters counts as a good reply; any other byte is logged and
				// polling goes on until the deadline.
				if (temp[0] == ' ' || temp[0] == '0' || temp[0] == '\r'
						|| temp[0] == '@' || temp[0] == 'A' || temp[0] == '.') {
					ServiceTracer.getInstance().writeLog(
							logicalName,
							this,
							"****************************************** portID="
									+ portID + " GS I check success.");
					response = true;
					break;
				} else {
					ServiceTracer.getInstance().writeLog(
							logicalName,
							this,
							"****************************************** portID="
									+ portID + " GS I check failed.");
				}
			}
		} while (response == false
				&& System.currentTimeMillis() - startGSITime <= timeout);

		decGSICount();
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"GSI count : " + getGSICount());

		return response;
	}

	/**
	 * Only the transaction and page-mode queues are made here. The async, reprint and event queues
	 * are created by their runnables' constructors when open starts the threads, so those fields
	 * are null before open.
	 */
	public PrinterBaseService() {
		transactionQueue = new BQueue<JPOSPrintData>();
		pagemodeQueue = new BQueue<JPOSPrintData>();
	}

	/**
	 * Appends one command for each pending page-mode change, always in the order direction,
	 * horizontal position, vertical position. Each flag is cleared so the same change is not
	 * queued twice. printOrEnqueue calls this just before adding page-mode data, so the setting
	 * commands precede the content they affect.
	 */
	private void getPagemodeSetting() {

		if (changePagemodeDirection) {
			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(BXLCommand
					.getPageModePrintDirectionCommand(pageModePrintDirection));
			pagemodeQueue.addLast(bxlData);

			changePagemodeDirection = false;
		}

		if (changePagemodeHorizontal) {
			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(BXLCommand
					.getAbsolutePositionCommand(pageModeHorizontalPosition));
			pagemodeQueue.addLast(bxlData);

			changePagemodeHorizontal = false;
		}

		if (changePagemodeVertical) {
			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(BXLCommand
					.getPageModeVerticalPositionCommand(pageModeVerticalPosition));
			pagemodeQueue.addLast(bxlData);

			changePagemodeVertical = false;
		}
	}

	/**
	 * @category Common properties
	 */

	public String getCheckHealthText() {
		return checkHealthText;
	}

	public boolean getClaimed() {
		return claimed;
	}

	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	/**
	 * Throws a 103 error unless claimed, and acts only when the value actually changes. Disabling
	 * waits for queued output to drain, then freezes events and resets status trackers. Enabling
	 * writes the automatic-status command and unfreezes events. The input buffer is flushed in
	 * both directions before the new flag is stored.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		if (!claimed) {
			JposException e = new JposException(103,
					"Claim for printer is not enable");
			ServiceTracer.getInstance().writeError(logicalName, this,
					e.getErrorCode(), e);
			throw e;
		}

		ServiceTracer.getInstance().writeLog(logicalName, this,
				"DeviceEnable in PrinterService : " + deviceEnabled);

		if (this.deviceEnabled != deviceEnabled) {
			commsManager.clear(portID, 1);
			// Flush the input buffer
			this.deviceEnabled = deviceEnabled;
			if (deviceEnabled == false) {
				// Sleeps in 100 ms steps while the async queue or in-progress list holds data or
				// the thread is mid-job. isAsyncPrintBlocked ends the wait when the thread is idle
				// but printer state would make it refuse to print; in that case the data would
				// never drain.
				while ((!asyncPrintDataQueue.isEmpty()
						|| !printInProgressQ.isEmpty() || asyncPrintThreadWorking)
						&& !isAsyncPrintBlocked()) {
					CommonUtility.Sleep(100);
				}

				// The reprint wait has no such escape. It lasts until the reprint thread has sent
				// everything, and that thread keeps requeueing failed data.
				if (useRePrintFunction) {
					while (!rePrintDataQueue.isEmpty()
							|| !rePrintInProgressQ.isEmpty()
							|| rePrintThreadWorking) {
						CommonUtility.Sleep(100);
					}
				}

				// While frozen, the event thread holds queued events instead of delivering them.
				setFreezeEvents(true);

				recCartridgeState = 268435456;
				powerState = 2000;
				// lastSUECover and lastSUEReceipt at -1 match no status code, so the event thread
				// drops cover and receipt updates until these are recorded again.
				lastSUECover = -1;
				lastSUEReceipt = -1;
				lastPower = -1;
			} else {
				// Written through commsManager directly rather than writeBXLData, so no
				// error-state check runs here. Events are unfrozen only after the command has been
				// sent.
				commsManager.write(portID, BXLCommand.getASBCommand((byte) 0x0F),
						1, printerType);
				// Automatic status sending for cover open/close and paper
				// empty/near-end
				setFreezeEvents(false);
			}
		}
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

	/**
	 * Only records the flag. The event thread polls freezeEvents about every 10 ms, leaves events
	 * queued while it is true, and delivers them in order once it is cleared.
	 */
	public void setFreezeEvents(boolean freezeEvents) {
		if (this.freezeEvents != freezeEvents) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"setFreezeEvents:" + freezeEvents);

			this.freezeEvents = freezeEvents;
		}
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
	 * @category POSPrinter Common properties
	 */

	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"setFlagWhenIdle : " + flagWhenIdle);

		// When switched on while asynchronous and idle (state 2), an idle status event is queued
		// at once. The event thread clears flagWhenIdle when it handles an idle event, so each set
		// acts as a one-shot request.
		checkPreCondition(1);
		if (flagWhenIdle) {
			this.flagWhenIdle = true;
			if (asyncMode && state == 2)
				addEventQueue(new StatusUpdateEvent(this, 1001));
		} else {
			this.flagWhenIdle = false;
		}
	}

	/**
	 * @category Open, claim, and enable. Handle open, claim, release, and
	 *           close. Create background threads for asynchronous printing
	 *           and Event processing.
	 */

	@Override
	public void open(String logicalName, EventCallbacks cb)
			throws JposException {
		// The order matters. The event thread's runnable creates eventQ, so it must exist before
		// anything calls addEventQueue. Property defaults must be loaded before useRePrintFunction
		// is read to decide on the reprint thread.
		super.open(logicalName, cb);
		startPOSPrinterEventThread();
		setDefaultValueOfProperty();
		transactionQueue.clear();
		pagemodeQueue.clear();
		startAsyncPrintThread();
		if (useRePrintFunction) {
			startRePrintThread();
		}
		// Overrides the State value just loaded from the properties, leaving the service idle.
		state = 2;
	}

	public void close() throws JposException {
		ServiceTracer.getInstance()
				.writeLog(logicalName, this, "Close in PrinterService");

		// Shutdown runs in reverse of setup: disable, then release, then tear down the port and
		// threads.
		statistics.resetPOWER_Count();

		if (deviceEnabled) {
			setDeviceEnabled(false);
		}

		if (claimed) {
			release();
		}

		// close itself ends by setting state 1, so a second close skips the teardown and does not
		// join the threads twice.
		if (state != 1) {
			commsManager.deletePortManager(portID, 1);
			commsManager.resetDeviceService(this);
			portID = 0;
			setEventCallbacks(null);

			transactionQueue.clear();
			pagemodeQueue.clear();

			// Each stop sets its thread's terminate flag and joins, so close blocks until the
			// loops exit. The async flag is also read by writeBXLData, which cuts a chunked write
			// short.
			stopPOSPrinterEventThread();
			stopAsyncPrintThread();
			if (useRePrintFunction) {
				stopRePrintThread();
			}
			state = 1;
		}
	}

	/**
	 * Opens the port within timeout, then re-runs the startup handshake on every call while
	 * claimed. The handshake is: initialise command, status thread, vendor check, encoding query
	 * when capCharacterSet is 997, a second command, and for duplex models a wait for
	 * initCheckedAsbProcess. The vendor, encoding and duplex failures release the port before
	 * throwing, so claimed is false afterwards.
	 */
	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"Claim in PrinterService : " + timeout);
		if ( !claimed )
		{
			boolean bConnected = commsManager.openPort(portID, timeout, 1);
			if ( bConnected )
			{
				// Registers this service with the communications manager; release unregisters it
				// by passing null.
				commsManager.setPrinterService((StandardPrinterService)this);
				claimed = true;
				// Reset to -1 so no remembered status value carries over from an earlier claim.
				lastSUECover = -1;
				lastSUEReceipt = -1;
				lastPower = -1;
				lastSUECartridge = -1;
				lastSUEBattery = -1;
			}
			else
			{
				JposException e = new JposException(106,
						"Can't connect printer device="+ logicalName);
				ServiceTracer.getInstance().writeError(logicalName, this,
						e.getErrorCode(), e);
				throw e;
			}
		}

		// Runs both for a fresh claim and when already claimed, so a repeated claim call resends
		// the whole initialisation.
		if ( getClaimed() )	{
			byte[] cmdInitialize = { 0x1B, 0x3D, 0x01, 0x1D, 0x61, 0x0F };
			
			if (hasTaken && useRealTimeDuplexCommand) {
				cmdInitialize = new byte[] { 0x1B, 0x3D, 0x01, 0x08, 0x1C, 0x1D, 0x61, -1 };
			}
			
			commsManager.write(portID, cmdInitialize, 1, printerType);
			// The status thread started here is stopped again in release. The 100 ms pause follows
			// the initialise command before the vendor query.
			commsManager.RunCheckStatusThread();
			
			CommonUtility.Sleep(100);
			
			// Only a result of 1 passes. 0 and -1 differ only in the logged message, and both end
			// the claim.
			int result = checkVendorName();
			
			if ( result != 1 ) {
				if (result == 0) {
					ServiceTracer.getInstance().writeError(logicalName, this,
							"Not BIXOLON Printer");
				} else {
					ServiceTracer.getInstance().writeError(logicalName, this,
							"fail to check vendor name. timeout.");
				}
				
				release();
				throw new JposException(106,"fail to connected.");
			}
			
			// encoding
			 try
			{
				// Only a configured character set of 997 triggers the encoding query. The first
				// reply byte selects UTF-8, UTF-16BE or UTF-32, all of which keep 997. Every other
				// outcome falls back to character set 437 with an empty charsetName.
				if (capCharacterSet == 997)
				{
					commsManager.write(portID, new byte[] {29, 73, (byte)250}, 1, printerType);
					CommonUtility.Sleep(100);
					int readed = commsManager.readAvailable(portID, 1);
					int count = 0;
					
					// Waits up to 30 rounds of about 100 ms each for a reply, resending the query
					// at rounds 10 and 20, about one and two seconds in. If nothing arrived,
					// readed is still 0 after the break.
					while ( readed == 0 )
					{
						if ( count == 10 || count == 20 )
						{
							commsManager.write(portID, new byte[] {29, 73, (byte)250}, 1, printerType);
						}
						
						CommonUtility.Sleep(50);
						readed = commsManager.readAvailable(portID, 1);
						
						CommonUtility.Sleep(50);
						
						count++;
						
						if ( count == 30 ) {
							break;
						}
					}
					
					if ( readed == 0 ) {
						ServiceTracer.getInstance().writeLog(logicalName, this, "failed to read data for encoding. Set encoding is codepage");
						
						((PrinterService12) this).setCharacterSet(437);
						charsetName = "";
					}
					else {
						// Reads all the bytes reported as available, but only the first decides
						// the encoding. A short read falls back to the codepage setting.
						byte[] temp = new byte[readed];
						readed = commsManager.read(portID, temp, temp.length, 1000, 1);
						if ( readed != temp.length ) {
							((PrinterService12) this).setCharacterSet(437);
							charsetName = "";
							ServiceTracer.getInstance().writeLog(logicalName, this, "failed to read data for encoding. Set encoding is codepage");
						}
						else {
							if ( temp[0] == 0x01 ) {
								((PrinterService12) this).setCharacterSet(997);
								charsetName = "UTF-8";
								ServiceTracer.getInstance().writeLog(logicalName, this, "Encoding is UTF-8");
							}
							else if ( temp[0] == 0x02 ) {
								((PrinterService12) this).setCharacterSet(997);
								charsetName = "UTF-16BE";
								ServiceTracer.getInstance().writeLog(logicalName, this, "Encoding is UTF-16");
							}
							else if (  temp[0] == 0x04 ) {
								// UTF-32 is accepted only on Java 1.6 or later. Otherwise the
								// JposException is caught below, and the catch releases the port.
								if ( SystemUtils.isJavaVersionAtLeast(1.6f) == false ) {
									throw new JposException(106,"not supported encoding UTF-32 in the current java version.");
								}
								else {
									((PrinterService12) this).setCharacterSet(997);
									charsetName = "UTF-32";
									ServiceTracer.getInstance().writeLog(logicalName, this, "Encoding is UTF-32");
								}
							}
							else if ( temp[0] == 0x00 ) {
								((PrinterService12) this).setCharacterSet(437);
								charsetName = "";
								ServiceTracer.getInstance().writeLog(logicalName, this, "Encoding is codepage");
							}
							else {
								((PrinterService12) this).setCharacterSet(437);
								charsetName = "";
								ServiceTracer.getInstance().writeLog(logicalName, this, "Invalid to read data for encoding. Set encoding is codepage");
							}
						}
					}
				}
			} catch ( JposException je ) {
				// Releases before rethrowing so a failed encoding step does not leave the port
				// claimed.
				release();
				ServiceTracer.getInstance().writeError(logicalName, this, je.getErrorCode(), je);
				throw je;
			}
			 
		     if (hasTaken && useRealTimeDuplexCommand) {
		    	 commsManager.write(portID, new byte[] { 0x08, 0x1C, 0x1D, 0x61, -1  }, 1, printerType);
		     } else {
		    	 commsManager.write(portID, new byte[] { 0x1D, 0x61, -1  }, 1, printerType);
		     }
			
			int checkCount = 0;
            long startMillions = System.currentTimeMillis();

            if ( duplexModel ) {
            	
            	// Extra wait added to timeout. Bluetooth and Ethernet get a floor on the total.
            	// Bluetooth with timeout 3000 gives addTimeout 7000, a 10000 ms limit; Ethernet
            	// with timeout 2000 gives 3000, a 5000 ms limit. Every other case adds 1000.
            	int addTimeout = 1000;
            	
            	if ( portType.equals("Bluetooth") && timeout < 10000 )
            		addTimeout = 10000 - timeout;
            	
            	if ( portType.equals("Ethernet") && timeout < 5000 )
            		addTimeout = 5000 - timeout;
            	
            	// Waits for initCheckedAsbProcess to become true. checkCount <= 20 keeps the loop
            	// going at least 21 passes even past the deadline, and it never exceeds 1000
            	// passes. Each pass sleeps 100 ms, plus 50 on Linux, 50 more for Serial or
            	// Bluetooth, and 100 more for Ethernet. So 21 passes over Ethernet on Linux take
            	// about 5.25 s.
            	while (initCheckedAsbProcess == false
                        && checkCount < 1000
                        && ((System.currentTimeMillis() - startMillions) <= (timeout+addTimeout) || (checkCount <= 20))) {
                    CommonUtility.Sleep(100);
                    if (SystemUtils.IS_OS_LINUX) {
                        CommonUtility.Sleep(50);
                    }
                    
                    if ( portType.equals("Serial") || portType.equals("Bluetooth") ) {
                    	CommonUtility.Sleep(50);
                    }
                    
                    if ( portType.equals("Ethernet") ) {
                    	CommonUtility.Sleep(100);
                    }
                    checkCount++;
                }
                // If the flag is still unset after the wait, the claim fails. release also clears
                // claimed, so the caller can claim again.
                if (initCheckedAsbProcess == false) {
                    ServiceTracer.getInstance().writeLog(logicalName, this, "fail to checking CSB data.");
                    release();
                    throw new JposException(106, "fail to connected. timeout.");
                }
            }
            else {
            	// Non-duplex models skip the wait. printStateToRC turns every result into 113
            	// while this flag is false, except on its synchronous USB shortcut, so it must be
            	// set for printing to succeed.
            	initCheckedAsbProcess = true;
            }
		}
	}

	/**
	 * Disables first so queued output drains before the port closes. Releasing an unclaimed device
	 * throws a 106 error.
	 */
	public void release() throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"Release in PrinterService");

		if (deviceEnabled) {
			setDeviceEnabled(false);
		}
		if (claimed) {
			commsManager.StopCheckStatusThread();
			commsManager.setPrinterService(null);
			// Cleared so the next claim must repeat the duplex status wait.
			initCheckedAsbProcess = false;
			commsManager.closePort(portID, 1);
			claimed = false;
		} else {
			throw new JposException(106, "Not claim");
		}
	}

	/**
	 * @category Common Methods
	 */

	public void checkHealth(int level) throws JposException {
		// Checks a fixed priority: power off, then offline, then cover open, then paper empty.
		// Only the two power cases also set state 4. Paper near end sets its own text and breaks
		// out. It is not an error, but it skips the success text and, for level 2, the test
		// printout.
		checkPreCondition(3);
		switch (level) {
		case 1: // internal
			if (powerState == 2002) {
				state = 4;
				checkHealthText = "Internal HealthCheck: Error - Printer power is off";

				throw new JposException(114, 107, "Printer power is off");
			} else if (powerState == 2003 || powerState == 2004) {
				state = 4;
				checkHealthText = "Internal HealthCheck: Error - Printer power is offline";
				throw new JposException(114, 108,
						"Printer power is offline");
			} else if (coverOpen) {
				checkHealthText = "Internal HealthCheck: Error - Cover is open";

				throw new JposException(114, 201, "Cover is open");
			} else if (recEmpty) {
				checkHealthText = "Internal HealthCheck: Error - Paper is empty";
				throw new JposException(114, 203,
						"Receipt printer's paper is empty");
			} else if (recNearEnd) {
				checkHealthText = "Internal HealthCheck: Error - Paper is near end";
				break;
			}

			checkHealthText = "Internal HealthCheck: Successful";
			break;

		case 2: // external
			if (powerState == 2002) {
				state = 4;
				checkHealthText = "External HealthCheck: Error - Printer power is off";

				throw new JposException(114, 107, "Printer power is off");
			} else if (powerState == 2003 || powerState == 2004) {
				state = 4;
				checkHealthText = "External HealthCheck: Error - Printer power is offline";
				throw new JposException(114, 108,
						"Printer power is offline");
			} else if (coverOpen) {
				checkHealthText = "External HealthCheck: Error - Cover is open";
				throw new JposException(114, 201, "Cover is open");
			} else if (recEmpty) {
				checkHealthText = "External HealthCheck: Error - Paper is empty";
				throw new JposException(114, 203,
						"Receipt printer's paper is empty");
			} else if (recNearEnd) {
				checkHealthText = "External HealthCheck: Error - Paper is near end";
				break;
			}

			checkHealthText = "External HealthCheck: Successful";
			// After a successful external check, a short block with the service description,
			// version and device name is printed through printNormal on station 2.
			String message = "[External HealthCheck]\r\n";
			message += getDeviceServiceDescription() + "\r\n";
			message += "DeviceServiceVersion: " + getDeviceServiceVersion()
					+ "\r\n";
			message += "PhysicalDevice: " + getPhysicalDeviceName() + "\r\n";

			((PrinterService12) this).printNormal(2, message);
			break;

		case 3: // interactive
			// The dialog runs its own status thread for the duration of doModal, which is stopped
			// once the dialog returns.
			POSPrinterCheckHealthDialog chw = new POSPrinterCheckHealthDialog(
					(StandardPrinterService) this);
			chw.runCheckStatusThread();
			chw.doModal();
			chw.stopCheckStatusThread();
			break;

		// Any level other than 1, 2 or 3 throws a 106 error.
		default:
			throw new JposException(106, "Wrong level");
		}
	}

	public void directIO(int command, int[] data, Object object)
			throws JposException {
	}

	/**
	 * Discards all pending output and undelivered error events; a job that the async thread has
	 * already popped keeps writing. The control values are then reset, so printOrEnqueue stops
	 * diverting data into transaction or page-mode capture.
	 */
	public void clearOutput() {
		ServiceTracer.getInstance().writeLog(logicalName, this,
				"clearOutput!!!");

		clearAsyncPrintQ();
		if (useRePrintFunction) {
			clearRePrintQ();
		}
		transactionQueue.clear();
		pagemodeQueue.clear();

		clearErrorEvent();

		// Set and reset properties here
		transactionControl = 12;
		// 12 and 4 differ from 11 and 1, the values printOrEnqueue tests, so any open transaction
		// or page-mode capture ends here.
		pagemodeControl = 4;

		pageModeStation = 0;

		// With both async queues now empty, this sets state to idle, or to error when
		// errorStatusBack is true, and may queue an idle event.
		checkAsyncState();

		ServiceTracer.getInstance().writeDebug(logicalName, this,
				"-clearOutput!!!");
	}

	/**
	 * @category Method for helping print.
	 */

	protected void checkResultCode() throws JposException {
		// Rethrows the result stored by the last immediate or synchronous print; zero means
		// success and nothing happens.
		if (resultCode != 0)
			throw new JposException(resultCode, resultCodeExtended,
					getResultCodeString());
	}

	/**
	 * Routes one job by testing, in order: page-mode capture, transaction capture, immediate mode,
	 * synchronous with reprint, plain synchronous, and finally asynchronous. Only the immediate
	 * and plain synchronous paths store resultCode and resultCodeExtended for checkResultCode;
	 * every queued path leaves them unchanged.
	 */
	protected void printOrEnqueue(JPOSPrintData bxlData, boolean async)
			throws JposException {
		if (bxlData == null) {
			ServiceTracer
					.getInstance()
					.writeDebug(
							logicalName,
							this,
							"*************************************************  BXLPrinterData is NULL.");

		}

		// Page-mode data is held back, with any pending direction or position changes queued just
		// ahead of it, once per change.
		if (pagemodeControl == 1) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Add to pagemode in printOrEnqueue");
			// code to get current working page mode setting & queue save
			if (changePagemodeSetting) {
				// code to add page mode to queue from current setting
				getPagemodeSetting();
				changePagemodeSetting = false; // after queued setting

			}
			pagemodeQueue.addLast(bxlData);
		} else if (transactionControl == 11) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"Add to transaction in printOrEnqueue");
			transactionQueue.addLast(bxlData);
		} else {
			// Immediate mode prints on the caller's thread even when async is true. A false return
			// records the error fields and state 4 without throwing; a JposException from
			// DoPrintData propagates to the caller.
			if (immediatePrintMode == true) {
				long startTime = System.currentTimeMillis();
				boolean ret = DoPrintData(bxlData, async);

				long duringTime = System.currentTimeMillis() - startTime;
				// The write duration in milliseconds is passed to statistics.setPOWER_lastPower,
				// as on every print path.
				statistics.setPOWER_lastPower(duringTime);

				if (ret == false) {
					errorLevel = 2;
					errorStation = 2;
					errorString = getResultCodeString(bxlData.resultCode,
							bxlData.resultCodeExtended);
					state = 4;
					ServiceTracer
							.getInstance()
							.writeError(
									logicalName,
									this,
									bxlData.resultCode,
									new JposException(
											bxlData.resultCode,
											"setState is ERROR on immediatePrintMode in printOrEnqueue"));
				} else {
					state = 2;
				}

				resultCode = bxlData.resultCode;
				resultCodeExtended = bxlData.resultCodeExtended;
			} else if (async == false && useRePrintFunction) {
				// With reprint enabled, a synchronous call only checks printer state, throwing if
				// it is in error, and queues the job for the reprint thread. The call returns
				// before the data is printed.
				doCheckErrorState();
				rePrintDataQueue.addLast(bxlData);
			} else if (async == false && immediatePrintMode == false) {
				// Printer state is checked before anything is sent. If printStateToRC reports a
				// problem, the job is not sent, state becomes 4, and the codes are stored for
				// checkResultCode.
				ResultCodeData retCode = new ResultCodeData(
						bxlData.resultCode, bxlData.resultCodeExtended);
				boolean bRC = printStateToRC(retCode);

				if (bRC == false) {
					errorLevel = 2;
					errorStation = 2;
					errorString = getResultCodeString(retCode.resultCode,
							retCode.resultCodeExtended);

					ServiceTracer
							.getInstance()
							.writeError(
									logicalName,
									this,
									bxlData.resultCode,
									new JposException(
											bxlData.resultCode,
											"P_PrintStateToRC error("
													+ errorString
													+ ") in P_PrintOrEnqueue : synchronous mode"));
					state = 4;
					ServiceTracer
							.getInstance()
							.writeLog(logicalName,
									this,
									"setState is ERROR on synchronous printing in printOrEnqueue");
					resultCode = retCode.resultCode;
					resultCodeExtended = retCode.resultCodeExtended;
				} else {
					// Otherwise the job is written on the caller's thread, and its result codes
					// are copied to the service afterwards.
					long startTime = System.currentTimeMillis();
					bRC = DoPrintData(bxlData, false);

					long duringTime = System.currentTimeMillis() - startTime;
					statistics.setPOWER_lastPower(duringTime);

					if (bRC == false) {
						errorLevel = 2;
						errorStation = 2;
						errorString = getResultCodeString(bxlData.resultCode,
								bxlData.resultCodeExtended);

						ServiceTracer.getInstance().writeLog(logicalName,
								this,
								"synchronous printing error(" + errorString
										+ ") in P_PrintOrEnqueue");
						state = 4;
						ServiceTracer
								.getInstance()
								.writeLog(
										logicalName,
										this,
										"setState is ERROR on synchronous printing_2 in printOrEnqueue");
					} else {
						state = 2;
					}

					resultCode = bxlData.resultCode;
					resultCodeExtended = bxlData.resultCodeExtended;
				}
			} else {
				// Output IDs are pre-incremented, so the first async job after open gets the
				// loaded outputID plus one. The async thread returns this ID in the job's
				// OutputCompleteEvent.
				bxlData.setOutputID(++outputID);
				asyncPrintDataQueue.addLast(bxlData);
				checkAsyncState();
			}
		}
	}

	/**
	 * Sends every buffer in the job's data queue, popping each, so the job's queue is empty
	 * afterwards. Returns true unless a JposException is thrown; a byte count that falls short is
	 * only logged. When not claimed it reports success without sending or consuming anything.
	 */
	private boolean DoPrintData(JPOSPrintData bxlData, boolean async)
			throws JposException {
		if (!claimed) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"-P_DoPrintData : claimed is false");
			return true;
		}

		boolean ret = true;

		int writtenTotal = 0;
		int written = 0;
		int writtenBytes = 0;

		long start = 0;

		try {
			int count = 0;
			start = System.currentTimeMillis();
			// The port's writing flag stays set for the whole job. It is cleared both on normal
			// exit and in the catch.
			PortManager port = PortManager.getInstance();
			// Mark the port as writing while the print data is sent
			port.setWriting(portID, 1, true);

			while (bxlData.getDataQueue().getLength() > 0) {
				count++;
				byte[] buffer = (byte[]) bxlData.getDataQueue().pop();
				// Empty or null buffers still count as a pass but send nothing. State is checked
				// before and after each write, so a cover-open or power-off report stops the job
				// between buffers. written grows only when a whole buffer went out, so written
				// below writtenTotal shows a partial write.
				if (buffer != null && buffer.length > 0) {
					writtenTotal += buffer.length;
					doCheckErrorState();
					
					start = System.currentTimeMillis();

					writtenBytes = writeBXLData(buffer, buffer.length);
					if (writtenBytes == buffer.length) {
						written += buffer.length;
					}
					doCheckErrorState();
				}

				// Printer types 1 and 3 pause 100 ms after every buffer, so a 20-buffer job spends
				// an extra 2 s.
				if (printerType == 1 || printerType == 3) {
					CommonUtility.Sleep(100);
				}
			}

			port.setWriting(portID, 1, false);
			if (count == 0) {
				ServiceTracer.getInstance().writeLog(
						logicalName,
						this,
						"portID=" + portID
								+ " ,   DoPrintData empty data instance.");
			}
			if (ret == false || written != writtenTotal) {
				ServiceTracer.getInstance().writeLog(
						logicalName,
						this,
						"total written bytes(" + written + "/" + writtenTotal
								+ ", duringtime="
								+ (System.currentTimeMillis() - start)
								+ ") in DoPrintData");
			}
		} catch (JposException je) {
			PortManager.getInstance().setWriting(portID, 1, false);
			// Fills the job's result codes from current printer state, then throws a new exception
			// carrying those codes. The caller therefore sees the printer condition rather than
			// the low-level write error.
			printStateToRC(bxlData);
			ServiceTracer.getInstance().writeError(
					logicalName,
					this,
					"Send Error(" + written + "/" + bxlData.writeToBytes
							+ ") in P_WriteWithStateCheck");
			// Send the results from the write back to the application
			throw new JposException(bxlData.resultCode,
					bxlData.resultCodeExtended, "in  DoPrintData");
		}

		ServiceTracer.getInstance().writeDebug(
				logicalName,
				this,
				"portID=" + portID + " ,   total written bytes(" + written
						+ "/" + writtenTotal + ", duringtime="
						+ (System.currentTimeMillis() - start)
						+ ") in DoPrintData");
		return ret;
	}

	/**
	 * Splits the first dataLength bytes into requests no larger than the port's output buffer and
	 * returns how many bytes were accepted; 1000 bytes with a 256-byte buffer go out as 256, 256,
	 * 256 and 232. A short write advances the offset only by what was accepted, so the next
	 * request starts at the first unsent byte. Unclaimed or zero-length input returns 0.
	 */
	public int writeBXLData(byte[] buffer, int dataLength)
			throws JposException {
		if (!claimed) {
			return 0;
		}

		if (dataLength == 0) {
			return 0;
		}

		int outputBufferSize = portParam.getOutputBufferSize();
		writingFailedLength = 0;

		int writtenTotalBytes = 0;
		int requestSize = 0;
		int requestTotalSize = dataLength;

		// The loop also ends when asyncPrintThreadTerminated is set, so close can cut a long write
		// short; the return value is then below dataLength.
		try {
			// Send the data in chunks no larger than the output buffer
			while (requestTotalSize > 0 && asyncPrintThreadTerminated == false) {
				if (requestTotalSize > outputBufferSize)
					requestSize = outputBufferSize;
				else
					requestSize = requestTotalSize;

				byte[] requestBuffer = new byte[requestSize];
				try {
					System.arraycopy(buffer, writtenTotalBytes, requestBuffer, 0,
							requestSize);
				} catch (ArrayIndexOutOfBoundsException iobe) {
					ServiceTracer.getInstance().writeError(logicalName, this,
							"writtenTotalBytes=" + writtenTotalBytes + ",  requestSize=" + requestSize);
				}
				
				int writtenBytes = 0;

				writtenBytes = commsManager.write(portID, requestBuffer, 1, printerType);
				
				// For Ethernet, data longer than one output buffer pauses 100 ms after each
				// request.
				if ( portType.equals("Ethernet") ) {
					if ( dataLength > portParam.getOutputBufferSize() ) {
						CommonUtility.Sleep(100);
					}
				}

				requestTotalSize -= writtenBytes;
				writtenTotalBytes += writtenBytes;

				// After a short write the loop waits 500 ms, or 800 ms for printer type 1, before
				// sending the remainder.
				if (writtenBytes != requestSize) {
					ServiceTracer.getInstance().writeLog(
							logicalName,
							this,
							"Send Fail(SendData=" + writtenBytes + "/"
									+ requestSize + ") in P_WriteBuf.");
					if (printerType != 1) {
						CommonUtility.Sleep(500);
					} else {
						CommonUtility.Sleep(800);
					}
				}

				// State is checked after each request. An error report throws, is logged in the
				// catch and rethrown, and the remaining bytes stay unsent.
				doCheckErrorState();
			}
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					je.getErrorCode(), je);
			throw je;
		}

		return writtenTotalBytes;
	}

	/**
	 * Derives a result code from the status fields, stores it in resultData, and returns true only
	 * for success. Priority: failureStatusExt, cover open, paper empty, power off, offline. The
	 * USB shortcut returns true even after a power code is written; with powerState 2002 in
	 * synchronous USB mode, resultCode becomes 107 but the method still returns true. Otherwise an
	 * unfinished duplex status wait overrides everything with 113.
	 */
	public boolean printStateToRC(ResultCodeData resultData) {
		resultData.resultCode = 0;
		resultData.resultCodeExtended = 0;

		if (failureStatusExt != 0) {
			resultData.resultCode = 111;
			resultData.resultCodeExtended = failureStatusExt;
		} else if (coverOpen == true) {
			resultData.resultCode = 114;
			resultData.resultCodeExtended = 201;
		} else if (recEmpty == true) {
			resultData.resultCode = 114;
			resultData.resultCodeExtended = 203;
		} else if (powerState == 2002) {
			resultData.resultCode = 107;
		} else if (powerState == 2004
				|| powerState == 2003) {
			resultData.resultCode = 108;
		}

		// Synchronous USB printing reports success unless the cover is open
		// or the paper is empty
		if (resultData.resultCodeExtended != 201
				&& resultData.resultCodeExtended != 203
				&& asyncMode == false && portType.equals("USB")) {
			return true;
		}

		if (!initCheckedAsbProcess) {
			resultData.resultCode = 113;
			resultData.resultCodeExtended = 0;
		}

		if (resultData.resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same derivation as the ResultCodeData overload, but written into the job's own result fields
	 * so the codes travel with the data.
	 */
	public boolean printStateToRC(JPOSPrintData retData) {
		retData.resultCode = 0;
		retData.resultCodeExtended = 0;

		if (failureStatusExt != 0) {
			retData.resultCode = 111;
			retData.resultCodeExtended = failureStatusExt;
		} else if (coverOpen == true) {
			retData.resultCode = 114;
			retData.resultCodeExtended = 201;
		} else if (recEmpty == true) {
			retData.resultCode = 114;
			retData.resultCodeExtended = 203;
		} else if (powerState == 2002) {
			retData.resultCode = 107;
		} else if (powerState == 2004
				|| powerState == 2003) {
			retData.resultCode = 108;
		}

		// Synchronous USB printing reports success unless the cover is open
		// or the paper is empty
		if (retData.resultCodeExtended != 201
				&& retData.resultCodeExtended != 203
				&& asyncMode == false && portType.equals("USB")) {
			return true;
		}

		if (!initCheckedAsbProcess) {
			retData.resultCode = 113;
			retData.resultCodeExtended = 0;
		}

		if (retData.resultCode == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recomputes state from the async queues. Both empty gives idle, or error when errorStatusBack
	 * is set; pending data gives busy while errorLevel is 1, and error otherwise. The async thread
	 * calls this every 10 ms, so with flagWhenIdle set and empty queues an idle event is queued
	 * each pass. The event thread delivers the first, clears the flag, and drops the later copies.
	 */
	protected void checkAsyncState() {
		if (asyncPrintDataQueue.isEmpty() && printInProgressQ.isEmpty()) {
			if (!errorStatusBack) {
				if (state != 2) {
					state = 2;
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"setState is IDLE in checkAsyncState(Empty Q)");
				}
			} else {
				if (state != 4) {
					state = 4;
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"setState is ERROR in checkAsyncState(Empty Q)");
				}
			}

			if (flagWhenIdle) {
				addEventQueue(new StatusUpdateEvent(this, 1001));
			}
		} else {
			// The failure paths in printOrEnqueue and the async thread set errorLevel to 2.
			// Pending data then shows error rather than busy until errorLevel is 1 again.
			if (errorLevel == 1) {
				if (state != 3) {
					state = 3;
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"setState is BUSY in checkAsyncState");
				}
			} else {
				if (state != 4) {
					state = 4;
					ServiceTracer.getInstance().writeLog(logicalName, this,
							"setState is ERROR in checkAsyncState");
				}
			}
		}
	}

	// the async print thread holds its data while doCheckErrorState refuses to print
	private boolean isAsyncPrintBlocked() {
		// A thread in the middle of a job is never treated as blocked.
		if (asyncPrintThreadWorking)
			return false;
		try {
			doCheckErrorState();
			return false;
		} catch (JposException e) {
			return true;
		}
	}

	/**
	 * Throws a 106 error when the printer should not be written to, and returns normally
	 * otherwise. Ethernet models 200 and 201 are blocked only by power off or offline while the
	 * cover is closed and paper present. All other setups are blocked by cover open or paper empty
	 * when errorStatusBack is true, and by power off or offline regardless. powerState 2004 does
	 * not block here, although printStateToRC treats it as offline.
	 */
	public void doCheckErrorState() throws JposException {
		if (portType.equals("Ethernet")
				&& (printerModel == 200 || printerModel == 201)) {

			if (powerState == 2002 && coverOpen == false
					&& recEmpty == false) {
				JposException e = new JposException(106,
						"While printing, off");
				ServiceTracer.getInstance().writeError(logicalName, this,
						e.getErrorCode(), e);
				throw e;
			}

			if (powerState == 2003 && coverOpen == false
					&& recEmpty == false) {
				JposException e = new JposException(106,
						"While printing, offline");
				ServiceTracer.getInstance().writeError(logicalName, this,
						e.getErrorCode(), e);
				throw e;
			}

		} else {
			if (errorStatusBack) {
				if (coverOpen) {
					JposException e = new JposException(106,
							"While printing, Cover is opened");
					ServiceTracer.getInstance().writeError(logicalName, this,
							e.getErrorCode(), e);
					throw e;
				} else if (recEmpty) {
					JposException e = new JposException(106,
							"While printing, Paper is empty");
					ServiceTracer.getInstance().writeError(logicalName, this,
							e.getErrorCode(), e);
					throw e;
				}
			}

			if (powerState == 2002) {
				JposException e = new JposException(106,
						"While printing, off");
				ServiceTracer.getInstance().writeError(logicalName, this,
						e.getErrorCode(), e);
				throw e;
			}

			if (powerState == 2003) {
				JposException e = new JposException(106,
						"While printing, offline");
				ServiceTracer.getInstance().writeError(logicalName, this,
						e.getErrorCode(), e);
				throw e;
			}
		}
	}

	/**
	 * Builds a model-specific byte sequence and returns a new array holding exactly the bytes
	 * written to Buff; during page-mode capture it returns null. Any printerModel not listed gets
	 * a fixed 13-byte sequence.
	 */
	public byte[] makeSecurityCode() {
		if (pagemodeControl == 1) {
			return null;
		}

		// printer security data (placeholder)
		byte[] SECURITY_DATA = new byte[30];
		// Five 3-byte commands that the branches for the listed models and model 20 insert into
		// the generated data. The model 0 and 3/9/21 branches do not use them.
		byte[] PRINTMODE_COMMAND = { 0x1B, 0x21, 0x10 };
		byte[] JUSTIFICATION_COMMAND = { 0x1B, 0x61, 0x02 };
		byte[] CHARACTERSIZE_COMMAND = { 0x1D, 0x21, 0x10 };
		byte[] CUTTING_COMMAND = { 0x1D, 0x56, 0x42 };
		byte[] NVDOWNLOAD_COMMAND = { 0x1C, 0x71, 0x01 }; // NV download command
		// Scratch buffer; the longest branch, model 20, fills 76 of its 256 bytes.
		byte[] Buff = new byte[256];
		int Dbc = 0;
		Random r_p = null;

		// Seeded with the current time, so two calls within the same millisecond produce the same
		// sequence.
		r_p = new Random(System.currentTimeMillis());

		switch (printerModel) {
		// Draws a printable value from 33 to 126, other than 'R', into index 4. Only the first
		// five bytes are copied, so the array's last two elements are never sent.
		case 0: {
			byte[] SECURITY_COMMAND2 = { 0x1B, 0x1B, 0x1D, 0x53, 0x52, 0x50,
					-1 };
			int i = 0, p_n = 0;
			while (true) {
				p_n = r_p.nextInt(127);
				if (p_n >= 33 && p_n <= 126 && p_n != 'R')
					break;
			}

			SECURITY_COMMAND2[4] = (byte) p_n;

			for (i = 0; i < 5; i++)
				Buff[Dbc++] = SECURITY_COMMAND2[i];
		}
			break;
		// m is drawn from 81 to 99 and n from 1 to 29, with m not a multiple of n. So T = m % n
		// lies between 1 and 28, X + Y between 1 and 8, and k = 20 - (X + Y) between 12 and 19.
		// Example: m 85 and n 7 give T 1, X 0, Y 1, k 19.
		case 1: case 2: case 4: case 5: case 6: case 7: case 8:
		case 10: case 11: case 12: case 13: case 14: case 15: case 16:
		case 17: case 18: case 19: case 22: case 23: case 24: case 25:
		case 26: case 27: case 28: case 29: case 30: case 31: case 32:
		case 33: case 34: case 35: case 36: case 37: case 38: case 39:
		case 40: case 41: case 42: case 43: case 44: case 45: case 46:
		case 47: case 48: case 49: case 50: case 51: case 52: case 53:
		case 54: case 55: case 56: case 57: case 58: case 59: case 60:
		case 61: case 62: case 63: case 200: case 201: {
			byte[] SECURITY_COMMAND1 = { 0x1B, 0x1D, 0x00, 0x1C, 0x7A, 0 };
			int k_p = 0;
			int X_p = 0, Y_p = 0, m_p = 0, n_p = 0;
			Dbc = 0;

			while (true) {
				m_p = r_p.nextInt(100);
				if (m_p >= 81 && m_p < 100)
					break;
			}

			while (true) {
				n_p = r_p.nextInt(30);
				n_p = n_p % 30;
				if (n_p > 0 && n_p < 30)
				{
					if (m_p % n_p != 0)
					{
						break;
					}
				}
			}

			// T: m % n, X: T / 5, Y: T % 5
			int T = m_p % n_p;
			X_p = T / 5;
			Y_p = T % 5;
			k_p = X_p + Y_p;
			if (k_p < 10)
				k_p = 20 - k_p;

			// m and n travel inside the 6-byte command itself, at positions 2 and 5.
			SECURITY_COMMAND1[2] = (byte) m_p;
			SECURITY_COMMAND1[5] = (byte) n_p;

			int i = 0;
			for (i = 0; i < 6; i++)
				Buff[Dbc++] = SECURITY_COMMAND1[i];

			// After the command come Y + 2 data bytes, then the 3-byte command chosen by Y, then
			// data bytes until kCount + 3 reaches k. The part after the 6-byte command is
			// therefore always k bytes. For m 85 and n 7 that is 3 data bytes, the justification
			// command and 13 more data bytes, 25 bytes in all.
			i = 0;
			int kCount = 0;
			// Y + 2 bytes of security data first
			while (i < Y_p + 2) {
				Buff[Dbc++] = SECURITY_DATA[kCount++];
				i++;
			}
			// then a command selected by Y
			switch (Y_p) {
			case 0:
				for (i = 0; i < 3; i++)
					Buff[Dbc++] = PRINTMODE_COMMAND[i];
				break;
			case 1:
				for (i = 0; i < 3; i++)
					Buff[Dbc++] = JUSTIFICATION_COMMAND[i];
				break;
			case 2:
				for (i = 0; i < 3; i++)
					Buff[Dbc++] = CHARACTERSIZE_COMMAND[i];
				break;
			case 3:
				for (i = 0; i < 3; i++)
					Buff[Dbc++] = CUTTING_COMMAND[i];
				break;
			case 4:
				for (i = 0; i < 3; i++)
					Buff[Dbc++] = NVDOWNLOAD_COMMAND[i];
				break;
			default:
				for (i = 0; i < 3; i++)
					Buff[Dbc++] = PRINTMODE_COMMAND[i];
				break;
			}

			// then the rest of the security data up to k
			for (i = kCount + 3; i < k_p; i++)
			{
				Buff[Dbc++] = SECURITY_DATA[kCount++];
			}
		}
			break;

		case 3:
		case 9:
		case 21: {
			// Two independent printable values from 33 to 126 fill indices 3 and 4, giving a
			// 5-byte result.
			byte[] SECURITY_COMMAND4 = { 0x1B, 0x23, 0x6D, 0x01, 0x01 };
			int m = 0, n = 0;

			while (true) {
				m = r_p.nextInt(127);
				if (m >= 33 && m <= 126)
					break;
			}
			SECURITY_COMMAND4[3] = (byte) m;

			while (true) {
				n = r_p.nextInt(127);
				if (n >= 33 && n <= 126)
					break;
			}
			SECURITY_COMMAND4[4] = (byte) n;

			for (int i = 0; i < 5; i++) {
				Buff[Dbc++] = SECURITY_COMMAND4[i];
			}
		}
			break;

		case 20: {
			// Uses the same m, n, T, X, Y and k derivation as the branch above. Here the commands
			// are written into a 70-byte data block at offsets built from T, Y and k, and the
			// whole block follows the 6-byte command, 76 bytes in all. For m 85 and n 7 (T 1, Y 1,
			// k 19) the commands land at offsets 1, 8, 30, 23, 50 and 60.
			byte[] SECURITY_COMMAND3 = { 0x1C, 0x32, 0x00, 0x1C, 0x7A, 0 };

			// printer security data (placeholder)
			byte[] SECURITY_DATA3 = new byte[70];
			int i = 0, m = 0, n = 0;
			Dbc = 0;

			while (true) {
				m = r_p.nextInt(100);
				if (m >= 81 && m < 100)
					break;
			}

			while (true) {
				n = r_p.nextInt(30);
				n = n % 30;
				if (n > 0 && n < 30)
				{
					if (m % n != 0) {
						break;
					}
				}
			}

			// T: m % n, X: T / 5, Y: T % 5
			int T = m % n;
			int X = T / 5;
			int Y = T % 5;
			int k = X + Y;
			if (k < 10) {
				k = 20 - k;
			}

			SECURITY_COMMAND3[2] = (byte) m;
			SECURITY_COMMAND3[5] = (byte) n;

			for (i = 0; i < 6; i++) {
				Buff[Dbc++] = SECURITY_COMMAND3[i];
			}

			// Commands are embedded into the data at offsets derived from T,
			// Y and k
			for (i = 0; i < 3; i++) {
				SECURITY_DATA3[T++] = PRINTMODE_COMMAND[i];
			}

			// T and Y each grow by 3 during a copy, so the offsets must be followed in order: Y +
			// 7, then that plus 3 plus k; T likewise reaches its start plus 3 plus k for the
			// cutting command.
			Y += 7;
			for (i = 0; i < 3; i++) {
				SECURITY_DATA3[Y++] = JUSTIFICATION_COMMAND[i];
			}

			Y += k;
			for (i = 0; i < 3; i++) {
				SECURITY_DATA3[Y++] = CHARACTERSIZE_COMMAND[i];
			}

			T += k;
			for (i = 0; i < 3; i++) {
				SECURITY_DATA3[T++] = CUTTING_COMMAND[i];
			}

			Y = 50;
			for (i = 0; i < 3; i++) {
				SECURITY_DATA3[Y++] = NVDOWNLOAD_COMMAND[i];
			}

			Y = 60;
			for (i = 0; i < 3; i++) {
				SECURITY_DATA3[Y++] = PRINTMODE_COMMAND[i];
			}

			for (i = 0; i < 70; i++) {
				Buff[Dbc++] = SECURITY_DATA3[i];
			}
		}
			break;

		default:
			Buff[Dbc++] = 0x49;
			Buff[Dbc++] = 0x4C;
			Buff[Dbc++] = 0x4C;
			Buff[Dbc++] = 0x45;
			Buff[Dbc++] = 0x47;
			Buff[Dbc++] = 0x41;
			Buff[Dbc++] = 0x4C;
			Buff[Dbc++] = 0x5F;
			Buff[Dbc++] = 0x55;
			Buff[Dbc++] = 0x53;
			Buff[Dbc++] = 0x45;
			Buff[Dbc++] = 0x40; // ILLEGAL_USE@
			Buff[Dbc++] = 0x0A;
			break;
		}

		// make data
		byte[] ret = null;
		// Copies exactly Dbc bytes out of the 256-byte buffer into the returned array.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		bos.write(Buff, 0, Dbc);
		try {
			bos.flush();
			ret = bos.toByteArray();
			bos.close();
		} catch (IOException ex) {
		}

		return ret;
	}

	/**
	 * Loads the service's configuration through getProperty; open calls it before starting the
	 * print threads. The early numeric reads through CommonUtility.hexStringToInt pass no default.
	 * The later reads through Integer.parseInt or parseBoolean pass a default string as the second
	 * argument.
	 */
	protected void setDefaultValueOfProperty() {
		// Common properties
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
		outputID = CommonUtility.hexStringToInt(getProperty("OutputID"));
		powerNotify = CommonUtility.hexStringToInt(getProperty("PowerNotify"));
		powerState = CommonUtility.hexStringToInt(getProperty("PowerState"));
		physicalDeviceDescription = getProperty("PhysicalDeviceDescription");
		physicalDeviceName = getProperty("NAME");
		state = CommonUtility.hexStringToInt(getProperty("State"));

		// POSPrinter Common properties
		asyncMode = Boolean.parseBoolean(getProperty("AsyncMode"));
		capCharacterSet = CommonUtility.hexStringToInt(getProperty("CapCharacterSet"));
		capCoverSensor = Boolean.parseBoolean(getProperty("CapCoverSensor"));
		capMapCharacterSet = Boolean.parseBoolean(getProperty("CapMapCharacterSet"));
		capRec2Color = Boolean.parseBoolean(getProperty("CapRec2Color"));
		capRecBarCode = Boolean.parseBoolean(getProperty("CapRecBarCode"));
		capRecBitmap = Boolean.parseBoolean(getProperty("CapRecBitmap"));
		capRecBold = Boolean.parseBoolean(getProperty("CapRecBold"));
		capRecCartridgeSensor = CommonUtility.hexStringToInt(getProperty("CapRecCartridgeSensor"));
		capRecColor = CommonUtility.hexStringToInt(getProperty("CapRecColor"));
		capRecDhigh = Boolean.parseBoolean(getProperty("CapRecDhigh"));
		capRecDwide = Boolean.parseBoolean(getProperty("CapRecDwide"));
		capRecDwideDhigh = Boolean.parseBoolean(getProperty("CapRecDwideDhigh"));
		capRecEmptySensor = Boolean.parseBoolean(getProperty("CapRecEmptySensor"));
		capRecItalic = Boolean.parseBoolean(getProperty("CapRecItalic"));
		capRecLeft90 = Boolean.parseBoolean(getProperty("CapRecLeft90"));
		capRecMarkFeed = CommonUtility.hexStringToInt(getProperty("CapRecMarkFeed"));
		capRecNearEndSensor = Boolean.parseBoolean(getProperty("CapRecNearEndSensor"));
		capRecPageMode = Boolean.parseBoolean(getProperty("CapRecPageMode"));
		capRecPapercut = Boolean.parseBoolean(getProperty("CapRecPapercut"));
		capRecPresent = Boolean.parseBoolean(getProperty("CapRecPresent"));
		capRecRight90 = Boolean.parseBoolean(getProperty("CapRecRight90"));
		capRecRotate180 = Boolean.parseBoolean(getProperty("CapRecRotate180"));
		capRecStamp = Boolean.parseBoolean(getProperty("CapRecStamp"));
		capRecUnderline = Boolean.parseBoolean(getProperty("CapRecUnderline"));
		capTransaction = Boolean.parseBoolean(getProperty("CapTransaction"));
		cartridgeNotify = CommonUtility.hexStringToInt(getProperty("CartridgeNotify"));
		characterSetList = getProperty("CharacterSetList");
		characterSet = CommonUtility.hexStringToInt(getProperty("CharacterSet"));
		coverOpen = Boolean.parseBoolean(getProperty("CoverOpen"));
		errorLevel = CommonUtility.hexStringToInt(getProperty("ErrorLevel"));
		errorStation = CommonUtility.hexStringToInt(getProperty("ErrorStation"));
		errorString = getProperty("ErrorString");
		flagWhenIdle = Boolean.parseBoolean(getProperty("FlagWhenIdle"));
		fontTypefaceList = getProperty("FontTypefaceList");
		mapCharacterSet = Boolean.parseBoolean(getProperty("MapCharacterSet"));
		mapMode = CommonUtility.hexStringToInt(getProperty("MapMode"));
		pageModeArea = getProperty("PageModeArea");
		pageModeDescriptor = CommonUtility.hexStringToInt(getProperty("PageModeDescriptor"));
		pageModeHorizontalPosition = CommonUtility.hexStringToInt(getProperty("PageModeHorizontalPosition"));
		pageModePrintArea = getProperty("PageModePrintArea");
		pageModePrintDirection = CommonUtility.hexStringToInt(getProperty("PageModePrintDirection"));
		pageModeStation = CommonUtility.hexStringToInt(getProperty("PageModeStation"));
		pageModeVerticalPosition = CommonUtility.hexStringToInt(getProperty("PageModeVerticalPosition"));
		recBarCodeRotationList = getProperty("RecBarCodeRotationList");
		recBitmapRotationList = getProperty("RecBitmapRotationList");
		recCartridgeState = CommonUtility.hexStringToInt(getProperty("RecCartridgeState"));
		recCurrentCartridge = CommonUtility.hexStringToInt(getProperty("RecCurrentCartridge"));
		recEmpty = Boolean.parseBoolean(getProperty("RecEmpty"));
		recLetterQuality = Boolean.parseBoolean(getProperty("RecLetterQuality"));
		recLineCharsList = getProperty("RecLineCharsList");
		recLineChars = CommonUtility.hexStringToInt(getProperty("RecLineChars"));
		recLineHeight = CommonUtility.hexStringToInt(getProperty("RecLineHeight"));
		// The configured line spacing is stored doubled.
		recLineSpacing = CommonUtility.hexStringToInt(getProperty("RecLineSpacing")) * 2;
		recLinesToPaperCut = CommonUtility.hexStringToInt(getProperty("RecLinesToPaperCut"));
		recLineWidth = CommonUtility.hexStringToInt(getProperty("RecLineWidth"));
		recNearEnd = Boolean.parseBoolean(getProperty("RecNearEnd"));
		recSidewaysMaxChars = CommonUtility.hexStringToInt(getProperty("RecSidewaysMaxChars"));
		recSidewaysMaxLines = CommonUtility.hexStringToInt(getProperty("RecSidewaysMaxLines"));
		rotateSpecial = CommonUtility.hexStringToInt(getProperty("RotateSpecial"));
		
		// A non-empty linkedPrinter entry takes precedence over CDW_LINKED_NUMBER for the value
		// passed to setPrinterModel.
		if ( getProperty("linkedPrinter").equals("") ) {
			setPrinterModel( CommonUtility.hexStringToInt(getProperty("CDW_LINKED_NUMBER")) );
		}
		else {
			setPrinterModel( CommonUtility.hexStringToInt(getProperty("linkedPrinter")) );
		}

		printerType = CommonUtility.hexStringToInt(getProperty("PrinterType"));
		transactionControl = CommonUtility.hexStringToInt(getProperty("TransactionControl"));
		pagemodeControl = CommonUtility.hexStringToInt(getProperty("PagemodeControl"));
		downloadableBitmapSize = CommonUtility.hexStringToInt(getProperty("DownloadableBitmapSize"));
		setMaxBitmapNumber(CommonUtility.hexStringToInt(getProperty("MaxBitmapNumber")));
		
		// errorResponse defaults to 11, the same value the async thread treats as a retry
		// response.
		errorResponse = CommonUtility.hexStringToInt(getProperty("TransactionErrorResponse", "11"));

		internationalCharSet = Integer.parseInt(getProperty("InternationalCharSet", "0"));
		changeIntlCharSet = true;
		rxPF = Boolean.parseBoolean(getProperty("RXPF", "false"));

		bitmapASIS = Integer.parseInt(getProperty("BMASIS", "0"));
		feedCut = Integer.parseInt(getProperty("FeedCut", "0"));

		addLastLineFeed = Boolean.parseBoolean(getProperty("AddLastLF", "false"));
		charSpace = Integer.parseInt(getProperty("CharSpace", "0"));
		leftMargin = Integer.parseInt(getProperty("LeftMargin", "0"));

		useFontC = Boolean.parseBoolean(getProperty("SwapFontC", "false"));
		useMSW3_4 = Boolean.parseBoolean(getProperty("MSW3_4", "false"));
		cutPause = Boolean.parseBoolean(getProperty("cutPause", "false"));
		useNVImage = Boolean.parseBoolean(getProperty("UseNVImage", "false"));

		capSmartPaperReduction = Boolean.parseBoolean(getProperty(
				"CapSmartPaperReduction", "false"));
		statusCheckRetryCount = Integer.parseInt(getProperty(
				"StatusCheckRetryCount", "30"));

		hasTaken = Boolean.parseBoolean(getProperty("TakenModel",
				"false"));

		useRealTimeDuplexCommand = Boolean.parseBoolean(getProperty("UseRealTimeDuplexCommand", "false"));
		useRePrintFunction = Boolean
				.parseBoolean(getProperty("UseRePrintFunction", "false"));
		inProcessQueueCount = Integer.parseInt(getProperty(
				"InProcessQueueCount", "3"));
		
		// The loaded character set is applied at once. A failure is only printed, so open
		// continues.
		try {
			((PrinterService12) this).setCharacterSet(characterSet);
		} catch ( JposException e ) {
			e.printStackTrace();
		}
		
		String temp = "";

		capGrayscale = Boolean.parseBoolean(getProperty("CapGrayscale", "false"));
		bitmapTwoColor = 0;
		bitmapGrayScale = 0;
		bitmapTransferRLE = 0;
		bitmapSplitCount = 0;
		bitmapDitheringOption = 0;
		bitmapBrightness = 0;
		bitmapThreshold = 127;

		// Bitmap settings form a chain of defaults. Grayscale is read only when capGrayscale is
		// set or the model is one of these numbers. A grayscale of 1 makes RunLengthEnc default to
		// 1, run-length encoding 1 makes BitmapSplitCount default to 246, and capRec2Color makes
		// TwoColor default to 1.
		if ( capGrayscale || printerModel == 17 || printerModel == 18 || printerModel == 22 || printerModel == 23
				|| printerModel == 24 || printerModel == 25 || printerModel == 26 || printerModel == 33
				|| printerModel == 34 ) {
			temp = getProperty("Grayscale", "0");
		}
		if ( temp != "" )
			bitmapGrayScale = CommonUtility.hexStringToInt(temp);

		if ( bitmapGrayScale == 1 ) {
			temp = getProperty("RunLengthEnc", "1");
		}
		else {
			temp = getProperty("RunLengthEnc", "0");
		}
		if ( temp != "" )
			bitmapTransferRLE = CommonUtility.hexStringToInt(temp);

		temp = "";
		if ( bitmapTransferRLE == 1 ) {
			temp = getProperty("BitmapSplitCount", "246");
		}
		else
		{
			temp = getProperty("BitmapSplitCount", "0");
		}
		if ( temp != "" )
			bitmapSplitCount = CommonUtility.hexStringToInt(temp);

		temp = "";
		temp = getProperty("MonoDithering", "0");
		if ( temp != "" )
			bitmapDitheringOption = CommonUtility.hexStringToInt(temp);

		temp = "";
		if ( capRec2Color ) {
			temp = getProperty("TwoColor", "1");
		}
		else {
			temp = getProperty("TwoColor", "0");
		}
		if ( temp != "" )
			bitmapTwoColor = CommonUtility.hexStringToInt(temp);

		temp = "";
		temp = getProperty("Brightness");
		if ( temp != "" )
			bitmapBrightness = CommonUtility.hexStringToInt(temp);

		temp = "";
		temp = getProperty("Threshold");
		if ( temp != "" )
			bitmapThreshold = CommonUtility.hexStringToInt(temp);
	}

	/*************************************************************/
	// AsyncThread
	/*************************************************************/
	
	private NewAsyncPrintThreadRunnable asyncPrintRunnable;
	/**
	 * Worker that drains asyncPrintDataQueue; open creates it and close joins it.
	 */
	private Thread asyncPrintThread;
	/**
	 * Jobs waiting to be sent, filled by printOrEnqueue and by the retry path, which puts
	 * unconfirmed jobs back at the front.
	 */
	private BQueue<JPOSPrintData> asyncPrintDataQueue;
	/**
	 * Copies of jobs already written but not yet confirmed. On success each produces an
	 * OutputCompleteEvent; on a retry they go back to the pending queue.
	 */
	private BQueue<JPOSPrintData> printInProgressQ;
	/**
	 * Set by stopAsyncPrintThread; it ends the loop and also cuts writeBXLData short.
	 */
	private boolean asyncPrintThreadTerminated;
	/**
	 * True while a popped job is being handled; setDeviceEnabled and isAsyncPrintBlocked read it.
	 */
	private boolean asyncPrintThreadWorking;
	
	/**
	 * clearOutput uses this; a job already popped and being written is not affected.
	 */
	public void clearAsyncPrintQ() {
		asyncPrintDataQueue.clear();
		printInProgressQ.clear();
	}

	private void startAsyncPrintThread() {
		asyncPrintRunnable = new NewAsyncPrintThreadRunnable();
		asyncPrintThread = new Thread(asyncPrintRunnable);
		asyncPrintThread.start();
	}

	private void stopAsyncPrintThread() {
		asyncPrintThreadTerminated = true;
		
		try {
			asyncPrintThread.join();
		} catch (InterruptedException e) {
		}
	}
	
	class NewAsyncPrintThreadRunnable implements Runnable {

        /**
         * Creates both queues and clears the terminate flag, so each open starts with fresh, empty
         * queues.
         */
        public NewAsyncPrintThreadRunnable() {
            super();
            asyncPrintDataQueue = new BQueue<JPOSPrintData>();
            asyncPrintDataQueue.clear();
            printInProgressQ = new BQueue<JPOSPrintData>();
            printInProgressQ.clear();
            asyncPrintThreadTerminated = false;
        }

        /**
         * Every 10 ms the loop refreshes state. When data is waiting and printer state allows, it
         * pops one job, keeps a copy in printInProgressQ and writes it. A failure raises an
         * ErrorEvent, waits for the application's response, and then either clears everything or
         * requeues the unconfirmed jobs.
         */
        @Override
        public void run() {

            boolean addLF = false;
            long powerCheckTime;

            while (true) {
                CommonUtility.Sleep(10);

                // Cleared at the top of each pass, so it reads true only while a job taken in the
                // current pass is being handled.
                asyncPrintThreadWorking = false;

                if (asyncPrintThreadTerminated) {
                    break;
                }

                // To check printer error state
                checkAsyncState();

                if (asyncPrintDataQueue.isEmpty()) {
                    continue;
                }

                powerCheckTime = System.currentTimeMillis();

                // A printer in error keeps its data queued; the loop tries again next pass instead
                // of raising an event.
                try {
                    doCheckErrorState();
                } catch (JposException e) {
                    CommonUtility.Sleep(10);
                    continue;
                }

                boolean ret;
                JPOSPrintData pData = null;
                long startTime;

                try {
                    asyncPrintThreadWorking = true;

                    pData = (JPOSPrintData) asyncPrintDataQueue.pop();
                    ServiceTracer.getInstance().writeDebug(logicalName, this,
                            "remain asyncPrintQueue count : " + asyncPrintDataQueue.getLength());
                    // The clone, not pData, is what the retry path requeues; DoPrintData pops
                    // pData's buffers while sending.
                    printInProgressQ.addLast(pData.clone());

                    startTime = System.currentTimeMillis();

                    try {
                        doCheckErrorState();
                    } catch (JposException err) {
                        throw err;
                    }

                    ret = DoPrintData(pData, true);

                    try {
                        doCheckErrorState();
                    } catch (JposException err) {
                        throw err;
                    }

                    ServiceTracer.getInstance().writeDebug(
                            logicalName,
                            this,
                            "DoPrintData time : "
                                    + ((System.currentTimeMillis() - startTime) / 1000));

                    startTime = System.currentTimeMillis();

                    // Confirmation is batched. With inProcessQueueCount 3 and six jobs queued,
                    // jobs 1 to 4 are written back to back. The check runs after job 4, when four
                    // are in progress, and again after job 6, when the queue is empty.
                    if ( asyncPrintDataQueue.isEmpty()
							|| printInProgressQ.getLength() > inProcessQueueCount) {

						// For Duplex printer, check the response after the
						// print job
						if (duplexModel && ret) {

							// Duplex models confirm a successful batch by polling for a reply, for
							// 30 s, or 15 s with printer type 2.
							int checkResponseTime = 30000;

							if (printerType == 2)
								checkResponseTime = 15000;

							ret = CheckPrinterResponse(checkResponseTime);
						}

						ServiceTracer.getInstance().writeDebug(logicalName,
								this,
								"CheckPrinterResponse during time : "
										+ ((System.currentTimeMillis() - startTime) / 1000));

						// DoPrintData success case
						if (ret) {
							pData = null;
							addLF = false;

							// Each confirmed job yields an OutputCompleteEvent with its output ID,
							// except the line-feed filler marked as retry data. addLF is reset so
							// a later failure may add a filler again.
							while (!printInProgressQ.isEmpty()) {
								JPOSPrintData oceData = (JPOSPrintData) printInProgressQ
										.pop();
								if (!oceData.isRetryData()) {
									addEventQueue(new OutputCompleteEvent(this,
											oceData.getOutputID()));
								}
							}
						}
						// Extended Error Occurred
						else {
							// A failed confirmation becomes a 112 error, so it takes the same
							// recovery path as a thrown write error.
							throw new JposException(112);
                        }
                    }
                } catch (JposException je) {
                    // The event codes come from printStateToRC, not from the exception, so they
                    // reflect printer status at this moment.
                    errorLevel = 2;
                    errorStation = 2;
                    errorString = "";
                    ResultCodeData retCode = new ResultCodeData();
                    printStateToRC(retCode);

                    ErrorEvent errorEvt = new ErrorEvent(this,
                            retCode.resultCode, retCode.resultCodeExtended,
                            1, 0);

                    checkAsyncState();

                    addEventQueue(errorEvt);

                    // Wait up to 30 seconds for the application's response
                    int responseWaitCount = 0;
                    // Blocks this thread until the application sets an error response, polling
                    // every 100 ms. After 300 polls, 30 s, retry (11) is assumed.
                    while (errorEvt.getErrorResponse() == 0) {
                        CommonUtility.Sleep(100);
                        responseWaitCount++;
                        if (responseWaitCount == 300) {
                            errorEvt.setErrorResponse(11);
                            break;
                        } else {
                            ServiceTracer.getInstance().writeLog(logicalName,
                                    this, "waiting error response!!");
                        }
                    }
                    // 12 clears every queue and pending error event through clearOutput. 11 puts
                    // the unconfirmed jobs back in front of the waiting ones.
                    if (errorEvt.getErrorResponse() == 12) {
                        clearOutput();
                    } else if (errorEvt.getErrorResponse() == 11) {
                        // Put the in-progress data back at the head of the
                        // queue for retry
                        int lastIdx = printInProgressQ.getLength() - 1;
                        // Popping from the highest index and adding each job to the front keeps
                        // the original order. In-progress [A, B, C] becomes [C], then [B, C], then
                        // [A, B, C], ahead of any waiting jobs. One line-feed filler marked as
                        // retry data then goes in front of them all. addLF stops repeated failures
                        // from adding more fillers until a batch succeeds.
                        while (true) {
                            if (printInProgressQ.isEmpty()) {
                                if (addLF == false) {
                                    JPOSPrintData temp = new JPOSPrintData();
                                    temp.setPrintData(new byte[] { 0x0A });
                                    temp.setRetryData(true);
                                    asyncPrintDataQueue.addFirst(temp);
                                    addLF = true;
                                }
                                break;
                            }

                            JPOSPrintData temp = (JPOSPrintData) printInProgressQ
                                    .pop(lastIdx);
                            asyncPrintDataQueue.addFirst(temp);
                            lastIdx--;
                        }
                    }
                } finally {
                    // Runs on every path through a job, including the exception path, recording
                    // the time since the job was picked up.
                    long duringTime = System.currentTimeMillis()
                            - powerCheckTime;
                    statistics.setPOWER_lastPower(duringTime);
                }
            }
        }
    };
    
    /*************************************************************/
	// RePrintThread
	/*************************************************************/

	private RePrintThreadRunnable rePrintRunnable;
	/**
	 * Reprint worker, started only when useRePrintFunction is set; it prints the jobs queued by
	 * synchronous printOrEnqueue calls.
	 */
	private Thread rePrintThread;
	/**
	 * Pending reprint jobs; unconfirmed ones go back to the front after a failure.
	 */
	private BQueue<JPOSPrintData> rePrintDataQueue;
	/**
	 * Copies of jobs written since the last successful confirmation.
	 */
	private BQueue<JPOSPrintData> rePrintInProgressQ;
	private boolean rePrintThreadTerminated;
	/**
	 * True while the reprint thread handles a job; setDeviceEnabled waits on it.
	 */
	private boolean rePrintThreadWorking;

	public void clearRePrintQ() {
		rePrintDataQueue.clear();
		rePrintInProgressQ.clear();
	}

	private void startRePrintThread() {
		rePrintRunnable = new RePrintThreadRunnable();
		rePrintThread = new Thread(rePrintRunnable);
		rePrintThread.start();
	}

	private void stopRePrintThread() {
		rePrintThreadTerminated = true;

		try {
			rePrintThread.join();
		} catch (InterruptedException e) {
		}
	}

	class RePrintThreadRunnable implements Runnable {

		public RePrintThreadRunnable() {
			super();
			rePrintDataQueue = new BQueue<JPOSPrintData>();
			rePrintDataQueue.clear();
			rePrintInProgressQ = new BQueue<JPOSPrintData>();
			rePrintInProgressQ.clear();
			rePrintThreadTerminated = false;
		}

		/**
		 * Follows the async loop's steps, including batched confirmation, but raises no events and
		 * never calls checkAsyncState. A success just clears rePrintInProgressQ. A failure
		 * silently puts the unconfirmed jobs and a line-feed filler back at the front, so the data
		 * is retried whenever printer state next allows.
		 */
		@Override
		public void run() {

			boolean addLF = false;
			long powerCheckTime;

			while (true) {
				CommonUtility.Sleep(10);

				rePrintThreadWorking = false;

				if (rePrintThreadTerminated) {
					break;
				}

				if (rePrintDataQueue.isEmpty()) {
					continue;
				}

				powerCheckTime = System.currentTimeMillis();

				// A printer error skips the pass and leaves the data queued.
				try {
					doCheckErrorState();
				} catch (JposException e) {
					CommonUtility.Sleep(10);
					continue;
				}

				boolean ret;
				JPOSPrintData pData = null;
				long startTime;

				try {
					rePrintThreadWorking = true;

					pData = (JPOSPrintData) rePrintDataQueue.pop();
					ServiceTracer.getInstance().writeDebug(logicalName, this,
							"remain rePrintQueue count : " + rePrintDataQueue.getLength());

					rePrintInProgressQ.addLast(pData.clone());

					startTime = System.currentTimeMillis();

					try {
						doCheckErrorState();
					} catch (JposException err) {
						throw err;
					}

					ret = DoPrintData(pData, true);

					try {
						doCheckErrorState();
					} catch (JposException err) {
						throw err;
					}

					ServiceTracer.getInstance().writeDebug(
							logicalName,
							this,
							"DoPrintData time : "
									+ ((System.currentTimeMillis() - startTime) / 1000));

					if (rePrintDataQueue.isEmpty()
							|| rePrintInProgressQ.getLength() > inProcessQueueCount) {

						startTime = System.currentTimeMillis();

						// For Duplex printer, check the response after the
						// print job
						if (duplexModel && ret) {

							int checkResponseTime = 30000;

							if (printerType == 2)
								checkResponseTime = 15000;

							ret = CheckPrinterResponse(checkResponseTime);
						}

						ServiceTracer.getInstance().writeDebug(
								logicalName,
								this,
								"CheckPrinterResponse during time : "
										+ ((System.currentTimeMillis() - startTime) / 1000));

						// Extended Error Occurred
						if (!ret) {
							throw new JposException(112);
						} else {
							// DoPrintData success case
							pData = null;
							addLF = false;
							rePrintInProgressQ.clear();
						}
					}
				} catch (JposException je) {
					// Put the in-progress data back at the head of the queue
					// for retry
					int lastIdx = rePrintInProgressQ.getLength() - 1;

					// Restores the unconfirmed jobs in their original order, highest index first
					// onto the front. One filler line feed then goes ahead of them, unless an
					// earlier failure already added one.
					while (true) {
						if (rePrintInProgressQ.isEmpty()) {
							if (addLF == false) {
								JPOSPrintData temp = new JPOSPrintData();
								temp.setPrintData(new byte[] { 0x0A });
								temp.setRetryData(true);
								rePrintDataQueue.addFirst(temp);
								addLF = true;
							}
							break;
						}

						JPOSPrintData temp = (JPOSPrintData) rePrintInProgressQ
								.pop(lastIdx);
						rePrintDataQueue.addFirst(temp);
						lastIdx--;
					}
				} finally {
					long duringTime = System.currentTimeMillis()
							- powerCheckTime;
					statistics.setPOWER_lastPower(duringTime);
				}
			}
		}
	};

	/*************************************************************/
	// POSPrinterEventThread
	/*************************************************************/

	protected BQueue<JposEvent> eventQ;
	protected Thread eventThread;
	protected POSPrinterEventThreadRunnable eventThreadRunnable;

	/**
	 * Drops queued ErrorEvents that have not yet been delivered; clearOutput uses it so a cleared
	 * error is not reported afterwards.
	 */
	public void clearErrorEvent() {
		eventThreadRunnable.clearErrorEvent();
	}

	/**
	 * Only appends; the event thread delivers later, so callbacks never run on the caller's
	 * thread. eventQ exists only after startPOSPrinterEventThread has built the runnable.
	 */
	public void addEventQueue(JposEvent event) {
		eventQ.addLast(event);
	}

	public void startPOSPrinterEventThread() {
		eventThreadRunnable = new POSPrinterEventThreadRunnable(this);
		eventThread = new Thread(eventThreadRunnable);
		eventThread.start();
	}

	/**
	 * Waits for the thread to exit. It checks the flag after each pass, so an event in hand is
	 * finished first.
	 */
	public void stopPOSPrinterEventThread() {
		eventThreadRunnable.setTerminatedThread();
		try {
			eventThread.join();
		} catch (InterruptedException e) {
		}
	}

	class POSPrinterEventThreadRunnable implements Runnable {
		private PrinterBaseService ps;
		private boolean eventThreadTerminated;

		/**
		 * A new eventQ is created whenever a runnable is built, so events left from an earlier
		 * open are discarded.
		 */
		public POSPrinterEventThreadRunnable(PrinterBaseService ps) {
			super();
			this.ps = ps;
			eventQ = new BQueue<JposEvent>();
		}

		public void setTerminatedThread() {
			eventThreadTerminated = true;
		}

		public boolean isEmptyEventQueue() {
			return eventQ.isEmpty();
		}

		/**
		 * Delivers one event per pass while events are not frozen; while frozen it sleeps and
		 * events stay queued in order. Cover, receipt, cartridge and taken status codes are sent
		 * only if they equal the last value recorded for their group. Power codes are sent only if
		 * they equal powerState, and idle only while flagWhenIdle is set. Other status codes and
		 * all output-complete, direct IO and error events go straight to the callbacks.
		 */
		@Override
		public void run() {
			while (true) {
				if (eventThreadTerminated || freezeEvents == false) {
					if (eventThreadTerminated)
						break;

					if (eventQ.getLength() == 0) {
						CommonUtility.Sleep(10);
						continue;
					}

					JposEvent jposEvent = null;

					if (eventQ.getLength() > 0) {
						jposEvent = (JposEvent) eventQ.pop();
					}

					if (jposEvent != null) {
						if (jposEvent instanceof StatusUpdateEvent) {
							boolean isSend = true;

							int sue = ((StatusUpdateEvent) jposEvent)
									.getStatus();

							switch (sue) {
							case 11: // cover open
							case 12: // cover ok
								if (sue == 12) {
									ServiceTracer.getInstance().writeLog(
											logicalName, this,
											"**** [StatusUpdateEvent] : COVER OK");
								} else {
									ServiceTracer.getInstance().writeLog(
											logicalName, this,
											"**** [StatusUpdateEvent] : COVER Open");
								}

								// The recorded value acts as a filter: while lastSUECover is -1,
								// as after claim, every cover event is dropped.
								if (lastSUECover != sue) {
									isSend = false;
								}

								break;

							case 24: // paper empty
							case 25: // paper near empty
							case 26: // paper ok
								if (sue == 24) {
									ServiceTracer
											.getInstance()
											.writeLog(logicalName,
													this,
													"**** [StatusUpdateEvent] : PAPER EMPTY");
								} else if (sue == 25) {
									ServiceTracer
											.getInstance()
											.writeLog(logicalName,
													this,
													"**** [StatusUpdateEvent] : PAPER NEAREMPTY");
								} else if (sue == 26) {
									ServiceTracer.getInstance().writeLog(
											logicalName, this,
											"**** [StatusUpdateEvent] : PAPER OK");
								}

								if (lastSUEReceipt != sue) {
									isSend = false;
								}

								break;

							case 45:
							case 46:
							case 47:
							case 48:
								if (lastSUECartridge != sue) {
									isSend = false;
								}
								break;

							case 601: // taken normal
							case 602: // taken hold
								if (sue == 601) {
									ServiceTracer.getInstance().writeLog(
											logicalName, this,
											"**** [StatusUpdateEvent] : TAKEN NORMAL");
								} else {
									ServiceTracer.getInstance().writeLog(
											logicalName, this,
											"**** [StatusUpdateEvent] : TAKEN HOLD");
								}

								if (lastSUETaken != sue) {
									isSend = false;
								}

								break;

							case 1001: // idle
								ServiceTracer
										.getInstance()
										.writeLog(logicalName, this,
												"**** [StatusUpdateEvent] IDLE ****");

								// Idle is one-shot: the flag is cleared whether or not the event
								// was sent, so repeated idle events from checkAsyncState reach the
								// application once.
								if (!flagWhenIdle) {
									isSend = false;
								}

								flagWhenIdle = false;

								break;

							case 2001: // power online
							case 2002: // power off
							case 2003: // power offline
							case 2004: // power off/offline
								if (sue == 2001) {
									// Going online after a recorded power off, or any online
									// report on a Serial port, triggers checkRealTimeStatus.
									// prePowerState is reset, so on other ports the check runs
									// again only after another power-off record.
									if (prePowerState == 2002
											|| portType.equals("Serial")) {
										prePowerState = 0;

										((StandardPrinterService) ps)
												.checkRealTimeStatus();
									}

									ServiceTracer
											.getInstance()
											.writeLog(logicalName,
													this,
													"**** [StatusUpdateEvent] : JPOS_SUE_POWER_ONLINE");
								}

								if (sue == 2002) {
									ServiceTracer
											.getInstance()
											.writeLog(logicalName,
													this,
													"**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFF");
								}

								if (sue == 2003) {
									ServiceTracer
											.getInstance()
											.writeLog(logicalName,
													this,
													"**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFFLINE");
								}

								if (sue == 2004) {
									ServiceTracer
											.getInstance()
											.writeLog(logicalName,
													this,
													"**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFF_OFFLINE");
								}

								// A power event is dropped if powerState has already moved to
								// another value by the time it is handled.
								if (powerState != sue) {
									isSend = false;
								}

								break;

							default:
								break;
							}

							if (isSend) {
								eventCallbacks
										.fireStatusUpdateEvent((StatusUpdateEvent) jposEvent);
							}
						} else if (jposEvent instanceof OutputCompleteEvent) {
							eventCallbacks
									.fireOutputCompleteEvent((OutputCompleteEvent) jposEvent);
						} else if ((Object) jposEvent instanceof DirectIOEvent) {
							eventCallbacks
									.fireDirectIOEvent((DirectIOEvent) (Object) jposEvent);
						} else if (jposEvent instanceof ErrorEvent) {
							eventCallbacks
									.fireErrorEvent((ErrorEvent) jposEvent);
						}
					}

				} else {
					CommonUtility.Sleep(10);
				}

				if (eventThreadTerminated) {
					break;
				}
			}
		}

		/**
		 * Removes every ErrorEvent in one pass. After a removal, the index and length step back so
		 * the element that shifted into the slot is examined. For [E1, E2, S] it removes E1 at 0,
		 * rechecks 0 and removes E2, then keeps S.
		 */
		public void clearErrorEvent() {
			int queueLength = eventQ.getLength();

			for (int i = 0; i < queueLength; i++) {
				JposEvent jposEvent = (JposEvent) eventQ.get(i);

				if (jposEvent instanceof ErrorEvent) {
					eventQ.pop(i);
					i--;
					queueLength--;
				}
			}
		}
	}

	/**
	 * Queries the printer's vendor name.
	 * 
	 * @return 1 if the printer answers with the expected vendor name, 0 if not
	 *         within the timeout, -1 if writing or reading fails
	 */

	private int checkVendorName() throws JposException {
		ServiceTracer.getInstance().writeLog(logicalName, this, "checkVendorName");

		// Input is flushed so only the reply to this query is read.
		commsManager.clear(portID, 1);

		byte[] cmdGSI = { 0x1D, 0x49, 0x42 };

		if (hasTaken && useRealTimeDuplexCommand) {
			cmdGSI = new byte[] { 0x10, 0x1D, 0x49, 0x42 };
		}

		int written = commsManager.write(portID, cmdGSI, 1, printerType);

		if (written != cmdGSI.length) {
			ServiceTracer.getInstance().writeError(logicalName, this,
					"write fail : " + written);
			return -1;
		}

		int timeout = 2000;
		int readed = 0;

		long startTime = System.currentTimeMillis();

		// Polls for up to 2000 ms. Each available reply is read as 9 bytes with a 500 ms read
		// timeout and compared with the expected prefix. A non-matching reply is discarded and
		// polling continues, so only a match ends the loop early.
		do {
			CommonUtility.Sleep(50);
			
			readed = commsManager.readAvailable(portID, 1);

			if (readed == 0) {
				CommonUtility.Sleep(100);
			} else {
				byte[] readBuffer = new byte[9]; // '_BIXOLON'

				readed = commsManager.read(portID, readBuffer, 9, 500, 1);

				if (readed == 0) {
					ServiceTracer.getInstance().writeError(logicalName, this, "read fail : " + readed);
					return -1;
				}

				String vendorName = new String(readBuffer);

				// The bytes are decoded with the platform default charset, and only the
				// 8-character prefix is compared, so the ninth byte may hold anything.
				if ( vendorName.startsWith("_BIXOLON") ) {
					return 1;
				}
			}

		} while (System.currentTimeMillis() - startTime <= timeout);

		return 0;
	}
	
}

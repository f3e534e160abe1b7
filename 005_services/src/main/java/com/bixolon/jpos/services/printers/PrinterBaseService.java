/*
 * Implements the shared JavaPOS lifecycle and printing core of a receipt printer service, on top
 * of inherited property fields. open starts two worker threads. One drains eventQ and passes
 * events to the registered callbacks. The other pops JPOSPrintData from asyncPrintDataQueue,
 * writes it through commsManager and posts OutputComplete or Error events. printOrEnqueue sends
 * each job to the page mode queue, the transaction queue, a direct write or the async queue, while
 * cached status flags such as coverOpen, recEmpty and powerState decide state, result codes and
 * event filtering. The expected order is open, claim, setDeviceEnabled(true), print calls, then
 * close, which disables, releases and stops both threads.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.services.printers.command.POSPrinterCheckHealthDialog;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

public class PrinterBaseService extends PrinterPropertiesService implements BaseService {  
	/**
	 * Events waiting for the event thread; created in the POSPrinterEventThreadRunnable
	 * constructor, so addEventQueue works only after startPOSPrinterEventThread has run.
	 */
	protected BQueue<JposEvent> eventQ;
	protected Thread				eventThread;
	protected POSPrinterEventThreadRunnable	eventThreadRunnable;
	
	private NewAsyncPrintThreadRunnable asyncPrintRunnable;
	private Thread asyncPrintThread;
	/**
	 * Jobs waiting for the async thread; this queue and printInProgressQ are built in the
	 * NewAsyncPrintThreadRunnable constructor, so they exist only after open.
	 */
	private BQueue<JPOSPrintData> asyncPrintDataQueue;
	/**
	 * Clones of jobs already written but not yet confirmed; retry replays them and success turns
	 * them into OutputCompleteEvents.
	 */
	private BQueue<JPOSPrintData> printInProgressQ;
	/**
	 * Set by stopAsyncPrintThread; it ends the run loop and also stops writeBXLData between
	 * chunks.
	 */
	private boolean asyncPrintThreadTerminated;
	/**
	 * True from the moment the worker pops a job until its next pass; setDeviceEnabled(false) and
	 * isAsyncPrintBlocked read it.
	 */
	private boolean asyncPrintThreadWorking;
	
	int writingFailedLength;
	
	/**
	 * Touches the Statistic singleton first and creates only the transaction and page mode queues;
	 * the async and event queues are left to open.
	 */
	public PrinterBaseService()
	{
		Statistic.getInstance();
		transactionQueue = new BQueue();
		pagemodeQueue = new BQueue();
	}
	
	/**
	 * Turns pending page mode changes into commands appended to pagemodeQueue in the order
	 * direction, horizontal, vertical. Each change flag is cleared, so a setting is queued only
	 * once per change.
	 */
	private void getPagemodeSetting()
	{
		if(changePagemodeDirection) {
			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(BXLCommand.getPageModePrintDirectionCommand(pageModePrintDirection));
			pagemodeQueue.addLast(bxlData);
			changePagemodeDirection = false;
		}
		if(changePagemodeHorizontal) {
			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(BXLCommand.getAbsolutePositionCommand(pageModeHorizontalPosition));
			pagemodeQueue.addLast(bxlData);
			changePagemodeHorizontal = false;
		}
		if(changePagemodeVertical) {
			JPOSPrintData bxlData = new JPOSPrintData();
			bxlData.setPrintData(BXLCommand.getPageModeVerticalPositionCommand(pageModeVerticalPosition));
			pagemodeQueue.addLast(bxlData);
			changePagemodeVertical = false;
		}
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

	/**
	 * Only a claimed device can change enable state; setting the current value again does nothing
	 * beyond the log line.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		if(claimed == false){
			JposException e = new JposException(JposConst.JPOS_E_NOTCLAIMED, "Claim for printer is not enable");
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
			throw e;
		}
		ServiceTracer.getInstance().writeLog(this, "DeviceEnable in PrinterService : " + deviceEnabled);
		if(this.deviceEnabled != deviceEnabled) {
			// Drops whatever is still buffered on the port before switching in either direction.
			commsManager.clear(portID, 1);			
			this.deviceEnabled = deviceEnabled;
			if(deviceEnabled == false){
				// Disabling waits in 100 ms steps until both async queues are empty and the worker
				// is idle, but gives up once isAsyncPrintBlocked reports a printer fault; with the
				// cover open and errorStatusBack set, for example, pending jobs stay queued.
				while((!(asyncPrintDataQueue.isEmpty()) || !(printInProgressQ.isEmpty()) || asyncPrintThreadWorking) && !isAsyncPrintBlocked())
					CommonUtility.Sleep(100);

				// Events are frozen while disabled, so the event thread keeps them in eventQ
				// instead of delivering them.
				setFreezeEvents(true);
				recCartridgeState = 268435456;
				powerState = JposConst.JPOS_PS_UNKNOWN;
				// -1 matches none of the status values the event thread compares against, so
				// cover, paper and power updates are dropped until these fields are set again.
				lastSUECover = -1;
				lastSUEReceipt = -1;
				lastPower = -1;
				return;
			}
			// Re-enabling writes the ASB command built with 15 before unfreezing, so held events
			// resume only after that request is sent.
			commsManager.write(portID, BXLCommand.getASBCommand((byte) 15), 1);
			setFreezeEvents(false);
		}
	}

	/**
	 * Returns false while a job is being written, so a disable keeps waiting for it; otherwise
	 * blocked means cover open or paper empty with errorStatusBack set, or power offline.
	 */
	private boolean isAsyncPrintBlocked() {
		if(asyncPrintThreadWorking)
			return false;
		return (errorStatusBack && (coverOpen || recEmpty)) || powerState == JposConst.JPOS_PS_OFFLINE;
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
	 * Only a real change is logged; the event thread polls this field every 10 ms.
	 */
	public void setFreezeEvents(boolean freezeEvents) {
		if(this.freezeEvents != freezeEvents) {
			ServiceTracer.getInstance().writeLog(this, "setFreezeEvents:" + freezeEvents);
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
	 * When the service is already idle in async mode, the idle StatusUpdateEvent (1001) is queued
	 * here too; the event thread delivers the first such event and clears flagWhenIdle, so later
	 * copies are dropped.
	 */
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "setFlagWhenIdle : " + flagWhenIdle);
		checkPreCondition(1);
		if(flagWhenIdle == true) {
			this.flagWhenIdle = true;
			if ((this.asyncMode == true)&&(state == JposConst.JPOS_S_IDLE))
				addEventQueue(new StatusUpdateEvent(this, 1001));
		} else
			this.flagWhenIdle = false;
	}
	
	/**
	 * The event thread starts before defaults are loaded so that eventQ exists, and the async
	 * thread starts last because its runnable creates the queues that clearOutput and
	 * checkAsyncState use.
	 */
	public void open(String logicalName, EventCallbacks cb) throws JposException { 
		super.open(logicalName, cb);
		startPOSPrinterEventThread();
		setDefaultValueOfProperty();
		transactionQueue.clear();
		pagemodeQueue.clear();
		startAsyncPrintThread();
		state = JposConst.JPOS_S_IDLE;
	}

	/**
	 * Disables and releases first when needed; once the state is already closed, the call returns
	 * without touching the port again.
	 */
	public void close() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Close in PrinterService");
		Statistic.getInstance().resetPOWER_Count();
		if (deviceEnabled == true)
			setDeviceEnabled(false); 
		if (claimed == true)
			release();
		if (state == JposConst.JPOS_S_CLOSED)
			return;
		
		// The port is removed before the threads stop; stopAsyncPrintThread joins the worker, and
		// writeBXLData checks the same stop flag, so a long write ends early.
		commsManager.deletePortManager(portID, 1);
		commsManager.resetDeviceService(this);
		
		portID=0;
		setEventCallbacks(null);
		transactionQueue.clear();
		pagemodeQueue.clear();
		stopPOSPrinterEventThread();
		stopAsyncPrintThread();
		ServiceTracer.getInstance().stopTracer();
		state = JposConst.JPOS_S_CLOSED;
	}
	
	/**
	 * Opens the port, starts status polling and optionally detects the printer encoding; duplex
	 * models then wait for the first status exchange before the security code is built. Encoding
	 * and handshake failures release the claim before throwing.
	 */
	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Claim in PrinterService : "+timeout);
		if (claimed == false) {
			if (commsManager.openPort(portID, timeout, 1) == false) {
				JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "Can't connect printer device=" + logicalName);
				ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
				throw e;
			}
			// The cast means claim works only when the runtime object is a StandardPrinterService.
			commsManager.setPrinterService((StandardPrinterService)this);
			claimed = true;
			// Resetting the last-seen status values to -1 suppresses stale status events until
			// fresh values arrive.
			lastSUECover = -1;
			lastSUEReceipt = -1;
			lastPower = -1;			
			lastSUECartridge = -1;
		}

		// Reached with claimed true both after a fresh open and on a repeated claim, so the setup
		// below runs again each time.
		if(getClaimed()!=true) return;
		commsManager.write(portID, new byte[]{0x1b, 0x3d, 0x01, 0x1d, 0x61, 0x0f}, 1);
		commsManager.RunCheckStatusThread();
		CommonUtility.Sleep(100);
		
		try {
			/* UTF-8 support
			 * ask the printer for its encoding
			 */
			if (capCharacterSet == 997) {
				// Sends the encoding query and then polls up to 30 rounds of about 100 ms, roughly
				// 3 s in all, resending the query at rounds 10 and 20 if nothing has arrived.
				commsManager.write(portID, new byte[]{(byte) (0x1D),(byte) (0x49),(byte) (0xFA) }, 1);
				CommonUtility.Sleep(100);
				
				int readed = commsManager.readAvailable(portID, 1);
				int count = 0;
				while(readed == 0){
					if(count == 10 || count == 20){
						commsManager.write(portID, new byte[]{(byte) (0x1D),(byte) (0x49),(byte) (0xFA) }, 1);
					}
					CommonUtility.Sleep(50);
					readed = commsManager.readAvailable(portID, 1);
					CommonUtility.Sleep(50);
					if(++count == 30)
						break;
				}
				// No reply at all counts as an error, and the catch below turns it into a release.
				if(readed == 0)
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "failed to read data for encoding.");
				
				byte[] temp = new byte[readed];
				// Reads exactly the number of bytes reported available; a short read falls back to
				// character set 437 with no charset name.
				readed = commsManager.read(portID, temp, temp.length, 1000, 1);
				
				/*UTF-8 support
				 * set characterSet and charsetName from the reported encoding
				 */
				if(readed != temp.length){
					((PrinterService12)this).setCharacterSet(437);
					charsetName = "";
					ServiceTracer.getInstance().writeLog(this, "failed to read data for encoding. Set encoding is codepage");	
				}else if(temp[0] == (byte)0x01){					// read the encoding UTF-8
					((PrinterService12)this).setCharacterSet(997);
					charsetName = "UTF-8";
					ServiceTracer.getInstance().writeLog(this, "Encoding is UTF-8");
				}else if(temp[0] == (byte)0x02){					// read the encoding UTF-16
					((PrinterService12)this).setCharacterSet(997);
					charsetName = "UTF-16BE";
					ServiceTracer.getInstance().writeLog(this, "Encoding is UTF-16");
				}else if(temp[0] == (byte)0x04){					// read the encoding UTF-32
					// UTF-32 is accepted only on Java 1.6 or later; on older runtimes the claim
					// fails.
					if(SystemUtils.isJavaVersionAtLeast(1.6f)){
						((PrinterService12)this).setCharacterSet(997);
						charsetName = "UTF-32";
						ServiceTracer.getInstance().writeLog(this, "Encoding is UTF-32");
					}else
						throw new JposException(JposConst.JPOS_E_ILLEGAL, "not supported encoding UTF-32 in the current java version.");
				}else if(temp[0] == (byte)0x00){
					((PrinterService12)this).setCharacterSet(437);
					charsetName = "";
					ServiceTracer.getInstance().writeLog(this, "Encoding is codepage");
				}else{
					((PrinterService12)this).setCharacterSet(437);
					// Any other first byte also falls back to character set 437.
					charsetName = "";
					ServiceTracer.getInstance().writeLog(this, "Invalid to read data for encoding. Set encoding is codepage");
				}	
			}
		} catch(JposException je) {
			// Release undoes the port open and the status thread before the error reaches the
			// caller.
			release();
			ServiceTracer.getInstance().writeError(this, je.getErrorCode(), je);
			throw je;
		}
		
		commsManager.write(portID, new byte[]{0x1d, 0x61, (byte) 0xff}, 1);
		
		// Handshake wait for duplex models. Bluetooth with timeout 3000 gets addTimeout 7000, so
		// the loop may run until 10000 ms; Ethernet is topped up to 5000 ms the same way, and
		// other ports get timeout plus 1000.
		int checkCount = 0;
		long startMillions = System.currentTimeMillis();
		if(duplexModel == true) {
			int addTimeout = 1000;
			if(portType.equals("Bluetooth") && timeout<10000)
				addTimeout = 10000 - timeout;
			if(portType.equals("Ethernet") && timeout<5000)
				addTimeout = 5000 - timeout;
			// The loop ends when initCheckedAsbProcess turns true, after 1000 rounds, or when time
			// is up; time alone cannot end it before 21 rounds (checkCount 0 to 20).
			while ((initCheckedAsbProcess == false) && (checkCount < 1000) && ((System.currentTimeMillis() - startMillions) <= timeout+addTimeout || checkCount <= 20) ) {
				// Each round sleeps 100 ms, plus 50 on Linux, plus 50 on Serial or Bluetooth or
				// 100 on Ethernet; 21 Ethernet rounds on Linux therefore take about 5.25 s.
				CommonUtility.Sleep(100);
				if(SystemUtils.IS_OS_LINUX == true)
					CommonUtility.Sleep(50);

				if(portType.equals("Serial") || portType.equals("Bluetooth"))
					CommonUtility.Sleep(50);
				if(portType.equals("Ethernet"))
					CommonUtility.Sleep(100);				
				checkCount++;
			}
			if (initCheckedAsbProcess == false) {
				ServiceTracer.getInstance().writeLog(this, "fail to checking CSB data.");
				release();
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "fail to connected. timeout.");
			}
			
			// Built only after the handshake succeeds; non-duplex models skip the wait and mark
			// the handshake done at once, so printStateToRC does not report busy.
			securityCode = makeSecurityCode();
		}
		else
			initCheckedAsbProcess = true;
	}

	/**
	 * Disables first so pending async jobs can drain, then sends the ASB command with 0 and
	 * ignores its failure so the port is still closed. Releasing an unclaimed device throws.
	 */
	public void release() throws JposException {
		ServiceTracer.getInstance().writeLog(this, "Release in PrinterService");
		if (deviceEnabled == true)
			setDeviceEnabled(false);

		if (claimed == true) {
			try{
				commsManager.write(portID, BXLCommand.getASBCommand((byte) 0), 1);
			}catch(JposException e){}
			commsManager.StopCheckStatusThread();
			// Cleared so that printStateToRC reports busy until the next claim completes its
			// handshake.
			initCheckedAsbProcess = false;
			commsManager.closePort(portID, 1);
			claimed = false;
		}
		else
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Not claim"); 
	}

	/**
	 * Level 1 checks cached status only, level 2 checks the same status and then prints a report,
	 * level 3 shows a dialog with its own status thread. The first failing check sets
	 * checkHealthText and throws, tested in the order cover, paper empty, near end, offline.
	 */
	public void checkHealth(int level) throws JposException {
		checkPreCondition(3);
		
		switch (level) {
			case 1:
				
				if (coverOpen == true) {
					checkHealthText = "Internal HealthCheck: Error - Cover is open";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Cover is open");
				} else if (recEmpty == true) {
					checkHealthText = "Internal HealthCheck: Error - Paper is empty";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is empty");
				} else if (recNearEnd == true) {
					checkHealthText = "Internal HealthCheck: Error - Paper is near end";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is near end");
				} else if (powerState == JposConst.JPOS_PS_OFFLINE) {
					// Offline is the only health failure that also moves the service to the error
					// state.
					state = JposConst.JPOS_S_ERROR;
					checkHealthText = "Internal HealthCheck: Error - Printer power is offline";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Printer power is ofline");
				} else
					checkHealthText = "Internal HealthCheck: Successful";
				break;

			case 2:
				if (coverOpen) {
					checkHealthText = "External HealthCheck: Error - Cover is open";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Cover is open");
				} else if (recEmpty) {
					checkHealthText = "External HealthCheck: Error - Paper is empty";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is empty");
				} else if (recNearEnd) {
					checkHealthText = "External HealthCheck: Error - Paper is near end";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printer's paper is near end");
				} else if (powerState == JposConst.JPOS_PS_OFFLINE) {
					state = JposConst.JPOS_S_ERROR;
					checkHealthText = "External HealthCheck: Error - Printer power is offline";
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "Printer power is ofline");
				} else
					checkHealthText = "External HealthCheck: Successful";

				// The report is sent as ordinary print data on station 2, so level 2 needs a
				// working printer as well as a good status.
				String message = "[External HealthCheck]" + "\r\n";
				message += getDeviceServiceDescription() + "\r\n";
				message += "DeviceServiceVersion: " + getDeviceServiceVersion() + "\r\n";
				message += "PhysicalDevice: " + getPhysicalDeviceName() + "\r\n";
				((PrinterService12)this).printNormal(2, message);
				break;

			case 3:
				// The dialog's status thread is started before doModal and stopped after it
				// returns.
				POSPrinterCheckHealthDialog chw = new POSPrinterCheckHealthDialog((StandardPrinterService)this);
				chw.runCheckStatusThread();
				chw.doModal();
				chw.stopCheckStatusThread();
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong level");
		}
	}
	
	public void directIO(int command, int[] data, Object object) throws JposException { }
	/**
	 * Empties every output queue and drops queued ErrorEvents. The values 12 and 4 differ from the
	 * 11 and 1 that printOrEnqueue tests, so later jobs are no longer collected into a transaction
	 * or page. checkAsyncState then settles the state to idle or error.
	 */
	public void clearOutput(){ 
		ServiceTracer.getInstance().writeLog(this, "clearOutput!!!");
		clearAsyncPrintQ();
		transactionQueue.clear();
		pagemodeQueue.clear();
		clearErrorEvent();
		transactionControl = 12;
		pagemodeControl = 4;
		pageModeStation = 0;
		checkAsyncState();
		ServiceTracer.getInstance().writeDebug(this,"-clearOutput!!!");
	}

	/**
	 * Turns the last stored result into an exception; JPOS_SUCCESS passes without effect.
	 */
	protected void checkResultCode() throws JposException
	{
		if (resultCode != JposConst.JPOS_SUCCESS)
			throw new JposException(resultCode, resultCodeExtended, getResultCodeString());
	}
	
	/**
	 * Routes one job by priority: page mode collection when pagemodeControl is 1, transaction
	 * collection when transactionControl is 11, a direct write in immediate mode, a status-checked
	 * direct write when synchronous, and otherwise the async queue. Only the async branch assigns
	 * an outputID.
	 */
	protected void printOrEnqueue(JPOSPrintData bxlData, boolean async) throws JposException {
		if(bxlData==null) {
			ServiceTracer.getInstance().writeDebug(this,"*************************************************  BXLPrinterData is NULL.");
		}
		
		if(pagemodeControl == 1) {
			ServiceTracer.getInstance().writeLog(this, "Add to pagemode in printOrEnqueue");
			// Pending direction and position commands are queued before the data, so the page uses
			// the new settings.
			if(changePagemodeSetting) {
				getPagemodeSetting();
				changePagemodeSetting = false;
			}
			pagemodeQueue.addLast(bxlData);
		} else if (transactionControl == 11) {
			ServiceTracer.getInstance().writeLog(this, "Add to transaction in printOrEnqueue");
			transactionQueue.addLast(bxlData);
		} else if (this.immediatePrintMode) {
			long startTime = System.currentTimeMillis();
			boolean ret = DoPrintData(bxlData, async);
			long duringTime = System.currentTimeMillis()-startTime;
			Statistic.getInstance().setPOWER_lastPower(duringTime);
			if(ret == false) {
				errorLevel = 2;
				errorStation = 2;
				errorString = getResultCodeString(bxlData.resultCode, bxlData.resultCodeExtended);
				state = JposConst.JPOS_S_ERROR;
				ServiceTracer.getInstance().writeError(this, bxlData.resultCode, new JposException(bxlData.resultCode, "setState is ERROR on immediatePrintMode in printOrEnqueue"));
			}else
				state = JposConst.JPOS_S_IDLE;
			resultCode = bxlData.resultCode;
			resultCodeExtended = bxlData.resultCodeExtended;
		} else if ((async == false) && (this.immediatePrintMode == false)) {
			// synchronous mode
			ResultCodeData retCode = new ResultCodeData(bxlData.resultCode, bxlData.resultCodeExtended);
			// Current status is checked before writing; if it already fails (failure status,
			// cover, paper, offline or handshake pending), nothing is written and that code
			// becomes the result.
			boolean bRC = printStateToRC(retCode);
			if (bRC == false) {
				errorLevel = 2;
				errorStation = 2;
				errorString = getResultCodeString(retCode.resultCode, retCode.resultCodeExtended);
				ServiceTracer.getInstance().writeError(this, bxlData.resultCode, new JposException(bxlData.resultCode, "P_PrintStateToRC error(" + errorString + ") in P_PrintOrEnqueue : synchronous mode"));
				state = JposConst.JPOS_S_ERROR;
				ServiceTracer.getInstance().writeLog(this, "setState is ERROR on synchronous printing in printOrEnqueue");
				resultCode = retCode.resultCode;
				resultCodeExtended = retCode.resultCodeExtended;
			}else {
				// As in the immediate branch, the write duration is recorded in Statistic.
				long startTime = System.currentTimeMillis();
				bRC = DoPrintData(bxlData, false);
				long duringTime = System.currentTimeMillis()-startTime;
				Statistic.getInstance().setPOWER_lastPower(duringTime);
				if (bRC == false) { 			// fail
					errorLevel = 2;
					errorStation = 2;
					errorString = getResultCodeString(bxlData.resultCode, bxlData.resultCodeExtended);
					ServiceTracer.getInstance().writeLog(this, "synchronous printing error(" + errorString + ") in P_PrintOrEnqueue");
					state = JposConst.JPOS_S_ERROR;
					ServiceTracer.getInstance().writeLog(this, "setState is ERROR on synchronous printing_2 in printOrEnqueue");
				}else
					state = JposConst.JPOS_S_IDLE;
				resultCode = bxlData.resultCode;
				resultCodeExtended = bxlData.resultCodeExtended;
			}
		} else {
			// Pre-increment: if open loaded OutputID as 0, the first async job gets 1. The worker
			// reports this ID in its OutputCompleteEvent.
			bxlData.setOutputID(++outputID);
			asyncPrintDataQueue.addLast(bxlData);
			// Refreshes state at once; with the queue now non-empty it becomes busy when
			// errorLevel is 1 and error otherwise.
			checkAsyncState();
		}
	}

	/**
	 * Drains the job's data queue buffer by buffer and checks printer status before and after each
	 * write; an unclaimed device reports success without writing. Status faults arrive as
	 * JposException and are rethrown with codes from printStateToRC.
	 */
	private boolean DoPrintData(JPOSPrintData bxlData, boolean async) throws JposException
	{
		if (claimed == false) {
			ServiceTracer.getInstance().writeLog(this,"-P_DoPrintData : claimed is false");
			return true;
		}
		boolean ret = true;
		int writtenTotal = 0;
		int written = 0;
		int writtenBytes = 0;
		long start = 0;
		try
		{
			int count = 0;
			start = System.currentTimeMillis();
			PortManager port = PortManager.getInstance();
			
			// Marks the port as being written while the loop runs.
			port.setWriting(portID, 1, true);
			while ((bxlData.getDataQueue().getLength()) > 0)
			{
				count++;					
				byte[] buffer = (byte[])bxlData.getDataQueue().pop();
				if ( (buffer != null) && (buffer.length > 0)) {
					writtenTotal += buffer.length;
					this.doCheckErrorState();
					start = System.currentTimeMillis();
					writtenBytes = writeBXLData(buffer, buffer.length);
					// Only whole buffers count toward written, so a partial write makes written
					// differ from writtenTotal and triggers the log below.
					if (writtenBytes == buffer.length)
						written += buffer.length;
					this.doCheckErrorState();
				}// end of if((buffer != null) && (buffer.length > 0)) {
				// Printer types 1 and 3 get a 100 ms gap after every buffer, empty ones included.
				if(printerType == 1 || printerType == 3) {
					CommonUtility.Sleep(100);
				}
			}// end of while((bxlData.getDataQueue().getLength()) > 0)
			port.setWriting(portID, 1, false);
			if(count==0)
				ServiceTracer.getInstance().writeLog(this, "portID="+portID+" ,   DoPrintData empty data instance.");

			if ((ret == false) || (written != writtenTotal))
			{
				ServiceTracer.getInstance().writeLog(this, "total written bytes(" + written + "/" + writtenTotal + ", duringtime=" + (System.currentTimeMillis()-start) + ") in DoPrintData");
			}
		}
		catch(JposException je)
		{
			// Fills the job's result codes from cached status, so the rethrown exception and the
			// job both carry the reason.
			printStateToRC(bxlData);
			ServiceTracer.getInstance().writeError(this, "Send Error(" + written + "/" + bxlData.writeToBytes + ") in P_WriteWithStateCheck");
			throw new JposException(bxlData.resultCode, bxlData.resultCodeExtended, "in  DoPrintData");
		}
		ServiceTracer.getInstance().writeDebug(this, "portID="+portID+" ,   total written bytes(" + written + "/" + writtenTotal + ", duringtime=" + (System.currentTimeMillis()-start) + ") in DoPrintData");
		return ret;
	}

	/**
	 * Splits one buffer into writes no larger than the port's output buffer size; 5000 bytes with
	 * a 2048 buffer go out as 2048, 2048 and 904. A short write advances only by what was
	 * accepted, so the next request starts at the first unsent byte.
	 */
	private int writeBXLData(byte[] buffer, int dataLength) throws JposException
	{
		if (claimed == false) 
			return 0;
		if (dataLength == 0)
			return 0; // correct! don't throw JposException

		int outputBufferSize = portParam.getOutputBufferSize();
		writingFailedLength = 0;
		int writtenTotalBytes = 0;

		int requestSize = 0;
		int requestTotalSize = dataLength;
		try
		{
			// Also stops once the async thread is being shut down, returning the count written so
			// far.
			while ((requestTotalSize > 0) && (asyncPrintThreadTerminated == false)) {
				if (requestTotalSize > outputBufferSize)
					requestSize = outputBufferSize;
				else					
					requestSize = requestTotalSize;

				byte[] requestBuffer = new byte[requestSize];
				try{
					System.arraycopy(buffer, writtenTotalBytes, requestBuffer, 0, requestSize);
				} catch(ArrayIndexOutOfBoundsException iobe){
					ServiceTracer.getInstance().writeError(this, "writtenTotalBytes="+writtenTotalBytes+",  requestSize="+requestSize);
				}
				int writtenBytes = 0;
				writtenBytes = commsManager.write(portID, requestBuffer, 1);		
				// On Ethernet, data larger than one buffer gets a 200 ms pause after each write.
				if(portType.equals("Ethernet") && dataLength>portParam.getOutputBufferSize())
					CommonUtility.Sleep(200);
				requestTotalSize -= writtenBytes;
				writtenTotalBytes += writtenBytes;

				if (writtenBytes != requestSize) {
					ServiceTracer.getInstance().writeLog(this, "Send Fail(SendData=" + writtenBytes + "/" + requestSize + ") in P_WriteBuf.");
					// After a short write it waits 500 ms, or 800 ms for printer type 1, before
					// sending the rest.
					if(printerType != 1)
						CommonUtility.Sleep(500);
					else
						CommonUtility.Sleep(800);
				}
				// Status is checked after every write, so a cover, paper or offline fault ends the
				// loop with an exception.
				this.doCheckErrorState();
					
			}
		} catch (JposException je) {
			ServiceTracer.getInstance().writeError(this, je.getErrorCode(), je);
			throw je;
		}

		return writtenTotalBytes;
	}

	/**
	 * Maps cached status to a result with priority failure status, cover open (201), paper empty
	 * (203), then power off or offline; it fills the caller's object and returns whether the
	 * result is success.
	 */
	public boolean printStateToRC(ResultCodeData resultData) {
		resultData.resultCode = JposConst.JPOS_SUCCESS;
		resultData.resultCodeExtended = 0;

		if (failureStatusExt != 0) {
			resultData.resultCode = JposConst.JPOS_E_FAILURE;
			resultData.resultCodeExtended = failureStatusExt;
		}
		else if (coverOpen == true){	
			resultData.resultCode = JposConst.JPOS_E_EXTENDED;
			resultData.resultCodeExtended = 201;
		} else if (recEmpty == true){	
			resultData.resultCode = JposConst.JPOS_E_EXTENDED;
			resultData.resultCodeExtended = 203;
		} else if ((powerState == JposConst.JPOS_PS_OFF_OFFLINE) || (powerState == JposConst.JPOS_PS_OFFLINE)) {
			resultData.resultCode = JposConst.JPOS_E_NOHARDWARE;
		}

		// Synchronous printing on USB returns true here unless the cover or paper case was hit;
		// resultCode keeps whatever was set above and the handshake check is skipped.
		if (((resultData.resultCodeExtended != 201) && (resultData.resultCodeExtended != 203)) && (asyncMode == false) && portType.equals("USB")) {
			return true;
		}
		
		// status response not checked yet: report busy
		if(!initCheckedAsbProcess) {
			// Until claim finishes its status handshake, the remaining paths report busy with no
			// extended code, replacing any code set above.
			resultData.resultCode = JposConst.JPOS_E_BUSY;
			resultData.resultCodeExtended = 0;
		}

		if (resultData.resultCode == JposConst.JPOS_SUCCESS)
			return true;
		
		return false;
	}
	
	/**
	 * Same mapping as the ResultCodeData overload, applied to a print job so the codes travel with
	 * the job.
	 */
	public boolean printStateToRC(JPOSPrintData retData) {
		retData.resultCode = JposConst.JPOS_SUCCESS;
		retData.resultCodeExtended = 0;

		if (failureStatusExt != 0) {
			retData.resultCode = JposConst.JPOS_E_FAILURE;
			retData.resultCodeExtended = failureStatusExt;
		}
		else if (coverOpen == true) {
			retData.resultCode= JposConst.JPOS_E_EXTENDED;
			retData.resultCodeExtended = 201;
		} 
		else if (recEmpty == true){
			retData.resultCode = JposConst.JPOS_E_EXTENDED;
			retData.resultCodeExtended = 203;
		} else if ((powerState == JposConst.JPOS_PS_OFF_OFFLINE) || (powerState == JposConst.JPOS_PS_OFFLINE)) {
			retData.resultCode = JposConst.JPOS_E_NOHARDWARE;
		}

		if (((retData.resultCodeExtended != 201) && (retData.resultCodeExtended != 203)) && (asyncMode == false) && portType.equals("USB")) {
			return true;
		}

		// status response not checked yet: report busy
		if(!initCheckedAsbProcess) {
			retData.resultCode = JposConst.JPOS_E_BUSY;
			retData.resultCodeExtended = 0;
		}

		if (retData.resultCode == JposConst.JPOS_SUCCESS)
			return true;
		
		return false;
	}
	
	/**
	 * Derives state from the async queues. With both empty it is idle, or error while
	 * errorStatusBack is set, and the idle event is queued when flagWhenIdle is on. With work
	 * pending, errorLevel 1 gives busy and any other level gives error. The worker calls this on
	 * every 10 ms pass.
	 */
	protected void checkAsyncState() {
    	if( asyncPrintDataQueue.isEmpty() && printInProgressQ.isEmpty()) {
    		if (errorStatusBack == false) {
	    		if(state != JposConst.JPOS_S_IDLE) {
	    			state = JposConst.JPOS_S_IDLE;
	    			ServiceTracer.getInstance().writeLog(this, "setState is IDLE in checkAsyncState(Empty Q)");
	    		}
    		}
    		else if(state != JposConst.JPOS_S_ERROR) {
    			state = JposConst.JPOS_S_ERROR;
    			ServiceTracer.getInstance().writeLog(this, "setState is ERROR in checkAsyncState(Empty Q)");
    		}
            // Several idle events can be queued in a row; the event thread forwards the first one
            // while flagWhenIdle is true and clears the flag, dropping the rest.
            if (flagWhenIdle == true)
            {
                addEventQueue(new StatusUpdateEvent(this, 1001));
            }
		}else if(errorLevel == 1) {
			if(state != JposConst.JPOS_S_BUSY) {
				state = JposConst.JPOS_S_BUSY;
				ServiceTracer.getInstance().writeLog(this, "setState is BUSY in checkAsyncState");
			}

		}else if(state != JposConst.JPOS_S_ERROR) {
			state = JposConst.JPOS_S_ERROR;
			ServiceTracer.getInstance().writeLog(this, "setState is ERROR in checkAsyncState");
		}
	}
	
	/**
	 * Cover and paper faults count only when errorStatusBack is set, while offline power always
	 * throws; callers use the exception to stop writing.
	 */
	public void doCheckErrorState() throws JposException {
		if (errorStatusBack) {
			if(coverOpen) {
				JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "While printing, Cover is opend");
				ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
				throw e;
			} else if(recEmpty) {
				JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "While printing, Paper is empty");
				ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
				throw e;
			}
		} 

		if (powerState == JposConst.JPOS_PS_OFFLINE) {
			JposException e = new JposException(JposConst.JPOS_E_ILLEGAL, "While printing, offline");
			ServiceTracer.getInstance().writeError(this, e.getErrorCode(), e);
			throw e;
		}
	}
	
	/**
	 * Builds a per-claim byte sequence whose layout depends on printerModel, mixing fixed command
	 * bytes with values drawn from SecureRandom; the result is trimmed to the Dbc bytes actually
	 * filled in Buff.
	 */
	public byte[] makeSecurityCode()
	{
		int  Dbc;
		// placeholder for the security data
		final byte[] SECURITY_DATA = new byte[30];
		final byte[] PRINTMODE_COMMAND     = {0x1B, 0x21, 0x10};
		final byte[] JUSTIFICATION_COMMAND = {0x1B, 0x61, 0x02};
		final byte[] CHARACTERSIZE_COMMAND = {0x1D, 0x21, 0x10};
		final byte[] CUTTING_COMMAND       = {0x1D, 0x56, 0x42};
		final byte[] NVDOWNLOAD_COMMAND    = {0x1C, 0x71, 0x01};
		final byte[] SECURITY_COMMAND1 = {0x1B, 0x1D, 0x52, 0x1C, 0x7A, 0x00};
		final byte[] SECURITY_COMMAND2= {0x1B, 0x1B, 0x1D, 0x53, 0x52, 0x50, (byte)0xFF};
		final byte[] SECURITY_COMMAND3 = {0x1C, 0x32, 0x52, 0x1C, 0x7A, 0x00};
        final byte[] SECURITY_COMMAND4 = {0x1B, 0x23, 0x6D, 0x01, 0x01};
		
		// placeholder for the security data
		byte[] SECURITY_DATA3 = new byte[70];
		int k = 0;
		int i = 0;
		int m = 0;
		int n = 0;

		byte Buff[] = new byte[256];
        byte ret[] = null;

		Dbc = 0;

		Random r = new SecureRandom();

		switch(printerModel) {
		case 1: case 2: case 4: case 5: case 6: case 7: case 8:	//MODE 1
		case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: case 19:
		case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30:
		case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: case 39:
		case 40: case 41: case 42: case 43: case 44: case 45: case 46: case 47: case 48:
		case 49: case 50: case 51: case 52: case 53: case 54:
			// Draws m in 81..99 by rejection, then n in 1..29 that does not divide m, so T = m % n
			// is never zero and is at most 28.
			while(true) {
				m = r.nextInt(100);
				if(m >= 81 && m < 100)
					break;
			}
			while(true) {
				n = r.nextInt(30);
				n = n%30;							
				if(n > 0 && n <30 && (m%n) != 0)
					break;
			}

			// X + Y is at most 8 because T is at most 28, so k_1 always becomes 20 - (X + Y),
			// between 12 and 20. Example: m = 85, n = 4 gives T = 1, X = 0, Y = 1, k_1 = 19.
			int T = m%n;
			int X = T/5;
			int Y = T%5; 
			int k_1 = X + Y; 
			if(k_1 <= 9 )
				k_1 = 20 - k_1; 
			
			// m and n go into positions 2 and 5 of the 6-byte header that opens Buff.
			SECURITY_COMMAND1[2] = (byte) m;
			SECURITY_COMMAND1[5] = (byte) n;

			for(i = 0; i < 6; i++)
				Buff[Dbc++] = SECURITY_COMMAND1[i];

			// Y + 2 bytes of SECURITY_DATA follow the header, then one 3-byte command chosen by Y;
			// in the example that is 3 data bytes and then JUSTIFICATION_COMMAND.
			k=0;
			for(i = 0; i < (Y + 2); i++) {
				Buff[Dbc++] = SECURITY_DATA[k++];
			}

			switch(Y) {
				case 0:
					for(i = 0; i < 3; i++)
						Buff[Dbc++] = PRINTMODE_COMMAND[i];
					break;
				case 1:
					for(i = 0; i < 3; i++)
						Buff[Dbc++] = JUSTIFICATION_COMMAND[i];
					break;
				case 2:
					for(i = 0; i < 3; i++)
						Buff[Dbc++] = CHARACTERSIZE_COMMAND[i];
					break;
				case 3:
					for(i = 0; i < 3; i++)
						Buff[Dbc++] = CUTTING_COMMAND[i];
					break;
				case 4:
					for(i = 0; i < 3; i++)
						Buff[Dbc++] = NVDOWNLOAD_COMMAND[i];
					break;
				default:
					for(i = 0; i < 3; i++)
						Buff[Dbc++] = PRINTMODE_COMMAND[i];
					break;
			} 

			// Pads with SECURITY_DATA until i reaches k_1; in the example k starts at 3 and i runs
			// 6 to 18, adding 13 bytes for 6 + 3 + 3 + 13 = 25 bytes in all.
			for(i = k + 3; i < k_1; i++)
				Buff[Dbc++] = SECURITY_DATA[k++];

			break;

		case 0: //mode 5
			// For model 0, one printable value in 33..126 other than 82 replaces byte 4, and only
			// the first 5 of the 7 command bytes are copied.
			while(true) {
				m = r.nextInt(127); // random data generate
				if(m >= 33 && m <= 126 && m != 82)
					break;
			}			
            SECURITY_COMMAND2[4] = (byte)m;
			
			for( i=0 ; i<5 ; i++)
				Buff[Dbc++] = SECURITY_COMMAND2[i];
			break;
        case 3:	//MODE 6
		case 9:
		case 21:
			// Two independent values in 33..126 fill bytes 3 and 4 of the 5-byte command.
			while(true) {
				m = r.nextInt(127);
				if(m >= 33 && m <= 126)
					break;
			}
            SECURITY_COMMAND4[3] = (byte)m;
			while(true) {
				n = r.nextInt(127);
				if(n >= 33 && n <= 126)
					break;
			}
        	SECURITY_COMMAND4[4] = (byte)n;
            for( i = 0 ; i < 5 ;i++)
                    Buff[Dbc++] = SECURITY_COMMAND4[i];
            break;
			
		// Builds a 70-byte block after the 6-byte header from the same m, n, T, Y and k_1. With m
		// = 85, n = 4: PRINTMODE at 1..3, JUSTIFICATION at 8..10, CHARACTERSIZE at 30..32, CUTTING
		// at 23..25, then fixed NVDOWNLOAD at 50..52 and PRINTMODE at 60..62, giving 76 bytes.
		case 20:    		//MODE 7
			while(true) {
				m = r.nextInt(100);
				if(m >= 81 && m < 100)
					break;
			}
			while(true) {
				n = r.nextInt(30);
				n = n%30;
				if(n > 0 && n < 30 && (m%n) != 0)
					break;
			}
		
			T = m%n;
			X = T/5;
			Y = T%5; 
			k_1 = X + Y; 
			if(k_1 <= 9 )
				k_1 = 20 - k_1;
			SECURITY_COMMAND3[2] = (byte)m;
			SECURITY_COMMAND3[5] = (byte)n;
			for( i = 0; i < 6; i++)
				Buff[Dbc++] = SECURITY_COMMAND3[i];

			for(i = 0; i < 3; i++)
				SECURITY_DATA3[T++] = PRINTMODE_COMMAND[i];
			
			Y += 7;
			for(i = 0; i < 3; i++)
				SECURITY_DATA3[Y++] = JUSTIFICATION_COMMAND[i];

			Y += k_1;

			for(i = 0; i < 3; i++)
				SECURITY_DATA3[Y++] = CHARACTERSIZE_COMMAND[i];

			T += k_1;
			for(i = 0; i < 3; i++)
				SECURITY_DATA3[T++] = CUTTING_COMMAND[i];

			Y=50;
			for(i = 0; i < 3; i++)
				SECURITY_DATA3[Y++] = NVDOWNLOAD_COMMAND[i];

			Y=60;
			for(i = 0; i < 3; i++)
				SECURITY_DATA3[Y++] = PRINTMODE_COMMAND[i];            

			for( i=0 ; i<70 ; i++)
				Buff[Dbc++] = SECURITY_DATA3[i];
			break;
		// Models not listed get a fixed 13-byte sequence instead of random data.
		default :
			Buff[0] = 73;
			Buff[1] = 76;
			Buff[2] = 76;
			Buff[3] = 69;
			Buff[4] = 71;
			Buff[5] = 65;
			Buff[6] = 76;
			Buff[7] = 95;
			Buff[8] = 85;
			Buff[9] = 83;
			Buff[10] = 69;
			Buff[11] = 64;
			Buff[12] = 10;
            Dbc = 13;
			break;
		}
		// Copying through ByteArrayOutputStream trims the 256-byte Buff to its first Dbc bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream( );
		
		bos.write(Buff, 0, Dbc);
		try{
			bos.flush();
			ret = bos.toByteArray();
			bos.close();
		}catch(IOException e){}		
		return ret;
	}
	/**
	 * Loads the service's property fields from configuration at open; the earlier numbers go
	 * through hexStringToInt, while several later ones with defaults use Integer.parseInt.
	 */
	protected void setDefaultValueOfProperty()
	{
		capCompareFirmwareVersion = Boolean.parseBoolean( getProperty("CapCompareFirmwareVersion"));
		capPowerReporting = CommonUtility.hexStringToInt( getProperty("CapPowerReporting")) ;
		capStatisticsReporting = Boolean.parseBoolean( getProperty("CapStatisticsReporting"));
		capUpdateFirmware = Boolean.parseBoolean( getProperty("CapUpdateFirmware"));
		capUpdateStatistics = Boolean.parseBoolean( getProperty("CapUpdateStatistics"));

		checkHealthText = getProperty("CheckHealthText");
		claimed = Boolean.parseBoolean( getProperty("Claimed")) ;
		deviceControlDescription = getProperty("ControlDescription");
		deviceControlVersion = CommonUtility.hexStringToInt( getProperty("DeviceControlVersion")) ;
		deviceEnabled = Boolean.parseBoolean( getProperty("DeviceEnabled"));
		deviceServiceDescription = getProperty("ServiceDescription");
		deviceServiceVersion = (int)( CommonUtility.hexStringToInt( getProperty("DeviceServiceVersion")) );
		freezeEvents = Boolean.parseBoolean( getProperty("FreezeEvents"));
		outputID = CommonUtility.hexStringToInt( getProperty("OutputID")) ;
		powerNotify = CommonUtility.hexStringToInt( getProperty("PowerNotify")) ;
		powerState = CommonUtility.hexStringToInt( getProperty("PowerState"));
		physicalDeviceDescription = getProperty("PhysicalDeviceDescription");
		physicalDeviceName = getProperty("NAME");
		state = CommonUtility.hexStringToInt( getProperty("State")) ;

		asyncMode = Boolean.parseBoolean( getProperty("AsyncMode"));
		capCharacterSet = CommonUtility.hexStringToInt( getProperty("CapCharacterSet")) ;
		capCoverSensor = Boolean.parseBoolean( getProperty("CapCoverSensor"));
		capMapCharacterSet = Boolean.parseBoolean( getProperty("CapMapCharacterSet"));
		capRec2Color = Boolean.parseBoolean( getProperty("CapRec2Color"));
		capRecBarCode = Boolean.parseBoolean( getProperty("CapRecBarCode"));
		capRecBitmap = Boolean.parseBoolean( getProperty("CapRecBitmap"));
		capRecBold = Boolean.parseBoolean( getProperty("CapRecBold"));
		capRecCartridgeSensor = CommonUtility.hexStringToInt( getProperty("CapRecCartridgeSensor")) ;
		capRecColor = CommonUtility.hexStringToInt( getProperty("CapRecColor")) ;
		capRecDhigh = Boolean.parseBoolean( getProperty("CapRecDhigh"));
		capRecDwide = Boolean.parseBoolean( getProperty("CapRecDwide"));
		capRecDwideDhigh = Boolean.parseBoolean( getProperty("CapRecDwideDhigh"));
		capRecEmptySensor = Boolean.parseBoolean( getProperty("CapRecEmptySensor"));
		capRecItalic = Boolean.parseBoolean( getProperty("CapRecItalic"));
		capRecLeft90 = Boolean.parseBoolean( getProperty("CapRecLeft90"));
		capRecMarkFeed = CommonUtility.hexStringToInt( getProperty("CapRecMarkFeed")) ;
		capRecNearEndSensor = Boolean.parseBoolean( getProperty("CapRecNearEndSensor"));
		capRecPageMode = Boolean.parseBoolean( getProperty("CapRecPageMode"));
		capRecPapercut = Boolean.parseBoolean( getProperty("CapRecPapercut"));
		capRecPresent = Boolean.parseBoolean( getProperty("CapRecPresent"));
		capRecRight90 = Boolean.parseBoolean( getProperty("CapRecRight90"));
		capRecRotate180 = Boolean.parseBoolean( getProperty("CapRecRotate180"));
		capRecStamp = Boolean.parseBoolean( getProperty("CapRecStamp"));
		capRecUnderline = Boolean.parseBoolean( getProperty("CapRecUnderline"));
		capTransaction = Boolean.parseBoolean( getProperty("CapTransaction"));
		cartridgeNotify = CommonUtility.hexStringToInt( getProperty("CartridgeNotify")) ;
		characterSetList = getProperty("CharacterSetList");
		characterSet = CommonUtility.hexStringToInt( getProperty("CharacterSet")) ;
		coverOpen = Boolean.parseBoolean( getProperty("CoverOpen"));
		errorLevel = CommonUtility.hexStringToInt( getProperty("ErrorLevel")) ;
		errorStation = CommonUtility.hexStringToInt( getProperty("ErrorStation")) ;
		errorString = getProperty("ErrorString");
		flagWhenIdle = Boolean.parseBoolean( getProperty("FlagWhenIdle"));
		fontTypefaceList = getProperty("FontTypefaceList");
		mapCharacterSet = Boolean.parseBoolean( getProperty("MapCharacterSet"));
		mapMode = CommonUtility.hexStringToInt( getProperty("MapMode")) ;
		pageModeArea = getProperty("PageModeArea");
		pageModeDescriptor = CommonUtility.hexStringToInt( getProperty("PageModeDescriptor")) ;
		pageModeHorizontalPosition = CommonUtility.hexStringToInt( getProperty("PageModeHorizontalPosition")) ;
		pageModePrintArea = getProperty("PageModePrintArea");
		pageModePrintDirection = CommonUtility.hexStringToInt( getProperty("PageModePrintDirection")) ;
		pageModeStation = CommonUtility.hexStringToInt( getProperty("PageModeStation")) ;
		pageModeVerticalPosition = CommonUtility.hexStringToInt( getProperty("PageModeVerticalPosition")) ;
		recBarCodeRotationList = getProperty("RecBarCodeRotationList");
		recBitmapRotationList = getProperty("RecBitmapRotationList");
		recCartridgeState = CommonUtility.hexStringToInt( getProperty("RecCartridgeState")) ;
		recCurrentCartridge = CommonUtility.hexStringToInt( getProperty("RecCurrentCartridge")) ;
		recEmpty = Boolean.parseBoolean( getProperty("RecEmpty"));
		recLetterQuality = Boolean.parseBoolean( getProperty("RecLetterQuality"));
		recLineCharsList = getProperty("RecLineCharsList");
		recLineChars = CommonUtility.hexStringToInt( getProperty("RecLineChars")) ;
		recLineHeight = CommonUtility.hexStringToInt( getProperty("RecLineHeight")) ;
		// The configured line spacing is doubled here.
		recLineSpacing = (int)( CommonUtility.hexStringToInt( getProperty("RecLineSpacing")) *2);
		recLinesToPaperCut = CommonUtility.hexStringToInt( getProperty("RecLinesToPaperCut")) ;
		recLineWidth = CommonUtility.hexStringToInt( getProperty("RecLineWidth")) ;
		recNearEnd = Boolean.parseBoolean( getProperty("RecNearEnd"));
		recSidewaysMaxChars = CommonUtility.hexStringToInt( getProperty("RecSidewaysMaxChars")) ;
		recSidewaysMaxLines = CommonUtility.hexStringToInt( getProperty("RecSidewaysMaxLines")) ;
		rotateSpecial = CommonUtility.hexStringToInt( getProperty("RotateSpecial")) ;
		// A non-empty linkedPrinter overrides CDW_LINKED_NUMBER as the model number, which also
		// picks the makeSecurityCode mode.
		if(getProperty("linkedPrinter").equals(""))
		{
			setPrinterModel((int)( CommonUtility.hexStringToInt( getProperty("CDW_LINKED_NUMBER"))) );
		}
		else
			setPrinterModel((int)( (CommonUtility.hexStringToInt( getProperty("linkedPrinter")))) );
		printerType = CommonUtility.hexStringToInt(getProperty("PrinterType"));
		transactionControl = CommonUtility.hexStringToInt(getProperty("TransactionControl"));
		pagemodeControl = CommonUtility.hexStringToInt(getProperty("PagemodeControl"));
		downloadableBitmapSize = CommonUtility.hexStringToInt(getProperty("DownloadableBitmapSize"));
		setMaxBitmapNumber(CommonUtility.hexStringToInt( getProperty("MaxBitmapNumber")) );
		// Defaults to 11 when the property is not configured.
		errorResponse = CommonUtility.hexStringToInt(getProperty("TransactionErrorResponse", "11")); // default: retry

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
		capSmartPaperReduction = Boolean.parseBoolean(getProperty("CapSmartPaperReduction", "false"));
	
		//UTF-8 support
		try {
			((PrinterService12)this).setCharacterSet(characterSet);
		} catch(JposException je) {
			// A character set that cannot be applied is only printed; loading goes on with the
			// other settings.
			je.printStackTrace();
		}
		
		// grayscale & two-color image processing
		String temp = "";
		capGrayscale = Boolean.parseBoolean(getProperty("CapGrayscale", "false"));
		bitmapTwoColor = 0;
		bitmapGrayScale = 0;
		bitmapTransferRLE = 0;
		bitmapSplitCount = 0;
		bitmapDitheringOption = 0;
		bitmapBrightness = 0;
		bitmapThreshold = 127;
		// Grayscale is read only when CapGrayscale is set or the model is one of the listed
		// numbers; otherwise bitmapGrayScale keeps 0.
		if(capGrayscale || printerModel == 17 ||
				printerModel == 18 || printerModel == 22 ||
				printerModel == 23 || printerModel == 24 ||
				printerModel == 25 || printerModel == 26 || 
				printerModel == 33 || printerModel == 34)
			temp = getProperty("Grayscale", "0");
		if(temp != "")
			bitmapGrayScale = CommonUtility.hexStringToInt(temp);
		
		// Defaults form a chain: grayscale 1 makes run-length encoding default to 1, and
		// run-length 1 makes the split count default to 246; explicitly configured values still
		// win.
		if(bitmapGrayScale == 1)
			temp = getProperty("RunLengthEnc", "1");
		else
			temp = getProperty("RunLengthEnc", "0");
		if(temp != "")
			bitmapTransferRLE =CommonUtility.hexStringToInt(temp);
		
		temp = "";
		if(bitmapTransferRLE == 1)
			temp = getProperty("BitmapSplitCount", "246");
		else
			temp = getProperty("BitmapSplitCount", "0");
		if(temp != "")
			bitmapSplitCount = CommonUtility.hexStringToInt(temp);
		
		temp = "";
		temp = getProperty("MonoDithering", "0");
		if(temp != "")
			bitmapDitheringOption = CommonUtility.hexStringToInt(temp);
		
		temp = "";
		// Two-color defaults to on when the printer reports two-color capability.
		if(capRec2Color)
			temp = getProperty("TwoColor", "1");
		else
			temp = getProperty("TwoColor", "0");
		if(temp != "")
			bitmapTwoColor = CommonUtility.hexStringToInt(temp);
		
		temp = "";
		// Brightness and Threshold are read without a default; bitmapBrightness starts at 0 and
		// bitmapThreshold at 127 above.
		temp = getProperty("Brightness");
		if(temp != "")
			bitmapBrightness = CommonUtility.hexStringToInt(temp);
		
		temp = "";
		temp = getProperty("Threshold");
		if(temp != "")
			bitmapThreshold =  CommonUtility.hexStringToInt(temp);
	}
	
	/**
	 * Drops queued and in-progress async jobs without sending OutputCompleteEvents.
	 */
	public void clearAsyncPrintQ() {
		asyncPrintDataQueue.clear();
		printInProgressQ.clear();
	}

    private void startAsyncPrintThread()
    {
		asyncPrintRunnable = new NewAsyncPrintThreadRunnable();
		asyncPrintThread = new Thread(asyncPrintRunnable);
		asyncPrintThread.start();
	}

	/**
	 * Sets the stop flag and waits for the worker; the run loop tests the flag on every pass, and
	 * a job being written stops between chunks.
	 */
	private void stopAsyncPrintThread()
	{
		asyncPrintThreadTerminated = true;

		try {
			asyncPrintThread.join();
		} catch(InterruptedException e) {}
	}
	
	/**
	 * Worker that prints async jobs one at a time, confirms them in batches and handles failures
	 * through an ErrorEvent and the application's response.
	 */
	class NewAsyncPrintThreadRunnable implements Runnable {

		/**
		 * Creating the runnable replaces both async queues and resets the stop flag, so each open
		 * starts with fresh queues.
		 */
		public NewAsyncPrintThreadRunnable() {
			asyncPrintDataQueue = new BQueue<JPOSPrintData>();
			asyncPrintDataQueue.clear();
			printInProgressQ = new BQueue<JPOSPrintData>();
			printInProgressQ.clear();			
			asyncPrintThreadTerminated = false;
		}

		/**
		 * Counts status queries in flight, used only in log lines.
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
		 * Sends a 3-byte query and polls for one reply byte until timeout ms have passed; any of
		 * the six accepted byte values counts as a response. A short write returns false at once,
		 * and a status fault throws from doCheckErrorState.
		 */
		private boolean CheckPrinterResponse(int timeout) throws JposException {
			
			boolean response = false;
			long startGSITime;
			int written;
			doCheckErrorState();
			// Clearing first keeps older bytes from being taken as the reply.
			commsManager.clear(portID, 1);
			written = commsManager.write(portID, new byte[]{0x1D, 0x49, 0x01}, 1);
			if(written != 3)
				return false;
			
			incGSICount();
			ServiceTracer.getInstance().writeLog(this, "GSI count : " + getGSICount());
			
			int readed = 0;
			startGSITime = System.currentTimeMillis();
			do{
				CommonUtility.Sleep(50);
				readed = commsManager.readAvailable(portID, 1);
				// With nothing to read, each round takes about 150 ms and checks status, so a
				// fault ends the wait by exception.
				if(readed == 0) {
					doCheckErrorState();
					CommonUtility.Sleep(100);
				} else {
					byte[] temp = new byte[1];temp[0] = 0;
					
					readed = commsManager.read(portID, temp, 1, 500, 1);
					
					if((temp[0] == (byte)0x20) || (temp[0] == (byte)0x30) || (temp[0] == (byte)0x0D) || (temp[0] == (byte)0x40) || (temp[0] == (byte)0x41) || (temp[0] == (byte)0x2E)) {
						ServiceTracer.getInstance().writeLog(this, "****************************************** portID="+portID+" GS I check success.");
						
						response = true;
						break;
					}
					// Other bytes are ignored and polling continues.
					ServiceTracer.getInstance().writeLog(this, "****************************************** portID="+portID+" GS I check failed.");
				}
			} while((response == false) && (System.currentTimeMillis() - startGSITime <= timeout));
			
			decGSICount();
			ServiceTracer.getInstance().writeLog(this, "GSI count : " + getGSICount());
			
			return response;
		}

		/**
		 * Each pass, about 10 ms apart, clears the working flag, exits if stopped, refreshes state
		 * and takes at most one job.
		 */
		public void run() {
			long startTime, powerCheckTime;
			boolean ret;
			boolean addLF = false;
			
			while(true) {
				CommonUtility.Sleep(10);
				
				asyncPrintThreadWorking = false;
				if(asyncPrintThreadTerminated == true) return;
				
				checkAsyncState();
				if(asyncPrintDataQueue.isEmpty()) 
					continue;
				
				JPOSPrintData pData = null;
				powerCheckTime = System.currentTimeMillis();
				try {
					// While the printer is in a fault state, jobs stay queued and the loop simply
					// tries again.
					doCheckErrorState(); 
				} catch(JposException e) {
					CommonUtility.Sleep(10);
					continue;
				}
				try {
					asyncPrintThreadWorking = true;
					pData = (JPOSPrintData)asyncPrintDataQueue.pop();
					ServiceTracer.getInstance().writeDebug(this, "remain asyncPrintQueue count : " + asyncPrintDataQueue.getLength());
					// A clone goes to printInProgressQ before writing; retry replays these clones,
					// not pData.
					printInProgressQ.addLast(pData.clone());
					
					startTime = System.currentTimeMillis();
					doCheckErrorState(); 
					ret = DoPrintData(pData, true);
					doCheckErrorState(); 
					
					ServiceTracer.getInstance().writeDebug(this, "DoPrintData time : " + (System.currentTimeMillis()-startTime)/1000);
					
					startTime = System.currentTimeMillis();
					// Completion is confirmed only when the queue runs dry or more than 3 jobs
					// await confirmation. With jobs A to E queued together, confirmation comes
					// after D (4 waiting) and again after E.
					if(asyncPrintDataQueue.isEmpty() || printInProgressQ.getLength() > 3) { 
						// Duplex models wait for a printer reply, 15 s for printer type 2 and 30 s
						// otherwise; other models take the write result as confirmation.
						if(duplexModel == true && ret == true){
							if(printerType == 2) ret = CheckPrinterResponse(15000);
							else ret = CheckPrinterResponse(30000);
						}
						ServiceTracer.getInstance().writeDebug(this, "CheckPrinterResponse during time : " + (System.currentTimeMillis()-startTime)/1000);					
						if(ret == true) {
							pData = null;
							addLF = false;
							while(!printInProgressQ.isEmpty()) {
								JPOSPrintData oceData = (JPOSPrintData)printInProgressQ.pop();
								// Retry padding items produce no OutputCompleteEvent.
								if (!oceData.isRetryData())
									addEventQueue(new OutputCompleteEvent(this, oceData.getOutputID()));
							}
						} else {
							// No reply within the limit is handled like any other print error
							// below.
							throw new JposException(JposConst.JPOS_E_TIMEOUT);
						}
					} 
				} catch(JposException je) {
					errorLevel = 2;
					errorStation = 2;
					errorString = "";
					// The event uses the errorCode and errorCodeExtended fields held by the
					// service.
					ErrorEvent errorEvt = new ErrorEvent(this, errorCode, errorCodeExtended, 1, 0);
					checkAsyncState();
					addEventQueue(errorEvt);
					int responseWaitCount = 0;
					// Waits up to 300 × 100 ms, about 30 s, for the application to set a response
					// on the event, then assumes retry.
					while(errorEvt.getErrorResponse() == 0){
						CommonUtility.Sleep(100);
						if(++responseWaitCount == 300){
							errorEvt.setErrorResponse(JposConst.JPOS_ER_RETRY);
							break;
						}
						ServiceTracer.getInstance().writeLog(this, "waiting error response!!");
					}
					
					// Clear drops all pending output; a response other than clear or retry leaves
					// both queues as they are.
					if(errorEvt.getErrorResponse() == JposConst.JPOS_ER_CLEAR){
						clearOutput();
					}else if(errorEvt.getErrorResponse() == JposConst.JPOS_ER_RETRY){						
						// Moves in-progress clones back to the front from last to first, which
						// keeps their order: [A, B, C] returns as A, B, C ahead of the remaining
						// jobs. A one-byte retry item is then put in front of them, only once
						// until a later success resets addLF.
						int lastIdx = printInProgressQ.getLength() - 1;
						while(true) {
							if(printInProgressQ.isEmpty()) {
								if(addLF == false) {
									JPOSPrintData temp = new JPOSPrintData();
									temp.setPrintData(new byte[]{0x0a});
									temp.setRetryData(true);
									asyncPrintDataQueue.addFirst(temp);
									addLF = true;
								}
								break;
							}
							
							JPOSPrintData temp = (JPOSPrintData)printInProgressQ.pop(lastIdx);
							asyncPrintDataQueue.addFirst(temp);
							lastIdx--;
						}
					}
				}finally{
					// The whole pass time, success or failure, is recorded in Statistic.
					long duringTime = System.currentTimeMillis() - powerCheckTime;
					Statistic.getInstance().setPOWER_lastPower(duringTime);
				}
			}// end of while(true)
		}// end of run()

	}
	
	public void clearErrorEvent(){
		eventThreadRunnable.clearErrorEvent();
	}
	
	/**
	 * Only queues the event; callbacks run on the event thread, not on the caller's.
	 */
	public void addEventQueue(JposEvent event){
		eventQ.addLast(event);
	}
	public void startPOSPrinterEventThread()
	{
		eventThreadRunnable = new POSPrinterEventThreadRunnable();
		eventThread = new Thread(eventThreadRunnable);
		eventThread.start();
	}

	/**
	 * Sets the stop flag and joins; a frozen thread still sees the flag because the freeze check
	 * tests it first.
	 */
	public void stopPOSPrinterEventThread()
	{
		eventThreadRunnable.setTerminatedThread();

		try {
			eventThread.join();
		} catch(InterruptedException e) {}
	}
	
	/**
	 * Delivers queued events one at a time and drops status updates that no longer match the
	 * latest known state.
	 */
	class POSPrinterEventThreadRunnable implements Runnable {
		private boolean eventThreadTerminated;

		public POSPrinterEventThreadRunnable() {
			eventQ = new BQueue<JposEvent>();
		}

		public void setTerminatedThread() { eventThreadTerminated = true; }

		public boolean isEmptyEventQueue() { return eventQ.isEmpty(); }

		public void run() {
			JposEvent jposEvent;
			
			while(true) {
				// hold events while frozen
				if((eventThreadTerminated == false)&&(freezeEvents == true)) {
					CommonUtility.Sleep(10);
					continue;
				}

				// Events still queued at termination are not delivered.
				if(eventThreadTerminated == true)
					break;

				// check EventQueue
				if (eventQ.getLength() == 0) {
					CommonUtility.Sleep(10);
					continue;
				}

				jposEvent = null;
				if (eventQ.getLength() > 0) {
					jposEvent = (JposEvent)eventQ.pop();
				}

				if (jposEvent == null)
					continue;
				else {
					// A status update is forwarded only if it equals the matching last-seen value
					// for cover, paper, cartridge or power; a queued cover-open 11 is dropped once
					// lastSUECover is already 12.
					if (jposEvent instanceof StatusUpdateEvent) {
						boolean isSend = true;
						int sue = ((StatusUpdateEvent)jposEvent).getStatus();

						switch(sue) 
						{
						case 11:
						case 12:
							if (sue == 12)
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : COVER OK");
							else
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : COVER Open");
							if(lastSUECover != sue) {
								isSend = false;
							}							
							break;

						case 24:
						case 25:
						case 26:
							if(sue == 24)
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : PAPER EMPTY");
							else if(sue == 25)
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : PAPER NEAREMPTY");	
							else if(sue == 26)
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : PAPER OK");	
                            if(lastSUEReceipt != sue) {
                                    isSend = false;
        					}
							break;		
						case 45:
						case 46:
						case 47:
						case 48:
							if(lastSUECartridge != sue) {
	                            isSend = false;
	        				}
							break;
						
						// The idle event is sent only while flagWhenIdle is true, and this case
						// always clears the flag, so one setting of the flag yields at most one
						// delivered idle event.
						case 1001:							
							ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] IDLE ****");
							if(flagWhenIdle==false) isSend = false;
							flagWhenIdle = false;
							break;
							
						case JposConst.JPOS_SUE_POWER_ONLINE: 
						case JposConst.JPOS_SUE_POWER_OFFLINE:
						case JposConst.JPOS_SUE_POWER_OFF_OFFLINE:
							if(sue == JposConst.JPOS_SUE_POWER_ONLINE ) 
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : JPOS_SUE_POWER_ONLINE");
							if(sue == JposConst.JPOS_SUE_POWER_OFFLINE ) 
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFFLINE");
							if(sue == JposConst.JPOS_SUE_POWER_OFF_OFFLINE)
								ServiceTracer.getInstance().writeLog(this, "**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFF_OFFLINE");
							// Power updates pass only when they equal the current powerState.
							if(powerState != sue) {
								isSend = false;
							}
							break;
						}

						// Status codes not listed in the switch are always forwarded.
						if(isSend)
							eventCallbacks.fireStatusUpdateEvent( (StatusUpdateEvent)jposEvent);
					} // end of StatusUpdateEvent
					else if (jposEvent instanceof OutputCompleteEvent)
						eventCallbacks.fireOutputCompleteEvent( (OutputCompleteEvent)jposEvent);
					else if (jposEvent instanceof DirectIOEvent)
						eventCallbacks.fireDirectIOEvent( (DirectIOEvent)jposEvent);
					else if (jposEvent instanceof ErrorEvent)
						eventCallbacks.fireErrorEvent( (ErrorEvent)jposEvent);

				} // end of else {			
			}// end of while(true)
		}
		
		/**
		 * Removes every ErrorEvent in place; stepping i back after each pop keeps the next element
		 * from being skipped, so adjacent error events at 0 and 1 are both removed.
		 */
		public void clearErrorEvent(){
			int queueLength = eventQ.getLength();
			for(int i = 0; i < queueLength; i++){
				JposEvent jposEvent = (JposEvent)eventQ.get(i);
				if(jposEvent instanceof ErrorEvent){
					eventQ.pop(i);
					i--;
					queueLength--;				
				}
			}			
		}
	}
}

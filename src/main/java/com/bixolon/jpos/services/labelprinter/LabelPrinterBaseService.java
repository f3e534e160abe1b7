/*
 * Implements the JavaPOS base lifecycle for a label printer service. open loads configuration into
 * fields and into a LabelEmulation command builder, then starts two worker threads. claim opens
 * the port and waits for the printer's status handshake, setDeviceEnabled and release switch
 * device use on and off, and close tears everything down and joins the threads. Print jobs arrive
 * through printOrEnqueue, which queues them for page mode or transactions, prints them on the
 * caller's thread, or hands them to the async print thread. The event thread drains eventQ into
 * the callbacks unless events are frozen, and printStateToRC maps cached power, cover and paper
 * status to JavaPOS result codes.
 */
package com.bixolon.jpos.services.labelprinter;

import com.bixolon.comms.PortManager;
import com.bixolon.jpos.services.labelprinter.command.LabelEmulation;
import com.bixolon.jpos.services.labelprinter.command.LabelPrinterCheckHealthDialog;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

public class LabelPrinterBaseService extends LabelPrinterPropertiesService implements BaseService
{
	/**
	 * Label command builder bound to this service; open pushes paper, margin, speed and
	 * orientation settings into it, and directIO commands 1, 100 and 101 feed it directly.
	 */
	public LabelEmulation lbEmulation;
	/**
	 * Pending JavaPOS events, appended by addEventQueue from any thread and drained in order by
	 * the event thread; it is created in the LabelPrinterEventThreadRunnable constructor, so it is
	 * null until startLabelPrinterEventThread has run.
	 */
	protected BQueue<JposEvent> eventQ;
	protected Thread eventThread;
	protected LabelPrinterEventThreadRunnable eventThreadRunnable;
	private NewAsyncPrintThreadRunnable asyncPrintRunnable;
	private Thread asyncPrintThread;
	/**
	 * Async jobs not yet sent; it is created, along with printInProgressQ, by the
	 * NewAsyncPrintThreadRunnable constructor, so the async path of printOrEnqueue and
	 * checkAsyncState need startAsyncPrintThread to have run.
	 */
	private BQueue<JPOSLabelPrintData> asyncPrintDataQueue;
	/**
	 * Clones of jobs already sent but not yet confirmed; after a successful check they become
	 * OutputCompleteEvents, and on a retry response they are pushed back to the front of
	 * asyncPrintDataQueue.
	 */
	private BQueue<JPOSLabelPrintData> printInProgressQ;
	/**
	 * Stop flag for the async thread; writeBXLData also checks it, so setting it ends any write
	 * loop in progress after its current chunk.
	 */
	private boolean asyncPrintThreadTerminated;
	/**
	 * True only while the async thread is handling a popped job; it is reset at the top of each
	 * loop pass.
	 */
	private boolean asyncPrintThreadWorking;
	/**
	 * Reset to zero at the start of each writeBXLData call.
	 */
	int writingFailedLength;

	/**
	 * The queues are created before the emulation, and this is cast to
	 * StandardLabelPrinterService, so only instances of that subclass can be built.
	 */
	public LabelPrinterBaseService()
	{
		this.transactionQueue = new BQueue();
	    this.pagemodeQueue = new BQueue();
	    lbEmulation = new LabelEmulation((StandardLabelPrinterService)this);
	    lbEmulation.resetTextProperties();
	}

	public String getCheckHealthText()
	{
		return this.checkHealthText;
	}

	public boolean getClaimed()
	{
		return this.claimed;
	}

	public boolean getDeviceEnabled()
	{
		return this.deviceEnabled;
	}

	/**
	 * Requires a prior claim and throws 103 otherwise; the work below runs only when the value
	 * actually changes, so setting the same value again only logs.
	 */
	public void setDeviceEnabled(boolean bEnable)
	throws JposException
	{
		if(!this.claimed){
			JposException e = new JposException(103, "Claim for printer is not enable");
		    ServiceTracer.getInstance().writeError(this.logicalName, this, e.getErrorCode(), e);
		    throw e;
		}

		ServiceTracer.getInstance().writeLog(this.logicalName, this, "DeviceEnable in PrinterService" + " : " + bEnable);
		if (this.deviceEnabled != bEnable)
		{
			this.commsManager.clear(this.portID, 32);

			this.deviceEnabled = bEnable;
			if (this.deviceEnabled){
				// On enable, the label status is queried for up to 5000 ms and events are then
				// unfrozen; the boolean result of the query is ignored, so an unanswered query
				// does not stop enabling.
				this.chk_labelStatus(5000);
				setFreezeEvents(false);
		    }else{
		    	// On disable, waits 100 ms and freezes events so the event thread stops
		    	// dispatching. It then resets power and cartridge state and sets the cover, paper
		    	// and power markers to -1, which the event thread compares incoming status events
		    	// against.
		    	CommonUtility.Sleep(100);
		    	setFreezeEvents(true);        
		    	this.recCartridgeState = 268435456;
				this.powerState = 2000;
				this.lastSUECover = -1;
				this.lastSUEReceipt = -1;
				this.lastPower = -1;
		    }
		}
	}

	public String getDeviceServiceDescription()
	{
		return this.deviceServiceDescription;
	}

	public int getDeviceServiceVersion()
	{
		return this.deviceServiceVersion;
	}

	public boolean getFreezeEvents()
	{
		return this.freezeEvents;
	}

	/**
	 * Logs and stores only on an actual change; the event thread reads freezeEvents on every 10 ms
	 * pass, so queued events stay in eventQ until the flag is cleared.
	 */
	public void setFreezeEvents(boolean param)
	{
		if (this.freezeEvents != param){
			ServiceTracer.getInstance().writeLog(this.logicalName, this, "setFreezeEvents:" + param);
			this.freezeEvents = param;
		}
	}

	public String getPhysicalDeviceDescription()
	{
		return this.physicalDeviceDescription;
	}

	public String getPhysicalDeviceName()
	{
		return this.physicalDeviceName;
	}

	public int getState()
	{
		return this.state;
	}

	public String getPaperType() {
		return paperType;
	}
	
	public int getPaperWidth() {
		return paperWidth;
	}
	
	public int getPaperLength() {
		return paperLength;
	}

	public int getGapLength() {
		return gapLength;
	}

	public String getOperationMode() {
		return operationMode;
	}
	
	public String getOrientation() {
		return orientation;
	}

	public int getOffsetPosition() {
		return offsetPosition;
	}

	public int getTearOffPosition() {
		return tearOffPosition;
	}

	public int getPrintSpeed() {
		return printSpeed;
	}

	public int getDensity() {
		return density;
	}

	/**
	 * Opens the port with the given timeout and throws 106 on failure, links the comms manager to
	 * this service and resets the last-status markers. Then, whether newly claimed or already
	 * claimed, it starts the status thread, writes one byte and, for duplex models, waits for
	 * initCheckedAsbProcess to turn true; any failure there undoes the claim and throws 106.
	 */
	public void claim(int timeout) throws JposException {
		ServiceTracer.getInstance().writeLog(this.logicalName, this, "Claim" + " in LabelPrinterService : " + timeout);
		if (!this.claimed) {
			if (!this.commsManager.openPort(this.portID, timeout, 32)) {
				JposException e = new JposException(106, "Can't connect label printer device=" + this.logicalName);
				ServiceTracer.getInstance().writeError(this.logicalName, this, e.getErrorCode(), e);
				throw e;
			}

			// Serial ports are closed and reopened right after the first open; if the second open
			// fails, the same 106 error is thrown.
			if (this.portType.equals("Serial")) {
				this.commsManager.closePort(this.portID, 32);
				if (!this.commsManager.openPort(this.portID, timeout, 32)) {
					JposException e = new JposException(106, "Can't connect label printer device=" + this.logicalName);
					ServiceTracer.getInstance().writeError(this.logicalName, this, e.getErrorCode(), e);
					throw e;
				}
			}

			this.commsManager.setLabelPrinterService((StandardLabelPrinterService)this);
			this.claimed = true;

			// Last-status markers start at -1 on each new claim; the event thread compares
			// incoming status events with them.
			this.lastSUECover = -1;
			this.lastSUEReceipt = -1;
			this.lastPower = -1;
			this.lastSUECartridge = -1;
			this.lastSUEBattery = -1;
		}

		if (getClaimed()) {
			// The status thread is started on every claim call, including repeat calls while
			// already claimed.
			this.commsManager.RunCheckStatusThread();
			// The one-byte write must report exactly 1; otherwise the status thread is stopped,
			// the port closed, claimed cleared and resultCode set to 106 before throwing.
			byte[] send = {64};
			if (this.commsManager.write(this.portID, send, 32, this.printerType) != 1)
			{
				ServiceTracer.getInstance().writeLog(this.logicalName, this, "Failed initialize in claim");
				this.commsManager.StopCheckStatusThread();
				this.commsManager.closePort(this.portID, 32);
				this.claimed = false;
				this.resultCode = 106;
				throw new JposException(106, "Failed initialize.");
			}

			int checkCount = 0;
			long startMillions = System.currentTimeMillis();

			// The wait window is timeout plus addTimeout. addTimeout is 1000 ms by default and is
			// raised so that Bluetooth gets at least 10000 ms in total and Ethernet at least 5000
			// ms; for example, a Bluetooth timeout of 3000 gives addTimeout 7000 and a 10000 ms
			// window.
			if(this.duplexModel) {
				int addTimeout = 1000;

				if (this.portType.equals("Bluetooth")) {
					if(timeout < 10000 ) {
						addTimeout = 10000 - timeout;
					}
				}
				if (this.portType.equals("Ethernet")) {
					if(timeout < 5000 ) {
						addTimeout = 5000 - timeout;
					}
				}

				// Polls until initCheckedAsbProcess turns true, for at most 1000 passes, and for
				// at least 21 passes (checkCount 0 to 20) even after the window has elapsed. Each
				// pass sleeps 100 ms, plus 50 on Linux, plus 50 for serial or Bluetooth or 100 for
				// Ethernet, so an Ethernet port on Linux takes 250 ms per pass.
				while ((this.initCheckedAsbProcess == false) && 
		             (checkCount < 1000) && ((System.currentTimeMillis() - startMillions <= timeout + addTimeout) || (checkCount <= 20)))
		        {
					CommonUtility.Sleep(100);

					if(SystemUtils.IS_OS_LINUX) {
		           	  CommonUtility.Sleep(50);
		           	}

					if (this.portType.equals("Serial") || this.portType.equals("Bluetooth")) {
						CommonUtility.Sleep(50);
					}

					if (this.portType.equals("Ethernet")) {
						CommonUtility.Sleep(100);
					}

					checkCount++;
				}

				// If the flag never turned true, release undoes the claim and 106 is thrown.
				if (this.initCheckedAsbProcess == false)
		        {
		          ServiceTracer.getInstance().writeLog(this.logicalName, this, "fail to checking CSB data.");
		          release();
		          throw new JposException(106, "fail to connected. timeout.");
		        }
			}
			else{
				// Non-duplex models skip the ASB check.
				this.initCheckedAsbProcess = true;
			}
	    }
	}

	/**
	 * Runs in a fixed order: disable, then release, then tear down the port and both threads. The
	 * teardown runs only when state is not already 1 and ends by setting state to 1, so a second
	 * close skips it.
	 */
	public void close() throws JposException {
		ServiceTracer.getInstance().writeLog(this.logicalName, this, "Close in LabelPrinterService");
		this.statistics.resetPOWER_Count();
		if (this.deviceEnabled) {
			setDeviceEnabled(false);
		}

		if (this.claimed) {
			release();
		}

		if (this.state != 1) {
			this.commsManager.deletePortManager(this.portID, 32);
			this.commsManager.resetDeviceService(this);

			this.portID = 0;
			setEventCallbacks(null);

			this.transactionQueue.clear();
			this.pagemodeQueue.clear();

			// Both stop calls join their threads, so close blocks until the event thread and the
			// async print thread have left their loops.
			stopLabelPrinterEventThread();
			stopAsyncPrintThread();

			this.state = 1;
		}
	}

	/**
	 * Level 1 checks the cached power, cover and paper flags. Level 2 runs the same checks and, on
	 * success, prints a short device description and feeds to the mark. Level 3 shows an
	 * interactive dialog, and any other level throws 106. checkHealthText is set before each
	 * throw, so it holds the reason for the last failure.
	 */
	public void checkHealth(int level)
	throws JposException
	{
		checkPreCondition(3);

		switch (level)
		{
		case 1:
			// Power off or offline also sets state to 4, the error state; cover open and paper
			// empty throw without changing state.
			if (this.powerState == 2002)
		        {
		          this.state = 4;
		          this.checkHealthText = "Internal HealthCheck: Error - Printer power is off";
		          throw new JposException(114, 107, "Printer power is off");
		        }
		        if ((this.powerState == 2004) || 
		          (this.powerState == 2003))
		        {
		          this.state = 4;
		          this.checkHealthText = "Internal HealthCheck: Error - Printer power is offline";
		          throw new JposException(114, 108, "Printer power is offline");
		        }

		        if (this.coverOpen)
		        {
		          this.checkHealthText = "Internal HealthCheck: Error - Cover is open";
		          throw new JposException(114, 201, "Cover is open");
		        }

		        if (this.recEmpty)
		        {
		          this.checkHealthText = "Internal HealthCheck: Error - Paper is empty";
		          throw new JposException(114, 203, "Receipt printer's paper is empty");
		        }

		        // Paper near end is not an error here: the check passes and only the text differs.
		        if (this.recNearEnd)
		        {
		          this.checkHealthText = "Internal HealthCheck: Error - Paper is near end";
		        }
		        else{
		          this.checkHealthText = "Internal HealthCheck: Successful";
		        }
		        break;
		case 2:
			if (this.powerState == 2002)
			{
				this.state = 4;
			    this.checkHealthText = "External HealthCheck: Error - Printer power is off";
			    throw new JposException(114, 107, "Printer power is off");
			}

			if ((this.powerState == 2004) || 
					(this.powerState == 2003))
			{
				this.state = 4;
			    this.checkHealthText = "External HealthCheck: Error - Printer power is offline";
			    throw new JposException(114, 108, "Printer power is offline");
			}

			if (this.coverOpen)
			{
				this.checkHealthText = "External HealthCheck: Error - Cover is open";
				throw new JposException(114, 201, "Cover is open");
			}

			if (this.recEmpty)
			{
				this.checkHealthText = "External HealthCheck: Error - Paper is empty";
				throw new JposException(114, 203, "Receipt printer's paper is empty");
			}

			// The description page is printed and fed only when paper is not near end; a near-end
			// result still returns normally, with no output.
			if (this.recNearEnd)
			{
				this.checkHealthText = "External HealthCheck: Error - Paper is near end";
			} else{
				this.checkHealthText = "External HealthCheck: Successful";

				// The page lists the service description, version and physical device name, one
				// per CRLF-terminated line; printNormal and markFeed come from subclasses, so
				// those casts must hold at runtime.
				String text = "[External HealthCheck]\r\n";
				text = text + getDeviceServiceDescription() + "\r\n";
				text = text + "DeviceServiceVersion: " + getDeviceServiceVersion() + "\r\n";
				text = text + "PhysicalDevice: " + getPhysicalDeviceName() + "\r\n";

				((LabelPrinterService12)this).printNormal(2, text);
				((LabelPrinterService15)this).markFeed(1);
			}
			break;
		case 3:
			// The dialog's status thread runs only while the modal dialog is open: it is started
			// before doModal and stopped after doModal returns.
			LabelPrinterCheckHealthDialog chw = new LabelPrinterCheckHealthDialog((StandardLabelPrinterService)this);
			chw.runCheckStatusThread();
			chw.doModal();
			chw.stopCheckStatusThread();
			break;
		default:
			throw new JposException(106, "Wrong level");
		}
	}

	/**
	 * Command 0 writes the raw bytes of object to the port at once. Command 1 sets the emulation's
	 * international character set from data[0]. Commands 100 and 101 decode the bytes with the
	 * platform default charset, wrap them in a BD or CD prefix and CRLF, and add them to the
	 * emulation's pending data. Other commands are ignored without error.
	 */
	public void directIO(int command, int[] data, Object object) throws JposException {
		ServiceTracer.getInstance().writeLog(this.logicalName, this, "directIO <command:" + command + ">");

		if (command == 0) {
			byte[] temp = (byte[])object;
			writeBXLData(temp, temp.length);
		} else if (command == 1) {
			lbEmulation.setInternationalCharacterSet(data[0]);
		} else if (command == 100) {
			byte[] temp = (byte[])object;
			String cmd = "BD" + new String(temp) + "\r\n";
			lbEmulation.addDirectData(cmd);
		} else if (command == 101) {
			byte[] temp = (byte[])object;
			String cmd = "CD" + new String(temp) + "\r\n"; 
			lbEmulation.addDirectData(cmd);
		}
	}

	/**
	 * After the base open, the event thread starts first so that eventQ exists. Properties are
	 * then loaded, both queues cleared, the async print thread started and state set to 2, which
	 * overrides any State value loaded from properties.
	 */
	@Override
	public void open(String logicalName, EventCallbacks cb)
	throws JposException
	{
		super.open(logicalName, cb);

		startLabelPrinterEventThread();
		setDefaultValueOfProperty();
		this.transactionQueue.clear();
		this.pagemodeQueue.clear();
		startAsyncPrintThread();
		this.state = 2;
	}

	/**
	 * Disables first, then stops the status thread, unlinks the comms manager and closes the port.
	 * initCheckedAsbProcess is cleared so the next claim must see the status handshake again, and
	 * calling this without a claim throws 106.
	 */
	public void release()
	throws JposException
	{
		ServiceTracer.getInstance().writeLog(this.logicalName, this, "Release in LabelPrinterService");

		if (this.deviceEnabled) {
			setDeviceEnabled(false);
		}

		if (this.claimed) {
			this.commsManager.StopCheckStatusThread();
			this.commsManager.setPrinterService(null);
			this.initCheckedAsbProcess = false;
			this.commsManager.closePort(this.portID, 32);
			this.claimed = false;
		} else {
			throw new JposException(106, "Not claim");
		}
	}

	/**
	 * Delegates to the event thread's runnable, so it needs open to have started the event thread.
	 */
	public void clearErrorEvent()
	{
		this.eventThreadRunnable.clearErrorEvent();
	}

	/**
	 * Appends at the tail while the event thread pops from the head, so events fire in the order
	 * they were queued.
	 */
	public void addEventQueue(JposEvent evt)
	{
		this.eventQ.addLast(evt);
	}

	/**
	 * The runnable's constructor replaces eventQ with a new queue, so any events queued before a
	 * restart are dropped.
	 */
	public void startLabelPrinterEventThread()
	{
		this.eventThreadRunnable = new LabelPrinterEventThreadRunnable();
		this.eventThread = new Thread(this.eventThreadRunnable);
		this.eventThread.start();
	}

	/**
	 * Sets the stop flag and waits for the thread to end; an interrupt while waiting is ignored,
	 * and the method then returns without the thread having ended.
	 */
	public void stopLabelPrinterEventThread() {
		this.eventThreadRunnable.setTerminatedThread();
		try {
			this.eventThread.join();
		}
		catch (InterruptedException e) {
		}
	}

	/**
	 * Event pump: every 10 ms it checks the stop flag, holds events while freezeEvents is set, and
	 * otherwise pops one event and fires it through eventCallbacks on this thread.
	 */
	class LabelPrinterEventThreadRunnable implements Runnable {
		private boolean eventThreadTerminated;

		public LabelPrinterEventThreadRunnable()
		{
			LabelPrinterBaseService.this.eventQ = new BQueue();
		}

		public void setTerminatedThread() {
			this.eventThreadTerminated = true;
		}

		public boolean isEmptyEventQueue()
		{
			return LabelPrinterBaseService.this.eventQ.isEmpty();
		}

		public void run()
		{
			while (true)
			{
				// While frozen, events stay queued; the stop flag is still honoured because this
				// branch is skipped once eventThreadTerminated is set.
				if ((!this.eventThreadTerminated) && (LabelPrinterBaseService.this.freezeEvents)) {
					CommonUtility.Sleep(10L);
				}else {
					if(this.eventThreadTerminated) { break; }
					if (LabelPrinterBaseService.this.eventQ.getLength() == 0) {
						CommonUtility.Sleep(10L);
					} else {
						JposEvent jposEvent = null;
						// The length is checked again before popping, so pop is only called on a
						// non-empty queue.
						if(LabelPrinterBaseService.this.eventQ.getLength() > 0) {
							jposEvent = (JposEvent)LabelPrinterBaseService.this.eventQ.pop();
						}
						
						// A popped event that is none of the four types handled below is
						// discarded.
						if (jposEvent != null) {
							// Status updates are filtered. A cover, paper, cartridge or
							// online/offline power status fires only when the matching last-status
							// field, or powerState, already equals it; any other status code
							// always fires. For example, with lastSUECover at -1 a cover event
							// with status 11 is dropped.
							if (jposEvent instanceof StatusUpdateEvent) {
								boolean isSend = true;
								int sue = ((StatusUpdateEvent)jposEvent).getStatus();
								switch(sue) 
								{
								case 11:
								case 12:
									
									if (sue == 12) {
										ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : COVER OK");
									} else
										ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : COVER Open");
									
									if (LabelPrinterBaseService.this.lastSUECover != sue) {
										
										isSend = false;
									}
									break;
								case 24: 
								case 25:
								case 26:
									
									if (sue == 24) {
										ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : PAPER EMPTY");
									} else if (sue == 25) {
										ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : PAPER NEAREMPTY");
									} else if (sue == 26) {
										ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : PAPER OK");
									}
									
									if (LabelPrinterBaseService.this.lastSUEReceipt != sue) {
										
										isSend = false;
									}
									break;
								case 45: 
								case 46: 
								case 47: 
								case 48: 
									
									if (LabelPrinterBaseService.this.lastSUECartridge != sue) {
										
										isSend = false;
									}
									break;
								// The idle status (1001) fires only while flagWhenIdle is set, and
								// each idle event clears the flag, so at most one idle event fires
								// each time the flag is set.
								case 1001:
									ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] IDLE ****");
									if (!LabelPrinterBaseService.this.flagWhenIdle) {
										isSend = false;
									}
									LabelPrinterBaseService.this.flagWhenIdle = false;
									break;
								case 2001:
								case 2003:
								case 2004:
									 
									if (sue == 2001)
									   ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : JPOS_SUE_POWER_ONLINE");
									if (sue == 2003) 
									   ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFFLINE");
									if (sue == 2004) 
										ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "**** [StatusUpdateEvent] : JPOS_SUE_POWER_OFF_OFFLINE");
									
									if (LabelPrinterBaseService.this.powerState != sue) {
										isSend = false;
									}
								    break;
								}
								if(isSend) 
								{
									LabelPrinterBaseService.this.eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent)jposEvent);
								}
							} else if (jposEvent instanceof OutputCompleteEvent) {
								LabelPrinterBaseService.this.eventCallbacks.fireOutputCompleteEvent((OutputCompleteEvent)jposEvent);
							} else if (jposEvent instanceof DirectIOEvent) {
								LabelPrinterBaseService.this.eventCallbacks.fireDirectIOEvent((DirectIOEvent)jposEvent);
							} else if (jposEvent instanceof ErrorEvent) {
								LabelPrinterBaseService.this.eventCallbacks.fireErrorEvent((ErrorEvent)jposEvent);
							}
						}
					}
				}
			}
		}

		/**
		 * Removes every ErrorEvent in place; after a removal the index and the length both step
		 * back, so the element that shifted into slot i is checked too. For [status, error, error,
		 * complete], removing at 1 leaves [status, error, complete], index 1 is checked again, and
		 * the result is [status, complete].
		 */
		public void clearErrorEvent() {
			int queueLength = LabelPrinterBaseService.this.eventQ.getLength();

			for (int i = 0; i < queueLength; i++) {
				JposEvent jposEvent = (JposEvent)LabelPrinterBaseService.this.eventQ.get(i);
				if ((jposEvent instanceof ErrorEvent)) {
					LabelPrinterBaseService.this.eventQ.pop(i);
					i--;
					queueLength--;
				}
			}
		}
	}

	/**
	 * Loads the properties into fields on open. Boolean properties go through
	 * Boolean.parseBoolean, so anything but a case-insensitive true reads as false, and the
	 * Integer.parseInt ones throw NumberFormatException on non-numeric text. The label layout
	 * values are then pushed into lbEmulation, and the character set and line width are applied
	 * through subclass setters.
	 */
	protected void setDefaultValueOfProperty()
	{
		this.capCompareFirmwareVersion = Boolean.parseBoolean(getProperty("CapCompareFirmwareVersion"));
		this.capPowerReporting = CommonUtility.hexStringToInt(getProperty("CapPowerReporting"));
		this.capStatisticsReporting = Boolean.parseBoolean(getProperty("CapStatisticsReporting"));
		this.capUpdateFirmware = Boolean.parseBoolean(getProperty("CapUpdateFirmware"));
		this.capUpdateStatistics = Boolean.parseBoolean(getProperty("CapUpdateStatistics"));
		this.checkHealthText = getProperty("CheckHealthText");
		this.claimed = Boolean.parseBoolean(getProperty("Claimed"));
		this.deviceControlDescription = getProperty("ControlDescription");
		this.deviceControlVersion = CommonUtility.hexStringToInt(getProperty("DeviceControlVersion"));
		this.deviceEnabled = Boolean.parseBoolean(getProperty("DeviceEnabled"));
		this.deviceServiceDescription = getProperty("ServiceDescription");
		this.deviceServiceVersion = CommonUtility.hexStringToInt(getProperty("DeviceServiceVersion"));
		this.freezeEvents = Boolean.parseBoolean(getProperty("FreezeEvents"));
		this.outputID = CommonUtility.hexStringToInt(getProperty("OutputID"));
		this.powerNotify = CommonUtility.hexStringToInt(getProperty("PowerNotify"));
		this.powerState = CommonUtility.hexStringToInt(getProperty("PowerState"));

		this.physicalDeviceDescription = getProperty("PhysicalDeviceDescription");
		this.physicalDeviceName = getProperty("NAME");
		this.state = CommonUtility.hexStringToInt(getProperty("State"));
		this.asyncMode = Boolean.parseBoolean(getProperty("AsyncMode"));
		this.capCharacterSet = CommonUtility.hexStringToInt(getProperty("CapCharacterSet"));
		this.capCoverSensor = Boolean.parseBoolean(getProperty("CapCoverSensor"));

		this.capMapCharacterSet = Boolean.parseBoolean(getProperty("CapMapCharacterSet"));

		this.capRec2Color = Boolean.parseBoolean(getProperty("CapRec2Color"));
		this.capRecBarCode = Boolean.parseBoolean(getProperty("CapRecBarCode"));
		this.capRecBitmap = Boolean.parseBoolean(getProperty("CapRecBitmap"));
		this.capRecBold = Boolean.parseBoolean(getProperty("CapRecBold"));
		this.capRecCartridgeSensor = CommonUtility.hexStringToInt(getProperty("CapRecCartridgeSensor"));
		this.capRecColor = CommonUtility.hexStringToInt(getProperty("CapRecColor"));
		this.capRecDhigh = Boolean.parseBoolean(getProperty("CapRecDhigh"));
		this.capRecDwide = Boolean.parseBoolean(getProperty("CapRecDwide"));
		this.capRecDwideDhigh = Boolean.parseBoolean(getProperty("CapRecDwideDhigh"));
		this.capRecEmptySensor = Boolean.parseBoolean(getProperty("CapRecEmptySensor"));
		this.capRecItalic = Boolean.parseBoolean(getProperty("CapRecItalic"));
		this.capRecLeft90 = Boolean.parseBoolean(getProperty("CapRecLeft90"));
		this.capRecMarkFeed = CommonUtility.hexStringToInt(getProperty("CapRecMarkFeed"));
		this.capRecNearEndSensor = Boolean.parseBoolean(getProperty("CapRecNearEndSensor"));
		this.capRecPageMode = Boolean.parseBoolean(getProperty("CapRecPageMode"));
		this.capRecPapercut = Boolean.parseBoolean(getProperty("CapRecPapercut"));
		this.capRecPresent = Boolean.parseBoolean(getProperty("CapRecPresent"));
		this.capRecRight90 = Boolean.parseBoolean(getProperty("CapRecRight90"));
		this.capRecRotate180 = Boolean.parseBoolean(getProperty("CapRecRotate180"));
		this.capRecStamp = Boolean.parseBoolean(getProperty("CapRecStamp"));
		this.capRecUnderline = Boolean.parseBoolean(getProperty("CapRecUnderline"));
		this.capTransaction = Boolean.parseBoolean(getProperty("CapTransaction"));
		this.cartridgeNotify = CommonUtility.hexStringToInt(getProperty("CartridgeNotify"));

		this.characterSetList = getProperty("CharacterSetList");
		this.characterSet = CommonUtility.hexStringToInt(getProperty("CharacterSet"));

		this.coverOpen = Boolean.parseBoolean(getProperty("CoverOpen"));
		this.errorLevel = CommonUtility.hexStringToInt(getProperty("ErrorLevel"));
		this.errorStation = CommonUtility.hexStringToInt(getProperty("ErrorStation"));
		this.errorString = getProperty("ErrorString");
		this.flagWhenIdle = Boolean.parseBoolean(getProperty("FlagWhenIdle"));
		this.fontTypefaceList = getProperty("FontTypefaceList");
		this.mapCharacterSet = Boolean.parseBoolean(getProperty("MapCharacterSet"));
		this.mapMode = CommonUtility.hexStringToInt(getProperty("MapMode", "1"));
		this.pageModeArea = getProperty("PageModeArea", "0,0,0,0");
		this.pageModeDescriptor = CommonUtility.hexStringToInt(getProperty("PageModeDescriptor"));
		this.pageModeHorizontalPosition = CommonUtility.hexStringToInt(getProperty("PageModeHorizontalPosition"));
		this.pageModePrintArea = getProperty("PageModePrintArea", "0,0,0,0");
		this.pageModePrintDirection = CommonUtility.hexStringToInt(getProperty("PageModePrintDirection"));
		this.pageModeStation = CommonUtility.hexStringToInt(getProperty("PageModeStation"));
		this.pageModeVerticalPosition = CommonUtility.hexStringToInt(getProperty("PageModeVerticalPosition"));
		this.recBarCodeRotationList = getProperty("RecBarCodeRotationList");
		this.recBitmapRotationList = getProperty("RecBitmapRotationList");
		this.recCartridgeState = CommonUtility.hexStringToInt(getProperty("RecCartridgeState"));
		this.recCurrentCartridge = CommonUtility.hexStringToInt(getProperty("RecCurrentCartridge"));
		this.recEmpty = Boolean.parseBoolean(getProperty("RecEmpty"));
		this.recLetterQuality = Boolean.parseBoolean(getProperty("RecLetterQuality"));
		this.recLineCharsList = getProperty("RecLineCharsList");
		this.recLineChars = CommonUtility.hexStringToInt(getProperty("RecLineChars"));
		this.recLineHeight = CommonUtility.hexStringToInt(getProperty("RecLineHeight"));
		this.recLineSpacing = CommonUtility.hexStringToInt(getProperty("RecLineSpacing"));
		this.lineCharsNormal = CommonUtility.hexStringToInt(getProperty("LinecharsNormal"));
		this.lineCharsCompressed = CommonUtility.hexStringToInt(getProperty("LinecharsCompressed"));
		this.recLinesToPaperCut = CommonUtility.hexStringToInt(getProperty("RecLinesToPaperCut"));
		this.recLineWidth = CommonUtility.hexStringToInt(getProperty("RecLineWidth"));
		this.recNearEnd = Boolean.parseBoolean(getProperty("RecNearEnd"));

		this.recSidewaysMaxChars = CommonUtility.hexStringToInt(getProperty("RecSidewaysMaxChars"));

		this.recSidewaysMaxLines = CommonUtility.hexStringToInt(getProperty("RecSidewaysMaxLines"));

		this.rotateSpecial = CommonUtility.hexStringToInt(getProperty("RotateSpecial"));
		// An empty linkedPrinter property falls back to CDW_LINKED_NUMBER for the printer model.
		if (getProperty("linkedPrinter").equals(""))
			setPrinterModel(CommonUtility.hexStringToInt(getProperty("CDW_LINKED_NUMBER")));
		else {
			setPrinterModel(CommonUtility.hexStringToInt(getProperty("linkedPrinter")));
		}

		this.printerType = CommonUtility.hexStringToInt(getProperty("PrinterType"));
		this.transactionControl = CommonUtility.hexStringToInt(getProperty("TransactionControl"));
		this.pagemodeControl = CommonUtility.hexStringToInt(getProperty("PagemodeControl"));
		this.downloadableBitmapSize = CommonUtility.hexStringToInt(getProperty("DownloadableBitmapSize"));
		setMaxBitmapNumber(CommonUtility.hexStringToInt(getProperty("MaxBitmapNumber")));

		this.errorResponse = CommonUtility.hexStringToInt(getProperty("TransactionErrorResponse", "11"));

		String temp = "";

		this.internationalCharSet = Integer.parseInt(getProperty("InternationalCharSet", "0"));
		this.changeIntlCharSet = true;

		this.rxPF = Boolean.parseBoolean(getProperty("RXPF", "false"));

		this.bitmapASIS = Integer.parseInt(getProperty("BMASIS", "0"));

		this.feedCut = Integer.parseInt(getProperty("FeedCut", "0"));

		this.addLastLineFeed = Boolean.parseBoolean(getProperty("AddLastLF", "false"));

		this.charSpace = Integer.parseInt(getProperty("CharSpace", "0"));

		this.leftMargin = Integer.parseInt(getProperty("LeftMargin", "0"));

		this.useFontC = Boolean.parseBoolean(getProperty("SwapFontC", "false"));

		this.useMSW3_4 = Boolean.parseBoolean(getProperty("MSW3_4", "false"));

		this.cutPause = Boolean.parseBoolean(getProperty("cutPause", "false"));

		this.useNVImage = Boolean.parseBoolean(getProperty("UseNVImage", "false"));

		this.capSmartPaperReduction = Boolean.parseBoolean(getProperty("CapSmartPaperReduction", "false"));

		temp = "";

		this.capGrayscale = Boolean.parseBoolean(getProperty("CapGrayscale", "false"));

		this.bitmapTwoColor = 0;
		this.bitmapGrayScale = 0;
		this.bitmapTransferRLE = 0;
		this.bitmapSplitCount = 0;
		this.bitmapDitheringOption = 0;
		this.bitmapBrightness = 0;
		// Threshold starts at 127 and is replaced only when a Threshold value is read below.
		this.bitmapThreshold = 127;

		// Bitmap settings form a chain of defaults. Grayscale is read only with the grayscale
		// capability or one of the listed models. A grayscale value of 1 makes RunLengthEnc
		// default to 1, an RLE value of 1 makes BitmapSplitCount default to 246, and two-color
		// defaults to 1 with capRec2Color. For example, Grayscale 1 leads to defaults of 1 for RLE
		// and 246 for the split count.
		if (this.capGrayscale || this.printerModel == 17 || this.printerModel == 18 || this.printerModel == 22 || this.printerModel == 23 || this.printerModel == 24 || this.printerModel == 25 || this.printerModel == 26 || this.printerModel == 33 || this.printerModel == 34) {
		    temp = getProperty("Grayscale", "0");
		}

		if (temp != "") {
			this.bitmapGrayScale = CommonUtility.hexStringToInt(temp);
		}

		if (this.bitmapGrayScale == 1)
			temp = getProperty("RunLengthEnc", "1");
		else {
			temp = getProperty("RunLengthEnc", "0");
		}

		if (temp != "") {
			this.bitmapTransferRLE = CommonUtility.hexStringToInt(temp);
		}

		temp = "";

		if (this.bitmapTransferRLE == 1)
			temp = getProperty("BitmapSplitCount", "246");
		else {
			temp = getProperty("BitmapSplitCount", "0");
		}

		if (temp != "") {
			this.bitmapSplitCount = CommonUtility.hexStringToInt(temp);
		}

		temp = "";

		temp = getProperty("MonoDithering", "0");
		if (temp != "") {
			this.bitmapDitheringOption = CommonUtility.hexStringToInt(temp);
		}

		temp = "";

		if (this.capRec2Color)
			temp = getProperty("TwoColor", "1");
		else {
			temp = getProperty("TwoColor", "0");
		}

		if (temp != "") {
			this.bitmapTwoColor = CommonUtility.hexStringToInt(temp);
		}

		temp = "";

		temp = getProperty("Brightness");
		if (temp != "") {
			this.bitmapBrightness = CommonUtility.hexStringToInt(temp);
		}

		temp = "";

		temp = getProperty("Threshold");
		if (temp != "") {
			this.bitmapThreshold = CommonUtility.hexStringToInt(temp);
		}

		// The font list is loaded for the configured language before the layout settings are
		// applied to the emulation.
		this.languageType = Integer.parseInt(getProperty("LanguageType", "0"));
		lbEmulation.loadFontList(this.languageType);
		this.printType = getProperty("PrintType", "D");
		this.paperType = getProperty("PaperType", "S");
		this.operationMode = getProperty("OperationMode", "T");
		this.cutterPeriod = Integer.parseInt(getProperty("CutterPeriod", "1"));
		this.paperWidth = Integer.parseInt(getProperty("PaperWidth", "0"));
		this.paperLength = Integer.parseInt(getProperty("PaperLength", "0"));
		this.leftMargin = Integer.parseInt(getProperty("LeftMargin", "0"));
		this.topMargin = Integer.parseInt(getProperty("TopMargin", "0"));
		this.offsetLength = Integer.parseInt(getProperty("OffsetLength", "0"));
		this.gapLength = Integer.parseInt(getProperty("GapLength", "0"));
		this.backFeed = Integer.parseInt(getProperty("BackFeed", "0"));
		this.backFeedStep = Integer.parseInt(getProperty("BackFeedStep", "0"));
		this.offsetPosition = Integer.parseInt(getProperty("OffsetPosition", "0"));
		this.tearOffPosition = Integer.parseInt(getProperty("TearOffPosition", "0"));
		this.orientation = getProperty("Orientation", "B");
		this.printSpeed = Integer.parseInt(getProperty("PrintSpeed", "0"));
		this.density = Integer.parseInt(getProperty("Density", "0"));
		this.HRISize = Integer.parseInt(getProperty("HRISize", "0"));
		this.rightToLeft = Boolean.parseBoolean(getProperty("RightToLeft", "false"));
		this.units = Integer.parseInt(getProperty("Units", "0"));

		lbEmulation.setPrintingType(this.printType);
		lbEmulation.setPaperSize(this.paperWidth, this.paperLength, gapLength, this.paperType, this.offsetLength);
		lbEmulation.setPaperMargin(leftMargin, topMargin);
		lbEmulation.setOffsetPosition(offsetPosition);
		lbEmulation.setTearOffPosition(tearOffPosition);
		lbEmulation.setBackFeed(backFeed, backFeedStep);
		lbEmulation.setPrintOrientation(orientation);
		lbEmulation.setPrintSpeed(printSpeed);
		lbEmulation.setPrintDensity(density);
		lbEmulation.setOperationMode(operationMode, this.cutterPeriod);
		lbEmulation.setRightToLeft(this.rightToLeft);

		// setCharacterSet and setRecLineChars come from LabelPrinterService12, so the runtime
		// class must extend it; a JposException from either is only printed, and open still
		// succeeds.
		try {
			((LabelPrinterService12)this).setCharacterSet(characterSet);
			((LabelPrinterService12)this).setRecLineChars(recLineChars);
		} catch (JposException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a non-zero resultCode left by the last operation into a JposException carrying the
	 * extended code and its text; a zero code returns silently.
	 */
	public void checkResultCode()
	throws JposException
	{
		if (this.resultCode != 0)
			throw new JposException(this.resultCode, this.resultCodeExtended, getResultCodeString());
	}

	/**
	 * Routes a job by mode, first match wins. Page mode (pagemodeControl 1) and transactions
	 * (transactionControl 11) only queue the job, and immediate mode prints it on the caller's
	 * thread. A synchronous call checks printer status first and prints only if printStateToRC
	 * passes. Anything else gets the next outputID and goes to the async queue. The immediate and
	 * synchronous paths store result codes in resultCode and resultCodeExtended and set state to 2
	 * or 4.
	 */
	public void printOrEnqueue(JPOSLabelPrintData bxlData, boolean async)
	throws JposException
	{
		// A null job is only logged; the branches below then use it as it is.
		if (bxlData == null) {
			ServiceTracer.getInstance().writeDebug(this.logicalName, this, "*************************************************  BXLPrinterData is NULL.");
		}
		if (this.pagemodeControl == 1) {
		    ServiceTracer.getInstance().writeLog(this.logicalName, this, "Add to pagemode in printOrEnqueue");

		    if (this.changePagemodeSetting) {
		    	this.changePagemodeSetting = false;
		    }
		    this.pagemodeQueue.addLast(bxlData);
		} else if (this.transactionControl == 11) {
		    ServiceTracer.getInstance().writeLog(this.logicalName, this, "Add to transaction in printOrEnqueue");

		    this.transactionQueue.addLast(bxlData);
		} else if (this.immediatePrintMode) {
		    long startTime = System.currentTimeMillis();
		    boolean ret = DoPrintData(bxlData,async);
		    long duringTime = System.currentTimeMillis() - startTime;
		    this.statistics.setPOWER_lastPower(duringTime);
		    if (!ret) {
		    	this.errorLevel = 2;
		    	this.errorStation = 2;
		    	this.errorString = getResultCodeString(bxlData.resultCode, bxlData.resultCodeExtended);
		    	this.state = 4;
		      ServiceTracer.getInstance().writeError(this.logicalName, this, bxlData.resultCode, new JposException(bxlData.resultCode, "setState is ERROR on immediatePrintMode in printOrEnqueue"));
		    }
		    else{
		      this.state = 2;
		    }
		    this.resultCode = bxlData.resultCode;
		    this.resultCodeExtended = bxlData.resultCodeExtended;
		} else if ((!async) && (!this.immediatePrintMode)) {
			ResultCodeData retCode = new ResultCodeData(bxlData.resultCode, bxlData.resultCodeExtended);
			// A fresh status query, up to 5000 ms, runs before the cached status is mapped to
			// result codes.
			this.chk_labelStatus(5000);		   
		    // retCode starts from the job's codes, but printStateToRC overwrites both; on failure
		    // its codes, not the job's, become the service result.
		    boolean bRC = printStateToRC(retCode);
		    if (!bRC) {
		    	this.errorLevel = 2;
		    	this.errorStation = 2;
		    	this.errorString = getResultCodeString(retCode.resultCode, retCode.resultCodeExtended);
		      ServiceTracer.getInstance().writeError(this.logicalName, this, bxlData.resultCode, new JposException(bxlData.resultCode, "P_PrintStateToRC error(" + this.errorString + ") in P_PrintOrEnqueue : synchronous mode"));
		      this.state = 4;
		      ServiceTracer.getInstance().writeLog(this.logicalName, this, "setState is ERROR on synchronous printing in printOrEnqueue");
		      this.resultCode = retCode.resultCode;
		      this.resultCodeExtended = retCode.resultCodeExtended;
		    } else {
		      long startTime = System.currentTimeMillis();
		      // DoPrintData throws on a mid-print error, so that path leaves this method through
		      // the exception and does not set state here.
		      bRC = DoPrintData(bxlData, false);
		      long duringTime = System.currentTimeMillis() - startTime;
		      this.statistics.setPOWER_lastPower(duringTime);
		      if (!bRC) {
		    	  this.errorLevel = 2;
		    	  this.errorStation = 2;
		    	  this.errorString = getResultCodeString(bxlData.resultCode, bxlData.resultCodeExtended);

		        ServiceTracer.getInstance().writeLog(this.logicalName, this, "synchronous printing error(" + this.errorString + ") in P_PrintOrEnqueue");
		        this.state = 4;
		        ServiceTracer.getInstance().writeLog(this.logicalName, this, "setState is ERROR on synchronous printing_2 in printOrEnqueue");
		      }
		      else{
		        this.state = 2;
		      }

		      this.resultCode = bxlData.resultCode;
		      this.resultCodeExtended = bxlData.resultCodeExtended;
		    }
		} else {
		      // outputID is pre-incremented, so the first async job after open gets the loaded
		      // OutputID plus one; checkAsyncState then sets state to 3 or 4, depending on
		      // errorLevel, because the queue is no longer empty.
		      bxlData.setOutputID(++this.outputID);
		      this.asyncPrintDataQueue.addLast(bxlData);
		      checkAsyncState();
		}
	}

	/**
	 * Writes each byte block popped from the job's data queue through writeBXLData, checking error
	 * state before and after each write. It returns true when not claimed or when the queue
	 * empties. A JposException from a write or a check is mapped by printStateToRC into the job's
	 * result codes and rethrown with them.
	 */
	private boolean DoPrintData(JPOSLabelPrintData bxlData, boolean async)
			throws JposException {
		if (!this.claimed) {
			ServiceTracer.getInstance().writeLog(this.logicalName, this, "-P_DoPrintData : claimed is false");
			return true;
		}
		boolean ret = true;
		int written = 0;
		int writtenTotal = 0;
		int writtenBytes = 0;

		long start = 0L;
		try {
			int count = 0;
			start = System.currentTimeMillis();

			PortManager port = PortManager.getInstance();
			// The port is flagged as writing for the job and the flag is cleared once the data
			// queue is empty.
			port.setWriting(this.portID, 32, true);
			
			// Async jobs query label status at the start and again after the last block, each for
			// up to 5000 ms; synchronous callers have already queried it in printOrEnqueue.
			if(async) { this.chk_labelStatus(5000); }
			
			while (true) {
				
				if (bxlData.getDataQueue().getLength() <= 0) {
					
					if(async) { this.chk_labelStatus(5000); }					
					
					port.setWriting(this.portID, 32, false);
					if (count == 0)
					{
						ServiceTracer.getInstance().writeLog(this.logicalName, this, "portID=" + this.portID + " ,   " + "DoPrintData empty data instance.");
					}
					if ((!ret) || (written != writtenTotal))
					{
						ServiceTracer.getInstance().writeLog(this.logicalName, this, "total written bytes(" + written + "/" + writtenTotal + ", duringtime=" + (System.currentTimeMillis() - start) + ") in " + "DoPrintData");
					}
					
					break;
				}

				count++;
				byte[] buffer = (byte[])bxlData.getDataQueue().pop();

				// Null or empty blocks are skipped but still counted; written grows only when a
				// block goes out in full, so written below writtenTotal marks a partial send in
				// the log.
				if ((buffer != null) && (buffer.length > 0)) {
					writtenTotal += buffer.length;
					doCheckErrorState();
					start = System.currentTimeMillis();
					writtenBytes = writeBXLData(buffer, buffer.length);
					if (writtenBytes == buffer.length)
					{
						written += buffer.length;
					}
					doCheckErrorState();
				}

				// Printer types 1 and 3 get a 100 ms pause after every block.
				if ((this.printerType == 1) || (this.printerType == 3))
				{
					CommonUtility.Sleep(100L);
				}
			}
		}
		catch (JposException je) {
			// printStateToRC sets the job's codes from the cached status before the new exception
			// is built from them.
			printStateToRC(bxlData);
			ServiceTracer.getInstance().writeError(this.logicalName, this, "Send Error(" + written + "/" + bxlData.writeToBytes + ") in " + "P_WriteWithStateCheck");
			throw new JposException(bxlData.resultCode, bxlData.resultCodeExtended, "in " + " DoPrintData");
		}

		ServiceTracer.getInstance().writeDebug(this.logicalName, this, "portID=" + this.portID + " ,   " + "total written bytes(" + written + "/" + writtenTotal + ", duringtime=" + (System.currentTimeMillis() - start) + ") in " + "DoPrintData");
		return ret;
	}
	
	/**
	 * Empties both the pending and the in-flight async queues, so no OutputCompleteEvent is posted
	 * for those jobs.
	 */
	public void clearAsyncPrintQ()
	{
		this.asyncPrintDataQueue.clear();
		this.printInProgressQ.clear();
	}
	
	private void startAsyncPrintThread()
	{
		this.asyncPrintRunnable = new NewAsyncPrintThreadRunnable();
		this.asyncPrintThread = new Thread(this.asyncPrintRunnable);
		this.asyncPrintThread.start();
	}

	/**
	 * Sets the stop flag, which also ends any running writeBXLData loop, and joins the thread; an
	 * interrupt while joining is ignored.
	 */
	private void stopAsyncPrintThread()
	{
		this.asyncPrintThreadTerminated = true;		
		 try
		 {
			 this.asyncPrintThread.join();
		 }
		 catch (InterruptedException e)
		 {
		 }
	}

	class NewAsyncPrintThreadRunnable implements Runnable {
	    public NewAsyncPrintThreadRunnable() {
	      // The constructor creates both queues and clears the stop flag, so each start of the
	      // thread begins with empty queues.
	      LabelPrinterBaseService.this.asyncPrintDataQueue = new BQueue();
	      LabelPrinterBaseService.this.asyncPrintDataQueue.clear();
	      LabelPrinterBaseService.this.printInProgressQ = new BQueue();
	      LabelPrinterBaseService.this.printInProgressQ.clear();
	      LabelPrinterBaseService.this.asyncPrintThreadTerminated = false;
	    }

	    private int GSICount = 0;

	    private void incGSICount()
	    {
	      this.GSICount += 1;
	    }

	    private void decGSICount()
	    {
	      this.GSICount -= 1;
	    }

	    private int getGSICount() {
	      return this.GSICount;
	    }

	    // Sends GS I and waits for a known reply byte from the printer.
	    private boolean CheckPrinterResponse(int timeout)
	    	      throws JposException
	    	    {
	    	      boolean response = false;

	    	      // Error state is checked before sending, so a known cover, paper or power fault
	    	      // throws instead of waiting for a reply.
	    	      doCheckErrorState();

	    	      // Clears the input so the reply byte read below comes from this query.
	    	      commsManager.clear(portID, 32);

	    	      byte[] sendData = { 29, 73, 1 };
	    	      int written = writeBXLData(sendData, sendData.length);
	    	      // A short write returns false before the counter is raised.
	    	      if (written != sendData.length) {
	    	        return false;
	    	      }
	    	      incGSICount();
	    	      ServiceTracer.getInstance().writeLog(logicalName, this, "GSI count : " + getGSICount());

	    	      int readed = 0;
	    	      long startGSITime = System.currentTimeMillis();
	    	      // Polls every 50 ms, adding 100 ms and an error check when nothing is available;
	    	      // when data is available, one byte is read with a 500 ms limit. Only the six
	    	      // listed byte values count as a reply; any other byte is logged as a failure,
	    	      // and polling goes on until timeout ms have passed since the send.
	    	      do {
	    	    	  CommonUtility.Sleep(50L);
	    	    	  readed = commsManager.readAvailable(portID, 32);
	    	    	  if (readed == 0) {
	    	        	doCheckErrorState();
	    	        	CommonUtility.Sleep(100);
	    	        }
	    	        else {
	    	          byte[] temp = new byte[1];
	    	          temp[0] = 0;
	    	          readed = commsManager.read(portID, temp, 1, 500, 32);
	    	          if ((temp[0] == 32) || (temp[0] == 48) || (temp[0] == 13) || 
	    	          (temp[0] == 64) || (temp[0] == 65) || (temp[0] == 46)) {
	    	        	  
	    	        	  ServiceTracer.getInstance().writeLog(logicalName, this, "****************************************** portID=" + portID + " GS I check success.");
	    	            response = true;
	    	            break;
	    	          }
	    	          ServiceTracer.getInstance().writeLog(logicalName, this, "****************************************** portID=" + portID + " GS I check failed.");
	    	        }
	    	      }
	    	      while ((!response) && (System.currentTimeMillis() - startGSITime <= timeout));

	    	      decGSICount();
	    	      ServiceTracer.getInstance().writeLog(logicalName, this, "GSI count : " + getGSICount());

	    	      return response;
	    	    }

	    	    /**
	    	     * addLF records whether a retry line feed has already been queued since the last
	    	     * confirmed batch, so repeated retries add it only once.
	    	     */
	    	    public void run() {
	    		boolean addLF = false;
	    	      while (true) {
	    		  CommonUtility.Sleep(10L);
	    	      
	    	        // Cleared before each pass so that it is true only while a popped job is being
	    	        // handled.
	    	        asyncPrintThreadWorking = false;
	    	        if (asyncPrintThreadTerminated)
	    	          break;
	    	        // State is refreshed on every 10 ms pass, which also queues an idle event
	    	        // whenever both queues are empty and flagWhenIdle is set.
	    	        checkAsyncState(); 

	    	        if (!asyncPrintDataQueue.isEmpty()) {
	    	          long powerCheckTime = System.currentTimeMillis();
	    	          JPOSLabelPrintData pData = null;

	    	          try
	    	          {
	    	            asyncPrintThreadWorking = true;
	    	            pData = ((JPOSLabelPrintData)asyncPrintDataQueue.pop());

	    	            ServiceTracer.getInstance().writeDebug(LabelPrinterBaseService.this.logicalName, this, "remain asyncPrintQueue count : " + asyncPrintDataQueue.getLength());

	    	            // The clone goes into printInProgressQ before printing, so a failure
	    	            // during DoPrintData still leaves this job in flight for the retry path.
	    	            printInProgressQ.addLast(pData.clone());
	    	            
	    	            long startTime = System.currentTimeMillis();
	    	            // DoPrintData either returns true or throws, and a throw goes to the catch
	    	            // below with this job already counted as in flight.
	    	            boolean ret = DoPrintData(pData, true);	                	            	    	        

	    	            doCheckErrorState();
	    	            ServiceTracer.getInstance().writeDebug(LabelPrinterBaseService.this.logicalName, this, "DoPrintData time : " + (System.currentTimeMillis() - startTime) / 1000L);	    		            
	    	            
	    	            startTime = System.currentTimeMillis();
	    	            
	    	            // Confirmation is batched and waits until no job is pending or more than 3
	    	            // are in flight. For example, with five jobs queued, confirmation first
	    	            // happens after the fourth is sent and again after the fifth.
	    	            if ((asyncPrintDataQueue.isEmpty()) || (printInProgressQ.getLength() > 3)) {
	    	            	
	    	              if (duplexModel && ret) {
	    	                  if(printerType == 2) { ret = CheckPrinterResponse(15000); }
	    	                  else { ret = CheckPrinterResponse(30000); }
	    	                }
	    	              ServiceTracer.getInstance().writeDebug(LabelPrinterBaseService.this.logicalName, this, "CheckPrinterResponse during time : " + (System.currentTimeMillis() - startTime) / 1000L);

	    	              if (ret) {
	    	                JPOSLabelPrintData oceData = null;
	    	                pData = null;
	    	                addLF = false;

	    	                // Pops jobs in sending order and posts one OutputCompleteEvent per
	    	                // job, skipping retry line-feed jobs, which no caller ever submitted.
	    	                while (!printInProgressQ.isEmpty()) {
	    	                  oceData = (JPOSLabelPrintData)printInProgressQ.pop();

	    	                  if (!oceData.isRetryData()) {
	    	                    LabelPrinterBaseService.this.addEventQueue(new OutputCompleteEvent(this, oceData.getOutputID()));
	    	                  }
	    	                }
	    	              } else {
	    	                throw new JposException(112);
	    	              }
	    	            }
	    	          }
	    	          catch (JposException je)
	    	          {
	    	            // errorString is reset, and errorLevel 2 makes checkAsyncState report
	    	            // state 4 while jobs remain queued.
	    	            LabelPrinterBaseService.this.errorLevel = 2;
	    	            LabelPrinterBaseService.this.errorStation = 2;
	    	            LabelPrinterBaseService.this.errorString = "";

	    	            // The event carries the errorCode and errorCodeExtended fields, not the
	    	            // codes of the exception just caught. It is queued after state is
	    	            // refreshed, and the event thread delivers it so the application can set a
	    	            // response.
	    	            ErrorEvent errorEvt = new ErrorEvent(this, LabelPrinterBaseService.this.errorCode, LabelPrinterBaseService.this.errorCodeExtended, 1, 0);
	    	            checkAsyncState();
	    	            LabelPrinterBaseService.this.addEventQueue(errorEvt);

	    	            // Waits up to 300 polls of 100 ms, about 30 seconds, for a response; if
	    	            // none is set, retry (11) is assumed.
	    	            int responseWaitCount = 0;
	    	            while (errorEvt.getErrorResponse() == 0) {
	    	            	CommonUtility.Sleep(100);
	    	            	responseWaitCount++;
	    	            	if(responseWaitCount == 300) { 
	    	            		errorEvt.setErrorResponse(11);
	    	            		break;
	    	            	}
	    	            	ServiceTracer.getInstance().writeLog(LabelPrinterBaseService.this.logicalName, this, "waiting error response!!");
	    	            }
	    	            if (errorEvt.getErrorResponse() == 11) {
	    	              	            	  
	    	              // Moves in-flight jobs back to the front of the pending queue in their
	    	              // original order: popping from the last index and adding at the front
	    	              // turns in-flight [A, B, C] into pending [A, B, C, ...].
	    	              int lastIdx = printInProgressQ.getLength() - 1;

	    	              while (!printInProgressQ.isEmpty()) {
	    	                JPOSLabelPrintData temp = (JPOSLabelPrintData)printInProgressQ.pop(lastIdx);
	    	                asyncPrintDataQueue.addFirst(temp);

	    	                lastIdx--;
	    	              }

	    	              // Before the first retry since the last confirmed batch, a one-byte
	    	              // line-feed job marked as retry data is put ahead of everything else, so
	    	              // it is sent first and never gets an OutputCompleteEvent.
	    	              if(!addLF) {
	    	            	JPOSLabelPrintData temp = new JPOSLabelPrintData();
		    	            byte[] tstA = {10};
		    	            temp.setPrintData(tstA);
		    	            temp.setRetryData(true);
		    	    	    asyncPrintDataQueue.addFirst(temp);
		    	    	    addLF = true;
	    	    	    }
	    	            }
	    	            else if (errorEvt.getErrorResponse() == 12) {
	    	              // Clear (12) discards all pending and in-flight jobs, queued error
	    	              // events, and transaction and page mode state.
	    	              clearOutput();
	    	            }
	    	          }
	    	          finally {
	    	        	 // Every handled job records its elapsed time in the power statistics,
	    	        	 // whether it printed, failed or was retried.
	    	        	 long duringTime = System.currentTimeMillis() - powerCheckTime;
	  		            statistics.setPOWER_lastPower(duringTime);
	    	          }
	    	        }
	    	      }
	    	    }
	}
	
	/**
	 * Maps cached printer status to result codes in priority order: failureStatusExt gives 111
	 * with that extended code, then cover open 114/201, paper empty 114/203, power off 107 and
	 * power offline 108. A synchronous USB port returns true unless cover or paper is the cause,
	 * even with a non-zero code; USB power off in synchronous mode sets 107 yet returns true.
	 * Otherwise a missing ASB check forces 113, and the result is true only when the code is 0.
	 */
	public boolean printStateToRC(ResultCodeData resultData)
	{
		resultData.resultCode = 0;
		resultData.resultCodeExtended = 0;

		if (failureStatusExt != 0) {
			resultData.resultCode = 111;
			resultData.resultCodeExtended = failureStatusExt;
		} else if (coverOpen) {
			resultData.resultCode = 114;
			resultData.resultCodeExtended = 201;
		} else if (recEmpty) {
			resultData.resultCode = 114;
			resultData.resultCodeExtended = 203;
		} else if (powerState == 2002) {
			resultData.resultCode = 107;
		} else if ((powerState == 2004) || (powerState == 2003))
		{
			resultData.resultCode = 108;
		}

		if ((resultData.resultCodeExtended != 201) && 
			(resultData.resultCodeExtended != 203) && 
			(!asyncMode) && (this.portType.equals("USB")))
		{
			return true;
		}

		if (!initCheckedAsbProcess) {
			resultData.resultCode = 113;
			resultData.resultCodeExtended = 0;
		}

		if (resultData.resultCode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Same mapping as the ResultCodeData overload, but it writes the codes into the print job
	 * itself, so DoPrintData can rethrow them.
	 */
	public boolean printStateToRC(JPOSLabelPrintData retData)
	{
		retData.resultCode = 0;
		retData.resultCodeExtended = 0;

		if (failureStatusExt != 0) {
			retData.resultCode = 111;
			retData.resultCodeExtended = failureStatusExt;
		} else if (coverOpen) {
			retData.resultCode = 114;
			retData.resultCodeExtended = 201;
		} else if (recEmpty) {
			retData.resultCode = 114;
			retData.resultCodeExtended = 203;
		} else if (powerState == 2002) {
			retData.resultCode = 107;
		} else if ((powerState == 2004) || (powerState == 2003))
		{
			retData.resultCode = 108;
		}

		if ((retData.resultCodeExtended != 201) && 
			(retData.resultCodeExtended != 203) && 
			(!asyncMode) && (this.portType.equals("USB")))
		{
			return true;
		}

		if (!initCheckedAsbProcess) {
			retData.resultCode = 113;
			retData.resultCodeExtended = 0;
		}

		if (retData.resultCode == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Derives state from the async queues. When both are empty, state is 2, or 4 while
	 * errorStatusBack is set, and an idle status event is queued if flagWhenIdle is set. When jobs
	 * are present, state is 3 if errorLevel is 1 and 4 otherwise. The field is written only on a
	 * change, so each transition logs one line.
	 */
	protected void checkAsyncState()
	{
		if ((asyncPrintDataQueue.isEmpty()) && (printInProgressQ.isEmpty())) {
			if (!errorStatusBack) {
				if (state != 2) {
					state = 2;
					ServiceTracer.getInstance().writeLog(logicalName, this, "setState is IDLE in checkAsyncState(Empty Q)");
				}
			} else if (state != 4) {
				state = 4;
				ServiceTracer.getInstance().writeLog(logicalName, this, "setState is ERROR in checkAsyncState(Empty Q)");
			}

			if (flagWhenIdle)
				addEventQueue(new StatusUpdateEvent(this, 1001));
		}
		else if (errorLevel == 1) {
			if (state != 3) {
				state = 3;
				ServiceTracer.getInstance().writeLog(logicalName, this, "setState is BUSY in checkAsyncState");
			}
		} else if (state != 4) {
			state = 4;
			ServiceTracer.getInstance().writeLog(logicalName, this, "setState is ERROR in checkAsyncState");
		}
	}

	/**
	 * Throws 106 for faults seen in the cached status. Ethernet models 200 and 201 throw on power
	 * off or offline, but return quietly when the cover is open or paper is empty. Other setups
	 * throw on cover open or paper empty only while errorStatusBack is set, and always throw on
	 * power off or offline. Power state 2004 is not checked here.
	 */
	public void doCheckErrorState()
			throws JposException {

		if ((this.portType.equals("Ethernet")) && ((this.printerModel == 200) || (this.printerModel == 201)))
		{
			if (this.powerState == 2002) {
				if ((this.coverOpen) || (this.recEmpty))
					return;
				JposException e = new JposException(106, "While printing, off");
				ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
				throw e;
			}
			if (powerState == 2003) {
				if ((this.coverOpen) || (this.recEmpty))
					return;
				JposException e = new JposException(106, "While printing, offline");
				ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
				throw e;
			}
		}
		else
		{
			if (errorStatusBack) {
				if (this.coverOpen) {
					JposException e = new JposException(106, "While printing, Cover is opend");
					ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
					throw e;
				}
				if (recEmpty) {
					JposException e = new JposException(106, "While printing, Paper is empty");
					ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
					throw e;
				}

			}

			if (powerState == 2002) {
				JposException e = new JposException(106, "While printing, off");
				ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
				throw e;
			}
			if (powerState == 2003) {
				JposException e = new JposException(106, "While printing, offline");
				ServiceTracer.getInstance().writeError(logicalName, this, e.getErrorCode(), e);
				throw e;
			}
		}
	}
	
	/**
	 * Sends the buffer in chunks of at most the port's output buffer size and resends any
	 * unwritten remainder. It returns 0 when not claimed or when dataLength is 0, and otherwise
	 * the bytes written; the loop also stops once the async stop flag is set, so that count can be
	 * short. For 10000 bytes and a 4096-byte buffer, the chunks are 4096, 4096 and 1808.
	 */
	public int writeBXLData(byte[] buffer, int dataLength)
	throws JposException
	{
		if (!this.claimed)
			return 0;
		if (dataLength == 0)
			return 0;

		int outputBufferSize = this.portParam.getOutputBufferSize();

		this.writingFailedLength = 0;
		int writtenTotalBytes = 0;

		int requestSize = 0;
		int requestTotalSize = dataLength;
		try {
			while ((requestTotalSize > 0) && (!this.asyncPrintThreadTerminated))
			{
				if (requestTotalSize > outputBufferSize)
					requestSize = outputBufferSize;
				else {
					requestSize = requestTotalSize;
				}

				byte[] requestBuffer = new byte[requestSize];

				try {
					System.arraycopy(buffer, writtenTotalBytes, requestBuffer, 0, requestSize);
				} catch (ArrayIndexOutOfBoundsException iobe) {
					ServiceTracer.getInstance().writeError(this.logicalName, this, "writtenTotalBytes=" + writtenTotalBytes + ",  requestSize=" + requestSize);
				}

				int writtenBytes = 0;
				writtenBytes = this.commsManager.write(this.portID, requestBuffer, 32, this.printerType);

				// Ethernet writes larger than one output buffer pause 100 ms after each chunk.
				if ((this.portType.equals("Ethernet")) && 
					(dataLength > this.portParam.getOutputBufferSize())) {
					CommonUtility.Sleep(100L);
				}

				// Progress counts only the bytes actually written, so a partial write leaves the
				// rest for the next pass; a short write sleeps 500 ms, or 800 ms for printer type
				// 1, before the next attempt.
				requestTotalSize -= writtenBytes;
				writtenTotalBytes += writtenBytes;
				if (writtenBytes != requestSize) {
					ServiceTracer.getInstance().writeLog(this.logicalName, this, "Send Fail(SendData=" + writtenBytes + "/" + requestSize + ") in P_WriteBuf.");

					if (this.printerType != 1)
						CommonUtility.Sleep(500L);
					else
						CommonUtility.Sleep(800L);
				}
			}
			return writtenTotalBytes;
		}
		catch (JposException je)
		{
			// Write exceptions are logged and rethrown unchanged.
			ServiceTracer.getInstance().writeError(this.logicalName, this, je.getErrorCode(), je);
			throw je;
		}
	}

	/**
	 * Drops all queued output and error events, sets transaction control to 12 and page mode
	 * control to 4, and resets the page mode station. It then recomputes state, which is 2 with
	 * empty queues unless errorStatusBack is set.
	 */
	public void clearOutput()
	{
		ServiceTracer.getInstance().writeLog(this.logicalName, this, "clearOutput!!!");
		clearAsyncPrintQ();
		this.transactionQueue.clear();
		this.pagemodeQueue.clear();
		clearErrorEvent();
		this.transactionControl = 12;
		this.pagemodeControl = 4;
		this.pageModeStation = 0;
		checkAsyncState();
		ServiceTracer.getInstance().writeDebug(this.logicalName, this, "-clearOutput!!!");
	}
	
	// Queries the label status and maps the reply byte onto an ASB status frame.
	private boolean chk_labelStatus(int timeout)
			throws JposException {
			boolean response = false;

			// Clears pending input so the single reply byte read below belongs to this query.
			this.commsManager.clear(this.portID, 32);

			byte[] sendData = {  94, 99, 117, 13, 10 };

			// A short write returns false without waiting; the query goes straight to the comms
			// manager, not through writeBXLData.
			int written = this.commsManager.write(this.portID, sendData, 32, this.printerType);
			if (written != sendData.length) {
				return false;
			}

			int readed = 0;
			long startTime = System.currentTimeMillis();
			do {
			            
			     // Polls every 50 ms, plus 100 ms when nothing is available, until a byte arrives
			     // or timeout ms pass; a one-byte read that fails just polls again.
			     CommonUtility.Sleep(50);
			     readed = this.commsManager.readAvailable(this.portID, 32);            
			     if (readed == 0) {
			         CommonUtility.Sleep(100);			         
			     }else{
			        byte[] temp = new byte[1];
			        temp[0] = 0;
			        readed = this.commsManager.read(this.portID, temp, 1, 500, 32);
			        if(readed == 1)
			        {		
			        	// Each answer builds a fresh four-byte frame from the same base values and
			        	// hands it to validateASBData.
			        	byte[] status = { 20, 0, 0, 15 };		            
		            	
		            	// A zero byte passes the base frame unchanged and returns true.
		            	if(temp[0] == 0){
		            		((StandardLabelPrinterService)this).validateASBData(status);
		            		return true;
		            	}
		            	
		            	// Each set bit of the reply ORs a flag into the frame, and bits 0x10, 0x08
		            	// and 0x04 all set the same flag. For a reply of 0x50, byte 0 becomes 20 |
		            	// 0x20 = 52 and byte 1 becomes 4. Any non-zero reply returns false, even
		            	// one with only bits 0x02 or 0x01 set, which leave the frame unchanged.
		            	if( (temp[0] & 0x80) > 0 ){
		            		status[2] |= 0xc;
		            	}
		            	if( (temp[0] & 0x40) > 0 ){
		            		status[0] |= 0x20;
		            	}
		            	if( (temp[0] & 0x20) > 0 ){
		            		status[1] |= 8;
		            	}
		            	if( (temp[0] & 0x10) > 0 ){
		            		status[1] |= 4;
		            	}
		            	if( (temp[0] & 0x08) > 0 ){
		            		status[1] |= 4;
		            	}
		            	if( (temp[0] & 0x04) > 0 ){
		            		status[1] |= 4;
		            	}
		            	
						((StandardLabelPrinterService)this).validateASBData(status);
						return false;
			        }
			     }
			}
			while ((!response) && (System.currentTimeMillis() - startTime <= timeout));		
			
			// Reached only when no byte was read in time; response is never set in the loop, so
			// this returns false.
			return response;
			
		}
}

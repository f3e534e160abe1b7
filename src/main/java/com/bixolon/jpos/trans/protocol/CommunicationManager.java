/*
 * Shares one device connection, described by a JposEntry, between a printer service and a cash
 * drawer service, and splits what the device sends into four-byte status blocks and ordinary reply
 * bytes. openPort builds the port object by reflection from the entry's deviceBus name and opens
 * it with a retry loop. It then attaches a bus-specific listener and, for duplex models, starts a
 * status thread and waits for a first status block before counting the open. closePort undoes this
 * when its reference count reaches zero. Listeners call dataAvailable, which fills statusQ and
 * inputQ; the status thread passes each block from statusQ to validateASBData, which updates the
 * property managers, fires or queues StatusUpdateEvents and tracks power state, while readPort and
 * readResponse serve replies from inputQ. setJposEntry and at least one property manager must be
 * set before openPort.
 */
package com.bixolon.jpos.trans.protocol;

import com.bixolon.jpos.services.cashdrawer.CashdrawerPropertyManager;
import com.bixolon.jpos.services.printers.PrinterPropertyManager;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.util.BXLStatistical;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.EventQueueManager;
import com.bixolon.jpos.services.util.JQueue;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.ethernet.EthernetPortEvent;
import com.bixolon.jpos.trans.ethernet.EthernetPortEventListener;
import com.bixolon.jpos.trans.porttype.IPortType;
import com.bixolon.jpos.trans.usb.windows.UsbPortEvent;
import com.bixolon.jpos.trans.usb.windows.UsbPortEventListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EventListener;

import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 PortType과 ICommunicationPort, IPortParamter, PortListener를 조합해서 준비한다.
 Command Line에 대한 쓰기, 읽기를 담당한다. StatusThread가 존재한다.
 */

public class CommunicationManager {
	/**
	 * Shared instance, created by the first getInstance call and never replaced afterwards.
	 */
	private static CommunicationManager mInstance;
	private EventCallbacks printerEventCallbacks;
	private EventCallbacks cashdrawerEventCallbacks;
	private EventQueueManager printerEventQueueManager;
	private EventQueueManager cashdrawerEventQueueManager;
	private PrinterPropertyManager printerPropertyManager;
	private CashdrawerPropertyManager cashdrawerPropertyManager;
	private ICommunicationPort commPort;
	private JposEntry jposEntry;
	/**
	 * Counts successful openPort calls not yet matched by closePort; the port is only torn down
	 * when this drops back to zero.
	 */
	private int referenceCount = 0;
	/**
	 * Milliseconds dataAvailable sleeps before reading; getPortEventListener sets it to 5 for USB
	 * and 50 for RS232, Bluetooth and Ethernet.
	 */
	private int readingThreadInterval = 50;
	int printerModel = -1;

	/**
	 * Receives bytes taken as four-byte status blocks; only the status thread drains it.
	 */
	StatusDataQueue statusQ;
	/**
	 * Receives every other incoming byte; readPort, readAvailable and readResponse consume it.
	 */
	InputDataQueue inputQ;

	Thread statusThread;
	CheckStatusRunnable statusThreadRunnale;

	/**
	 * Set by the status thread when it takes a block; openPort polls it to learn that the device
	 * answered the status enable command.
	 */
	private boolean checkStateASBData = false;
	private int portTypeNumber;

	/**
	 * Last decoded printer states; preCutterErrorStatus is compared with each new block so the
	 * cutter error handling only runs when that bit changes.
	 */
	private boolean currentCoverOpen = false;
	private boolean currentNearEndPaper = false;
	private boolean currentEmptyPaper = false;
	private boolean preCutterErrorStatus = false;

	LogManager logMan;

	/**
	 * Creates the instance on first call and returns the same object on every later call.
	 */
	public static CommunicationManager getInstance() {
		if (mInstance == null) {
			mInstance = new CommunicationManager();
		}
		return mInstance;
	}

	private CommunicationManager() {
		logMan = LogManager.getInstance();
	}

	/**
	 * Uses the printer manager's model, or the drawer's linked printer model when no printer
	 * manager is set, so one of them must be present. It records the model in the entry under
	 * printerModel before openPort passes the entry on to the port parameters.
	 */
	private void setPrinterModel() {
		if (printerPropertyManager == null)
			printerModel = cashdrawerPropertyManager.getLinkedPrinterModel();
		else
			printerModel = printerPropertyManager.getPrinterModel();

		jposEntry.addProperty("printerModel", printerModel);
	}

	/**
	 * Resolves deviceBus, e.g. "USB", to class com.bixolon.jpos.trans.porttype.USB, then
	 * instantiates the class named by that port type's getInitClassName. A missing deviceBus
	 * yields the class name ending in "porttype.null", which is not found. Any lookup or
	 * construction failure becomes JposException 106.
	 */
	private ICommunicationPort getCommunicationPort() throws JposException {
		try {
			String portName = (String) jposEntry.getPropertyValue("deviceBus");

			Class<?> portTypeClass = Class.forName("com.bixolon.jpos.trans.porttype." + portName);

			IPortType portType = (IPortType) portTypeClass.newInstance();

			Class<?> communicationClass = Class.forName(portType.getInitClassName());
			ICommunicationPort communicationPort = (ICommunicationPort) communicationClass.newInstance();

			return communicationPort;
		} catch (ClassNotFoundException e) {
			throw new JposException(106, "Invalid Communication Port");
		} catch (InstantiationException e) {
			throw new JposException(106, "Invalid Communication Port");
		} catch (IllegalAccessException e) {
			throw new JposException(106, "Invalid Communication Port");
		}
	}

	/**
	 * Same lookup as getCommunicationPort, but it instantiates the port type's parameter class
	 * and, as a side effect, stores the port type number that getPortTypeNumber later returns.
	 */
	private IPortParameters getPortParameter() throws JposException {
		IPortParameters portParameter = null;
		try {
			String portName = (String) jposEntry.getPropertyValue("deviceBus");
			Class<?> portTypeClass = Class.forName("com.bixolon.jpos.trans.porttype." + portName);
			IPortType portType = (IPortType) portTypeClass.newInstance();

			this.portTypeNumber = portType.getPortTypeNumber();

			Class<?> communicationClass = Class.forName(portType.getPortParameterClass());
			portParameter = (IPortParameters) communicationClass.newInstance();

			return portParameter;
		} catch (ClassNotFoundException e) {
			throw new JposException(106, "Invalid PortParameter");
		} catch (InstantiationException e) {
			throw new JposException(106, "Invalid PortParameter");
		} catch (IllegalAccessException e) {
			throw new JposException(106, "Invalid PortParameter");
		}
	}

	/**
	 * Matches deviceBus case-insensitively and also sets readingThreadInterval, so the sleep used
	 * by dataAvailable depends on the bus. Any other name throws 106.
	 */
	private EventListener getPortEventListener() throws JposException {
		String portName = (String) jposEntry.getPropertyValue("deviceBus");

		EventListener listener = null;

		if (portName.equalsIgnoreCase("RS232") || portName.equalsIgnoreCase("Bluetooth")) {
			listener = new SerialEventListener();
			this.readingThreadInterval = 50;
		} else if (portName.equalsIgnoreCase("USB")) {
			listener = new UsbEventListener();
			this.readingThreadInterval = 5;
		} else if (portName.equalsIgnoreCase("Ethernet")) {
			listener = new EthernetEventListener();
			this.readingThreadInterval = 50;
		} else
			throw new JposException(106, "Invalid PortEventListener");

		return listener;
	}

	/**
	 * Accepts a byte as position 0 of a status block when it equals one of the listed values;
	 * Is2stASB, Is3stASB and Is4stASB do the same for positions 1 to 3.
	 */
	private boolean Is1stASB(byte dbData) {
		if ((dbData == 0x14) || (dbData == 0x5C) || (dbData == 0x3C) || (dbData == 0x1C) || (dbData == 0x10)
		    || (dbData == 0x58) || (dbData == 0x38) || (dbData == 0x18) || (dbData == 0x30)
		    || (dbData == 0x34) || (dbData == 0x54)) {
			return true;
		}
		return false;
	}

	private boolean Is2stASB(byte dbData) {
		if ((dbData == 0x00) || (dbData == 0x20) || (dbData == 0x40) || (dbData == 0x60) || (dbData == 0x02)
		    || (dbData == 0x08))
			return true;
		return false;
	}

	private boolean Is3stASB(byte dbData) {
		 if ((dbData==0x00) || (dbData==0x03) || (dbData==0x0C) || (dbData==0x0F))
		 return true; 
		 
		 return false; 
	}

	private boolean Is4stASB(byte dbData) {
		 if (dbData==0x0F)
			 return true;
		 return false;
	}

	/**
	 * Second set of accepted values, tried per position by compareInkASB; Is2stIASB to Is4stIASB
	 * cover positions 1 to 3.
	 */
	private boolean Is1stIASB(byte dbData) {
		if (dbData == 0x35)
			return true;
		return false;
	}

	private boolean Is2stIASB(byte dbData) {
		if ((dbData==0x40) || (dbData==0x41) ||
		(dbData==0x42) || (dbData==0x44) || (dbData==0x48) || (dbData==0x4C)
		|| (dbData==0x60)) 
			return true; 
					
			return false; 
	}

	private boolean Is3stIASB(byte dbData) {
		if ((dbData == 0x40) || (dbData == 0x41) || (dbData == 0x42))
			return true;
		return false;

	}

	private boolean Is4stIASB(byte dbData) {
		if (dbData == 0x00)
			return true;
		return false;
	}

	/**
	 * Fires the event at once unless the printer's FreezeEvents is set, in which case it is
	 * appended to the printer event queue. It needs printerPropertyManager and the printer
	 * callbacks to be set.
	 */
	public void runPrinterEventQueue(StatusUpdateEvent e) {
		if (!printerPropertyManager.isFreezeEvents())
			printerEventCallbacks.fireStatusUpdateEvent(e);
		else
			printerEventQueueManager.addLast(e);
	}

	/**
	 * np is the index the next byte would take in the block being assembled (0 to 3); any other
	 * index returns false. dataAvailable tries this table first and compareInkASB second, so each
	 * position may match either table.
	 */
	public boolean compareASB(byte dbByte, int np) {
		switch (np) {
			case 0:
				return Is1stASB(dbByte);
			case 1:
				return Is2stASB(dbByte);
			case 2:
				return Is3stASB(dbByte);
			case 3:
				return Is4stASB(dbByte);
			default:
				return false;
		}
	}

	public boolean compareInkASB(byte dbByte, int np) {
		switch (np) {
			case 0:
				return Is1stIASB(dbByte);
			case 1:
				return Is2stIASB(dbByte);
			case 2:
				return Is3stIASB(dbByte);
			case 3:
				return Is4stIASB(dbByte);
			default:
				return false;
		}
	}

	public int getPortTypeNumber() {
		return portTypeNumber;
	}
	
	/**
	 * Every call refreshes printerModel, even when the port is already open.
	 */
	public boolean openPort(int timeout) throws JposException {
		logMan.writeDebug("openPort in CommunicationManager");
		setPrinterModel();

		// Only the first open builds and opens the port; later calls skip to the reference count
		// increment.
		if (commPort == null) {
			// Cleared so the wait below only succeeds on a block received after this open.
			this.checkStateASBData = false;

			statusQ = new StatusDataQueue();
			statusQ.clear();

			inputQ = new InputDataQueue();
			inputQ.clear();

			commPort = getCommunicationPort();
			IPortParameters portParameter = getPortParameter();
			portParameter.setJposEntry(jposEntry);

			commPort.setParameter(portParameter);

			long startTime = System.currentTimeMillis();
			long checkTime = 0; // tact timer..
			boolean isConnected = false;
			// Retries open every 100 ms. With timeout -1 it loops until success; otherwise it
			// stops once timeout plus 5000 ms have passed, so a timeout of 3000 gives up after
			// about 8 seconds. A JposException from open clears commPort and ends the call at
			// once, so a later call starts afresh.
			do {
				try {
					if (commPort.open(timeout)) {
						isConnected = true;
						break;
					}
				} catch (JposException je) {
					commPort = null;
					throw je;
				}

				checkTime = System.currentTimeMillis() - startTime;
				BXLUtil.Sleep(100); // tact timer..
			} while (timeout == -1 || (timeout != -1 && (timeout + 5 * 1000) > checkTime));

			logMan.writeHint("timeout in openPort in CommunicationManager.");

			if (!isConnected) {
				closePort();
				commPort.close();
				commPort = null;
				return false;
			} else {
				// The listener is attached only after a successful open; from then on it drives
				// dataAvailable.
				commPort.addPortEventListener(getPortEventListener());

				// Only duplex models wait for a status reply; other models count as open as soon
				// as the port opens.
				if ((printerPropertyManager != null && printerPropertyManager.isDuplexModel())
				    || (cashdrawerPropertyManager != null && cashdrawerPropertyManager.isDuplexModel())) {
					// The thread starts before status reporting is enabled so that the block the
					// device returns is consumed and sets checkStateASBData.
					statusThreadRunnale = new CheckStatusRunnable();
					statusThreadRunnale.setThreadTerminated(false);

					this.statusThread = new Thread(statusThreadRunnale);
					this.statusThread.start();

					writePort(CommandSet.getASBCommand(CommandSet.ASBEnabled));
					logMan.writeDebug("Send CSB");
					BXLUtil.Sleep(100);

					startTime = System.currentTimeMillis();
					// Polls every 500 ms with the same deadline rule as the open loop, timed from
					// a fresh start. Once a block has arrived it sends the disable command.
					while (true) {
						logMan.writeDebug("Waiting CSB response!!!");
						if (checkStateASBData) {
							writePort(CommandSet.getASBCommand(CommandSet.ASBDisabled));
							break;
						} else {
							checkTime = System.currentTimeMillis() - startTime;
							BXLUtil.Sleep(500); // tact timer..
							if (timeout == -1
							    || (timeout != -1 && (timeout + 5 * 1000) > checkTime))
								continue;
							else
								break;
						}
					}

					// No block arrived in time: the port is torn down like closePort's final step,
					// but referenceCount is left unchanged and false is returned.
					if (!checkStateASBData) {
						stopStatusThread();
						commPort.removePortEventListener();
						commPort.close();

						statusQ.clear();
						inputQ.clear();

						BXLUtil.Sleep(1000);
						commPort = null;

						return false;
					}
				}
			}
		}

		referenceCount++;
		logMan.writeDebug("call openPort() - referenceCount : " + referenceCount);
		return true;
	}

	/**
	 * Calls made when the count is already zero do nothing. The last matching close disables
	 * status reporting, stops the status thread before removing the listener and closing the port,
	 * clears both queues, waits one second and nulls commPort so the next openPort rebuilds
	 * everything.
	 */
	public synchronized void closePort() throws JposException {
		if (referenceCount == 0)
			return;

		referenceCount--;
		logMan.writeDebug("call closePort() - referenceCount : " + referenceCount);

		if (referenceCount == 0) {
			writePort(CommandSet.getASBCommand(CommandSet.ASBDisabled));
			stopStatusThread();
			commPort.removePortEventListener();
			commPort.close();

			statusQ.clear();
			inputQ.clear();

			BXLUtil.Sleep(1000);
			commPort = null;
		}
	}

	/** Stops the status thread that openPort starts for duplex models (one-way models have none). */
	private void stopStatusThread() {
		if (statusThreadRunnale != null) {
			statusThreadRunnale.setThreadTerminated(true);
			try {
				// Waits until run leaves its loop, which checks the flag after each 30 ms pass, so
				// no block is validated after this returns.
				this.statusThread.join();
			} catch (InterruptedException e) {
			}
			statusThreadRunnale = null;
		}
	}

	public synchronized void setJposEntry(JposEntry jposEntry) {
		this.jposEntry = jposEntry;
	}

	/**
	 * Synchronized on the manager, like the read methods, so a write and a read never run at the
	 * same time. A port must be open.
	 */
	public synchronized int writePort(byte buffer[]) throws JposException {
		return commPort.writePort(buffer);
	}

	public synchronized int writePort(String buffer) throws JposException {
		// getBytes() uses the platform default charset.
		return writePort(buffer.getBytes());
	}

	public synchronized void readPortClear() {
		this.inputQ.clear();
	}

	/**
	 * Waits in 10 ms steps until inputQ holds at least len bytes; if timeout milliseconds pass
	 * first it returns 0 and takes nothing. It then pops up to len bytes. Before each byte it
	 * throws 111 if the printer reports cover open, receipt empty or a power state other than
	 * 2001. If the deadline passes between bytes, it returns the count taken so far. With len 0 it
	 * returns 0 at once. It needs printerPropertyManager.
	 */
	public synchronized int readPort(byte[] buffer, int len, int timeout) throws JposException {
		int idx = 0;

		long dwStartTime = System.currentTimeMillis();

		while (inputQ.getLength() < len) {
			BXLUtil.Sleep(10); // tact timer..

			if ((System.currentTimeMillis() - dwStartTime) >= timeout)
				return 0;

		}

		while (len > 0) {
			if (printerPropertyManager.isCoverOpen() || printerPropertyManager.isRecEmpty()
			    || printerPropertyManager.getPowerState() != 2001) {
				throw new JposException(111);
			}

			buffer[(idx++)] = ((Byte) inputQ.pop()).byteValue();
			len--;

			if ((System.currentTimeMillis() - dwStartTime) >= timeout)
				return idx;
		}

		return idx;
	}

	public synchronized int readAvailable() {
		return inputQ.getLength();
	}

	/**
	 * Each setter builds a new EventQueueManager bound to the given callbacks, replacing any
	 * earlier queue.
	 */
	public void setPrinterEventCallbacks(EventCallbacks eventCallbacks) {
		this.printerEventCallbacks = eventCallbacks;
		printerEventQueueManager = new EventQueueManager(printerEventCallbacks);
	}

	public void setCashdrawerEventCallbacks(EventCallbacks eventCallbacks) {
		this.cashdrawerEventCallbacks = eventCallbacks;
		cashdrawerEventQueueManager = new EventQueueManager(cashdrawerEventCallbacks);
	}

	public void setPrinterPropertyManager(PrinterPropertyManager printerPropertyManager) {
		this.printerPropertyManager = printerPropertyManager;
	}

	public void setCashdrawerPropertyManager(CashdrawerPropertyManager cashdrawerPropertyManager) {
		this.cashdrawerPropertyManager = cashdrawerPropertyManager;
	}

	public EventQueueManager getPrinterEventQueueManager() {
		return printerEventQueueManager;
	}

	public EventQueueManager getCashDrawerEventQueueManager() {
		return cashdrawerEventQueueManager;
	}

	/**
	 * dbAsBSave holds a status block being assembled, possibly across several reads; nAsbp counts
	 * its bytes so far, and nRepeatCount limits how many reads a partial block survives.
	 */
	byte dbAsBSave[] = new byte[4];
	int nAsbp = 0;
	int nRepeatCount = 4;

	/**
	 * When true, dataAvailable sends every byte to inputQ without status detection, so statistics
	 * replies stay whole.
	 */
	private boolean StatisticalUpdateMode = false;

	public void SetStatisticalUpdateMode(boolean b) {
		StatisticalUpdateMode = b;
	}

	/**
	 * Called from the listener's event thread. It returns without reading while CTS is low,
	 * otherwise it reads everything available in one buffer.
	 */
	private void dataAvailable() {
		BXLUtil.Sleep(readingThreadInterval); // tact timer..

		if (!commPort.IsCTS()) {
			return;
		}

		int ic, nReaded = 0;
		int nBufp = 0;
		byte[] readedBuffer = null;

		try {
			nReaded = commPort.readPortAvailable();
			if (nReaded == 0) {
				return;
			}
			readedBuffer = new byte[nReaded];
			commPort.readPort(readedBuffer, 0, nReaded);

			if (nReaded > 0) {
				if (StatisticalUpdateMode) {
					for (ic = 0; ic < nReaded; ic++)
						inputQ.addLast(readedBuffer[ic]);
					return;
				} else {
					// A 4-byte read is taken as one complete status block
					if (nReaded == 4) {
						for (int k = 0; k < 4; k++)
							statusQ.addLast(readedBuffer[k]);

					} else if (nReaded==1){
						inputQ.addLast(readedBuffer[0]);
					}
					else {
						// Scans byte by byte. A byte matching either table for position nAsbp is
						// saved. A byte matching neither first flushes any saved bytes to inputQ
						// in order, then adds itself. For example, A matching position 0 and then
						// B matching neither gives inputQ A then B.
						while (nBufp < nReaded) {
							if (compareASB(readedBuffer[nBufp], nAsbp)) {
								dbAsBSave[nAsbp] = readedBuffer[nBufp];
								nAsbp++;
							} else if (compareInkASB(readedBuffer[nBufp], nAsbp)) {
								dbAsBSave[nAsbp] = readedBuffer[nBufp];
								nAsbp++;
							} else {
								if (nAsbp != 0) {
									for (ic = 0; ic < nAsbp; ic++) {
										inputQ.addLast(dbAsBSave[ic]);
									}
									nAsbp = 0;
									nRepeatCount = 4;
								}
								inputQ.addLast(readedBuffer[nBufp]);
							}
							nBufp++;

							if (nAsbp == 4) {
								for (int k = 0; k < 4; k++)
									statusQ.addLast(dbAsBSave[k]);
								nAsbp = 0;
								nRepeatCount = 4;
							}
						}
					}

					// Runs after every read outside statistical mode. A partial block survives
					// while nRepeatCount, starting at 4, counts down; when a read ends partial
					// with the count already at 0, the saved bytes are dropped rather than sent to
					// inputQ, and the count is reset.
					if (nAsbp != 0) {
						if (nRepeatCount == 0) {
							nAsbp = 0;
							nRepeatCount = 4;
						} else
							nRepeatCount--;
					}
				}
			} else
				return;
		} catch (JposException e) {
			// A read failure is only logged; bytes from that call are not queued.
			logMan.writeDebug("dataAvailable in CommunicationManager : " + e.getMessage());
		}
	}

	/**
	 * Handles each complete four-byte group; bytes past the last multiple of four are ignored, and
	 * the fourth byte of a group is not examined. Drawer handling only runs while the drawer
	 * service is enabled, and printer handling only while the printer is enabled.
	 */
	public void validateASBData(byte[] ASBData) {
		for (int i = 0; i < (ASBData.length / 4); i++) {
			byte firstByte = ASBData[0 + i * 4];
			byte secondByte = ASBData[1 + i * 4];
			byte thirdByte = ASBData[2 + i * 4];

			/* Drawer open status */
			if (cashdrawerPropertyManager != null && cashdrawerPropertyManager.isDeviceEnabled()) {
				// Bit 0x04 of the first byte is taken as drawer open; an event is produced only
				// when this differs from the stored state.
				boolean currentDrawerOpened = ((firstByte & 0x04) == 0x04) ? true : false;
				if (cashdrawerPropertyManager.isDrawerOpened() != currentDrawerOpened) {
					cashdrawerPropertyManager.setDrawerOpened(currentDrawerOpened);

					int status = currentDrawerOpened ? 1 : 0;
					String statusText = currentDrawerOpened ? "CASH_SUE_DRAWEROPEN" : "CASH_SUE_DRAWERCLOSED";
					StatusUpdateEvent e = new StatusUpdateEvent(this, status); 
					
					// The event is logged only when it is fired; when events are frozen it is only
					// queued.
					if (!cashdrawerPropertyManager.isFreezeEvents())
					{
						cashdrawerEventCallbacks.fireStatusUpdateEvent(e);
						logMan.writeNotice(e.getStatus(), statusText);
					}
					else
						cashdrawerEventQueueManager.addLast(e);
				}
			}

			/* Printer status ( cover, empty, nearEnd ) */
			// start
			if (printerPropertyManager != null && printerPropertyManager.isDeviceEnabled()) {
				currentCoverOpen = ((firstByte & 0x20) == 0x20) ? true : false; // Bit 5
				currentEmptyPaper = ((thirdByte & 0x0C) == 0x0C) ? true : false; // Bit 2, 3
				currentNearEndPaper = ((thirdByte & 0x03) == 0x03) ? true : false; // Bit 0, 1

				// Cutter error and TPH error status
				boolean cutterErrorState = false;
				boolean TPHErrorState = false;
				boolean errorStatus = false;

				cutterErrorState = ((secondByte & 0x08) == 0x08) ? true : false; // Bit 3
				TPHErrorState = ((secondByte & 0x40) == 0x40) ? true : false; // Bit 6

				// If Cover open or Empty error occurred, should check with other error
				// status/
				if (currentCoverOpen || currentEmptyPaper || cutterErrorState || TPHErrorState){
					errorStatus = true;
					printerPropertyManager.setRecNearEnd(false); // in case no error and nearend, firing should not be done.
				}
				
				// With no error bit set, the state, error level, station and error string are
				// reset on every block, before the change checks below.
				if(!errorStatus){
					printerPropertyManager.setState(2);
					printerPropertyManager.setErrorLevel(1);
					printerPropertyManager.setErrorStation(2);
					printerPropertyManager.setErrorString("");
				}
					
				// Event 11 reports the cover opening and 12 its closing; only opening also sets
				// the error properties.
				if (printerPropertyManager.isCoverOpen() != currentCoverOpen) {
					printerPropertyManager.setCoverOpen(currentCoverOpen);

					int status = currentCoverOpen ? 11 : 12;
					String statusText = currentCoverOpen ? "PTR_SUE_COVER_OPEN" : "PTR_SUE_COVER_OK";
					runPrinterEventQueue(new StatusUpdateEvent(this, status));
					logMan.writeNotice(status, statusText);
					
					if(currentCoverOpen) {
						printerPropertyManager.setState(4);
						printerPropertyManager.setErrorLevel(2);
						printerPropertyManager.setErrorStation(2);
						printerPropertyManager.setErrorString("Cover is open");
						BXLStatistical.getInstance().setERROR_lastPower(1L);
						logMan.writeError(106, 0, printerPropertyManager.getErrorString());
					}
				}

				// Event 24 reports empty paper and 26 its return. setRecEmpty runs after this
				// check so the comparison uses the previous value.
				if (printerPropertyManager.isRecEmpty() != currentEmptyPaper) {
					int status = currentEmptyPaper ? 24
					    : 26;
					String statusText = currentEmptyPaper ? "PTR_SUE_REC_EMPTY" : "PTR_SUE_REC_PAPEROK";
					runPrinterEventQueue(new StatusUpdateEvent(this, status));
					logMan.writeNotice(status, statusText);
					
					if(currentEmptyPaper) {
						printerPropertyManager.setState(4);
						printerPropertyManager.setErrorLevel(2);
						printerPropertyManager.setErrorStation(2);
						printerPropertyManager.setErrorString("Empty Paper");
						BXLStatistical.getInstance().setERROR_lastPower(1L);
						logMan.writeError(106, 0, printerPropertyManager.getErrorString());
					}
				}
				printerPropertyManager.setRecEmpty(currentEmptyPaper);

				// Near-end changes are only reported without errors. Because an error forces
				// RecNearEnd to false, the first error-free block with near-end bits still set
				// reports event 25 again.
				if (!errorStatus && printerPropertyManager.isRecNearEnd() != currentNearEndPaper) {
					printerPropertyManager.setRecNearEnd(currentNearEndPaper);

					int status = currentNearEndPaper ? 25
					    : 26;
					String statusText = currentNearEndPaper ? "PTR_SUE_REC_NEAREMPTY" : "PTR_SUE_REC_PAPEROK";
					runPrinterEventQueue(new StatusUpdateEvent(this, status));
					logMan.writeNotice(status, statusText);
					
					logMan.writeHint("Nearend Paper");
				}
				
				// Runs when the cutter bit changes in either direction and logs the current error
				// string both times.
				if(preCutterErrorStatus != cutterErrorState) {
					preCutterErrorStatus = cutterErrorState;
					if(cutterErrorState) {
						printerPropertyManager.setState(4);
						printerPropertyManager.setErrorLevel(2);
						printerPropertyManager.setErrorStation(2);
						printerPropertyManager.setErrorString("Cutter error");
						BXLStatistical.getInstance().setERROR_lastPower(1L);
					}				
					logMan.writeError(106, 0, printerPropertyManager.getErrorString());				
				}
			}
			// end

			/* Power status ( online, off ) */
			// start
			checkPowerState((((firstByte & 0x08) == 0x08) || ((secondByte & 0x08) == 0x08) || ((secondByte & 0x40) == 0x40) ? 2004
			    : 2001));

		}
	}

	/**
	 * Starts at 0, so the first reported power value always counts as a change.
	 */
	int lastPower;

	/**
	 * Acts only when the value differs from lastPower. Online also resets the printer state to 2.
	 * The power event fires only if CapPowerReporting is nonzero and PowerNotify is 1, but
	 * PowerState is updated whenever the capability is nonzero.
	 */
	public boolean checkPowerState(int currentPower) {
		boolean reSendASB = false;
		boolean reported = false;
		String Text = "";
		if (lastPower != currentPower) {
			lastPower = currentPower;
			reported = true;
			if (lastPower == 2001) {
				if (printerPropertyManager != null)
					printerPropertyManager.setState(2);
				Text = "JPOS_PS_ONLINE";
			} else {
				Text = "JPOS_PS_OFF_OFFLINE";
			}

			if (printerPropertyManager != null && printerPropertyManager.getCapPowerReporting() != 0) {
				if (printerPropertyManager.getPowerNotify() == 1 && reported) {
					runPrinterEventQueue(new StatusUpdateEvent(this, lastPower));
					logMan.writeNotice(lastPower, Text);
				}
				printerPropertyManager.setPowerState(lastPower);
			}
		}

		return reSendASB;
	}

	/**
	 * Repeatedly reads whatever inputQ holds and appends it, stopping when a chunk ends with a 0
	 * byte. When the queue is empty, the buffer has length 0 and readPort returns 0 at once, so
	 * each empty pass counts a retry and sleeps 30 ms. Ten such passes, about 300 ms, end the loop
	 * with whatever was collected.
	 */
	public byte[] readResponse(int timeoutCount) {
		int dwRead = 0;
		int readed;
		int retryCout = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		while (true) {
			readed = readAvailable();
			byte[] buffer = new byte[readed];

			try {
				dwRead = readPort(buffer, buffer.length, 1000);

				if (dwRead != 0) {

					try {
						bos.write(buffer);
						bos.flush();
					} catch (IOException e) {
					}

					if (buffer[buffer.length - 1] == 0) {
						logMan.writeDebug("statistical read OK!!");
						break;
					}
				}
			} catch (JposException e) {
			}

			if (dwRead != 0) {
				continue;
			}

			retryCout++;
			if (retryCout == 10) {
				break;
			}

			BXLUtil.Sleep(30);

		}

		return bos.toByteArray();
	}

	/**
	 * Sends a fixed query and parses the reply. It needs a '_' with at least three bytes from it
	 * to the end, and a final 0. The digits between '_' and the first NUL become the total, e.g.
	 * "_123" followed by 0 gives 123; otherwise -1 is returned.
	 */
	private long getStatsCUT() {
		int retryCount = 0;
		long cut = -1;

		try {
			writePort(new byte[] { 0x08, 0x0E, 0x53, 0x23, 0x1E, 0x01, 0x63 });

			byte[] buffer = readResponse(9);

			int offset = 0;

			if (buffer.length >= 3) {
				while (offset < buffer.length && buffer[offset] != '_')
					offset++;
			}

			if ((buffer.length - offset) >= 3 && buffer[offset] == '_' && buffer[buffer.length - 1] == 0) {
				String temp = new String(buffer);
				temp = temp.substring(offset + 1);
				cut = Long.parseLong(temp.substring(0, temp.indexOf(0)));
			}

			logMan.writeHint("Cut total : " + cut);

			if (cut == -1)
				retryCount++;

			if (retryCount == 3) {
				cut = 0;
			}
		} catch (JposException e) {
			logMan.writeError(e.getErrorCode(), e.getErrorCodeExtended(),
			    "getStatsCUT in CommunicationManager : " + e.getMessage());
		}

		return cut;
	}

	/**
	 * Same request layout and reply parsing as getStatsCUT, with a different last request byte.
	 */
	private long getStatsLF() {
		int retryCount = 0;
		long lf = -1;

		try {
			writePort(new byte[] { 0x08, 0x0E, 0x53, 0x23, 0x1E, 0x01, 0x66 });
			byte[] buffer = readResponse(9);

			int offset = 0;

			if (buffer.length >= 3) {
				while (offset < buffer.length && buffer[offset] != '_')
					offset++;
			}

			if ((buffer.length - offset) >= 3 && buffer[offset] == '_' && buffer[buffer.length - 1] == 0) {
				String temp = new String(buffer);
				temp = temp.substring(offset + 1);
				lf = Long.parseLong(temp.substring(0, temp.indexOf(0)));
			}

			logMan.writeHint("LineFeed Total : " + lf);

			if (lf == -1)
				retryCount++;

			if (retryCount == 3)
				lf = 0;

		} catch (JposException e) {
			logMan.writeError(e.getErrorCode(), e.getErrorCodeExtended(),
			    "getStatsLF in CommunicationManager : " + e.getMessage());
		}

		return lf;
	}

	/**
	 * Needs at least 19 bytes from the first '_' and a final 0. It returns the text from '_' up
	 * to, but not including, the last byte, or "" otherwise.
	 */
	private String getFWVersion() {
		int retryCount = 0;
		String str = "";

		try {
			writePort(CommandSet.getFWVersion());
			byte[] buffer = readResponse(9);

			int offset = 0;

			if (buffer != null && (buffer.length >= 19)) {
				while (offset < buffer.length && buffer[offset] != '_')
					offset++;
			}

			if ((buffer.length - offset) >= 19 && buffer[offset] == '_' && buffer[buffer.length - 1] == 0) {
				str = new String(buffer, offset, buffer.length - 1 - offset);
			}

			logMan.writeHint("firmware version : " + str);

			if (str == "")
				retryCount++;

			if (retryCount == 3)
				str = "";

		} catch (JposException e) {
			logMan.writeError(e.getErrorCode(), e.getErrorCodeExtended(),
			    "getFWVersion in CommunicationManager : " + e.getMessage());
		}

		return str;
	}

	/**
	 * Looks for the two-character marker "8!" instead of '_' and applies the same length and
	 * final-0 checks, returning the text from the marker onward without the last byte.
	 */
	private String getSerialNumber() {
		int retryCount = 0;
		String str = "";

		try {
			writePort(new byte[] { 0x08, 0x5e, 0x53, 0x02, 0x01, 0x52, 0x01 });
			byte[] buffer = readResponse(9);

			int offset = 0;

			if (buffer.length >= 19) {
				while (offset < buffer.length && !(buffer[offset] == '8' && buffer[offset + 1] == '!'))
					offset++;
			}

			if ((buffer.length - offset) >= 19
			    && (buffer[offset] == '8' && buffer[offset + 1] == '!')
			    && buffer[buffer.length - 1] == 0) {
				str = new String(buffer, offset, buffer.length - 1 - offset);
			}

			logMan.writeHint("serial number : " + str);

			if (str == "")
				retryCount++;

			if (retryCount == 3)
				str = "";

		} catch (JposException e) {
			logMan.writeError(e.getErrorCode(), e.getErrorCodeExtended(),
			    "getSerialNumber in CommunicationManager : " + e.getMessage());
		}

		return str;
	}

	/**
	 * Only runs when statistics are enabled. Statistical mode is on for the queries so their
	 * replies reach inputQ whole. A result of 0 leaves the stored total unchanged.
	 */
	public void getInventoryInformation() {
		BXLStatistical bxlStats = BXLStatistical.getInstance();

		if (bxlStats.isUseStat()) {
			SetStatisticalUpdateMode(true);

			long cut = getStatsCUT();
			if (cut != 0) {
				bxlStats.setCUT_Total(cut);
			}

			long lf = getStatsLF();
			if (lf != 0) {
				bxlStats.setLF_Total(lf);
			}

			SetStatisticalUpdateMode(false);
		}
	}

	/**
	 * Version text is characters 1 to 6 of the reply. The date is built as "20" plus characters 16
	 * and 17, then 12 and 13, then 14 and 15. The serial number is characters 2 to 17, and the
	 * production date comes from characters 4 to 11. There is a 100 ms pause between the two
	 * queries.
	 */
	public void getPOSPrinterInformation() {
		BXLStatistical bxlStats = BXLStatistical.getInstance();

		if (bxlStats.isUseStat()) {
			SetStatisticalUpdateMode(true);

			String fw = getFWVersion();
			if (fw != "") {
				bxlStats.setFWVersion(fw.substring(1, 7));
				bxlStats.setFWDate("20" + fw.substring(16, 18) + "-" + fw.substring(12, 14) + "-"
				    + fw.substring(14, 16));
			}

			BXLUtil.Sleep(100);
			String serial = getSerialNumber();

			if (serial != "") {
				bxlStats.setSerialNumber(serial.substring(2, 18));
				bxlStats.setProductionDate(serial.substring(4, 8) + "-" + serial.substring(8, 10) + "-"
				    + serial.substring(10, 12));
			}
			SetStatisticalUpdateMode(false);
		}
	}
	
	/**
	 * Data events trigger a read. CTS events map the line level to online or offline, and coming
	 * online also resets the power count. Other event types are ignored.
	 */
	public class SerialEventListener implements SerialPortEventListener {
		public void serialEvent(SerialPortEvent event) {
			switch (event.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:
				dataAvailable();
				break;
			 case SerialPortEvent.CTS:
			 if (commPort.IsCTS()) {
			 checkPowerState(2001);
			 BXLStatistical bxlStats = BXLStatistical.getInstance();
			 bxlStats.resetPOWER_Count();
			 } else {
			 checkPowerState(2004);
			 }
			 
			 break;
			}
		}
	}

	/**
	 * A reconnect reports online and resets the statistics power count, while a disconnect reports
	 * offline. Statuses other than the three handled are ignored.
	 */
	public class UsbEventListener implements UsbPortEventListener {
		public void usbEvent(UsbPortEvent e) {
			switch (e.getStatus()) {
				// ReceivedData
				case 0:
					dataAvailable();
					break;

				// DeviceDisconnect
				case 1:
					logMan.writeDebug("Device Disconnect in usbEventlistener");
					checkPowerState(2004);
					break;

				// DeviceConnected
				case 2:
					logMan.writeDebug("Device Connect in usbEventlistener");
					checkPowerState(2001);

					BXLStatistical bxlStats = BXLStatistical.getInstance();
					bxlStats.resetPOWER_Count();
					break;
			}
		}
	}

	/**
	 * Handles Ethernet port events exactly as UsbEventListener handles USB ones.
	 */
	public class EthernetEventListener implements EthernetPortEventListener {
		public void ethernetEvent(EthernetPortEvent e) {
			switch (e.getStatus()) {
				// ReceivedData
				case 0:
					dataAvailable();
					break;

				// DeviceDisconnect
				case 1:
					logMan.writeDebug("Device Disconnect in ethernetEventlistener");
					
					checkPowerState(2004);
					break;

				// DeviceConnected
				case 2:
					logMan.writeDebug("Device Connect in ethernetEventlistener");
					
					checkPowerState(2001);

					BXLStatistical bxlStats = BXLStatistical.getInstance();
					bxlStats.resetPOWER_Count();
					break;
			}
		}
	}

	/**
	 * Separate JQueue subclasses with no added behaviour, used for status bytes and reply bytes
	 * respectively.
	 */
	public class StatusDataQueue extends JQueue {
		public StatusDataQueue() {
		}
	}

	public class InputDataQueue extends JQueue {
		public InputDataQueue() {
		}
	}

	/**
	 * Every 30 ms it takes one block once four bytes are queued. It sets checkStateASBData before
	 * validating, so openPort's wait ends as soon as the block is taken. A NullPointerException
	 * during this is logged and the loop keeps running until setThreadTerminated(true).
	 */
	public class CheckStatusRunnable implements Runnable {
		private boolean threadTerminated = false;
		byte pASB[] = new byte[4];

		public void run() {
			logMan.writeDebug("Run CSB Check thread!!!");
			while (!threadTerminated) {
				try {
					BXLUtil.Sleep(30);

					if (statusQ.getLength() >= 4) {
						for (int j = 0; j < 4; j++) {
							this.pASB[j] = ((Byte) statusQ.pop()).byteValue();
						}
						checkStateASBData = true;
						logMan.writeDebug("Checking CSB response!!!");

						validateASBData(this.pASB);
					}
				} catch (NullPointerException npe) {
					logMan.writeDebug("NullPointerException in CheckStatusRunnable!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				}
			}

			logMan.writeDebug("End CSB Check thread!!!");
		}

		public boolean isThreadTerminated() {
			return threadTerminated;
		}

		public void setThreadTerminated(boolean threadTerminated) {
			this.threadTerminated = threadTerminated;
		}
	}

}

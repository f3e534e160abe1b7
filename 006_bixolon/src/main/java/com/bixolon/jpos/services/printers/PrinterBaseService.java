/*
 * Implements the JavaPOS base lifecycle of a receipt printer service and routes print jobs to the
 * device. open loads defaults from properties, starts an event-dispatch thread and an asynchronous
 * print thread, and registers a port. claim opens the port, sends startup commands, probes the
 * printer's text encoding when the Unicode character set is configured, and for duplex models
 * waits for the first automatic status report. Each JPOSPrintData passes through printOrEnqueue to
 * the page-mode queue, the transaction queue, an immediate or synchronous write, or the async
 * queue. Writes are chunked by writeBytes and checked against cover, paper and power flags, which
 * printStateToRC maps to result codes and checkAsyncState turns into the service state. Callers
 * must run open, then claim, then setDeviceEnabled(true), and close undoes them in reverse.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.common.CommunicationManager;
import com.bixolon.jpos.services.printers.command.CommandSet;
import com.bixolon.jpos.services.printers.command.POSPrinterCheckHealthDialog;
import com.bixolon.jpos.services.util.Statistic;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import jpos.JposException;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

/**
 * Base JavaPOS service layer; property fields come from PrinterPropertiesService, and subclasses
 * such as StandardPrinterService and PrinterService12 are cast to from here, so the runtime object
 * must be one of them.
 */
public class PrinterBaseService extends PrinterPropertiesService
  implements BaseService
{
  int writtenBytes;
  /**
   * Runnable for asynchronous printing and the thread that runs it; both are created in open and
   * joined in close.
   */
  private AsyncPrintThread asyncPrintTask;
  private Thread asyncPrintThread;
  /**
   * asyncPrintQueue receives numbered jobs from printOrEnqueue. Both queues must be empty before
   * setDeviceEnabled(false) returns and before checkAsyncState reports an idle or error state.
   */
  BQueue asyncPrintQueue;
  BQueue asyncPendingQueue;
  /**
   * Set by stopAsyncPrintThread; writeBytes also checks it, so a send that is under way stops
   * after the current chunk.
   */
  boolean asyncStopRequested;
  /**
   * Polled by setDeviceEnabled(false), which keeps waiting while it is true.
   */
  boolean asyncBusy;
  /**
   * addEventQueue appends every queued event here, including the idle StatusUpdateEvent from
   * checkAsyncState and setFlagWhenIdle.
   */
  BQueue eventQueue;
  private Thread eventThread;
  /**
   * The dispatch task also serves clearErrorEvent, so it must exist before clearOutput is called,
   * which means after open.
   */
  private EventDispatchThread eventTask;

  public PrinterBaseService()
  {
    // Shared statistics instance; close resets its power count on every call.
    this.stats = Statistic.getInstance();
  }

  /**
   * Turns pending page-mode changes into command entries at the end of pagemodeQueue in a fixed
   * order: direction, then horizontal position, then vertical position. Each flag is cleared once
   * its command is queued, so one change yields one command. printOrEnqueue calls this just before
   * appending page-mode data, which puts the position commands ahead of the data that follows
   * them.
   */
  private void flushPagemodeSettings()
  {
    if (this.changePagemodeDirection)
    {
      JPOSPrintData cdata = new JPOSPrintData();
      cdata.setPrintData(CommandSet.getPageModePrintDirectionCommand(this.pageModePrintDirection));

      this.pagemodeQueue.addLast(cdata);
      this.changePagemodeDirection = false;
    }
    if (this.changePagemodeHorizontal)
    {
      JPOSPrintData cdata = new JPOSPrintData();
      cdata.setPrintData(CommandSet.getAbsolutePositionCommand(this.pageModeHorizontalPosition));

      this.pagemodeQueue.addLast(cdata);
      this.changePagemodeHorizontal = false;
    }
    if (this.changePagemodeVertical)
    {
      JPOSPrintData cdata = new JPOSPrintData();
      cdata.setPrintData(CommandSet.getPageModeVerticalPositionCommand(this.pageModeVerticalPosition));

      this.pagemodeQueue.addLast(cdata);
      this.changePagemodeVertical = false;
    }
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
   * Needs a claimed device, otherwise it throws 106. Passing the current value only logs. On a
   * change, the port's buffer is cleared before the new value is stored.
   */
  public void setDeviceEnabled(boolean enabled)
  {
    if (!this.claimed)
    {
      ServiceTracer.getInstance().writeError(this, "Claim for printer is not enable");
      throw new JposException(106, "Claim for printer is not enable");
    }

    ServiceTracer.getInstance().writeLog(this, "DeviceEnable in PrinterService : " + enabled);

    if (this.deviceEnabled != enabled)
    {
      this.commsManager.clear(this.portID, 1);
      this.deviceEnabled = enabled;
      if (!enabled)
      {
        // Disabling waits in 100 ms steps, with no timeout, until both async queues are empty and
        // the print thread is not busy, so queued jobs finish before status reporting stops.
        while ((!this.asyncPrintQueue.isEmpty()) || (!this.asyncPendingQueue.isEmpty()) || (this.asyncBusy)) {
          CommonUtility.Sleep(100L);
        }
        setFreezeEvents(true);

        // Resets cartridge state and power state (2000) to their unknown values. The last-reported
        // cover, receipt and power markers go to -1, the same reset that claim performs.
        this.recCartridgeState = 268435456;
        this.powerState = 2000;
        this.lastSUECover = -1;
        this.lastSUEReceipt = -1;
        this.lastPower = -1;
      } else {
        // Enabling turns on the printer's automatic status reporting (the ASB command from
        // CommandSet) and then unfreezes events.
        this.commsManager.write(this.portID, CommandSet.getASBCommand(CommandSet.ASBEnabled), 1);

        setFreezeEvents(false);
      }
    }
  }

  public String getDeviceServiceDescription() {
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
   * Only stores the flag and logs a change; events already queued are neither flushed nor
   * discarded here.
   */
  public void setFreezeEvents(boolean enabled)
  {
    if (this.freezeEvents != enabled)
    {
      ServiceTracer.getInstance().writeLog(this, "setFreezeEvents:" + enabled);

      this.freezeEvents = enabled;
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

  /**
   * Checks checkPreCondition(1) before changing anything; disabling just clears the flag.
   */
  public void setFlagWhenIdle(boolean enabled)
  {
    ServiceTracer.getInstance().writeLog(this, "setFlagWhenIdle : " + enabled);

    checkPreCondition(1);
    if (enabled) {
      this.flagWhenIdle = true;
      // Enabling while asynchronous and already idle (state 2) queues the idle status event (1001)
      // at once, since no finishing job will trigger checkAsyncState to send it.
      if ((this.asyncMode) && (this.state == 2))
        addEventQueue(new StatusUpdateEvent(this, 1001));
    }
    else
    {
      this.flagWhenIdle = false;
    }
  }

  /**
   * Order matters here: port parameters and property defaults come first, then the queues, then
   * event callbacks, and only then the two threads and the port manager. state becomes 2 (idle)
   * only after all of these succeed.
   */
  public void open(String logicalName, EventCallbacks ec)
  {
    this.logicalName = logicalName;
    ServiceTracer.getInstance().startTracer();
    ServiceTracer.getInstance().writeLog(this, CommonUtility.getOSInformation());
    ServiceTracer.getInstance().writeLog(this, "Open in PrinterService : " + logicalName);
    this.commsManager = new CommunicationManager();
    this.portParam = createPortParameters();

    // On Windows with a configured USB device name, checkUsbPort looks up the attached device. An
    // empty result fails with 107, and a different name replaces the configured one so the port
    // opens the device actually found.
    if ((SystemUtils.IS_OS_WINDOWS) && (this.portParam.getPortType().equalsIgnoreCase("USB")) && (!this.portParam.getUsbDeviceName().equals("")))
    {
      String name = this.commsManager.checkUsbPort(this.portParam);
      if (name.equals(""))
        throw new JposException(107, "Not connected device.");
      if (!name.equalsIgnoreCase(this.portParam.getUsbDeviceName())) {
        this.portParam.setUsbDeviceName(name);
      }
    }

    setDefaultValueOfProperty();

    this.transactionQueue = new BQueue();
    this.pagemodeQueue = new BQueue();

    // Must precede startEventThread, because the dispatch task receives getEventCallbacks() when
    // it is constructed.
    setEventCallbacks(ec);

    startEventThread();
    startAsyncPrintThread();
    this.portID = this.commsManager.createPortManager(this.portParam, 1);
    this.commsManager.setPrinterService((StandardPrinterService)this);
    this.state = 2;
  }

  /**
   * Disables and releases as needed first, so close can be called at any stage after open.
   */
  public void close()
  {
    ServiceTracer.getInstance().writeLog(this, "Close in PrinterService");
    this.stats.resetPOWER_Count();
    if (this.deviceEnabled) {
      setDeviceEnabled(false);
    }
    if (this.claimed) {
      release();
    }
    // A second close finds state 1 (closed) and skips this block. The threads are stopped before
    // the port manager is deleted and the queues are set to null.
    if (this.state != 1)
    {
      stopEventThread();
      stopAsyncPrintThread();
      this.commsManager.deletePortManager(this.portID, 1);
      this.commsManager.setPrinterService(null);
      this.state = 1;
      this.portID = 0;
      setEventCallbacks(null);
      this.transactionQueue = null;
      this.pagemodeQueue = null;
      ServiceTracer.getInstance().stopTracer();
    }
  }

  /**
   * The port is opened only on the first claim; a repeated claim skips it but still reruns the
   * startup sequence below.
   */
  public void claim(int timeout)
  {
    ServiceTracer.getInstance().writeLog(this, "Claim in PrinterService : " + timeout);

    if (!this.claimed)
    {
      boolean result = this.commsManager.openPort(this.portID, timeout, 1);
      if (!result) {
        ServiceTracer.getInstance().writeError(this, "Can't connect printer device.");
        throw new JposException(106, "Can't connect printer device=" + this.logicalName);
      }
      this.commsManager.setPrinterService((StandardPrinterService)this);
      this.claimed = true;

      this.lastSUECover = -1;
      this.lastSUEReceipt = -1;
      this.lastPower = -1;
      this.lastSUECartridge = -1;
    }

    if (getClaimed())
    {
      // Sends the startup command, then starts the status-polling thread that updates cover,
      // paper, power and the ASB-checked flag.
      byte[] command = { 27, 61, 1, 29, 97, 15 };
      this.commsManager.write(this.portID, command, 1);
      this.commsManager.RunCheckStatusThread();

      CommonUtility.Sleep(100L);
      try
      {
        // The encoding probe runs only when the character set is 997 (Unicode). The query is sent,
        // and readAvailable is then polled up to 30 times at about 100 ms each, roughly 3 s. The
        // query is resent at retries 10 and 20 in case the first was lost.
        if (this.characterSet == 997)
        {
          byte[] idCommand = { 29, 73, -6 };

          this.commsManager.write(this.portID, idCommand, 1);
          CommonUtility.Sleep(100L);

          int length = this.commsManager.readAvailable(this.portID, 1);
          int retry = 0;

          while (length == 0)
          {
            if ((retry == 10) || (retry == 20)) {
              this.commsManager.write(this.portID, idCommand, 1);
            }
            CommonUtility.Sleep(50L);
            length = this.commsManager.readAvailable(this.portID, 1);

            CommonUtility.Sleep(50L);

            retry++; if (retry == 30) {
              break;
            }
          }
          // With no reply, the service falls back to code page 437 with an empty charset name.
          if (length == 0) {
            this.characterSet = 437;
            this.charsetName = "";

            ServiceTracer.getInstance().writeLog(this, "failed to read data for encoding");

            ServiceTracer.getInstance().writeLog(this, "Set encoding value is codepage");
          }

          byte[] val = new byte[length];
          int len = this.commsManager.read(this.portID, val, val.length, 1000, 1);

          if (len != val.length) {
            this.characterSet = 437;
            this.charsetName = "";

            ServiceTracer.getInstance().writeLog(this, "failed to read data for encoding");

            ServiceTracer.getInstance().writeLog(this, "Set encoding value is codepage");
          }

          if ((val == null) || (val.length == 0))
          {
            this.characterSet = 437;
            this.charsetName = "";

            ServiceTracer.getInstance().writeLog(this, "Encoding is codepage");
          }
          else if (val[0] == 1) {
            this.characterSet = 997;
            this.charsetName = "UTF-8";

            ServiceTracer.getInstance().writeLog(this, "Encoding is UTF-8");
          } else if (val[0] == 2) {
            this.characterSet = 997;
            this.charsetName = "UTF-16BE";

            ServiceTracer.getInstance().writeLog(this, "Encoding is UTF-16");
          } else if (val[0] == 4) {
            if (SystemUtils.isJavaVersionAtLeast(1.6F)) {
              this.characterSet = 997;
              this.charsetName = "UTF-32";

              ServiceTracer.getInstance().writeLog(this, "Encoding is UTF-32");
            } else {
              throw new JposException(106, "not supported encoding UTF-32 in the current java version.");
            }
          } else {
            this.characterSet = 437;
            this.charsetName = "";

            ServiceTracer.getInstance().writeLog(this, "Encoding is codepage");

            if (val[0] != 0)
              ServiceTracer.getInstance().writeLog(this, "Invalid encoding setting");
          }

        }
      }
      catch (JposException e)
      {
        // A failed probe releases the port before rethrowing, so the caller is left unclaimed.
        release();
        ServiceTracer.getInstance().writeError(this, e);

        throw e;
      }

      command = new byte[] { 29, 97, -1 };
      this.commsManager.write(this.portID, command, 1);

      int count = 0;

      long curTime = System.currentTimeMillis();

      // Duplex models wait for initCheckedAsbProcess, which the status handling sets once the
      // first status report has been checked. The budget is timeout plus apply, where apply
      // defaults to 1000 ms. Bluetooth under 10000 ms and Ethernet under 5000 ms are raised so the
      // total reaches 10000 or 5000. For example, Ethernet with timeout 2000 gets apply 3000, a
      // 5000 ms budget.
      if (this.duplexModel)
      {
        int apply = 1000;
        if ((this.portType.equals("Bluetooth")) && (timeout < 10000)) {
          apply = 10000 - timeout;
        }
        if ((this.portType.equals("Ethernet")) && (timeout < 5000)) {
          apply = 5000 - timeout;
        }
        // Runs at least 21 iterations even after the budget has passed, and never more than 1000.
        // Each iteration sleeps 100 ms, plus 50 on Linux, 50 for Serial or Bluetooth, and 100 for
        // Ethernet.
        while ((!this.initCheckedAsbProcess) && (count < 1000) && (((System.currentTimeMillis() - curTime <= timeout + apply) || (count <= 20))))
        {
          CommonUtility.Sleep(100L);
          if (SystemUtils.IS_OS_LINUX) {
            CommonUtility.Sleep(50L);
          }
          if ((this.portType.equals("Serial")) || (this.portType.equals("Bluetooth"))) {
            CommonUtility.Sleep(50L);
          }
          if (this.portType.equals("Ethernet")) {
            CommonUtility.Sleep(100L);
          }

          count++;
        }

        // On timeout the port is released and 106 is thrown. On success the model-specific
        // security code is generated and kept in securityCode.
        if (!this.initCheckedAsbProcess)
        {
          ServiceTracer.getInstance().writeLog(this, "fail to checking CSB data.");
          release();

          throw new JposException(106, "fail to connected. timeout.");
        }
        this.securityCode = generateSecurityCode(getPrinterModel());
      } else {
        // Non-duplex models never get the status handshake, so the flag is set here; otherwise
        // printStateToRC would keep reporting 113.
        this.initCheckedAsbProcess = true;
      }
    }
  }

  /**
   * Disables first if needed. A claimed device has automatic status reporting turned off, its
   * polling thread stopped, the ASB-checked flag cleared so the next claim waits again, and its
   * port closed. Releasing an unclaimed device throws 106.
   */
  public void release()
  {
    ServiceTracer.getInstance().writeLog(this, "Release in PrinterService");
    if (this.deviceEnabled) {
      setDeviceEnabled(false);
    }
    if (this.claimed) {
      try {
        // A failure to send the disable command is ignored so the port still gets closed.
        this.commsManager.write(this.portID, CommandSet.getASBCommand(CommandSet.ASBDisabled), 1);
      }
      catch (JposException e) {
      }
      this.commsManager.StopCheckStatusThread();

      this.initCheckedAsbProcess = false;
      this.commsManager.closePort(this.portID, 1);
      this.claimed = false;
    } else {
      throw new JposException(106, "Not claim");
    }
  }

  /**
   * Level 1 is internal, 2 external and 3 interactive, following the JavaPOS check-health levels.
   * checkPreCondition(3) runs before any level is handled. Levels 1 and 2 check cover open, paper
   * empty, paper near end and power offline (2003), in that order. The first condition found sets
   * checkHealthText and throws 106, and an offline printer also puts state at 4 (error).
   */
  public void checkHealth(int level)
  {
    checkPreCondition(3);

    switch (level)
    {
    case 1:
      if (this.coverOpen)
      {
        this.checkHealthText = "Internal HealthCheck: Error - Cover is open";
        throw new JposException(106, "Cover is open");
      }if (this.recEmpty)
      {
        this.checkHealthText = "Internal HealthCheck: Error - Paper is empty";
        throw new JposException(106, "Receipt printer's paper is empty");
      }if (this.recNearEnd)
      {
        this.checkHealthText = "Internal HealthCheck: Error - Paper is near end";
        throw new JposException(106, "Receipt printer's paper is near end");
      }if (this.powerState == 2003)
      {
        this.state = 4;
        this.checkHealthText = "Internal HealthCheck: Error - Printer power is offline";
        throw new JposException(106, "Printer power is ofline");
      }

      this.checkHealthText = "Internal HealthCheck: Successful";

      break;
    case 2:
      if (this.coverOpen)
      {
        this.checkHealthText = "External HealthCheck: Error - Cover is open";
        throw new JposException(106, "Cover is open");
      }if (this.recEmpty)
      {
        this.checkHealthText = "External HealthCheck: Error - Paper is empty";
        throw new JposException(106, "Receipt printer's paper is empty");
      }if (this.recNearEnd)
      {
        this.checkHealthText = "External HealthCheck: Error - Paper is near end";
        throw new JposException(106, "Receipt printer's paper is near end");
      }if (this.powerState == 2003)
      {
        this.state = 4;
        this.checkHealthText = "External HealthCheck: Error - Printer power is offline";
        throw new JposException(106, "Printer power is ofline");
      }

      this.checkHealthText = "External HealthCheck: Successful";

      // On success, external check prints a short identification text on the receipt station (2)
      // through printNormal, so this object must also be a PrinterService12.
      String msg = "[External HealthCheck]\r\n";
      msg = msg + getDeviceServiceDescription() + "\r\n";
      msg = msg + "DeviceServiceVersion: " + getDeviceServiceVersion() + "\r\n";
      msg = msg + "PhysicalDevice: " + getPhysicalDeviceName() + "\r\n";

      ((PrinterService12)this).printNormal(2, msg);
      break;
    case 3:
      // Blocks the caller until the modal dialog closes; the dialog runs its own status thread
      // only while it is shown.
      POSPrinterCheckHealthDialog dlg = new POSPrinterCheckHealthDialog((StandardPrinterService)this);

      dlg.runCheckStatusThread();
      dlg.doModal();
      dlg.stopCheckStatusThread();
      break;
    default:
      // Any level outside 1 to 3 is rejected with 106.
      throw new JposException(106, "Wrong level");
    }
  }

  /**
   * Only logs; command, data and object are ignored and left unchanged.
   */
  public void directIO(int command, int[] data, Object object)
  {
    ServiceTracer.getInstance().writeLog(this, "directIO ");
  }

  /**
   * Drops queued async jobs, transaction and page-mode contents, and pending error events. It then
   * resets transactionControl to 12 (normal) and pagemodeControl to 4, outside page mode, and
   * pageModeStation to 0.
   */
  public void clearOutput()
  {
    ServiceTracer.getInstance().writeLog(this, "clearOutput!!!");

    clearAsyncPrintQ();
    this.transactionQueue.clear();
    this.pagemodeQueue.clear();
    clearErrorEvent();

    this.transactionControl = 12;
    this.pagemodeControl = 4;

    this.pageModeStation = 0;

    // With both async queues now empty, this sets state to idle, or to error if errorStatusBack is
    // set, and may queue the idle event.
    checkAsyncState();
    ServiceTracer.getInstance().writeDebug(this, "-clearOutput!!!");
  }

  /**
   * Turns the result pair left by the last immediate or synchronous print into a JposException; a
   * zero code passes silently.
   */
  protected void checkResultCode()
  {
    if (this.resultCode != 0)
      throw new JposException(this.resultCode, this.resultCodeExtended, getResultCodeString());
  }

  /**
   * Chooses one route, in this order of precedence: page mode active (1), then transaction mode
   * (11), then immediate mode, then a synchronous call (print false), and otherwise the async
   * queue. Only the immediate and synchronous routes write now and record resultCode for
   * checkResultCode. Exceptions thrown by doPrintData are not caught here.
   */
  protected void printOrEnqueue(JPOSPrintData pData, boolean print)
  {
    if (pData == null) {
      ServiceTracer.getInstance().writeDebug(this, "*************************************************  JPOSPrintData is NULL.");
    }

    if (this.pagemodeControl == 1)
    {
      ServiceTracer.getInstance().writeLog(this, "Add to pagemode in printOrEnqueue");

      // Pending page-mode position and direction changes are queued ahead of this data.
      if (this.changePagemodeSetting)
      {
        flushPagemodeSettings();
        this.changePagemodeSetting = false;
      }
      this.pagemodeQueue.addLast(pData);
    }
    else if (this.transactionControl == 11) {
      ServiceTracer.getInstance().writeLog(this, "Add to transaction in printOrEnqueue");
      this.transactionQueue.addLast(pData);
    } else if (this.immediatePrintMode)
    {
      // On failure, error level and station are set to 2 (receipt) and state to 4. Success sets
      // state 2, and either way the job's result codes are copied for checkResultCode.
      if (!doPrintData(pData, print)) {
        ServiceTracer.getInstance().writeError(this, "Immediate Printing error in P_PrintOrEnqueue.");

        this.errorLevel = 2;
        this.errorStation = 2;
        this.errorString = getResultCodeString(pData.resultCode, pData.resultCodeExtended);

        this.state = 4;
        ServiceTracer.getInstance().writeLog(this, "setState is ERROR on immediatePrintMode in printOrEnqueue");
      }
      else {
        this.state = 2;
      }
      this.resultCode = pData.resultCode;
      this.resultCodeExtended = pData.resultCodeExtended;
    }
    else if ((!print) && (!this.immediatePrintMode))
    {
      // Synchronous printing first checks the printer's state, so a printer with an open cover or
      // that is offline gets no bytes and the job fails with the mapped codes.
      ResultCodeData rc = new ResultCodeData(pData.resultCode, pData.resultCodeExtended);
      if (!printStateToRC(rc)) {
        this.errorLevel = 2;
        this.errorStation = 2;
        this.errorString = getResultCodeString(rc.resultCode, rc.resultCodeExtended);

        ServiceTracer.getInstance().writeError(this, "P_PrintStateToRC error(" + this.errorString + ") in P_PrintOrEnqueue : synchronous mode");

        this.state = 4;
        ServiceTracer.getInstance().writeLog(this, "setState is ERROR on synchronous printing in printOrEnqueue");

        this.resultCode = rc.resultCode;
        this.resultCodeExtended = rc.resultCodeExtended;
      } else {
        if (!doPrintData(pData, false)) {
          this.errorLevel = 2;
          this.errorStation = 2;
          this.errorString = getResultCodeString(pData.resultCode, pData.resultCodeExtended);

          ServiceTracer.getInstance().writeLog(this, "synchronous printing error(" + this.errorString + ") in P_PrintOrEnqueue");

          this.state = 4;
          ServiceTracer.getInstance().writeLog(this, "setState is ERROR on synchronous printing_2 in printOrEnqueue");
        }
        else {
          this.state = 2;
        }
        this.resultCode = pData.resultCode;
        this.resultCodeExtended = pData.resultCodeExtended;
      }
    }
    else
    {
      // Pre-increment: when outputID is 0, this job gets ID 1 and outputID stays 1.
      // checkAsyncState then marks the service busy (3), or error (4) if errorLevel is not 1.
      pData.setOutputID(++this.outputID);
      this.asyncPrintQueue.addLast(pData);
      checkAsyncState();
    }
  }

  /**
   * An unclaimed device returns true without writing anything. Otherwise each byte array is popped
   * from the job until its queue is empty. Every non-empty chunk is checked with doCheckErrorState
   * before and after it is sent, so a cover or paper problem stops the job between chunks. On
   * every path that does not throw, the result is true, and failures reach the caller as
   * exceptions.
   */
  private boolean doPrintData(JPOSPrintData pData, boolean ff)
  {
    if (!this.claimed) {
      ServiceTracer.getInstance().writeLog(this, "-P_DoPrintData : claimed is false");

      return true;
    }

    boolean state = true;
    int length = 0; int writtenTotalBytes = 0;
    int retry = 0;
    int count = 0;

    long elapsed = 0L;
    try
    {
      elapsed = System.currentTimeMillis();
      while (pData.getDataQueue().getLength() > 0)
      {
        count++;

        byte[] bData = (byte[])pData.getDataQueue().pop();
        if ((bData != null) && (bData.length > 0)) {
          length += bData.length;

          doCheckErrorState();

          elapsed = System.currentTimeMillis();
          int written = writeBytes(bData, bData.length);

          // Only chunks sent in full count toward the total, so a mismatch with length in the logs
          // shows a partial send.
          if (written == bData.length) writtenTotalBytes += bData.length;

          doCheckErrorState();
        }

        // Printer types 1 and 3 get a 100 ms pause after every queued entry, empty ones included.
        if ((this.printerType == 1) || (this.printerType == 3))
        {
          CommonUtility.Sleep(100L);
        }
      }

      if (count == 0) {
        ServiceTracer.getInstance().writeLog(this, "portID=" + this.portID + " ,   DoPrintData empty data instance.");
      }

      if (!state)
      {
        ServiceTracer.getInstance().writeLog(this, "total written bytes(" + writtenTotalBytes + "/" + length + ", duringtime=" + (System.currentTimeMillis() - elapsed) + ") in DoPrintData");
      }
      else if (writtenTotalBytes != length) {
        ServiceTracer.getInstance().writeLog(this, "total written bytes(" + writtenTotalBytes + "/" + length + ", duringtime=" + (System.currentTimeMillis() - elapsed) + ") in DoPrintData");
      }
    }
    catch (JposException e)
    {
      // Fills the job's result codes from the current cover, paper and power flags, then rethrows
      // with those codes instead of the original ones.
      printStateToRC(pData);
      ServiceTracer.getInstance().writeError(this, "Send Error(" + writtenTotalBytes + "/" + pData.writeToBytes + ") in P_WriteWithStateCheck");

      throw new JposException(pData.resultCode, pData.resultCodeExtended, "in  DoPrintData");
    }

    ServiceTracer.getInstance().writeDebug(this, "portID=" + this.portID + " ,   total written bytes(" + writtenTotalBytes + "/" + length + ", duringtime=" + (System.currentTimeMillis() - elapsed) + ") in DoPrintData");

    return state;
  }

  /**
   * Sends the bytes in chunks no larger than the port's output buffer size. For example, 2500
   * bytes with a 1024-byte buffer go as 1024, 1024 and 452. The loop stops early once
   * asyncStopRequested is set, and the return value is the total the port accepted.
   */
  private int writeBytes(byte[] bytes, int length)
  {
    if (!this.claimed) {
      return 0;
    }

    if (length == 0) return 0;

    int MAX_SIZE = this.portParam.getOutputBufferSize();

    this.writtenBytes = 0;
    int writtenTotalBytes = 0;
    int requestSize = MAX_SIZE;
    int amount = 0;
    int remain = length;
    try
    {
      while ((remain > 0) && (!this.asyncStopRequested)) {
        if (remain > MAX_SIZE)
          requestSize = MAX_SIZE;
        else {
          requestSize = remain;
        }
        byte[] pBuf = new byte[requestSize];
        try
        {
          // Copies from the running total, not from a chunk counter, so after a short write the
          // bytes not yet taken are sent again in the next chunk.
          System.arraycopy(bytes, writtenTotalBytes, pBuf, 0, requestSize);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
          ServiceTracer.getInstance().writeError(this, "writtenTotalBytes=" + writtenTotalBytes + ",  requestSize=" + requestSize);
        }

        int offset = 0;
        int written = this.commsManager.write(this.portID, pBuf, 1);

        // Ethernet jobs larger than one buffer pause 200 ms after every chunk.
        if ((this.portType.equals("Ethernet")) && (length > this.portParam.getOutputBufferSize())) {
          CommonUtility.Sleep(200L);
        }
        remain -= written;
        writtenTotalBytes += written;

        // A short write pauses 500 ms, or 800 ms for printer type 1, before the remainder is
        // retried.
        if (written != requestSize) {
          ServiceTracer.getInstance().writeLog(this, "Send Fail(SendData=" + written + "/" + requestSize + ") in P_WriteBuf.");

          if (this.printerType != 1)
            CommonUtility.Sleep(500L);
          else {
            CommonUtility.Sleep(800L);
          }
        }
        // Throws on cover open, paper empty or offline between chunks, which ends the send
        // partway.
        doCheckErrorState();
      }

    }
    catch (JposException e)
    {
      ServiceTracer.getInstance().writeError(this, e.getMessage() + "in writePrintData");

      throw e;
    }

    return writtenTotalBytes;
  }

  /**
   * Maps the printer flags to JavaPOS codes, taking the first that applies. failureStatusExt gives
   * 111 with that extended code, cover open gives 114/201, paper empty gives 114/203, and power
   * off or offline (2004, 2003) gives 107. For example, cover open on an async Ethernet port
   * yields 114/201 and false.
   */
  public boolean printStateToRC(ResultCodeData rc)
  {
    rc.resultCode = 0;
    rc.resultCodeExtended = 0;

    if (this.failureStatusExt != 0) {
      rc.resultCode = 111;
      rc.resultCodeExtended = this.failureStatusExt;
    }
    else if (this.coverOpen) {
      rc.resultCode = 114;
      rc.resultCodeExtended = 201;
    } else if (this.recEmpty) {
      rc.resultCode = 114;
      rc.resultCodeExtended = 203;
    } else if ((this.powerState == 2004) || (this.powerState == 2003)) {
      rc.resultCode = 107;
    }

    // Synchronous USB printing returns true here unless the problem is cover or paper. A
    // power-offline 107, for example, is recorded but not treated as a failure.
    if ((rc.resultCodeExtended != 201) && (rc.resultCodeExtended != 203) && (!this.asyncMode) && (this.portType.equals("USB"))) {
      return true;
    }

    // Until the first status report has been checked, the code is overridden with 113 and extended
    // 0.
    if (!this.initCheckedAsbProcess) {
      rc.resultCode = 113;
      rc.resultCodeExtended = 0;
    }

    if (rc.resultCode == 0) {
      return true;
    }

    return false;
  }

  /**
   * Same mapping as the ResultCodeData overload but written into the job itself; the two must be
   * changed together.
   */
  public boolean printStateToRC(JPOSPrintData pData)
  {
    pData.resultCode = 0;
    pData.resultCodeExtended = 0;

    if (this.failureStatusExt != 0) {
      pData.resultCode = 111;
      pData.resultCodeExtended = this.failureStatusExt;
    }
    else if (this.coverOpen) {
      pData.resultCode = 114;
      pData.resultCodeExtended = 201;
    } else if (this.recEmpty) {
      pData.resultCode = 114;
      pData.resultCodeExtended = 203;
    } else if ((this.powerState == 2004) || (this.powerState == 2003)) {
      pData.resultCode = 107;
    }

    if ((pData.resultCodeExtended != 201) && (pData.resultCodeExtended != 203) && (!this.asyncMode) && (this.portType.equals("USB"))) {
      return true;
    }

    if (!this.initCheckedAsbProcess) {
      pData.resultCode = 113;
      pData.resultCodeExtended = 0;
    }

    if (pData.resultCode == 0) {
      return true;
    }

    return false;
  }

  /**
   * With both async queues empty, state becomes idle (2), or error (4) when errorStatusBack is
   * set. The idle event is queued whenever flagWhenIdle is set, even if state is error. With jobs
   * pending, state is busy (3) only while errorLevel is 1, and error otherwise.
   */
  protected void checkAsyncState()
  {
    if ((this.asyncPrintQueue.isEmpty()) && (this.asyncPendingQueue.isEmpty())) {
      if (!this.errorStatusBack) {
        if (this.state != 2) {
          this.state = 2;
          ServiceTracer.getInstance().writeLog(this, "setState is IDLE in checkAsyncState(Empty Q)");
        }

      }
      else if (this.state != 4) {
        this.state = 4;
        ServiceTracer.getInstance().writeLog(this, "setState is ERROR in checkAsyncState(Empty Q)");
      }

      if (this.flagWhenIdle) addEventQueue(new StatusUpdateEvent(this, 1001));
    }
    else if (this.errorLevel == 1) {
      if (this.state != 3) {
        this.state = 3;
        ServiceTracer.getInstance().writeLog(this, "setState is BUSY in checkAsyncState");
      }

    }
    else if (this.state != 4) {
      this.state = 4;
      ServiceTracer.getInstance().writeLog(this, "setState is ERROR in checkAsyncState");
    }
  }

  /**
   * Cover and paper are checked only when errorStatusBack is set, while offline (2003) is always
   * checked. Each check throws 111, which ends the current write.
   */
  public void doCheckErrorState()
  {
    if (this.errorStatusBack) {
      if (this.coverOpen) {
        ServiceTracer.getInstance().writeError(this, "While printing, Cover is opend");
        throw new JposException(111, "Cover is open");
      }
      if (this.recEmpty) {
        ServiceTracer.getInstance().writeError(this, "While printing, Paper is empty");
        throw new JposException(111, "Paper is empty");
      }
    }
    if (this.powerState == 2003) {
      ServiceTracer.getInstance().writeError(this, "While printing, offlie");
      throw new JposException(111, "Offline");
    }
  }

  // Builds the model-specific security command block from random values and the device seed.
  private byte[] generateSecurityCode(int printerModel)
  {
    // placeholder for the device security seed
    byte[] ASCII = new byte[30];

    // Command fragments that the model-specific branches below insert into the generated block.
    byte[] MVT_FontA = { 27, 33, 16 };

    byte[] MVT_RightAlign = { 27, 97, 2 };

    byte[] GS_FontA = { 29, 33, 16 };

    byte[] GS_PartialCutA = { 29, 86, 66 };

    byte[] SYS_CodePage = { 28, 113, 1 };

    // Working buffer large enough for any branch; commandOffset counts the bytes actually used and
    // becomes the returned length.
    byte[] commandBlock = new byte[256];
    int commandOffset = 0;
    Random rand = new Random();

    switch (printerModel)
    {
    case 0:
    {
      // Model 0: one random byte from 33 to 126, excluding 82, replaces index 4. Only the first
      // five template bytes are copied, so the result is 5 bytes long.
      byte[] sCode = { 27, 27, 29, 83, 82, 80, -1 };

      int spcCode = 0;
      do {
        // nextInt(127) yields 0 to 126, so the loop simply redraws until the value lies in the
        // printable range.
        spcCode = rand.nextInt(127);
      } while ((spcCode < 33) || (spcCode > 126) || (spcCode == 82));

      sCode[4] = (byte)spcCode;
      for (int i = 0; i < 5; i++) {
        commandBlock[(commandOffset++)] = sCode[i];
      }
      break;
    }
    case 3:
    case 9:
    {
      // Models 3 and 9: bytes 3 and 4 of the five-byte template are replaced by two independent
      // random values from 33 to 126, so the initial param values never reach the output.
      int param0 = 1;
      int param2 = 1;
      int param1 = 0;
      byte[] logoCode = { 27, 35, 109, (byte)param0, (byte)param2 };

      do {
        param1 = rand.nextInt(127);
      } while ((param1 < 33) || (param1 > 126));
      logoCode[3] = (byte)param1;
      do {
        param2 = rand.nextInt(127);
      } while ((param2 < 33) || (param2 > 126));
      logoCode[4] = (byte)param2;
      for (int i = 0; i < logoCode.length; i++) {
        commandBlock[(commandOffset++)] = logoCode[i];
      }
      break;
    }
    case 1:
    case 2:
    case 5:
    case 6:
    case 7:
    case 8:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 17:
    case 18:
    case 4:
    case 19:
    {
      // For this group of models, param1 is from 81 to 99 and param2 from 1 to 29 and must not
      // divide param1, so v1 = param1 % param2 lies in 1 to 28. For example, 90 and 7 give v1 = 6,
      // head 1 and tail 1.
      byte[] crc32Code = { 27, 29, 0, 28, 122, 0 };

      int param0 = 0;
      int param2 = 0;
      int param1 = 0;
      commandOffset = 0;

      param1 = 81 + rand.nextInt(19);

      do {
        param2 = rand.nextInt(30);
      } while ((param2 <= 0) || (param2 >= 30) || (param1 % param2 == 0));
      int v1 = param1 % param2;
      int head_size = v1 / 5;
      int tail_size = v1 % 5;
      int mid_size = head_size + tail_size;
      // head_size + tail_size is at most 8 for v1 up to 28, so this branch always applies and
      // mid_size ends between 12 and 19. In the example, mid 2 becomes 18.
      if (mid_size < 10) {
        mid_size = 20 - mid_size;
      }
      crc32Code[2] = (byte)param1;
      crc32Code[5] = (byte)param2;
      for (int i = 0; i < crc32Code.length; i++)
        commandBlock[(commandOffset++)] = crc32Code[i];
      int j;
      // tail_size (0 to 4) selects which fragment is inserted. tail_size + 2 seed bytes come
      // first, then the fragment, then seed bytes for j from param0 + 3 up to mid_size. The block
      // totals mid_size + 6 bytes, so the example with tail 1 and mid 18 gives 24 bytes.
      switch (tail_size)
      {
      case 0:
        for (j = 0; j < tail_size + 2; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

        for (j = 0; j < MVT_FontA.length; j++) {
          commandBlock[(commandOffset++)] = MVT_FontA[j];
        }
        for (j = param0 + 3; j < mid_size; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }
        break;
      case 1:
        for (j = 0; j < tail_size + 2; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

        for (j = 0; j < MVT_RightAlign.length; j++) {
          commandBlock[(commandOffset++)] = MVT_RightAlign[j];
        }
        for (j = param0 + 3; j < mid_size; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }
        break;
      case 2:
        for (j = 0; j < tail_size + 2; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

        for (j = 0; j < GS_FontA.length; j++) {
          commandBlock[(commandOffset++)] = GS_FontA[j];
        }
        for (j = param0 + 3; j < mid_size; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }
        break;
      case 3:
        for (j = 0; j < tail_size + 2; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

        for (j = 0; j < GS_PartialCutA.length; j++) {
          commandBlock[(commandOffset++)] = GS_PartialCutA[j];
        }
        for (j = param0 + 3; j < mid_size; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }
        break;
      case 4:
        for (j = 0; j < tail_size + 2; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

        for (j = 0; j < SYS_CodePage.length; j++) {
          commandBlock[(commandOffset++)] = SYS_CodePage[j];
        }
        for (j = param0 + 3; j < mid_size; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }
        break;
      default:
        for (j = 0; j < tail_size + 2; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

        for (j = 0; j < MVT_FontA.length; j++) {
          commandBlock[(commandOffset++)] = MVT_FontA[j];
        }
        for (j = param0 + 3; j < mid_size; j++) {
          commandBlock[(commandOffset++)] = ASCII[(param0++)];
        }

      }

      break;
    }
    case 20:
    {
      int m_code_size = 0;
      int s_const_size = 0;

      byte[] tFillType0 = { 28, 50, 0, 28, 122, 0 };

      // placeholder for the device security fill pattern
      byte[] tFillType1 = new byte[70];

      commandOffset = 0;

      // Model 20 derives param1, param2, v1, tail_size and mid_size the same way as the group
      // above. It then writes a six-byte header followed by the full 70-byte fill, 76 bytes in
      // all.
      int param1 = 81 + rand.nextInt(19);
      int param2;
      do {
        param2 = rand.nextInt(30) % 30;
      } while ((param2 <= 0) || (param2 >= 30) || (param1 % param2 == 0));
      int v1 = param1 % param2;
      int head_size = v1 / 5;
      int tail_size = v1 % 5;
      int mid_size = head_size + tail_size;
      if (mid_size < 10) {
        mid_size = 20 - mid_size;
      }

      tFillType0[2] = (byte)param1;
      tFillType0[5] = (byte)param2;
      for (int i = 0; i < tFillType0.length; i++) {
        commandBlock[(commandOffset++)] = tFillType0[i];
      }

      // Fragments are placed at positions derived from v1, tail_size and mid_size and at fixed
      // offsets 50 and 60; where positions overlap, the later write wins. This loop advances v1 by
      // 3, so the partial-cut position below starts three bytes further on.
      for (int i = 0; i < MVT_FontA.length; i++) {
        tFillType1[(v1++)] = MVT_FontA[i];
      }

      for (int i = 0; i < MVT_RightAlign.length; i++) {
        tFillType1[(tail_size + 7 + i)] = MVT_RightAlign[i];
      }

      for (int i = 0; i < GS_FontA.length; i++) {
        tFillType1[(tail_size + 10 + mid_size + i)] = GS_FontA[i];
      }

      for (int i = 0; i < GS_PartialCutA.length; i++) {
        tFillType1[(v1 + mid_size + i)] = GS_PartialCutA[i];
      }

      for (int i = 0; i < SYS_CodePage.length; i++) {
        tFillType1[(50 + i)] = SYS_CodePage[i];
      }

      for (int i = 0; i < MVT_FontA.length; i++) {
        tFillType1[(60 + i)] = MVT_FontA[i];
      }
      for (int i = 0; i < tFillType1.length; i++) {
        commandBlock[(commandOffset++)] = tFillType1[i];
      }

      break;
    }
    default:
      // Any other model gets this fixed 13-byte sequence.
      commandBlock[0] = 73;
      commandBlock[1] = 76;
      commandBlock[2] = 76;
      commandBlock[3] = 69;
      commandBlock[4] = 71;
      commandBlock[5] = 65;
      commandBlock[6] = 76;
      commandBlock[7] = 95;
      commandBlock[8] = 85;
      commandBlock[9] = 83;
      commandBlock[10] = 69;
      commandBlock[11] = 64;
      commandBlock[12] = 10;
      commandOffset = 13;
    }
    byte[] ret = null;

    // Trims the buffer to the commandOffset bytes actually filled. ByteArrayOutputStream does no
    // I/O, so the ignored IOException is not expected here.
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    buf.write(commandBlock, 0, commandOffset);
    try
    {
      buf.flush();
      ret = buf.toByteArray();
      buf.close();
    }
    catch (IOException e)
    {
    }

    return ret;
  }

  /**
   * Loads every property default from the device configuration through getProperty. Integer values
   * are parsed with CommonUtility.hexStringToInt and flags with Boolean.parseBoolean. open calls
   * this before the queues and threads exist.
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
    this.charSetSupported = CommonUtility.hexStringToInt(getProperty("CapCharacterSet"));
    this.capRecPresent = Boolean.parseBoolean(getProperty("CapCoverSensor"));
    this.capRecEmpty = Boolean.parseBoolean(getProperty("CapMapCharacterSet"));
    this.capRecLetterQuality = Boolean.parseBoolean(getProperty("CapRec2Color"));
    this.capRecPapers = Boolean.parseBoolean(getProperty("CapRecBarCode"));
    this.capRecBarCode = Boolean.parseBoolean(getProperty("CapRecBitmap"));
    this.capRecBitmap = Boolean.parseBoolean(getProperty("CapRecBold"));
    this.recLineSpacingMax = CommonUtility.hexStringToInt(getProperty("CapRecCartridgeSensor"));
    this.recLineSpacingMin = CommonUtility.hexStringToInt(getProperty("CapRecColor"));
    this.capRecRotate = Boolean.parseBoolean(getProperty("CapRecDhigh"));
    this.capRecWhiteBlack = Boolean.parseBoolean(getProperty("CapRecDwide"));
    this.capRecFullCut = Boolean.parseBoolean(getProperty("CapRecDwideDhigh"));
    this.capSlpRotate = Boolean.parseBoolean(getProperty("CapRecEmptySensor"));
    this.capSlpBitmap = Boolean.parseBoolean(getProperty("CapRecItalic"));
    this.capSlpBarCode = Boolean.parseBoolean(getProperty("CapRecLeft90"));
    this.recLineSpacingDefault = CommonUtility.hexStringToInt(getProperty("CapRecMarkFeed"));
    this.capSlpLetterQuality = Boolean.parseBoolean(getProperty("CapRecNearEndSensor"));
    this.capRecEmptyStatus = Boolean.parseBoolean(getProperty("CapRecPageMode"));
    this.capSlpLineSpacing = Boolean.parseBoolean(getProperty("CapRecPapercut"));
    this.capRecRuledLine = Boolean.parseBoolean(getProperty("CapRecPresent"));
    this.capSlpFullCut = Boolean.parseBoolean(getProperty("CapRecRight90"));
    this.capRecRotate180 = Boolean.parseBoolean(getProperty("CapRecRotate180"));
    this.capSlpRotate180 = Boolean.parseBoolean(getProperty("CapRecStamp"));
    this.capRecCoverOpen = Boolean.parseBoolean(getProperty("CapRecUnderline"));
    this.capSlpPresent = Boolean.parseBoolean(getProperty("CapTransaction"));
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
    this.mapMode = CommonUtility.hexStringToInt(getProperty("MapMode"));
    this.pageModeArea = getProperty("PageModeArea");
    this.pageModeDescriptor = CommonUtility.hexStringToInt(getProperty("PageModeDescriptor"));
    this.pageModeHorizontalPosition = CommonUtility.hexStringToInt(getProperty("PageModeHorizontalPosition"));
    this.pageModePrintArea = getProperty("PageModePrintArea");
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
    // The line spacing value read from configuration is doubled before it is stored.
    this.recLineSpacing = (CommonUtility.hexStringToInt(getProperty("RecLineSpacing")) * 2);
    this.recLinesToPaperCut = CommonUtility.hexStringToInt(getProperty("RecLinesToPaperCut"));
    this.recLineWidth = CommonUtility.hexStringToInt(getProperty("RecLineWidth"));
    this.recNearEnd = Boolean.parseBoolean(getProperty("RecNearEnd"));
    this.recSidewaysMaxChars = CommonUtility.hexStringToInt(getProperty("RecSidewaysMaxChars"));
    this.recSidewaysMaxLines = CommonUtility.hexStringToInt(getProperty("RecSidewaysMaxLines"));

    this.rotateSpecial = CommonUtility.hexStringToInt(getProperty("RotateSpecial"));

    // A non-empty linkedPrinter value chooses the model; otherwise CDW_LINKED_NUMBER does.
    if (getProperty("linkedPrinter").equals("")) {
      setPrinterModel(CommonUtility.hexStringToInt(getProperty("CDW_LINKED_NUMBER")));
    }
    else
    {
      setPrinterModel(CommonUtility.hexStringToInt(getProperty("linkedPrinter")));
    }

    this.printerType = CommonUtility.hexStringToInt(getProperty("PrinterType"));
    this.transactionControl = CommonUtility.hexStringToInt(getProperty("TransactionControl"));
    this.pagemodeControl = CommonUtility.hexStringToInt(getProperty("PagemodeControl"));
    this.downloadableBitmapSize = CommonUtility.hexStringToInt(getProperty("DownloadableBitmapSize"));
    setMaxBitmapNumber(CommonUtility.hexStringToInt(getProperty("MaxBitmapNumber")));

    this.errorResponse = CommonUtility.hexStringToInt(getProperty("TransactionErrorResponse", "11"));

    String temp = "";
    this.bitmapTwoColor = 0;
    this.bitmapGrayScale = 0;
    this.bitmapTransferRLE = 0;
    this.bitmapSplitCount = 0;
    this.bitmapDitheringOption = 0;
    this.bitmapBrightness = 0;
    // Bitmap options start at 0 and the threshold at 127; the property lookups below may replace
    // them.
    this.bitmapThreshold = 127;

    // Grayscale is read only for the listed printer models; for every other model it stays 0.
    if ((this.printerModel == 17) || (this.printerModel == 18) || (this.printerModel == 22) || (this.printerModel == 23) || (this.printerModel == 24) || (this.printerModel == 25) || (this.printerModel == 26) || (this.printerModel == 33) || (this.printerModel == 34) || (this.printerModel == 35))
    {
      temp = getProperty("Grayscale", "0");
    }

    if (temp != "")
      this.bitmapGrayScale = CommonUtility.hexStringToInt(temp);
    // Each choice feeds the next. Grayscale 1 makes "1" the second argument for RunLengthEnc, and
    // run-length encoding 1 makes "246" the second argument for BitmapSplitCount.
    if (this.bitmapGrayScale == 1) {
      temp = getProperty("RunLengthEnc", "1");
    }
    else {
      temp = getProperty("RunLengthEnc", "0");
    }
    if (temp != "")
      this.bitmapTransferRLE = CommonUtility.hexStringToInt(temp);
    temp = "";
    if (this.bitmapTransferRLE == 1) {
      temp = getProperty("BitmapSplitCount", "246");
    }
    else {
      temp = getProperty("BitmapSplitCount", "0");
    }
    if (temp != "")
      this.bitmapSplitCount = CommonUtility.hexStringToInt(temp);
    temp = "";

    temp = getProperty("MonoDithering", "0");
    if (temp != "")
      this.bitmapDitheringOption = CommonUtility.hexStringToInt(temp);
    temp = "";
    // The second argument for TwoColor follows the capRecLetterQuality flag loaded above.
    if (this.capRecLetterQuality)
      temp = getProperty("TwoColor", "1");
    else {
      temp = getProperty("TwoColor", "0");
    }
    if (temp != "")
      this.bitmapTwoColor = CommonUtility.hexStringToInt(temp);
    temp = "";

    temp = getProperty("Brightness");
    if (temp != "")
      this.bitmapBrightness = CommonUtility.hexStringToInt(temp);
    temp = "";

    temp = getProperty("Threshold");
    if (temp != "")
      this.bitmapThreshold = CommonUtility.hexStringToInt(temp);
  }

  /**
   * Empties both async queues; clearOutput calls this before recomputing the state.
   */
  public void clearAsyncPrintQ()
  {
    this.asyncPrintQueue.clear();
    this.asyncPendingQueue.clear();
  }

  /**
   * Started from open after the event thread.
   */
  private void startAsyncPrintThread() {
    this.asyncPrintTask = new AsyncPrintThread(this);
    this.asyncPrintThread = new Thread(this.asyncPrintTask);
    this.asyncPrintThread.start();
  }

  /**
   * Sets the stop flag and waits for the print thread to end. writeBytes also sees the flag, so a
   * job being sent stops after its current chunk. An interrupt while joining is ignored.
   */
  private void stopAsyncPrintThread()
  {
    this.asyncStopRequested = true;
    try {
      this.asyncPrintThread.join();
    }
    catch (InterruptedException e)
    {
    }
  }

  /**
   * Removes queued error events only, through the dispatch task, so it needs open to have run.
   */
  public void clearErrorEvent()
  {
    this.eventTask.removeErrorEvents();
  }

  public void addEventQueue(JposEvent e)
  {
    this.eventQueue.addLast(e);
  }

  /**
   * The task captures the current callbacks now, so setEventCallbacks must be called first.
   */
  public void startEventThread() {
    this.eventTask = new EventDispatchThread(this, getEventCallbacks());
    this.eventThread = new Thread(this.eventTask);
    this.eventThread.start();
  }

  /**
   * Signals the task to stop, then waits for its thread; close calls this before the port manager
   * is deleted.
   */
  public void stopEventThread()
  {
    this.eventTask.stop();
    try {
      this.eventThread.join();
    }
    catch (InterruptedException e)
    {
    }
  }
}

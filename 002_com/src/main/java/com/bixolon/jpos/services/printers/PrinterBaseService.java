/*
 * Runs the common JavaPOS lifecycle of a printer service. open sets up logging and callbacks, and
 * claim opens the port through the shared CommunicationManager. Enabling reports the current
 * cover, paper and power status as events and starts a background queue thread; disabling, release
 * and close undo these steps. The claimed, enabled, freeze and state flags live in the
 * PrinterCommandManager field, which claim also hands to the communication manager so both read
 * the same values.
 */
package com.bixolon.jpos.services.printers;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.services.printers.command.CheckHealth;
import com.bixolon.jpos.services.util.BXLUtil;
import com.bixolon.jpos.services.util.JQueue;
import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.CommsQueueManager;
import com.bixolon.jpos.trans.protocol.CommunicationManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

import jpos.JposException;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

import org.apache.commons.lang.SystemUtils;

public class PrinterBaseService extends BaseOfService implements BaseService {

    /**
     * Every property getter below forwards to this object; close sets it to null, so the instance
     * cannot be used again after close.
     */
    private PrinterCommandManager printerPropertyManager = new PrinterCommandManager();

    /**
     * The initializer casts this to BIXOLONPrinterService, so this class can only be constructed
     * as part of a BIXOLONPrinterService; otherwise construction fails with ClassCastException.
     */
    private CommsQueueManager commsQueueManager = new CommsQueueManager((BIXOLONPrinterService) this);

    private Thread commsQueueThread;

    private JQueue transactionQueue = new JQueue();

    private JQueue pagemodeQueue = new JQueue();

    public synchronized PrinterCommandManager getPrinterPropertyManager() {
        return this.printerPropertyManager;
    }

    public String getCheckHealthText() {
        return this.printerPropertyManager.getCheckHealthText();
    }

    public boolean getClaimed() {
        return this.printerPropertyManager.isClaimed();
    }

    public boolean getDeviceEnabled() {
        return this.printerPropertyManager.isDeviceEnabled();
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        // Both enabling and disabling require a prior successful claim; otherwise error 106 is
        // logged and thrown.
        if (this.printerPropertyManager.isClaimed()) {
            LogManager.getInstance().writeHint("DeviceEnable in PrinterService : " + deviceEnabled);
            if (deviceEnabled) {
                // For printer type 1 a fixed three-byte command is written first, followed by a
                // 300 ms pause before the status events are raised.
                if (getPrinterPropertyManager().getPrinterType() == 1) {
                    getCommunicationManager().writePort(new byte[] { 0x1B, 0x33, 0x12 });
                    BXLUtil.Sleep(300);
                }
                // The flag is set before the events fire, so listeners that query DeviceEnabled
                // already see true.
                this.printerPropertyManager.setDeviceEnabled(true);
                StatusUpdateEvent sue = null;
                if (this.printerPropertyManager.isCoverOpen()) {
                    sue = new StatusUpdateEvent(this, 11);
                    LogManager.getInstance().writeNotice(sue.getStatus(), "PTR_SUE_COVER_OPEN");
                } else {
                    sue = new StatusUpdateEvent(this, 12);
                    LogManager.getInstance().writeNotice(sue.getStatus(), "PTR_SUE_COVER_OK");
                }
                getEventCallbacks().fireStatusUpdateEvent(sue);

                // Empty takes priority over near end: a printer that reports both sends only
                // status 24.
                if (this.printerPropertyManager.isRecEmpty()) {
                    sue = new StatusUpdateEvent(this, 24);
                    LogManager.getInstance().writeNotice(sue.getStatus(), "PTR_SUE_REC_EMPTY");
                } else if (this.printerPropertyManager.isRecNearEnd()) {
                    sue = new StatusUpdateEvent(this, 25);
                    LogManager.getInstance().writeNotice(sue.getStatus(), "PTR_SUE_REC_NEAREMPTY");
                } else {
                    sue = new StatusUpdateEvent(this, 26);
                    LogManager.getInstance().writeNotice(sue.getStatus(), "PTR_SUE_REC_PAPEROK");
                }
                getEventCallbacks().fireStatusUpdateEvent(sue);

                // Power status is reported only when powerNotify is 1, with 2001 for online and
                // 2004 for off or offline.
                if (this.printerPropertyManager.getPowerNotify() == 1) {
                    if (this.printerPropertyManager.getPowerState() == 2001) {
                        sue = new StatusUpdateEvent(this, 2001);
                        LogManager.getInstance().writeNotice(sue.getStatus(), "JPOS_SUE_POWER_ONLINE");
                    } else if (this.printerPropertyManager.getPowerState() == 2004) {
                        sue = new StatusUpdateEvent(this, 2004);
                        LogManager.getInstance().writeNotice(sue.getStatus(), "JPOS_SUE_POWER_OFF_OFFLINE");
                    }
                    getEventCallbacks().fireStatusUpdateEvent(sue);
                }
                CommsQueueThreadStart();
            } else {
                // The queue thread is halted and joined before the flag is cleared, so queue
                // processing ends before the service reports itself disabled.
                CommsQueueThreadStop();
                this.printerPropertyManager.setDeviceEnabled(false);
            }
        } else {
            LogManager.getInstance().writeError(106, 0, "Claim for printer is not enable");
            throw new JposException(106, "Claim for printer is not enable");
        }
    }

    public String getDeviceServiceDescription() {
        return this.printerPropertyManager.getDeviceServiceDescription();
    }

    public int getDeviceServiceVersion() {
        return this.printerPropertyManager.getDeviceServiceVersion();
    }

    public boolean getFreezeEvents() {
        return this.printerPropertyManager.isFreezeEvents();
    }

    public void setFreezeEvents(boolean freezeEvents) {
        // Only a real change does anything; unfreezing drains events held back in the printer
        // event queue, which relies on the communication manager that claim sets.
        if (getPrinterPropertyManager().isFreezeEvents() != freezeEvents) {
            this.printerPropertyManager.setFreezeEvents(freezeEvents);
            if (!freezeEvents) {
                getCommunicationManager().getPrinterEventQueueManager().runQueue();
            }
        }
    }

    public String getPhysicalDeviceDescription() {
        return this.printerPropertyManager.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName() {
        return this.printerPropertyManager.getPhysicalDeviceName();
    }

    public int getState() {
        return this.printerPropertyManager.getState();
    }

    public void claim(int timeout) throws JposException {
        LogManager.getInstance().writeHint("Claim in PrinterService : " + timeout);
        // A second claim while already claimed returns without reopening the port.
        if (!this.printerPropertyManager.isClaimed()) {
            setCommunicationManager(CommunicationManager.getInstance());
            getCommunicationManager().setPrinterPropertyManager(this.printerPropertyManager);
            getCommunicationManager().setJposEntry(getJposEntry());
            getCommunicationManager().setPrinterEventCallbacks(getEventCallbacks());
            // The communication manager gets the property manager, entry and callbacks before the
            // port opens; claimed is set only if openPort succeeds, so a failed attempt leaves the
            // service unclaimed and claim can be retried.
            if (!getCommunicationManager().openPort(timeout)) {
                LogManager.getInstance().writeError(106, 0, "Can't connect printer device.");
                throw new JposException(106, "Can't connect printer device.");
            }
            getPrinterPropertyManager().setClaimed(true);
        }
    }

    public void close() throws JposException {
        LogManager.getInstance().writeHint("Close in PrinterService");
        // Disabling first stops the queue thread; state 1 falls through to JPOS_S_CLOSED in
        // getStateString.
        if (this.printerPropertyManager.isDeviceEnabled()) {
            setDeviceEnabled(false);
            this.printerPropertyManager.setState(1);
        }

        if (this.printerPropertyManager.isClaimed()) {
            this.printerPropertyManager.setClaimed(false);
            getCommunicationManager().closePort();
            getCommunicationManager().setPrinterEventCallbacks(null);
            getCommunicationManager().setPrinterPropertyManager(null);
        }
        // These references are dropped even if the device was never claimed, and the log manager
        // stops last so the teardown steps are still logged.
        printerPropertyManager = null;
        setEventCallbacks(null);
        commsQueueManager = null;
        LogManager.getInstance().stopLogMan();
    }

    public void checkHealth(int level) throws JposException {
        checkClaimedAndDeviceEnabled(this.printerPropertyManager);
        this.printerPropertyManager.setState(3);
        CheckHealth.execute(level, this);
        this.printerPropertyManager.setState(2);
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
    }

    public void open(String logicalName, EventCallbacks cb) throws JposException {
        LogManager.getInstance().writeHint("open PrinterBaseService class");

        // The host name only feeds the log prefix; if it cannot be resolved, an empty name is used
        // and open continues.
        String hostName = "";
        try {
            hostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException uhe) {
            hostName = "";
        }
        // The log suffix joins the logical name and the entry's deviceBus property, so POSPrinter
        // and USB give POSPrinter_USB; this needs the entry set by the factory.
        LogManager.getInstance().SetLogPrefix(hostName, "JavaPOS_POSPrinter",
                logicalName + "_" + getJposEntry().getPropertyValue("deviceBus"));
        LogManager.getInstance().startLogMan();
        LogManager.getInstance().writeHint("Open in PrinterService : " + logicalName);

        // On Windows, Java 1.1 through 1.4 are rejected with error 106 before the callbacks are
        // stored or the state changes.
        if (SystemUtils.IS_OS_WINDOWS) {
            if (SystemUtils.IS_JAVA_1_1 || SystemUtils.IS_JAVA_1_2 || SystemUtils.IS_JAVA_1_3 || SystemUtils.IS_JAVA_1_4) {
                throw new JposException(106, "Please update VirtualMachine to v1.5 later");
            }
        }
        setEventCallbacks(cb);
        this.printerPropertyManager.setState(2);
    }

    public void release() throws JposException {
        LogManager.getInstance().writeHint("Release in PrinterService");
        if (this.printerPropertyManager.isDeviceEnabled()) {
            setDeviceEnabled(false);
        }

        // Unlike close, release also drops the communication manager, so the next claim fetches it
        // again from CommunicationManager.getInstance; releasing an unclaimed device throws 106
        // after any enabled state has been turned off.
        if (this.printerPropertyManager.isClaimed()) {
            this.printerPropertyManager.setClaimed(false);
            getCommunicationManager().closePort();
            getCommunicationManager().setPrinterEventCallbacks(null);
            getCommunicationManager().setPrinterPropertyManager(null);
            setCommunicationManager(null);
        } else {
            throw new JposException(106, "Not claim");
        }
    }

    public synchronized CommsQueueManager getCommsQueueManager() {
        return this.commsQueueManager;
    }

    public void CommsQueueThreadStart() {
        this.commsQueueThread = new Thread(getCommsQueueManager());
        // Daemon, so a running queue thread does not keep the JVM alive; each call creates a new
        // thread over the same CommsQueueManager.
        this.commsQueueThread.setDaemon(true);
        this.commsQueueThread.start();
    }

    public void CommsQueueThreadStop() {
        // halt asks the manager to stop, and join waits for its run loop to return; if the join is
        // interrupted, the thread reference is kept.
        getCommsQueueManager().halt();
        try {
            if (this.commsQueueThread != null) {
                this.commsQueueThread.join();
            }
            this.commsQueueThread = null;
        } catch (InterruptedException e) {
        }
    }

    public JQueue getTransactionQueue() {
        return this.transactionQueue;
    }

    public JQueue getPagemodeQueue() {
        return this.pagemodeQueue;
    }
}

/*
 * Implements the JavaPOS life cycle for the cash drawer over a shared comms manager. open starts
 * an event thread and loads configured property values; claim opens the port and registers this
 * service; setDeviceEnabled sends a status command. release and close undo these steps in reverse.
 * Events reach the application through eventQ: addEventQueue appends to it, and the background
 * thread pops one event at a time and fires it through the callbacks while events are not frozen.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.cashdrawer.command.CashDrawerCheckHealth;
import com.bixolon.jpos.services.printers.command.BXLCommand;
import com.bixolon.jpos.trace.ServiceTracer;
import com.bixolon.jpos.util.BQueue;
import com.bixolon.jpos.util.CommonUtility;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.DirectIOEvent;
import jpos.events.JposEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * This class has send command of base service for cash drawer
 */
public class CashdrawerBaseService extends CashdrawerPropertiesService implements BaseService {

    /**
     * Overwritten by the timeout passed to claim before the port is opened. Later claims on an
     * already claimed device leave it unchanged.
     */
    private int claimTimeout = 5000;

    private Thread eventThread;

    private EventThreadRunnable eventThreadRunnable;

    /**
     * Shared by addEventQueue callers and the event thread. It is created in the
     * EventThreadRunnable constructor, so it exists only after startEventThread has run from open.
     */
    BQueue<JposEvent> eventQ;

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
     * Requires a prior claim. The field changes only when the new value differs, and disabling
     * sends nothing to the device.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        if ( claimed == false ) {
            JposException e = new JposException(JposConst.JPOS_E_NOTCLAIMED, "Claim for cashdrawer is not enable : "+claimed);
            ServiceTracer.getInstance().writeError( logicalName, this, e.getErrorCode(), e);
            throw e;
        }

        ServiceTracer.getInstance().writeLog( logicalName, this, "DeviceEnabled in CashdrawerService : "+ deviceEnabled );
        if(this.deviceEnabled != deviceEnabled) {
            this.deviceEnabled = deviceEnabled;
            if(this.deviceEnabled == true){
                try {
                    // If this write throws, deviceEnabled is put back to false, so the property
                    // never reports enabled for a device that could not be reached.
                    commsManager.write(portID, BXLCommand.getASBCommand( (byte)15), 2, printerModel);
                } catch (JposException e) {
                    this.deviceEnabled = false;
                    throw e;
                }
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
     * The event thread reads this flag on every pass. While it is true, events stay queued;
     * setting it back to false resumes delivery in order. No claim or enable precondition is
     * checked.
     */
    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        if(this.freezeEvents != freezeEvents ){
            ServiceTracer.getInstance().writeLog( logicalName, this, "setFreezeEvents:"+freezeEvents );
            this.freezeEvents = freezeEvents;
        }
    }

    public String getPhysicalDeviceDescription() throws JposException {
        return physicalDeviceDescription;
    }

    public String getPhysicalDeviceName() {
        return physicalDeviceName;
    }

    public int getState() {
        return state;
    }

    /**
     * The event thread starts before properties are loaded. setDefaultValueOfProperty then
     * overwrites claimed, deviceEnabled, freezeEvents and state from configuration. state is
     * forced to idle afterwards, whatever the configured State value.
     */
    @Override
    public void open(String logicalName, EventCallbacks cb) throws
    JposException {
        super.open(logicalName, cb);
        this.startEventThread();
        setDefaultValueOfProperty();
        state = JposConst.JPOS_S_IDLE;
    }

    /**
     * Steps run in reverse of setup: disable, then release if claimed, then tear down the port and
     * the thread. A second close skips the teardown block because state is already closed.
     */
    @Override
    public void close() throws JposException {
        ServiceTracer.getInstance().writeLog( logicalName, this, "Close in CashdrawerService" );

        if ( deviceEnabled ) {
            setDeviceEnabled(false);
        }

        if ( claimed == true )
            release();

        if ( state != JposConst.JPOS_S_CLOSED ) {
            commsManager.deletePortManager(portID, 2);
            commsManager.resetDeviceService(this);
            setEventCallbacks(null);
            portID = 0;
            // Blocks until the event loop sees its termination flag, which it checks at the top of
            // each pass, about every 10 ms when idle or frozen.
            this.stopEventThread();
            state = JposConst.JPOS_S_CLOSED;
        }
    }

    /**
     * The port is opened only on the first claim. A failed openPort throws JPOS_E_ILLEGAL and
     * leaves claimed false. After that, claimed is always true at this point, so every call,
     * repeats included, resends the status command and starts status checking.
     */
    @Override
    public void claim(int timeout) throws JposException {
        ServiceTracer.getInstance().writeLog( logicalName, this, "+Claim in CashdrawerService" );
        if ( !claimed ) {
            claimTimeout = timeout;
            if ( !commsManager.openPort( portID, claimTimeout, 2 ) ) {
                JposException e = new JposException( JposConst.JPOS_E_ILLEGAL, "Can't connect cashdrawer device." );
                ServiceTracer.getInstance().writeError( logicalName, this, e.getErrorCode(), e);
                throw e;
            }
            // The cast requires the runtime object to be a StandardCashdrawerService; any other
            // subclass gets a ClassCastException here.
            commsManager.setCashdrawerService((StandardCashdrawerService) this);
            claimed = true;
        }

        if(getClaimed() == true)
        {
            commsManager.write(portID, BXLCommand.getASBCommand( (byte)15), 2, printerModel);
            commsManager.RunCheckStatusThread();
        }
        ServiceTracer.getInstance().writeLog( logicalName, this, "-Claim in CashdrawerService" );
    }

    /**
     * Status checking is stopped and the service detached before the port closes. The early return
     * means the final throw is reached only when the device was not claimed.
     */
    @Override
    public void release() throws JposException {
        ServiceTracer.getInstance().writeLog( logicalName, this, "Release in CashdrawerService" );

        if ( deviceEnabled ) {
            setDeviceEnabled( false );
        }

        if ( claimed == true ) {
            commsManager.StopCheckStatusThread() ;
            commsManager.setCashdrawerService(null);
            commsManager.closePort(portID, 2);
            claimed = false;
            return;
        }

        throw new JposException(JposConst.JPOS_E_ILLEGAL,"Not claim");
    }

    /**
     * CONDITION_ENABLED includes the claimed bit, so both claim and enable are verified. state
     * reads busy while CashDrawerCheckHealth runs.
     */
    @Override
    public void checkHealth(int level) throws JposException {
        checkPreCondition(CONDITION_ENABLED);
        state = JposConst.JPOS_S_BUSY;

        CashDrawerCheckHealth.execute(level, this);

        state = JposConst.JPOS_S_IDLE;
    }

    @Override
    public void directIO(int command, int[] data, Object obj) throws JposException {
        //not supported for extra CashDrawer
    }

    /**
     * Replaces the text returned by getCheckHealthText, with no length or null check.
     */
    public void setCheckHealthText(String checkHealthText)
    {
        this.checkHealthText = checkHealthText;
    }

    /**
     * Called from other threads. The event is fired later by the event thread, in arrival order,
     * and not by this call.
     */
    public void addEventQueue( JposEvent event) {
        eventQ.addLast(event);
    }

    /**
     * The new runnable's constructor replaces eventQ with an empty queue, so events queued before
     * this call are dropped.
     */
    public void startEventThread()
    {
        eventThreadRunnable = new EventThreadRunnable();
        eventThread = new Thread(eventThreadRunnable);
        eventThread.start();
    }

    /**
     * An interrupt while joining is swallowed, so the method can return before the thread has
     * actually ended.
     */
    public void stopEventThread()
    {
        eventThreadRunnable.setTerminatedThread();
        try {
            eventThread.join();
        } catch (InterruptedException e) {
            //nothing to do
        }
    }

    /**
     * Drains eventQ on a dedicated thread so that callbacks never run on the thread that queued
     * the event.
     */
    class EventThreadRunnable implements Runnable {

        /**
         * Set once by setTerminatedThread and never reset, so a runnable cannot be restarted;
         * startEventThread always builds a new one.
         */
        private boolean eventThreadTerminated;

        public EventThreadRunnable() {
            eventQ = new BQueue<JposEvent>();
        }

        public void setTerminatedThread()
        {
            eventThreadTerminated = true;
        }

        public boolean isEmptyEventQueue()
        {
            return eventQ.isEmpty();
        }

        @Override
        public void run() {
            while(true) {
                // While frozen, the loop only sleeps and leaves the queue intact. Termination is
                // tested first, so events still queued when stop is requested are not delivered.
                if(eventThreadTerminated || !freezeEvents) {
                    if(eventThreadTerminated) {
                        break;
                    }

                    // The 10 ms sleep keeps an empty queue from spinning the CPU. The length is
                    // read again after the sleep, so an event added meanwhile is popped in the
                    // same pass.
                    if( eventQ.getLength() == 0 ) {
                        CommonUtility.Sleep(10);
                    }
                    JposEvent event = null;
                    if (  eventQ.getLength() > 0 ) {
                        event = eventQ.pop();
                    }
                    if(event != null) {

                        // Only status-update and direct-IO events are fired; any other JposEvent
                        // type is popped and discarded.
                        if(event instanceof StatusUpdateEvent){
                            eventCallbacks.fireStatusUpdateEvent((StatusUpdateEvent)event);
                        }
                        else if(event instanceof DirectIOEvent){
                            eventCallbacks.fireDirectIOEvent((DirectIOEvent)event);
                        }
                    }
                }
                else CommonUtility.Sleep(10);
            }
            ServiceTracer.getInstance().writeDebug(logicalName, this, "event thread is terminated.");
        }
    }

    /**
     * Called from open. Booleans go through Boolean.parseBoolean, so any text other than true,
     * ignoring case, gives false. Numbers go through CommonUtility.hexStringToInt.
     */
    public void setDefaultValueOfProperty() throws JposException {
        capCompareFirmwareVersion = Boolean.parseBoolean(getProperty("CapCompareFirmwareVersion"));
        capPowerReporting = CommonUtility.hexStringToInt(getProperty("CapPowerReporting"));
        capStatisticsReporting = Boolean.parseBoolean(getProperty("CapStatisticsReporting"));
        capUpdateFirmware = Boolean.parseBoolean(getProperty("CapUpdateFirmware"));
        capUpdateStatistics = Boolean.parseBoolean(getProperty("CapUpdateStatistics"));
        checkHealthText   = getProperty("CheckHealthText");


        claimed             = Boolean.parseBoolean(getProperty("Claimed"));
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

        capStatus = Boolean.parseBoolean(getProperty("CapStatus"));
        capStatusMultiDrawerDetect = Boolean.parseBoolean(getProperty("CapStatusMultiDrawerDetect"));

        drawerOpened = Boolean.parseBoolean(getProperty("DrawerOpened"));

        pinNumber = CommonUtility.hexStringToInt(getProperty("pinNumber").toString());
        onTime = CommonUtility.hexStringToInt(getProperty("onTime").toString());
        offTime = CommonUtility.hexStringToInt(getProperty("offTime").toString());
        closeStatusPhaser = getProperty("closeStatusPhaser");

        // An empty linkedPrinter value falls back to CDW_LINKED_NUMBER. Either way,
        // setPrinterModel also recomputes duplexModel.
        if(getProperty("linkedPrinter").equals("")){
            setPrinterModel(CommonUtility.hexStringToInt(getProperty("CDW_LINKED_NUMBER")));
        }else {
            setPrinterModel(CommonUtility.hexStringToInt(getProperty("linkedPrinter")));
        }

        useRealTimeCmd = Boolean.parseBoolean(getProperty("useRealTimeCommand"));

    }

}

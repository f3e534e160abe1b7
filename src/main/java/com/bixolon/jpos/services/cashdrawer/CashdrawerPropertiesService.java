/*
 * Holds the property fields that the cash drawer service subclasses read and write, along with the
 * printer model and duplex flag and a shared precondition check. setPrinterModel keeps duplexModel
 * consistent with the model number. checkPreCondition turns bit flags into logged JposExceptions.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;

/**
 * This class has the properties and methods of service for extra cash drawer
 */
public class CashdrawerPropertiesService extends BaseOfService {

    protected boolean autoDisable;
    protected boolean capCompareFirmwareVersion;
    protected int capPowerReporting;
    protected boolean capStatisticsReporting;
    protected boolean capUpdateStatistics;
    protected boolean capUpdateFirmware;
    protected String checkHealthText;
    protected boolean claimed;
    protected int dataCount;
    protected boolean dataEventEnabled;
    protected boolean deviceEnabled;
    protected boolean freezeEvents;
    protected int outputID;
    protected int powerNotify;
    protected int powerState;
    protected int state;

    protected String deviceControlDescription;

    protected int deviceControlVersion;
    protected String deviceServiceDescription;
    protected int deviceServiceVersion;
    protected String physicalDeviceDescription;
    protected String physicalDeviceName;
    protected boolean capStatus;
    protected boolean capStatusMultiDrawerDetect;
    protected boolean drawerOpened;
    protected int pinNumber;
    protected int onTime;
    protected int offTime;
    protected String closeStatusPhaser;

    protected int printerModel;
    /**
     * Stays true until setPrinterModel runs.
     */
    protected boolean duplexModel = true;

    protected boolean useRealTimeCmd = false;

    public int getPrinterModel() {
        return printerModel;
    }

    /**
     * Example: 311 % 100 is 11, so duplexModel becomes false; 312 gives 12, so it is true. In
     * Java, -11 % 100 is -11, so a negative model stays duplex.
     */
    public void setPrinterModel(int printerModel) {
        this.printerModel = printerModel;
        // models whose number ends in 11 are not duplex
        if(printerModel % 100 == 11) duplexModel = false;
        else duplexModel = true;
    }

    public boolean isDuplexModel() {
        return duplexModel;
    }

    /**
     * Bit flags tested by checkPreCondition. CONDITION_ENABLED is 3, so it also carries the
     * claimed bit 1.
     */
    final int CONDITION_CLAIMED = 1;
    final int CONDITION_ENABLED = 3;
    final int CONDITION_NOTBUSYIFSYNC = 4;

    /**
     * Claim is tested before enable. A device that is neither claimed nor enabled therefore
     * reports JPOS_E_NOTCLAIMED rather than JPOS_E_DISABLED.
     */
    public void checkPreCondition(int condition) throws JposException {
        if ( (condition & CONDITION_CLAIMED) == CONDITION_CLAIMED ) {
            if ( !claimed ) {
                JposException e = new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claim.");
                ServiceTracer.getInstance().writeError(logicalName, this, JposConst.JPOS_E_NOTCLAIMED, e);
                throw e;
            }
        }

        if ( (condition & CONDITION_ENABLED) == CONDITION_ENABLED ) {
            if ( !deviceEnabled ) {
                JposException e = new JposException(JposConst.JPOS_E_DISABLED, "device is disabled.");
                ServiceTracer.getInstance().writeError(logicalName, this, JposConst.JPOS_E_DISABLED, e);
                throw e;
            }
        }
    }
}

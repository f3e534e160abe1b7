/*
 * Holds the state of a magnetic stripe reader service as protected fields named after the JavaPOS
 * MSR properties, for subclasses to fill and report. The fields run from common device state
 * through capabilities to card and track data. A few accessors expose the check-health track text
 * and its update flag, and setPowerState stores a power value. checkPreCondition turns a missing
 * claim or enable state into a JposException before an operation runs.
 */
package com.bixolon.jpos.services.msr;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;

public class MsrPropertiesService extends BaseOfService {

    /**
     * Common device state; claimed and deviceEnabled are the fields checkPreCondition reads.
     */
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
    protected int powerNotify;
    protected int powerState;
    protected int state;

    protected String deviceControlDescription;
    protected int deviceControlVersion;
    protected String deviceServiceDescription;
    protected int deviceServiceVersion;
    protected String physicalDeviceDescription;
    protected String physicalDeviceName;

    /**
     * Capability fields, followed by card data fields split into name parts, account fields and
     * raw, discretionary and encrypted bytes per track.
     */
    protected String capCardAuthentication;
    protected int capDataEncryption;
    protected int capDeviceAuthentication;
    protected boolean capISO;
    protected boolean capJISOne;
    protected boolean capJISTwo;
    protected boolean capTrackDataMasking;
    protected boolean capTransmitSentinels;
    protected int capWritableTracks;

    protected String accountNumber;
    protected byte[] additionalSecurityInformation;
    protected byte[] cardAuthenticationData;
    protected int cardAuthenticationDataLength;
    protected String cardPropertyList;
    protected String cardType;
    protected String cardTypeList;
    protected int dataEncryptionAlgorithm;
    protected boolean decodeData;
    protected boolean deviceAuthenticated;

    protected int deviceAuthenticationProtocol;
    protected int encodingMaxLength;
    protected int errorReportingType;
    protected String expirationDate;
    protected String firstName;
    protected String middleInitial;
    protected boolean parseDecodeData;
    protected String serviceCode;
    protected String suffix;
    protected String surname;
    protected String title;
    protected byte[] track1Data;
    protected byte[] track1DiscretionaryData;
    protected byte[] track1EncryptedData;
    protected int track1EncryptedDataLength;
    protected byte[] track2Data;
    protected byte[] track2DiscretionaryData;
    protected byte[] track2EncryptedData;
    protected int track2EncryptedDataLength;
    protected byte[] track3Data;

    protected byte[] track3EncryptedData;
    protected int track3EncryptedDataLength;
    protected byte[] track4Data;
    protected byte[] track4EncryptedData;
    protected int track4EncryptedDataLength;
    protected int tracksToRead;
    protected int tracksToWrite;
    protected boolean transmitSentinels;

    protected String writeCardType;

    /**
     * The sentinel arrays are public, so other classes can read and replace them directly rather
     * than through accessors.
     */
    public byte[] startSentinel1;
    public byte[] endSentinel1;
    public byte[] startSentinel2;
    public byte[] endSentinel2;
    public byte[] startSentinel3;
    public byte[] endSentinel3;

    protected boolean checkhealthMode;
    protected String checkHealthTrack1;
    protected String checkHealthTrack2;
    protected String checkHealthTrack3;
    protected boolean updateCheckHealthTrack;
    
    /**
     * Returns the stored text as is; it is null until something assigns it.
     */
    public String getCheckHealthTrack1Data(){
		return checkHealthTrack1;
    }

    public String getCheckHealthTrack2Data(){
		return checkHealthTrack2;
    }

    public String getCheckHealthTrack3Data(){
		return checkHealthTrack3;
    }
    
    public boolean getUpdateCheckHealthTrack(){
		return updateCheckHealthTrack;
    }
    
    /**
     * Only stores the flag; nothing in this class reacts to the change.
     */
    public void setUpdateCheckHealthTrack(boolean update){
    	updateCheckHealthTrack = update;
    }

    protected int lastPowerSUE;
    protected boolean autoCheckSentinel;
    public boolean encryption;
    public int sentinelOption;
    
    /**
     * Stores the value without a range check and without firing any power event.
     */
    public void setPowerState(int currentPower){
    	powerState = currentPower;
    }
    
    /**
     * Condition flags for {@link #checkPreCondition(int)}.
     */
    final int
            CONDITION_CLAIMED = 0x00000001,
            CONDITION_ENABLED = 0x00000002 | CONDITION_CLAIMED,
            CONDITION_NOTBUSYIFSYNC = 0x00000004;
    
    /**
     * Checks if required conditions are met.
     *
     * @param condition condition flag.
     * @throws JposException if the device is not claimed or not enabled as required.
     */
    public void checkPreCondition(int condition) throws JposException {
        // CONDITION_ENABLED includes the claimed bit, so passing it (0x03) first passes this test
        // (0x03 & 0x01 == 0x01) and checks claimed, and then passes the next test and checks
        // deviceEnabled; an unclaimed device therefore reports JPOS_E_NOTCLAIMED rather than
        // JPOS_E_DISABLED.
        if ((condition & CONDITION_CLAIMED) == CONDITION_CLAIMED)
            if (!claimed) {
                ServiceTracer.getInstance().writeError(logicalName, this, "device is not claim.");
                throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claim");
            }
        // With CONDITION_CLAIMED alone, 0x01 & 0x03 is 0x01, not 0x03, so the enabled check is
        // skipped.
        if ((condition & CONDITION_ENABLED) == CONDITION_ENABLED)
            if (!deviceEnabled) {
                ServiceTracer.getInstance().writeError(logicalName, this, "device is disabled.");
                throw new JposException(JposConst.JPOS_E_DISABLED, "device is not claim");
            }
    }

}

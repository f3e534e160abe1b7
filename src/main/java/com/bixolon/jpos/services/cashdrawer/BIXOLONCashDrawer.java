package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.util.BXLUtil;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Cash drawer service that also copies the configured values of its jpos.xml entry into a
 * CashdrawerPropertyManager when opened.
 */
public class BIXOLONCashDrawer extends StandardCashdrawerService {

    /* member of the 002 CashdrawerBaseService, whose 007 copy is built */
    private CashdrawerPropertyManager cashdrawerPropertyManager = new CashdrawerPropertyManager();

    public synchronized CashdrawerPropertyManager getCashdrawerPropertyManager() {
        return cashdrawerPropertyManager;
    }

    /**
     * Opens an instance of the CashDrawer device for use by the application.
     * <logical-name>could be /dev/USB/CashDrawer0</> or could be "CashDrawer1"
     * for example.
     * 
     * <pre>
     * <code>
     * cb - The EventCallbacks instance that is to receive errors and events occurring for the device.
     * 
     * The <logical-name> argument identifies the JposEntry instance. 
     * This <logical-name> is defined as part of the JposEntry in the Registry that 
     * contains the configuration information for this device.
     * 
     * The parameter of cb passes in a callback reference 
     * to the instance of the EventSource associated with this device. 
     * If no EventSource instanceis to be used, cb should be set to null.
     * </code>
     * </pre>
     * 
     * @param logicalName
     *            Name of JposEntry instance
     * @param cb
     *            EventCallbacks instance of the platform.
     */
    public void open(String logicalName, EventCallbacks cb)
            throws JposException {
        setDefaultValueOfPropertyManager();
        super.open(logicalName, cb);
    }

    /**
     * Precondition: the property exists in the entry, because this override has no null check,
     * unlike the base lookup. The value is trimmed.
     */
    protected String getProperty(String propName) {
        return getJposEntry().getPropertyValue(propName).toString().trim();
    }

    /**
     * Booleans use Boolean.parseBoolean, so only "true" in any case gives true, and "yes" or "1"
     * give false. Numbers go through BXLUtil.hexStringToInt.
     */
    public void setDefaultValueOfPropertyManager() throws JposException {
        CashdrawerPropertyManager cpm = getCashdrawerPropertyManager();
        cpm.setCapCompareFirmwareVersion(Boolean
                .parseBoolean(getProperty("CapCompareFirmwareVersion")));
        cpm.setCapPowerReporting(BXLUtil.hexStringToInt(getProperty("CapPowerReporting").toString()));
        cpm.setCapStatisticsReporting(Boolean
                .parseBoolean(getProperty("CapStatisticsReporting")));
        cpm.setCapUpdateFirmware(Boolean.parseBoolean(getProperty("CapUpdateFirmware")));
        cpm.setCapUpdateStatistics(Boolean.parseBoolean(getProperty("CapUpdateStatistics")));

        cpm.setCheckHealthText(getProperty("CheckHealthText"));

        cpm.setClaimed(Boolean.parseBoolean(getProperty("Claimed")));

        // Key names differ from the setters here: ControlDescription and ServiceDescription feed
        // the device control and device service descriptions.
        cpm.setDeviceControlDescription(getProperty("ControlDescription"));
        cpm.setDeviceControlVersion(BXLUtil.hexStringToInt(getProperty("DeviceControlVersion").toString()));

        cpm.setDeviceEnabled(Boolean.parseBoolean(getProperty("DeviceEnabled")));
        cpm.setDeviceServiceDescription(getProperty("ServiceDescription"));
        cpm.setDeviceServiceVersion(BXLUtil.hexStringToInt(getProperty("DeviceServiceVersion").toString()));

        cpm.setFreezeEvents(Boolean.parseBoolean(getProperty("FreezeEvents")));
        cpm.setPowerNotify(BXLUtil.hexStringToInt(getProperty("PowerNotify").toString()));
        cpm.setPowerState(BXLUtil.hexStringToInt(getProperty("PowerState").toString()));
        cpm.setPhysicalDeviceDescription(getProperty("PhysicalDeviceDescription"));

        // The physical device name comes from the NAME key.
        cpm.setPhysicalDeviceName(getProperty("NAME"));

        cpm.setState(BXLUtil.hexStringToInt(getProperty("State").toString()));

        cpm.setCapStatus(Boolean.parseBoolean(getProperty("CapStatus")));

        cpm.setCapStatusMultiDrawerDetect(Boolean
                .parseBoolean(getProperty("CapStatusMultiDrawerDetect")));
        cpm.setDrawerOpened(Boolean.parseBoolean(getProperty("DrawerOpened")));

        cpm.setPinNumber(BXLUtil.hexStringToInt(getProperty("pinNumber").toString()));

        cpm.setOnTime(BXLUtil.hexStringToInt(getProperty("onTime").toString()));
        cpm.setOffTime(BXLUtil.hexStringToInt(getProperty("offTime").toString()));

        cpm.setCloseStatusPhaser(getProperty("closeStatusPhaser"));
        // Unlike CashdrawerBaseService, an empty linkedPrinter is passed on as it is, with no
        // fallback to CDW_LINKED_NUMBER.
        cpm.setLinkedPrinterModel(BXLUtil.hexStringToInt(getProperty("linkedPrinter").toString()));
    }

}

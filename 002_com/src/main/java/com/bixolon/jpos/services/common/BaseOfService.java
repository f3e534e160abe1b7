/*
 * Keeps the state each JavaPOS service instance here shares: the configuration entry, the
 * communication manager and the event callbacks, each behind synchronized getters and setters. The
 * factory attaches the entry right after construction, while a subclass sets the communication
 * manager and callbacks in its own open and claim steps. deleteInstance drops the entry and the
 * communication manager but leaves the callbacks set. checkClaimedAndDeviceEnabled is a shared
 * precondition guard that subclass operations call before touching the device.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.jpos.services.util.LogManager;
import com.bixolon.jpos.trans.protocol.CommunicationManager;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;

public class BaseOfService implements JposServiceInstance {

    private JposEntry jposEntry;

    private CommunicationManager communicationManager;

    private EventCallbacks eventCallbacks;

    /**
     * 装置中任意属性用户可以更改该属性以及属性值，具体说明见各装置property
     *
     * @return 该装置中的属性与属性值
     */
    public synchronized JposEntry getJposEntry() {
        return jposEntry;
    }

    /**
     * 实例设定该jposentry属性与属性值
     *
     * @param jposEntry
     *            装置中相关属性与属性值
     */
    public synchronized void setJposEntry(JposEntry jposEntry) {
        this.jposEntry = jposEntry;
    }

    /**
     * Not synchronized, unlike the setters, and it closes no port; it only drops the two
     * references.
     */
    public void deleteInstance() throws JposException {
        this.jposEntry = null;
        this.communicationManager = null;
    }

    /**
     * 取得已设定的CommunicationManager实例
     *
     * @return CommunicationManager
     */
    public synchronized CommunicationManager getCommunicationManager() {
        return communicationManager;
    }

    /**
     * Claim is tested before enablement, so an unclaimed device reports the claim message even if
     * its enabled flag is set; either failure is logged and thrown with code 106.
     */
    public void checkClaimedAndDeviceEnabled(CommonPropertyManager pm) throws JposException {
        if (!pm.isClaimed()) {
            LogManager.getInstance().writeError(106, 0, "device is not claim");
            throw new JposException(106, "device is not claim");
        }
        if (!pm.isDeviceEnabled()) {
            LogManager.getInstance().writeError(106, 0, "deviceEnable is false");
            throw new JposException(106, "deviceEnable is false");
        }
    }

    /**
     * 设定CommunicationManager实例
     *
     * @param communicationManager
     *            CommunicationManager
     */

    public synchronized void setCommunicationManager(CommunicationManager communicationManager) {
        this.communicationManager = communicationManager;
    }

    /**
     * to get EventCallbacks class that had been set
     *
     * @return EventCallbacks
     */
    public synchronized EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }

    /**
     * to set EventCallback class
     *
     * @param ecb
     *            EventCallbacks
     */
    public synchronized void setEventCallbacks(EventCallbacks ecb) {
        eventCallbacks = ecb;
    }
}

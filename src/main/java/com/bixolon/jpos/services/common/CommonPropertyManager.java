/*
 * Stores the common JavaPOS properties of a device as plain fields with getters and setters,
 * shared by the service and, for printers, by the communication manager. Most accessors are
 * unsynchronized; only the state and printer model accessors lock the instance. Two setters do
 * more than assign: setState logs only real transitions, by name, and setPrinterModel also derives
 * whether the model communicates in both directions. increaseOutputID hands out the next output
 * ID.
 */
package com.bixolon.jpos.services.common;

import com.bixolon.jpos.services.util.LogManager;

public class CommonPropertyManager {
    private boolean autoDisable;
    private int capPowerReporting;
    private boolean capStatisticsReporting;
    private boolean capUpdateStatistics;

    private boolean capCompareFirmwareVersion;
    private boolean capUpdateFirmware;
    private String checkHealthText;
    /**
     * Read by checkClaimedAndDeviceEnabled and by the printer service before any step that needs a
     * claim.
     */
    private boolean claimed;
    private int dataCount;
    private boolean dataEventEnabled;
    private String deviceControlDescription;
    private int deviceControlVersion;
    /**
     * The printer service sets this before raising its initial status events on enable, and clears
     * it only after the queue thread has stopped.
     */
    private boolean deviceEnabled;
    private String deviceServiceDescription;
    private int deviceServiceVersion;
    private boolean freezeEvents;
    /**
     * Starts at 0; increaseOutputID pre-increments it, so the first ID handed out is 1.
     */
    private int outputID;
    /**
     * The printer service reports power events only when this equals 1.
     */
    private int powerNotify;
    /**
     * Compared against 2001 and 2004 when the printer service reports power status.
     */
    private int powerState;
    private String physicalDeviceDescription;
    private String physicalDeviceName;
    private int state;
    /**
     * Protected, so a subclass that assigns it directly skips the duplex update done in
     * setPrinterModel.
     */
    protected int printerModel;
    /**
     * True until setPrinterModel is called, so a model is treated as bidirectional by default.
     */
    protected boolean duplexModel = true;

    /**
     * autoDisable is only stored here; nothing in this class acts on it.
     */
    public boolean isAutoDisable() {
        return autoDisable;
    }

    public void setAutoDisable(boolean autoDisable) {
        this.autoDisable = autoDisable;
    }

    /**
     * 是否有查验固件版本的能力
     *
     * @param capCompareFirmwareVersion
     */
    public void setCapCompareFirmwareVersion(boolean capCompareFirmwareVersion) {
        this.capCompareFirmwareVersion = capCompareFirmwareVersion;
    }

    /**
     * 是否有识别断电的能力
     *
     * @param capPowerReporting
     */
    public void setCapPowerReporting(int capPowerReporting) {
        // Takes an int rather than a boolean and stores it unchanged.
        this.capPowerReporting = capPowerReporting;
    }

    /**
     * 是否有识别统计资料的能力
     *
     * @param capStatisticsReporting
     */
    public void setCapStatisticsReporting(boolean capStatisticsReporting) {
        this.capStatisticsReporting = capStatisticsReporting;
    }

    /**
     * 是否有升级固件的能力
     *
     * @param capUpdateFirmware
     */
    public void setCapUpdateFirmware(boolean capUpdateFirmware) {
        this.capUpdateFirmware = capUpdateFirmware;
    }

    /**
     * 是否有确认升级统计资料的能力
     *
     * @param capUpdateStatistics
     */
    public void setCapUpdateStatistics(boolean capUpdateStatistics) {
        this.capUpdateStatistics = capUpdateStatistics;
    }

    /**
     * 当调用CheckHealth()方法后，应该返回的状态文字讯息
     *
     * @param checkHealthText
     */
    public void setCheckHealthText(String checkHealthText) {
        this.checkHealthText = checkHealthText;
    }

    /**
     * 该装置是否已声明, 当成功调用 claim()方法后值为true, 而当调用release()方法后值则为 false。
     * 可在close()中主动释放，有防呆设计
     *
     * @param claimed
     */
    public void setClaimed(boolean claimed) {
        // Plain assignment; the printer service sets true only after the port opens and false at
        // release or close.
        this.claimed = claimed;
    }

    /**
     * Stores the count as given; no range check is applied, so a negative value is kept.
     */
    public void setDataCount(int dataCount) {
        this.dataCount = dataCount;
    }

    /**
     * 打开或关闭资料事件
     *
     * @param dataEventEnabled
     */
    public void setDataEventEnabled(boolean dataEventEnabled) {
        this.dataEventEnabled = dataEventEnabled;
    }

    /**
     * 关于Control方面的一些说明，系取自设备档内容。
     *
     * @param deviceControlDescription
     */
    public void setDeviceControlDescription(String deviceControlDescription) {
        this.deviceControlDescription = deviceControlDescription;
    }

    /**
     * 设备版本，须与定义文档中的版本一致。（0x01 0x12 0x00 0x00 = 1.12)
     *
     * @param deviceControlVersion
     */
    public void setDeviceControlVersion(int deviceControlVersion) {
        this.deviceControlVersion = deviceControlVersion;
    }

    /**
     * 该装置是否开启; 当执行成功 setDeviceEnabled(true)后，值为true; 当执行成功
     * setDeviceEnabled(false)后值为 false。
     *
     * @param deviceEnabled
     */
    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    /**
     * 关于Service方面的一些说明，系取自设备档内容。
     *
     * @param deviceServiceDescription
     */
    public void setDeviceServiceDescription(String deviceServiceDescription) {
        this.deviceServiceDescription = deviceServiceDescription;

    }

    /**
     * 设备版本号须与定义文档中版本号一致。
     *
     * @param deviceServiceVersion
     */
    public void setDeviceServiceVersion(int deviceServiceVersion) {
        this.deviceServiceVersion = deviceServiceVersion;
    }

    /**
     * 冻结事件的开关
     *
     * @param freezeEvents
     */
    public void setFreezeEvents(boolean freezeEvents) {
        // Only stores the flag; draining queued events on unfreeze happens in the printer service.
        this.freezeEvents = freezeEvents;
    }

    /**
     * Event唯一辨识，OutputCompleteEvent会使用到OutputID，
     * 目前设备支援多工，当多个Transaction Buffer
     * Print/Buffer同时输出时，会触发多个OutputCompleteEvent，
     * Control会使用OutputID辨识Event的事件来源为何。
     *
     * @param outputID
     */
    public void setOutputID(int outputID) {
        // Overwrites the counter that increaseOutputID uses, so the next ID follows the value
        // given here.
        this.outputID = outputID;
    }

    /**
     * 当启用时，将辨识装置目前的Power状态，当关闭时，将不辨识装置目前的Power状态
     *
     * @param powerNotify
     *            装置目前的Power状态
     */
    public void setPowerNotify(int powerNotify) {
        this.powerNotify = powerNotify;
    }

    /**
     * 显示关于该装置的Power目前的状态。当处于JPOS_S_OFFLINE状态时，将虚拟成正常供电
     * ,函式皆可正常执行，即可继续使用。
     * 但不会真正执行，直到Power恢复为Online后，其函式便恢复正常执行。功能也互树立执行。
     * 将使用JPOS_POS_ETEMPORARYOFFLINEINTERFACEMODE Exception
     *
     * @param powerState
     */
    public void setPowerState(int powerState) {
        this.powerState = powerState;
        // Logs every call, even when the value is unchanged, unlike setState.
        LogManager.getInstance().writeHint("setPowerState : " + powerState);
    }

    /**
     * 装置的详细资料，含出厂商及版本资料等
     *
     * @param physicalDeviceDescription
     */
    public void setPhysicalDeviceDescription(String physicalDeviceDescription) {
        this.physicalDeviceDescription = physicalDeviceDescription;
    }

    /**
     * 装置的名称
     *
     * @param physicalDeviceName
     */
    public void setPhysicalDeviceName(String physicalDeviceName) {
        this.physicalDeviceName = physicalDeviceName;
    }

    /**
     * Only 2, 3 and 4 have names; every other value, including the 1 set by close and the initial
     * 0, maps to JPOS_S_CLOSED.
     */
    public String getStateString(int state) {
        switch (state) {
            case 2:
                return "JPOS_S_IDLE";
            case 3:
                return "JPOS_S_BUSY";
            case 4:
                return "JPOS_S_ERROR";
            default:
                return "JPOS_S_CLOSED";
        }
    }

    /**
     * 状态设定
     *
     * @param state
     */
    public synchronized void setState(final int state) {
        // Repeated calls with the same state are silent, so the log records only transitions.
        if (this.state != state) {
            this.state = state;
            LogManager.getInstance().writeHint("setState : " + getStateString(state));
        }
    }

    /**
     * 是否有查验固件版本的能力
     * ，所有能力属性描述至CapCompareFirmwareVersion判断，若有回传true，使用者即可调用
     * CompareFirmwareVersion()方法。
     *
     * @return boolean
     */
    public boolean isCapCompareFirmwareVersion() {
        return capCompareFirmwareVersion;
    }

    /**
     * 是否有识别断电的能力
     *
     * @return int
     */
    public int getCapPowerReporting() {
        return capPowerReporting;
    }

    /**
     * 是否有识别统计资料的能力
     * ，当传回true时，使用者即可调用RetrieveStatisticics()方法取得统计资料。
     *
     * @return boolean
     */
    public boolean isCapStatisticsReporting() {
        return capStatisticsReporting;
    }

    /**
     * 是否有升级固件的能力
     * ，当传回true时，使用者即可调用UpdateFirmware()方法来更新装置固件。
     *
     * @return boolean
     */
    public boolean isCapUpdateFirmware() {
        return capUpdateFirmware;
    }

    /**
     * 是否有识别确认统计资料的能力
     * ，当传回true时，使用者即可调用UpdateStatistics()方法确认统计资料。
     *
     * @return boolean
     */
    public boolean isCapUpdateStatistics() {
        return capUpdateStatistics;
    }

    /**
     * 显示关于装置外部资讯状态的文字叙述，如果装置没有正常运作，该文字叙述将会提供一些除错的建议。
     *
     * @return String
     */
    public String getCheckHealthText() {
        return checkHealthText;
    }

    /**
     * 该装置是否已声明。当成功调用Claim()，值为true，而当调用Release()方法时，值则为false。
     * 可在Close()中主动释放，有防呆设计
     *
     * @return boolean
     */
    public boolean isClaimed() {
        return claimed;
    }

    /**
     * 显示MSR buffer资料目前的笔数。当开启DataEventEnabled时，这个属性对应于 buffer
     * 资料的笔数，若有资料则属性传回为 1 ，当执行 ClearInput() or TransactionPrint()
     * 时，此属性值归零。
     *
     * @return int
     */
    public int getDataConunt() {
        return dataCount;
    }

    /**
     * 是否已开启 DataEvent装置目前是否已启用
     *
     * @return boolean
     */
    public boolean isDataEventEnabled() {
        return dataEventEnabled;
    }

    /**
     * 关于Control方面的一些说明，系取自设备档内容。
     *
     * @return String
     */
    public String getDeviceControlDescription() {
        return deviceControlDescription;
    }

    /**
     * 设备版本，须与定义文档中的版本一致。（0x01 0x12 0x00 0x00 = 1.12)
     *
     * @return int
     */
    public int getDeviceControlVersion() {
        return deviceControlVersion;
    }

    /**
     * 该装置是否开启 当执行成功 setDeviceEnabled(true)后，值为true; 当执行成功
     * setDeviceEnabled(false)后值为 false。
     *
     * @return boolean
     */
    public boolean isDeviceEnabled() {
        return deviceEnabled;
    }

    /**
     * 关于Service方面的一些说明，系取自设备档内容。
     *
     * @return String
     */
    public String getDeviceServiceDescription() {
        return deviceServiceDescription;
    }

    /**
     * 设备版本号须与定义文档中版本号一致。
     *
     * @return int
     */
    public int getDeviceServiceVersion() {
        return deviceServiceVersion;
    }

    /**
     * 冻结事件的开关，当FreezeEvents=false将Event Queue重新启动，开始处理所有持续信息。
     *
     * @return boolean
     */
    public boolean isFreezeEvents() {
        return freezeEvents;
    }

    /**
     * Event唯一辨识，OutputCompleteEvent会使用到OutputID，
     * 目前设备支援多工，当多个Transaction Buffer
     * Print/Buffer同时输出时，会触发多个OutputCompleteEvent，
     * Control会使用OutputID辨识Event获取方法，每次呼叫OutputID值会累加1。
     *
     * @return int
     */
    public int getOutputID() {
        return outputID;
    }

    /**
     * 使用PowerReporting属性，启用或关闭辨识装置目前Power状态，启用时将获得目前Power状态，会呼叫
     * PowerStatusUpdateEvent，并且将PowerState属性更新为目前状态。
     * 关闭时，将不会获得目前Power状态，并清除目前PowerState,掉电改为呼叫GeneralErrorEvent
     * ，插电改为呼叫 SataytisUpdateEvent(JPOS_SUE_POWER_ONLINE)
     *
     * @return int
     */
    public int getPowerNotify() {
        return powerNotify;
    }

    /**
     * 显示关于该装置的Power目前的状态。当处于JPOS_S_OFFLINE状态时，将虚拟成正常供电
     * ,函式皆可正常执行，即可继续使用。
     * 但不会真正执行，直到Power恢复为Online后，其函式便恢复正常执行。功能也互树立执行。
     * 将使用JPOS_POS_ETEMPORARYOFFLINEINTERFACEMODE Exception
     *
     * @return int
     */
    public int getPowerState() {
        return powerState;
    }

    /**
     * 装置的详细资料，含出厂商及版本资料等。
     *
     * @return String
     */
    public String getPhysicalDeviceDescription() {
        return physicalDeviceDescription;
    }

    /**
     * 装置的名称。
     *
     * @return String
     */
    public String getPhysicalDeviceName() {
        return physicalDeviceName;
    }

    /**
     * 读取装置目前的状态。
     *
     * @return int
     */
    public synchronized int getState() {
        // Synchronized with setState, so a reader sees a completed transition.
        return state;
    }

    /**
     * Output ID
     *
     * @return Integer
     */
    public int increaseOutputID() {
        // Pre-increment: with outputID at 4 the call stores and returns 5, and getOutputID then
        // also returns 5.
        return ++this.outputID;
    }

    public synchronized int getPrinterModel() {
        return printerModel;
    }

    public synchronized void setPrinterModel(int printerModel) {
        this.printerModel = printerModel;
        // 型号末两位为12的机种为单向通讯
        if (printerModel % 100 == 12) {
            this.duplexModel = false;
        } else {
            this.duplexModel = true;
        }
    }

    /**
     * 是否是双向通讯机种。<br>
     * 如有设定printerModel请检查这个值
     *
     * @return <b>true:双向通讯机种、false:单向通讯机种</b>
     */
    public boolean isDuplexModel() {
        return duplexModel;
    }
}

package com.bixolon.comms;

import java.util.EventObject;

/**
 * 通過形成端口事件，我們可以和普通的JAVA事件一樣進行管理
 */
public class PortEvent extends EventObject {
    // 數據可用
    public static final int DATA_AVAILABLE = 0;
    // 設備取下
    public static final int DEVICE_DISCONNECT = 1;
    // 連接設備(已經被取下後再次連接)
    public static final int DEVICE_CONNECT = 2;
    /** 端口的狀態 **/
    private int status;
    /** 端口的handle **/
    private int portId = 0;
    
    /**
     * A generic port event
     * 
     * @param source
     *            事件來源
     * @param portID
     *            端口ID
     * @param status
     *            端口的狀態
     */
    public PortEvent(Object source, int portID, int status) {
        // The source goes to EventObject for getSource(); port ID and status are stored as given,
        // with no check against the three status codes.
        super(source);
        portId = portID;
        this.status = status;
    }
    /**
     * 端口ID
     * 
     * @return int
     */
    public int getPortID() {
        return portId;
    }

    /**
     * Compare against DATA_AVAILABLE, DEVICE_DISCONNECT or DEVICE_CONNECT.
     */
    public int getStatus() {
        return status;
    }
}

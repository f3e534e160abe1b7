/*
 * Carries a port event: the source object, an integer port identifier and a status code, which the
 * three constants name as data available, device disconnect or device connect.
 */
package com.bixolon.comms;

import java.util.EventObject;

/**
 * @class PortEvent
 * @brief 포트 관련 이벤트
 */
public class PortEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private int status;
    private int portID;
    public static final int DATA_AVAILABLE = 0;
    public static final int DEVICE_DISCONNECT = 1;
    public static final int DEVICE_CONNECT = 2;

    public PortEvent(Object source, int portID, int status) {
        super(source);
        this.portID = portID;
        this.status = status;
    }

    public int getPortID(){
        return portID;
    }
    
    public int getStatus(){
        return status;
    }
}

package com.bixolon.jpos.constant;

/**
 * 
 * Jpos Constant 정의
 * 
 * 
 */
public interface JposServiceConst {
    /** shortVendor */
    String shortVendor = "bxl"; //$NON-NLS-1$
    /** uriVendor */
    String uriVendor = "bixolon"; //$NON-NLS-1$
    /** NameVendor */
    String NameVendor = "Bixolon"; //$NON-NLS-1$
    /** NameUpperVendor */
    String NameUpperVendor = "BIXOLON"; //$NON-NLS-1$

    /** 지원되지 않는 기능*/
    String notSupportedDevice       = "Device does not support this method in current service"; //$NON-NLS-1$
    
    /** JposServiceProperties */
    String AUTODISABLE                  = "AutoDisable"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CAPCOMPAREFIRMWAREVERSION    = "CapCompareFirmwareVersion"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CAPPOWERREPORTING            = "CapPowerReporting"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CAPSTATISTICSREPORTING       = "CapStatisticsReporting"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CAPUPDATEFIRMWARE            = "CapUpdateFirmware"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CAPUPDATESTATISTICS          = "CapUpdateStatistics"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CHECKHEALTHTEXT              = "CheckHealthText"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CLAIMED                      = "Claimed"; //$NON-NLS-1$
    /** JposServiceProperties */
    String DATACOUNT                    = "DataCount"; //$NON-NLS-1$
    /** JposServiceProperties */
    String DATAEVENTENABLED             = "DataEventEnabled"; //$NON-NLS-1$
    /** JposServiceProperties */
    String CONTROLDESCRIPTION           = "ControlDescription"; //$NON-NLS-1$
    /** JposServiceProperties */
    String DEVICECONTROLVERSION         = "DeviceControlVersion"; //$NON-NLS-1$
    /** JposServiceProperties */
    String DEVICEENABLED                = "DeviceEnabled"; //$NON-NLS-1$
    /** JposServiceProperties */
    String SERVICEDESCRIPTION           = "ServiceDescription"; //$NON-NLS-1$
    /** JposServiceProperties */
    String DEVICESERVICEVERSION         = "DeviceServiceVersion"; //$NON-NLS-1$
    /** JposServiceProperties */
    String FREEZEEVENTS                 = "FreezeEvents"; //$NON-NLS-1$
    /** JposServiceProperties */
    String OUTPUTID                     = "OutputID"; //$NON-NLS-1$
    /** JposServiceProperties */
    String POWERNOTIFY                  = "PowerNotify"; //$NON-NLS-1$
    /** JposServiceProperties */
    String POWERSTATE                   = "PowerState"; //$NON-NLS-1$
    /** JposServiceProperties */
    String PHYSICALDEVICEDESCRIPTION    = "PhysicalDeviceDescription"; //$NON-NLS-1$
    /** JposServiceProperties */
    String PHYSICALDEVICENAME           = "NAME";       // 물리기기 명    
    /** JposServiceProperties */
    String STATE                        = "State"; //$NON-NLS-1$

    /** 프린터 타입 */
    String PRINTERMODEL = "linkedPrinter";
    /** CDW 의 포트번호 */
    String CDW_LINKED_NUMBER = "CDW_LINKED_NUMBER";
 
    /** JPOS Setting GUI */
    String PRINTERTYPE = "PrinterType";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String USECDW = "LINKED_CDW";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String RS232_PORT_NAME = "portName";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String RS232_BAUD_RATE = "baudRate";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String RS232_DATA_BITS = "dataBits";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String RS232_PARITY = "parity";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String RS232_STOP_BITS = "stopBits";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String RS232_FLOW_CONTROL = "flowControl";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String LOG = "Log";//$NON-NLS-1$
    /** JPOS Setting GUI */
    String BINARY = "Binary";//$NON-NLS-1$
    /** SerialComm */
    String SERIAL_COMM="SerialComm"; //$NON-NLS-1$
    /** USB_COMM*/
    String USB_COMM = "UsbComm"; //$NON-NLS-1$    
    /** ETHERNET Wireless 설정유무 */
    String ETHERNET_WIRELESS_PROP_NAME = "Wireless";//$NON-NLS-1$
    /** ETHERNET Socket의 Port Number */
    String ETHERNET_TCPPORT = "socPort"; //$NON-NLS-1$
    /** ETHERNET 접속할 IP */
    String ETHERNET_IP_ADDRESS = "ipAddr"; //$NON-NLS-1$
    
    /**
     * Keys for the Ethernet local-port settings, with the range given by a start key and an end
     * key. The value "usingLocalportRange" has a lower-case p, and any property source has to use
     * that exact spelling. Interface fields are implicitly public static final compile-time
     * constants, so classes compiled against them inline the strings. A changed value reaches
     * those classes only after they are recompiled.
     */
    String ETHERNET_USING_LOCALPORT_RANGE = "usingLocalportRange"; //$NON-NLS-1$
    /**
     * Keys are matched by their string value, not by the constant name, so editing a value changes
     * which entry is read.
     */
    String ETHERNET_LOCALPORT_RANGE_START = "localTcpStart"; //$NON-NLS-1$
    /**
     * PortParameters keeps only the flag and a single localPort, set through setEthernetLocalPort,
     * so the start and end values are not held there.
     */
    String ETHERNET_LOCALPORT_RANGE_END = "localTcpEnd"; //$NON-NLS-1$
    
    /** OutputBufferSize */
    String OUTPUTBUFFERSIZE = "OutputBufferSize"; //$NON-NLS-1$
    /** SerialBufSize */
    String SERIAL_OUTPUTBUFFERSIZE = "SerialBufSize"; //$NON-NLS-1$
    /** BluetoothBufSize */
    String BLUETOOTH_OUTPUTBUFFERSIZE = "BluetoothBufSize"; //$NON-NLS-1$
    /** UsbBufSize */
    String USB_OUTPUTBUFFERSIZE = "UsbBufSize"; //$NON-NLS-1$
    /** EthernetBufSize */
    String ETHERENT_OUTPUTBUFFERSIZE = "EthernetBufSize"; //$NON-NLS-1$
}

/*
 * Shared constants for the service constant interfaces: vendor strings, capitalised standard
 * property names, and lower camel case setting keys for serial, Ethernet, logging and buffer
 * options. Interfaces that extend it, such as the cash drawer, line display and MSR ones, inherit
 * each field, and a field redeclared there under the same name would hide the one here. Several
 * constants share or nearly share text with keys elsewhere, so lookups depend on the exact string
 * value rather than the field name.
 */
package com.bixolon.jpos.constant;

public interface JposServiceConst
{
	public static final String JPOS_SPECIAL_DIEBOLD = "DIEBOLD";
	
	public static final String JPOS_MODE = "STD";

	public static final String shortVendor = "bxl";
	public static final String uriVendor = "bixolon";
	public static final String NameVendor = "Bixolon";
	public static final String NameUpperVendor = "BIXOLON";
	/**
	 * Message text rather than a key, unlike the neighbouring constants.
	 */
	public static final String notSupportedDevice = "Device does not support this method in current service";
	public static final String AUTODISABLE = "AutoDisable";
	public static final String CAPCOMPAREFIRMWAREVERSION = "CapCompareFirmwareVersion";
	public static final String CAPPOWERREPORTING = "CapPowerReporting";
	public static final String CAPSTATISTICSREPORTING = "CapStatisticsReporting";
	public static final String CAPUPDATEFIRMWARE = "CapUpdateFirmware";
	public static final String CAPUPDATESTATISTICS = "CapUpdateStatistics";
	public static final String CHECKHEALTHTEXT = "CheckHealthText";
	public static final String CLAIMED = "Claimed";
	public static final String DATACOUNT = "DataCount";
	public static final String DATAEVENTENABLED = "DataEventEnabled";
	public static final String CONTROLDESCRIPTION = "ControlDescription";
	public static final String DEVICECONTROLVERSION = "DeviceControlVersion";
	public static final String DEVICEENABLED = "DeviceEnabled";
	public static final String SERVICEDESCRIPTION = "ServiceDescription";
	public static final String DEVICESERVICEVERSION = "DeviceServiceVersion";
	public static final String FREEZEEVENTS = "FreezeEvents";
	public static final String OUTPUTID = "OutputID";
	public static final String POWERNOTIFY = "PowerNotify";
	public static final String POWERSTATE = "PowerState";
	public static final String PHYSICALDEVICEDESCRIPTION = "PhysicalDeviceDescription";
	/**
	 * The key text is "NAME", not the field name, so lookups through this constant use "NAME".
	 */
	public static final String PHYSICALDEVICENAME = "NAME";
	public static final String STATE = "State";
	/**
	 * Same text as CashDrawerServiceConst.LINKED_PRINTER_NUMBER, so both constants reach one
	 * entry.
	 */
	public static final String PRINTERMODEL = "linkedPrinter";
	public static final String CDW_LINKED_NUMBER = "CDW_LINKED_NUMBER";
	public static final String PRINTERTYPE = "PrinterType";
	public static final String USECDW = "LINKED_CDW";
	/**
	 * Six serial port setting keys, written in lower camel case unlike the property names above.
	 */
	public static final String RS232_PORT_NAME = "portName";
	public static final String RS232_BAUD_RATE = "baudRate";
	public static final String RS232_DATA_BITS = "dataBits";
	public static final String RS232_PARITY = "parity";
	public static final String RS232_STOP_BITS = "stopBits";
	public static final String RS232_FLOW_CONTROL = "flowControl";
	public static final String LOG = "Log";
	public static final String BINARY = "Binary";
	public static final String SERIAL_COMM = "SerialComm";
	public static final String USB_COMM = "UsbComm";
	/**
	 * Ethernet keys, including a start and end pair for a local TCP port range and three HTTP
	 * connection settings for retries, timeout and interval.
	 */
	public static final String ETHERNET_WIRELESS_PROP_NAME = "Wireless";
	public static final String ETHERNET_TCPPORT  = "socPort";
	public static final String ETHERNET_IP_ADDRESS  = "ipAddr";
	public static final String ETHERNET_USING_LOCALPORT_RANGE  = "usingLocalportRange";
	public static final String ETHERNET_LOCALPORT_RANGE_START  = "localTcpStart";
	public static final String ETHERNET_LOCALPORT_RANGE_END  = "localTcpEnd";
	public static final String ETHERNET_HTTP_RETRY_COUNT = "httpRetryCount";
	public static final String ETHERNET_HTTP_CONN_TIMEOUT = "httpConnTimeout";
	public static final String ETHERNET_HTTP_CONN_INTERVAL = "httpConnInterval";
	public static final String PRINT_STACK_TRACE= "printStackTrace";
	/**
	 * One general buffer size key followed by one key per transport: serial, Bluetooth, USB and
	 * Ethernet.
	 */
	public static final String OUTPUTBUFFERSIZE="OutputBufferSize";
	public static final String SERIAL_OUTPUTBUFFERSIZE = "SerialBufSize";
	public static final String BLUETOOTH_OUTPUTBUFFERSIZE = "BluetoothBufSize";
	public static final String USB_OUTPUTBUFFERSIZE = "UsbBufSize";
	public static final String ETHERENT_OUTPUTBUFFERSIZE = "EthernetBufSize";
}

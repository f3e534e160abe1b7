/*
 * Holds the shared constants of the editor: dialog title and validation messages, add and modify
 * mode codes, property key names of a JavaPOS entry, device bus names, and the allowed values for
 * serial port settings. As interface fields they are all implicitly public, static and final.
 * JposEntryRegistry and UtilityCheckHealth read the logical name, device category and title values
 * from here.
 */
package com.bixolon.jpos.jclutility.editor.constant;

public interface JCLUtilityConst {
	double minimumJavaVersion = 1.5;
    boolean includeJDK = false;
    boolean includeX64 = false;
    
	String libraryPath = "Library";
	
	String MessageBoxTitle = "Bixolon JCL Utility";
	
    String LOGICAL_NAME_MUST_BE_NON_EMPTY_MSG = "Logical name cannot be empty!";
    String LOGICAL_NAME_DUPLICATE = "Logical name cannot be duplicate!!";
    
    /**
     * Distinct codes telling an add from a modify of an entry.
     */
    int ADD = 1;
    int MODIFY = 2;
    
    /**
     * Keys under which a JposEntry stores its properties; JposEntryRegistry reads logicalName and
     * deviceCategory through these.
     */
    String SI_FACTORY_CLASS_PROP_NAME = "serviceInstanceFactoryClass";
	String LOGICAL_NAME_PROP_NAME = "logicalName";
	String SERVICE_CLASS_PROP_NAME = "serviceClass";
	String VENDOR_NAME_PROP_NAME = "vendorName";
	String VENDOR_URL_PROP_NAME = "vendorURL";
	String DEVICE_CATEGORY_PROP_NAME = "deviceCategory";
	String JPOS_VERSION_PROP_NAME = "jposVersion";
	String PRODUCT_NAME_PROP_NAME = "productName";
	String PRODUCT_DESCRIPTION_PROP_NAME = "productDescription";
	String PRODUCT_URL_PROP_NAME = "productURL";
	
	String USB_VENDOR_ID_PROP_NAME = "VID";
	String USB_PRODUCT_ID_PROP_NAME = "PID";
	String USB_DEVICE_NAME = "UsbDeviceName";
	String USB_PNP_NAME = "PNP_NAME";
	String SUPPORTED_INTERFACE = "SupportIF";
		
	/**
	 * Key for the bus an entry uses, followed by its four bus values.
	 */
	String DEVICE_BUS_PROP_NAME = "deviceBus";
	String SERIAL_DEVICE_BUS = "Serial";
	String BLUETOOTH_DEVICE_BUS = "Bluetooth";
	String USB_DEVICE_BUS = "USB";
	String ETHERNET_DEVICE_BUS = "Ethernet";
	
	//Constants for Serial (RS232) parameters
	String[] RS232_BAUD_RATE_VALUES = 
	{
		"9600", "19200", "38400", "57600", "115200"
	};
	
	String RS232_DATA_BITS_4 = "4";
	String RS232_DATA_BITS_5 = "5";
	String RS232_DATA_BITS_6 = "6";
	String RS232_DATA_BITS_7 = "7";
	String RS232_DATA_BITS_8 = "8";
	/**
	 * Lists data bits from 8 down to 4, so 8 is the first element.
	 */
	String[] RS232_DATA_BITS_VALUES = 
	{
		RS232_DATA_BITS_8, RS232_DATA_BITS_7, RS232_DATA_BITS_6,
		RS232_DATA_BITS_5, RS232_DATA_BITS_4
	};

	String RS232_PARITY_EVEN = "Even";
	String RS232_PARITY_ODD = "Odd";
	String RS232_PARITY_NONE = "None";
	String RS232_PARITY_SPACE = "Space";
	String RS232_PARITY_MARK = "Mark";
	
	/**
	 * Puts None first, which differs from the order in which the constants are declared above.
	 */
	String[] RS232_PARITY_VALUES = 
	{
		RS232_PARITY_NONE, RS232_PARITY_EVEN,
		RS232_PARITY_ODD, RS232_PARITY_MARK,
		RS232_PARITY_SPACE
	};	

	String RS232_FLOW_CONTROL_HARDWARE = "Hardware";
	String RS232_FLOW_CONTROL_XON_XOFF = "Xon/Xoff";
	String RS232_FLOW_CONTROL_NONE = "None";
	
	String[] RS232_FLOW_CONTROL_VALUES = 
	{
		RS232_FLOW_CONTROL_HARDWARE, RS232_FLOW_CONTROL_XON_XOFF,
		RS232_FLOW_CONTROL_NONE
	};	

	String RS232_STOP_BITS_1 = "1";
	/**
	 * Kept as a string because 1.5 stop bits is not an integer.
	 */
	String RS232_STOP_BITS_1_5 = "1.5";
	String RS232_STOP_BITS_2 = "2";
	
	String[] RS232_STOP_BITS_VALUES = 
	{
		RS232_STOP_BITS_1, RS232_STOP_BITS_1_5, RS232_STOP_BITS_2
	};	
	
	/**
	 * Upper-case keys kept apart from the camel-case property names above.
	 */
	String DEV_LIST = "DEV_LIST";
	String VERSION = "VERSION";
	String VENDOR = "VENDOR";
	String VENDOR_URL = "VENDOR_URL";
	String PRODUCT_NAME = "PRODUCT_NAME";	
	String PRODUCT_URL = "PRODUCT_URL";
	String FACTORY_CLASS = "FACTORY_CLASS";
	String SERVICE_CLASS = "SERVICE_CLASS";
	String PRODUCT_DESC = "PRODUCT_DESC";
}

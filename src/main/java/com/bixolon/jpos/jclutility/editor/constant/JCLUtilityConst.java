/*
 * Holds shared constants for the utility: dialog text, the ADD and MODIFY mode values, property
 * key names stored on JavaPOS registry entries, device bus names, and option lists for serial port
 * settings. Because this is an interface, every field is implicitly public, static and final. Code
 * reads them by qualified name, as UtilityCheckHealth does with MessageBoxTitle.
 */
package com.bixolon.jpos.jclutility.editor.constant;

public interface JCLUtilityConst {
	/**
	 * A double holds only a major.minor figure such as 1.5, not a full version string.
	 */
	public static final double minimumJavaVersion = 1.5;
	public static final boolean includeJDK = false;
	public static final boolean includeX64 = false;
        public static final String libraryPath = "Library";
	/**
	 * Used as the title of the error dialogs raised by the health-check methods.
	 */
	public static final String MessageBoxTitle = "Bixolon JCL Utility";
	public static final String LOGICAL_NAME_MUST_BE_NON_EMPTY_MSG = "Logical name cannot be empty!";
	public static final String LOGICAL_NAME_DUPLICATE = "Logical name cannot be duplicate!!";
	/**
	 * ADD and MODIFY are the values 1 and 2 written in hex, each a distinct single bit.
	 */
	public static final int ADD = 0X01;
	public static final int MODIFY = 0X02;
	public static final String SI_FACTORY_CLASS_PROP_NAME = "serviceInstanceFactoryClass";	
	/**
	 * JposEntryRegistry.load reads this property from each entry to use as its table key.
	 */
	public static final String LOGICAL_NAME_PROP_NAME = "logicalName";
	public static final String SERVICE_CLASS_PROP_NAME =  "serviceClass";
	public static final String VENDOR_NAME_PROP_NAME =  "vendorName";
	public static final String VENDOR_URL_PROP_NAME =  "vendorURL";
	/**
	 * JposEntryRegistry filters on the literal deviceCategory, which equals this value.
	 */
	public static final String DEVICE_CATEGORY_PROP_NAME =  "deviceCategory";
	public static final String JPOS_VERSION_PROP_NAME =  "jposVersion";
	public static final String PRODUCT_NAME_PROP_NAME =  "productName";
	public static final String PRODUCT_DESCRIPTION_PROP_NAME =  "productDescription";
	public static final String PRODUCT_URL_PROP_NAME = "productURL";
	public static final String USB_VENDOR_ID_PROP_NAME = "VID";
	public static final String USB_PRODUCT_ID_PROP_NAME = "PID";
        public static final String USB_DEVICE_NAME = "UsbDeviceName";
        public static final String USB_PNP_NAME = "PNP_NAME";
        public static final String SUPPORTED_INTERFACE = "SupportIF";
	public static final String DEVICE_BUS_PROP_NAME =  "deviceBus";
    	public static final String SERIAL_DEVICE_BUS = "Serial";
    	public static final String BLUETOOTH_DEVICE_BUS = "Bluetooth";
	public static final String USB_DEVICE_BUS = "USB";
    	public static final String ETHERNET_DEVICE_BUS = "Ethernet";
    	/**
    	 * Baud rates run in ascending order from 9600 to 115200, so the first item is the lowest;
    	 * final fixes only the array reference, and its elements are shared by every reader.
    	 */
    	public static final String[] RS232_BAUD_RATE_VALUES = 
        { "9600", "19200", "38400", "57600", "115200" };
	public static final String RS232_DATA_BITS_4 = "4";
	public static final String RS232_DATA_BITS_5 = "5";
	public static final String RS232_DATA_BITS_6 = "6";
	public static final String RS232_DATA_BITS_7 = "7";
	public static final String RS232_DATA_BITS_8 = "8";	    
	/**
	 * Data bit options are listed from 8 down to 4, so 8 comes first even though the single
	 * constants are declared in the reverse order.
	 */
	public static final String[] RS232_DATA_BITS_VALUES = 
		                        {RS232_DATA_BITS_8, RS232_DATA_BITS_7, RS232_DATA_BITS_6, RS232_DATA_BITS_5, RS232_DATA_BITS_4};					    
	/**
	 * The list starts with None, and each string matches one of the single RS232_PARITY_ constants
	 * below.
	 */
	public static final String[] RS232_PARITY_VALUES = {"None", "Even", "Odd", "Mark", "Space"};
	public static final String RS232_PARITY_EVEN = "Even";
	public static final String RS232_PARITY_ODD = "Odd";
	public static final String RS232_PARITY_NONE = "None";
	public static final String RS232_PARITY_SPACE = "Space";
	public static final String RS232_PARITY_MARK = "Mark";
	public static final String RS232_FLOW_CONTROL_HARDWARE = "Hardware";
	public static final String RS232_FLOW_CONTROL_XON_XOFF = "Xon/Xoff";
	public static final String RS232_FLOW_CONTROL_NONE = "None";
	/**
	 * Hardware comes first and None last in this option order.
	 */
	public static final String[] RS232_FLOW_CONTROL_VALUES = 
		{RS232_FLOW_CONTROL_HARDWARE, RS232_FLOW_CONTROL_XON_XOFF, RS232_FLOW_CONTROL_NONE};
	public static final String RS232_STOP_BITS_1 = "1";
	public static final String RS232_STOP_BITS_1_5 = "1.5";
	public static final String RS232_STOP_BITS_2 = "2";
	/**
	 * Built from literals rather than the RS232_STOP_BITS_ constants, but each value equals one of
	 * them; 1.5 is kept as text.
	 */
	public static final String[] RS232_STOP_BITS_VALUES = {"1", "1.5", "2"};
	/**
	 * Each of these keys has a string equal to its own name, except the second factory-class key,
	 * whose value is D_FACTORY_CLASS.
	 */
	public static final String DEV_LIST = "DEV_LIST";
	public static final String VERSION = "VERSION";
	public static final String VENDOR = "VENDOR";
	public static final String VENDOR_URL = "VENDOR_URL";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String PRODUCT_URL = "PRODUCT_URL";
	public static final String FACTORY_CLASS = "FACTORY_CLASS";
        public static final String FACTORY_CLASS_DIEBOLD = "D_FACTORY_CLASS";
	public static final String SERVICE_CLASS = "SERVICE_CLASS";
	public static final String PRODUCT_DESC = "PRODUCT_DESC";
}

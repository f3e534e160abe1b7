/*
 * Holds one in-memory registry of JavaPOS entries loaded from an XML file and builds new entries
 * from device property files. reloadEntryRegistry must run first, because entryRegistry starts
 * null and only that method assigns it. The static xmlFileName decides whether the registry is
 * loaded from disk and whether addDevice, removeDevice and modifyDevice write each change straight
 * back. creataeNewJposEntry fills currentEntry with common, category and device properties, then
 * adds serial or network defaults chosen from a SupportIF bitmask. currentEntry is shared state
 * that several methods replace or clear.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.jclutility.editor.xml.JposEntryRegistry;
import com.bixolon.jpos.jclutility.editor.xml.JposXmlRegPopulator;
import com.bixolon.jpos.prop.PropUtil;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

public class ConfigurationManager
{
 public static final String DEFAULT_XML_FILE_NAME = "jpos.xml";
 public static final String DIEBOLD_XML_FILE_NAME = "../xml/jpos.xml";
 /**
  * Shared by every caller. An empty name means no file is attached, so nothing is loaded from or
  * saved to disk until saveFile sets it.
  */
 public static String xmlFileName = "";
 private JposXmlRegPopulator regPopulator = null;
 private JposEntryRegistry entryRegistry = null;

 private static ConfigurationManager mInstance = null;
 private JposEntry currentEntry;


 /**
  * Creates the instance on the first call and returns that same instance on every later call.
  */
 public static ConfigurationManager getInstance()
 {
   if (mInstance == null) {
     mInstance = new ConfigurationManager();
   }
   return mInstance;
 }

 private ConfigurationManager()
 {
 }

 public void reloadEntryRegistry()
 {
   // Each reload discards the previous registry and its entries. With no file name, the new
   // registry is cleared instead of loaded.
   if (!xmlFileName.equals(""))
   {
	 entryRegistry = new JposEntryRegistry();
     entryRegistry.load(xmlFileName);
   } else
   {
	   entryRegistry = new JposEntryRegistry();
	   entryRegistry.clear();
   }
 }

 public void saveFile(String fileName)
 {
   try
   {
     entryRegistry.saveAs(fileName);
   } catch (Exception e) { throw new RuntimeException(e); }

   // Assigned only after saveAs succeeds, because a failure throws first. Later adds, removes and
   // modifies then save to this file.
   xmlFileName = fileName;
 }

 public JposEntry creataeNewJposEntry(String deviceCategory, String deviceName, String logicalDeviceName)
 {
   try
   {
     // Replaces currentEntry at once, so the previously current entry is dropped even if building
     // fails.
     currentEntry = new JposEntry(logicalDeviceName, entryRegistry.getJposRegPopulator());

     currentEntry.addProperty("jposVersion", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "VERSION", ""));

     currentEntry.addProperty("vendorName", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "VENDOR", ""));
     currentEntry.addProperty("vendorURL", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "VENDOR_URL", ""));

     currentEntry.addProperty("productName", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "PRODUCT_NAME", ""));

     currentEntry.addProperty("productURL", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "PRODUCT_URL", ""));

     // The two string literals differ, so this test is false and the FACTORY_CLASS value is used.
     if ("STD".equals("DIEBOLD")) {
       currentEntry.addProperty("serviceInstanceFactoryClass", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "D_FACTORY_CLASS", ""));
     }
     else {
       currentEntry.addProperty("serviceInstanceFactoryClass", PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", "FACTORY_CLASS", ""));
     }

     currentEntry.addProperty("deviceCategory", deviceCategory);
     
     //first check the Service_Class by common properties
     String serviceClassValue = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", 
           deviceCategory.toUpperCase() + "_" + "SERVICE_CLASS", "");
     //if empty then go to deviceCategory service-class
     if (serviceClassValue.equals("")){
    	 serviceClassValue = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", deviceCategory, "SERVICE_CLASS", "");
     }
   
     // Uses the same lookup order as the service class. First it tries a category-prefixed key in
     // the common set, for example "SCANNER_PRODUCT_DESC" for category "Scanner". If that is
     // empty, it tries PRODUCT_DESC in the category's own set.
     String productDescValue = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", "common", 
             deviceCategory.toUpperCase() + "_" + "PRODUCT_DESC", "");
     if (productDescValue.equals("")){
   	     productDescValue = PropUtil.getDevicePropertyValue("", "com.bixolon.jpos.device.prop.", deviceCategory, "PRODUCT_DESC", "");
     }
    
     currentEntry.addProperty("serviceClass", serviceClassValue);
     currentEntry.addProperty("productDescription", productDescValue);


     // Device-specific keys are added after the common and category properties.
     addDeviceProperties(deviceCategory, deviceName, logicalDeviceName);

     // Cash drawers get no port or network settings.
     if (!deviceCategory.equals("CashDrawer")) {
       addInterfaceProperties(deviceCategory, deviceName);
     }
   } catch (NullPointerException npe) {
     currentEntry = null;
   }

   return this.currentEntry;
 }

 private void addDeviceProperties(String deviceCategory, String deviceName, String logicalDeviceName)
 {
   Enumeration<?> propertiesKeys = null;

   // Each key in the device's property set becomes an entry property. Its value is read from the
   // same set, with "" passed as the fallback.
   propertiesKeys = PropUtil.getDevicePropertyKeys(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName);
   while (propertiesKeys.hasMoreElements()) {
	     String key = (String)propertiesKeys.nextElement();
	     // The literal test is false, so every key takes the else branch.
	     if(("STD".equals("DIEBOLD")) && (key.equals("CapStatisticsReporting") ||
	    		 key.equals("CapUpdateStatistics"))) {
	    	 this.currentEntry.addProperty(key, true);
	      }
	     else
	     {
	     this.currentEntry.addProperty(key, PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, key, ""));
	     }	     
   }
 
   
   // Added after the loop, so the logical device name is stored under Name2 whatever keys the
   // device set holds.
   this.currentEntry.addProperty("Name2", logicalDeviceName);
 }

 private void addInterfaceProperties(String deviceCategory, String deviceName)
 {
   int supportedInterface = 0;
   try {
     // "13" is the fallback for a missing SupportIF, and text that cannot be parsed also becomes
     // 13.
     supportedInterface = Integer.parseInt(PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "SupportIF", "13"));
   }
   catch (NumberFormatException nfe) {
     supportedInterface = 13;
   }

   // Bits 1 and 2 enable the serial block, and bits 8 and 16 enable the network block. For
   // example, 13 (binary 1101) has bits 1, 4 and 8 set, so both blocks run. A value of 2 gives
   // serial only, and 4 gives neither.
   if (((supportedInterface & 0x1) == 1) || 
     ((supportedInterface & 0x2) == 2)) {
     String portNameString = "COM1";

     	   // On Linux the port is a device-node name chosen by model; other systems keep COM1.
     	   if (SystemUtils.IS_OS_LINUX) {
		   if (deviceName.equals("BCD-2000") || deviceName.equals("BCD-2000K")) {
			   portNameString = "ttyBCD2000";
		   } else if (deviceName.equals("BCD-3000")) {
			   portNameString = "ttyBCD3000";
		   } else {
			   portNameString = "ttyS0";			   
		   }
       }

     String baudRateString = "115200";
     String dataBitsString = "8";
     String parityString = "None";
     String stopBitsString = "1";
     String flowControlString = "Hardware";

     // Each setting is updated with modifyPropertyValue if the entry already has it, for example
     // from the device properties, and added otherwise.
     if (this.currentEntry.hasPropertyWithName("portName")) {
           this.currentEntry.modifyPropertyValue("portName", portNameString);
     } else {
           this.currentEntry.addProperty("portName", portNameString);
     }
     if (this.currentEntry.hasPropertyWithName("baudRate")) {
           this.currentEntry.modifyPropertyValue("baudRate", baudRateString);
     } else {
           this.currentEntry.addProperty("baudRate", baudRateString);
     }
     if (this.currentEntry.hasPropertyWithName("dataBits")) {
           this.currentEntry.modifyPropertyValue("dataBits", dataBitsString);
     } else {
           this.currentEntry.addProperty("dataBits", dataBitsString);
     }
     if (this.currentEntry.hasPropertyWithName("parity")) {
           this.currentEntry.modifyPropertyValue("parity", parityString);
     } else {
           this.currentEntry.addProperty("parity", parityString);
     }
     if (this.currentEntry.hasPropertyWithName("stopBits")) {
           this.currentEntry.modifyPropertyValue("stopBits", stopBitsString);
     } else {
           this.currentEntry.addProperty("stopBits", stopBitsString);
     }
     if (this.currentEntry.hasPropertyWithName("flowControl")) {
           this.currentEntry.modifyPropertyValue("flowControl", flowControlString);
     } else {
           this.currentEntry.addProperty("flowControl", flowControlString);
     }
   }
   if (((supportedInterface & 0x8) == 8) || 
     ((supportedInterface & 0x10) == 16)) {
     // The IP address is set empty and the socket port to 9100, using the same modify-or-add
     // pattern as the serial settings.
     String ipAddressString = "";
     String socketPortString = "9100";

     if (this.currentEntry.hasPropertyWithName("ipAddr")) {
       this.currentEntry.modifyPropertyValue("ipAddr", ipAddressString);
     } else {
       this.currentEntry.addProperty("ipAddr", 
         ipAddressString);
     }
     if (this.currentEntry.hasPropertyWithName("socPort")) {
       this.currentEntry.modifyPropertyValue("socPort", socketPortString);
     } else {
       this.currentEntry.addProperty("socPort", 
         socketPortString);
     }
   }
 }

 public JposEntryRegistry getEntryRegistry() {
   return this.entryRegistry;
 }

 public JposXmlRegPopulator getRegPopulator() {
   return this.regPopulator;
 }

 public Vector<String> getDeviceList() {
   return this.entryRegistry.getEntriesList();
 }
 
 public Vector<String> getPhysicalDeviceList(String category) {
   return this.entryRegistry.getPhysicalEntriesList(category);
 }

 public Vector<String> getDeviceList(String category) {
   return this.entryRegistry.getEntriesList(category);
 }

 public Map<String, String> getDeviceList2(String category) {
   return this.entryRegistry.getEntriesList2(category);
 }

 public Vector<String> getSupportedCDWDeviceList() {
   return this.entryRegistry.getSupportedCDWPrinterEntriesList();
 }

 public Vector<String> getSupportedCubeDeviceList() {
   return this.entryRegistry.getSupportedCubePrinterEntriesList();
 }

 public JposEntry getJposEntry(String logicalDeviceName) {
   return this.entryRegistry.getJposEntry(logicalDeviceName);
 }

 /**
  * Points currentEntry at the registered entry, which getCurrentDeviceDisplayInformation and later
  * edits read.
  */
 public void setCurrentDevice(String logicalDeviceName) {
   this.currentEntry = this.entryRegistry.getJposEntry(logicalDeviceName);
 }

 public JposEntry getCurrentEntry() {
   return this.currentEntry;
 }

 /**
  * Returns the category, NAME, logical name and bus, in that order. All four slots stay null when
  * no entry is current.
  */
 public String[] getCurrentDeviceDisplayInformation() {
   String[] ret = new String[4];

   if (this.currentEntry != null) {
     ret[0] = this.currentEntry.getPropertyValue("deviceCategory").toString();
	 ret[1] = this.currentEntry.getPropertyValue("NAME").toString();
     ret[2] = this.currentEntry.getLogicalDeviceName();
     String port = this.currentEntry.getPropertyValue("deviceBus").toString();
     // Ethernet devices whose Wireless property parses as true are shown as "WirelessLAN".
     // Boolean.parseBoolean treats any text other than "true" (in any case) as false.
     if ((port.equals("Ethernet")) && (Boolean.parseBoolean(this.currentEntry.getPropertyValue("Wireless").toString())))
     {
     ret[3] = "WirelessLAN";
     } else {
     ret[3] = this.currentEntry.getPropertyValue("deviceBus").toString();
     }

   }
   return ret;
 }

 /**
  * Without a file name, the entry is kept only in memory. Save failures are rethrown as unchecked
  * exceptions. Unlike removal and modification, adding leaves currentEntry unchanged.
  */
 public void addDevice(JposEntry entry) {
   this.entryRegistry.addJposEntry(entry);
   if (!xmlFileName.equals(""))
     try {
       this.entryRegistry.save();
     } catch (Exception e) {
       throw new RuntimeException(e);
     }
 }

 public void removeDevice(String logicalDeviceName)
 {
   this.entryRegistry.removeJposEntry(logicalDeviceName);
   if (!xmlFileName.equals("")) {
     try {
       this.entryRegistry.save();
     }
     catch (Exception e)
     {
       throw new RuntimeException(e);
     }
   }
   // Cleared so currentEntry never refers to the removed entry. If saving throws, this line is not
   // reached and currentEntry keeps its value.
   this.currentEntry = null;
 }

 public void modifyDevice(JposEntry entry) {
   // The registry key is taken from the entry's own logical device name.
   this.entryRegistry.modifyJposEntry(entry.getLogicalDeviceName(), entry);

   if (!xmlFileName.equals("")) {
     try {
       this.entryRegistry.save();
     }
     catch (Exception e)
     {
       throw new RuntimeException(e);
     }
   }
   // Cleared after each modification, so callers must call setCurrentDevice again before reading
   // currentEntry.
   this.currentEntry = null;
 }
}

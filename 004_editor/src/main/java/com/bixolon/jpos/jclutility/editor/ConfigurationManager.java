/*
 * Holds the one shared JPOS entry registry, which is loaded from the static xmlFileName, and
 * tracks a "current" entry being created or edited. New entries are built from device property
 * defaults read through PropUtil: common values first, then category values, then device-specific
 * keys, then interface defaults. Add, remove and modify write the registry back to disk only when
 * xmlFileName is non-empty; an empty name means an unsaved, in-memory registry. entryRegistry
 * stays null until reloadEntryRegistry runs, so that call must come before any method that uses
 * the registry.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.jclutility.editor.xml.JposEntryRegistry;
import com.bixolon.jpos.jclutility.editor.xml.JposXmlRegPopulator;
import com.bixolon.jpos.prop.PropUtil;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

public class ConfigurationManager 
{
	public static final String DEFAULT_XML_FILE_NAME = "jpos.xml";
	/**
	 * Shared across all callers; saveFile sets it, and its emptiness decides whether edits are
	 * persisted.
	 */
	public static String xmlFileName = "";
	
	private JposXmlRegPopulator regPopulator = null;
	private JposEntryRegistry entryRegistry = null;
	private static ConfigurationManager mInstance = null;
	private JposEntry currentEntry;
	
	
	/**
	 * The first call creates the instance and later calls return that same object.
	 */
	public static ConfigurationManager getInstance()
	{
		if( mInstance == null )
		{
			mInstance = new ConfigurationManager();
		}
		
		return mInstance;
	}
	
	private ConfigurationManager()
	{
	}
	
	
	
	public void reloadEntryRegistry()
	{
		
		// Both branches replace the registry with a fresh one, so a reload always drops unsaved
		// in-memory edits.
		if( !xmlFileName.equals("") )
		{
			entryRegistry = new JposEntryRegistry();
			entryRegistry.load(xmlFileName);
		}
		else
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
			// The stored file name changes only after saveAs succeeds, so a failed save leaves
			// later auto-saves pointing at the old file.
			xmlFileName = fileName;
		} 
		catch( Exception e ) 
		{
			throw new RuntimeException("Cannot save " + fileName, e);
		}
	}
	
	/**
	 * Replaces currentEntry with a new entry that is not added to the registry; addDevice must be
	 * called for that. A NullPointerException anywhere, for example when the registry has not been
	 * loaded, discards the partial entry and returns null.
	 */
	public JposEntry creataeNewJposEntry(String deviceCategory, String deviceName, String logicalDeviceName)
	{	
		try
		{
			currentEntry = new JposEntry(logicalDeviceName, entryRegistry.getJposRegPopulator());
			
			//Common
			currentEntry.addProperty("jposVersion", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", "common", "VERSION", ""));
			currentEntry.addProperty("vendorName", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", "common", "VENDOR", ""));
			currentEntry.addProperty("vendorURL", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", "common", "VENDOR_URL", ""));
			currentEntry.addProperty("productName", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", "common", "PRODUCT_NAME", ""));
			currentEntry.addProperty("productURL", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", "common", "PRODUCT_URL", ""));
			
			currentEntry.addProperty("serviceInstanceFactoryClass", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", "common", "FACTORY_CLASS", "") );
			
			//Private
			currentEntry.addProperty("deviceCategory", deviceCategory);
			
			currentEntry.addProperty("serviceClass", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceCategory, "SERVICE_CLASS", ""));
			currentEntry.addProperty("productDescription", PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceCategory, "PRODUCT_DESC", ""));
			
			
			
			// Device-specific keys are added after the common and category values, and interface
			// defaults are applied after that.
			addDeviceProperties(deviceCategory, deviceName);
	
			//add interface properties
			if( !deviceCategory.equals("CashDrawer") )
			{
				addInterfaceProperties(deviceCategory, deviceName);
			}
		}
		catch (NullPointerException npe)
		{
			currentEntry = null;
		}
		
		return currentEntry;
	}
	
	/**
	 * Copies every key in the device's own property section onto currentEntry, so currentEntry
	 * must already be set.
	 */
	private void addDeviceProperties(String deviceCategory, String deviceName)
	{
		Enumeration<?> propertiesKeys = null;
		propertiesKeys = PropUtil.getDevicePropertyKeys(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName);
			while( propertiesKeys.hasMoreElements() )
			{
				String key = (String)propertiesKeys.nextElement();
				currentEntry.addProperty(key, PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, key, ""));
			}
	}
	
	private void addInterfaceProperties(String deviceCategory, String deviceName)
	{
		//interface property setting for jcl
		int supportedInterface = 0;
		try
		{
			// SupportIF is a bit mask: 1 serial, 2 USB, 8 Ethernet, 0x10 Wi-Fi. For example, 13
			// (binary 01101) has bits 1, 4 and 8 set, so it gets the serial defaults and the
			// network defaults. A value of 6 sets bit 2, so it gets only the serial defaults.
			supportedInterface = Integer.parseInt(PropUtil.getDevicePropertyValue(deviceCategory, "com.bixolon.jpos.device.prop.", deviceName, "SupportIF", "13"));
		}
		catch( NumberFormatException nfe )
		{
			// An unparsable value falls back to 13, which enables both the serial and the network
			// default groups.
			supportedInterface = 13;
		}
		
		
		//serial(1), usb(2)
		//when the jar has no interface information, the default value includes serial
		if( (supportedInterface & 0x01) == 1 || (supportedInterface & 0x02) == 2 )
		{
			String portNameString 		= "COM1";
			if( SystemUtils.IS_OS_LINUX )
			{
				portNameString	= "ttyS0";
			}
			
			String baudRateString 		= "115200";
			String dataBitsString 		= "8";
			String parityString 		= "None";
			String flowControlString 	= "Hardware";
			String stopBitsString 		= "1";
			
			// Each default overwrites any value the device properties already supplied, and modify
			// versus add keeps the name from appearing twice.
			if( currentEntry.hasPropertyWithName("portName") )	{ currentEntry.modifyPropertyValue("portName", portNameString); }
			else												{ currentEntry.addProperty("portName", portNameString); }
			
			if( currentEntry.hasPropertyWithName("baudRate") )	{ currentEntry.modifyPropertyValue("baudRate", baudRateString); }
			else												{ currentEntry.addProperty("baudRate", baudRateString); }
			
			if( currentEntry.hasPropertyWithName("dataBits") )	{ currentEntry.modifyPropertyValue("dataBits", dataBitsString); }
			else												{ currentEntry.addProperty("dataBits", dataBitsString); }
			
			if( currentEntry.hasPropertyWithName("parity") )	{ currentEntry.modifyPropertyValue("parity", parityString); }
			else												{ currentEntry.addProperty("parity", parityString); }
			
			if( currentEntry.hasPropertyWithName("stopBits") )	{ currentEntry.modifyPropertyValue("stopBits", stopBitsString); }
			else												{ currentEntry.addProperty("stopBits", stopBitsString); }
			
			if( currentEntry.hasPropertyWithName("flowControl") )	{ currentEntry.modifyPropertyValue("flowControl", flowControlString); }
			else													{ currentEntry.addProperty("flowControl", flowControlString); }
		
		}
		//ethernet(8), wifi(0x10)
		if( (supportedInterface & 0x08) == 8 || (supportedInterface & 0x10) == 0x10 )
		{
			String ipAddressString 		= "";
			String socketPortString		= "9100";
			
			if( currentEntry.hasPropertyWithName("ipAddr") )	{ currentEntry.modifyPropertyValue("ipAddr", ipAddressString); }
			else												{ currentEntry.addProperty("ipAddr", ipAddressString); }
			
			if( currentEntry.hasPropertyWithName("socPort") )	{ currentEntry.modifyPropertyValue("socPort", socketPortString); }
			else												{ currentEntry.addProperty("socPort", socketPortString); }
			
		}
		
	}
	
	
	
	public JposEntryRegistry getEntryRegistry()
	{
		return this.entryRegistry;
	}
	
	public JposXmlRegPopulator getRegPopulator()
	{
		return this.regPopulator;
	}

	
	public Vector<String> getDeviceList()
	{
		return entryRegistry.getEntriesList();
	}
	
	public Vector<String> getDeviceList(String category)
	{
		return entryRegistry.getEntriesList(category);
	}
	
	public Vector<String> getSupportedCDWDeviceList()
	{
		return entryRegistry.getSupportedCDWPrinterEntriesList();
	}
	
	public JposEntry getJposEntry(String logicalDeviceName)
	{
		return entryRegistry.getJposEntry(logicalDeviceName);
	}

	
	public void setCurrentDevice(String logicalDeviceName)
	{
		currentEntry = entryRegistry.getJposEntry(logicalDeviceName);
	}
	
	public JposEntry getCurrentEntry()
	{
		return currentEntry;
	}
	
	public String [] getCurrentDeviceDisplayInformation()
	{
		// The four slots are category, NAME, logical device name and bus; with no current entry,
		// all four stay null.
		String []ret = new String[4];

		if( currentEntry != null )
		{
			ret[0] = currentEntry.getPropertyValue("deviceCategory").toString();
			ret[1] = currentEntry.getPropertyValue("NAME").toString();
			ret[2] = currentEntry.getLogicalDeviceName();
			
			String port = currentEntry.getPropertyValue("deviceBus").toString();
			// parseBoolean treats only "true", ignoring case, as true, so any other Wireless value
			// shows the plain bus name.
			if( port.equals("Ethernet") && Boolean.parseBoolean(currentEntry.getPropertyValue("Wireless").toString()) )
			{
				ret[3] = "WirelessLAN";
			}
			else
			{
				ret[3] = currentEntry.getPropertyValue("deviceBus").toString();
			}
			
			
		}
		
		return ret;
	}
	
	//xml manipulation
	public void addDevice( JposEntry entry )
	{
		// currentEntry is left as it was; only the registry and the file change.
		entryRegistry.addJposEntry(entry);
		if( !xmlFileName.equals("") )
		{
			try 
			{
				entryRegistry.save();
			} 
			catch (Exception e) 
			{
				throw new RuntimeException("Cannot save " + xmlFileName, e);
			}
		}
	}
	
	public void removeDevice( String logicalDeviceName )
	{
		entryRegistry.removeJposEntry(logicalDeviceName);
		
		if( !xmlFileName.equals("") )
		{
			try 
			{
				entryRegistry.save();
			} 
			catch (Exception e) 
			{
				currentEntry = null;
				throw new RuntimeException("Cannot save " + xmlFileName, e);
			}
		}
		
		// The current entry is cleared after a removal whether or not the save succeeded.
		currentEntry = null;
	}
	
	public void modifyDevice( JposEntry entry )
	{
		// Persists the registry's present state and then clears currentEntry, including when the
		// save fails.
		if( !xmlFileName.equals("") )
		{
			try 
			{
				entryRegistry.save();
			} 
			catch (Exception e) 
			{
				currentEntry = null;
				throw new RuntimeException("Cannot save " + xmlFileName, e);
			}
		}
		
		currentEntry = null;
	}

	
}

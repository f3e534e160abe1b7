/*
 * Holds, as one shared instance, the registry of JavaPOS device entries loaded from the XML file
 * named by the static xmlFileName, plus the entry currently being created or edited.
 * reloadEntryRegistry must run before any method that reads entryRegistry, which stays null until
 * then. An empty xmlFileName gives an empty registry and makes addDevice, removeDevice and
 * modifyDevice change memory only, skipping the save. New entries are built from property lookups
 * under one fixed prefix: common values first, then category values, then the chosen device's own
 * keys, then default connection settings.
 */
package com.bixolon.jpos.jclutility.editor;

import com.bixolon.jpos.jclutility.editor.xml.JposEntry;
import com.bixolon.jpos.jclutility.editor.xml.JposEntryRegistry;
import com.bixolon.jpos.jclutility.editor.xml.JposXmlRegPopulator;
import com.bixolon.jpos.prop.PropUtil;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.commons.lang.SystemUtils;

public class ConfigurationManager {

	public static final String DEFAULT_XML_FILE_NAME = "jpos.xml";

	/**
	 * The empty string means no file is open. The UI class assigns this field directly, and the
	 * methods here read it each time they are called.
	 */
	public static String xmlFileName = "";

	private JposXmlRegPopulator regPopulator = null;
	private JposEntryRegistry entryRegistry = null;
	/**
	 * Created lazily on the first getInstance call and shared by every caller after that.
	 */
	private static ConfigurationManager instance = null;
	/**
	 * Set by creataeNewJposEntry and setCurrentDevice, and reset to null by removeDevice and
	 * modifyDevice.
	 */
	private JposEntry currentEntry;

	public static ConfigurationManager getInstance() {
		if (instance == null) {
			instance = new ConfigurationManager();
		}
		return instance;
	}

	private ConfigurationManager() {

	}

	/**
	 * Each call builds a new registry object, so changes made in memory since the last save are
	 * gone after a reload.
	 */
	public void reloadEntryRegistry() {
		if (!xmlFileName.equals("")) {
			entryRegistry = new JposEntryRegistry();
			entryRegistry.load(xmlFileName);
		} else {
			entryRegistry = new JposEntryRegistry();
			entryRegistry.clear();
		}
	}

	/**
	 * xmlFileName is switched only after saveAs succeeds, so later saves go to the new file. On
	 * failure the exception is rethrown unchecked and the old name is kept.
	 */
	public void saveFile(String newFileName) {
		try {
			entryRegistry.saveAs(newFileName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		xmlFileName = newFileName;
	}

	/**
	 * The order matters: device keys from the categoryListIndex section are added before the
	 * connection defaults. addConnectionProperties can then overwrite keys such as portName or
	 * baudRate copied from that section instead of adding a second property with the same name.
	 */
	public JposEntry creataeNewJposEntry(String deviceCategory, String categoryListIndex, String newLDN) {
		currentEntry = new JposEntry(newLDN, entryRegistry.getJposRegPopulator());

		currentEntry.addProperty("jposVersion",
				PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "VERSION", ""));
		currentEntry.addProperty("vendorName", PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "VENDOR"));
		currentEntry.addProperty("vendorURL", PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "VENDOR_URL"));
		currentEntry
				.addProperty("productName", PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "PRODUCT_NAME"));
		currentEntry.addProperty("productURL", PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "PRODUCT_URL"));
		currentEntry.addProperty("serviceInstanceFactoryClass",
				PropUtil.getValue("com.bixolon.jpos.device.prop.", "common", "FACTORY_CLASS"));

		currentEntry.addProperty("deviceCategory", deviceCategory);
		currentEntry
				.addProperty("serviceClass", PropUtil.getValue("com.bixolon.jpos.device.prop.", deviceCategory, "SERVICE_CLASS"));
		currentEntry.addProperty("productDescription",
				PropUtil.getValue("com.bixolon.jpos.device.prop.", deviceCategory, "PRODUCT_DESC"));

		// Copies every key/value pair from the property section named by categoryListIndex, so
		// that section decides which device-specific properties the entry starts with.
		addDeviceProperties(categoryListIndex);

		// CashDrawer entries get no port or network defaults.
		if (!deviceCategory.equals("CashDrawer")) {
			addConnectionProperties(categoryListIndex);
		}

		return currentEntry;
	}

	/**
	 * Delegates to the three-argument version and returns the entry it built.
	 */
	public JposEntry creataeNewJposEntry(String deviceCategory, String categoryListIndex, String newLDN, String deviceType) {
		currentEntry = creataeNewJposEntry(deviceCategory, categoryListIndex, newLDN);

		if (deviceCategory.equals("CashDrawer")) {
		}

		return currentEntry;
	}

	private void addDeviceProperties(String categoryListIndex) {

		// Each key in the section is copied with its value; an empty string is passed as the last
		// argument of the value lookup.
		for (Enumeration e = PropUtil.getKeys("com.bixolon.jpos.device.prop.", categoryListIndex); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = PropUtil.getValue("com.bixolon.jpos.device.prop.", categoryListIndex, key, "");

			currentEntry.addProperty(key, value);
		}
	}

	private void addConnectionProperties(String categoryListIndex) {
		int ifFlag = 0;

		// Example: if SupportIF is missing or not a number, ifFlag becomes 13 (binary 1101). Bit 1
		// is set, so the port block runs, and bit 8 is set, so the network block runs too.
		defaultSettings: {

			try {
				ifFlag = Integer.parseInt(PropUtil.getValue("com.bixolon.jpos.device.prop.", categoryListIndex,
						"SupportIF", "13"));
			} catch (NumberFormatException nfe) {
				ifFlag = 13;
			}

			String defPortName = "";
			String defBaudRate = "";
			String defDataBits = "";
			String defParity = "";
			String defStopBits = "";
			String defFlowControl = "";

			String defIpAddr = "";
			String defSocPort = "";

			// bits 1 and 2: serial-style port settings
			if ((ifFlag & 1) == 1
					|| (ifFlag & 2) == 2) {

				defPortName = "COM1";
				// Uses COM1 by default and ttyS0 when running on Linux.
				if (SystemUtils.IS_OS_LINUX) {
					defPortName = "ttyS0";
				}
				defBaudRate = "115200";
				defDataBits = "8";
				defParity = "None";
				defStopBits = "1";
				defFlowControl = "Hardware";

				// Modify-or-add keeps one property per name when the device section already
				// supplied the key. The same pattern repeats for each setting below.
				if (currentEntry.hasPropertyWithName("portName")) {
					currentEntry.modifyPropertyValue("portName", defPortName);
				} else {
					currentEntry.addProperty("portName", defPortName);
				}

				if (currentEntry.hasPropertyWithName("baudRate")) {
					currentEntry.modifyPropertyValue("baudRate", defBaudRate);
				} else {
					currentEntry.addProperty("baudRate", defBaudRate);
				}

				if (currentEntry.hasPropertyWithName("dataBits")) {
					currentEntry.modifyPropertyValue("dataBits", defDataBits);
				} else {
					currentEntry.addProperty("dataBits", defDataBits);
				}

				if (currentEntry.hasPropertyWithName("parity")) {
					currentEntry.modifyPropertyValue("parity", defParity);
				} else {
					currentEntry.addProperty("parity", defParity);
				}

				if (currentEntry.hasPropertyWithName("stopBits")) {
					currentEntry.modifyPropertyValue("stopBits", defStopBits);
				} else {
					currentEntry.addProperty("stopBits", defStopBits);
				}

				if (currentEntry.hasPropertyWithName("flowControl")) {
					currentEntry.modifyPropertyValue("flowControl", defFlowControl);
				} else {
					currentEntry.addProperty("flowControl", defFlowControl);
				}

			}
			// bits 8 and 16: network settings
			if ((ifFlag & 8) == 8
					|| (ifFlag & 16) == 16) {

				// The IP address starts empty, and socPort defaults to 9100.
				defIpAddr = "";
				defSocPort = "9100";

				if (currentEntry.hasPropertyWithName("ipAddr")) {
					currentEntry.modifyPropertyValue("ipAddr", defIpAddr);
				} else {
					currentEntry.addProperty("ipAddr", defIpAddr);
				}

				if (currentEntry.hasPropertyWithName("socPort")) {
					currentEntry.modifyPropertyValue("socPort", defSocPort);
				} else {
					currentEntry.addProperty("socPort", defSocPort);
				}

			}
		}

	}

	public JposEntryRegistry getEntryRegistry() {
		return entryRegistry;
	}

	public JposXmlRegPopulator getRegPopulator() {
		return regPopulator;
	}

	public Vector getDeviceList() {
		return entryRegistry.getEntriesList();
	}

	public Vector getDeviceList(String deviceCategory) {
		return entryRegistry.getEntriesList(deviceCategory);
	}

	public Vector getSupportedCDWDeviceList() {
		return entryRegistry.getSupportedCDWPrinterEntriesList();
	}

	public JposEntry getJposEntry(String ldn) {
		return entryRegistry.getJposEntry(ldn);
	}

	public void setCurrentDevice(String ldn) {
		currentEntry = entryRegistry.getJposEntry(ldn);
	}

	public JposEntry getCurrentEntry() {
		return currentEntry;
	}

	/**
	 * Slots are 0 = deviceCategory, 1 = NAME, 2 = logical device name, 3 = bus. With no current
	 * entry, all four stay null.
	 */
	public String[] getCurrentDeviceDisplayInformation() {
		String[] output = new String[4];

		if (currentEntry != null) {
			output[0] = currentEntry.getPropertyValue("deviceCategory").toString();
			output[1] = currentEntry.getPropertyValue("NAME").toString();
			output[2] = (currentEntry.getLogicalDeviceName());

			// Example: deviceBus "Ethernet" with Wireless "true" shows "WirelessLAN", while
			// Ethernet with Wireless "false" shows "Ethernet".
			if (currentEntry.getPropertyValue("deviceBus").toString().equals("Ethernet")
					&& Boolean.parseBoolean(currentEntry.getPropertyValue("Wireless").toString())) {
				output[3] = "WirelessLAN";
			} else {
				output[3] = (currentEntry.getPropertyValue("deviceBus").toString());
			}

		}

		return output;
	}

	/**
	 * The entry is written to disk only when a file is named. Otherwise it lives in this registry
	 * object until the next reloadEntryRegistry replaces it.
	 */
	public void addDevice(JposEntry entry) {
		entryRegistry.addJposEntry(entry);
		if (!xmlFileName.equals("")) {
			try {
				entryRegistry.save();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * currentEntry is cleared because it may refer to the entry that was just removed.
	 */
	public void removeDevice(String ldn) {
		entryRegistry.removeJposEntry(ldn);
		if (!xmlFileName.equals("")) {
			try {
				entryRegistry.save();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		currentEntry = null;
	}

	/**
	 * Writes the registry as it stands when a file is named, then clears currentEntry so the next
	 * tree selection sets it again.
	 */
	public void modifyDevice(JposEntry entry) {
		if (!xmlFileName.equals("")) {
			try {
				entryRegistry.save();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		currentEntry = null;
	}

}

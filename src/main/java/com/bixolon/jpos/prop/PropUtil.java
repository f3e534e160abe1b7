/*
 * Looks up string settings for the JavaPOS service, first in a .properties file on disk and, for
 * most lookups, then in a classpath ResourceBundle, and writes settings back as .properties files.
 * Every method is static and shares only the path constants below. Each read method picks its
 * directory by comparing DEFAULT_PROP_PATH with DIEBOLD_PROP_PATH and then builds a file name.
 * Read methods that take a default swallow any exception and return that default;
 * getDevicePropertyKeys returns null and hasKeyWithName returns false instead.
 */
package com.bixolon.jpos.prop;

import com.bixolon.jpos.util.SystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class PropUtil {
	
	//------------------------- SUPPORTED PROPERTY PACKAGE URI -------------------------//
	public final static String DevicePropertiesPackageUri = "com.bixolon.jpos.device.prop.";

	//------------------------- SUPPORT LIST PROPERTY NAME -----------------------------//
	public final static String DeviceCommonPropName = "common";
	public final static String TracePropName = "trace";
	/**
	 * Base names are passed as propName; ServiceStatistical reads its settings through
	 * StatPropName, which gives the file stat.properties or the bundle com.bixolon.jpos.prop.stat.
	 */
	public final static String StatPropName = "stat";
	public final static String PortRangePropName = "portrange";
	public final static String CommsPropName = "comms";
	
	//------------------------- Common Property Variable -------------------------------//
	public final static String CommonPropPackageUri = "com.bixolon.jpos.prop.";
	
	public final static String DEFAULT_PROP_PATH = "";
	public final static String DIEBOLD_PROP_PATH = "/etc/opt/bixolon/javapos/config/";
	
	/**
	 * Relative directory for per-device files, resolved against the process working directory, so
	 * device lookups depend on where the JVM was started.
	 */
	public final static String DEVICE_PROP_PATH = "jcl";
	public final static String DIEBOLD_DEVICE_PROP_PATH = "../inst";

	
	/**
	 * Returns one entry per name in <path>/<category>, with category used as given rather than
	 * lowercased. Each name loses its .properties suffix, and every other entry is blanked to an
	 * empty string rather than removed, so indexes match the directory listing. For example
	 * printer.properties becomes printer and readme.txt becomes an empty string. A missing
	 * directory yields a one-element array whose placeholder is blanked by the same loop, so
	 * callers must skip empty strings.
	 */
	public static String[] getDeviceList(String category) {
		String[] retVal = null;
		String propPath = DEVICE_PROP_PATH;
		if(DEFAULT_PROP_PATH.equals(DIEBOLD_PROP_PATH)) {
			propPath = DIEBOLD_DEVICE_PROP_PATH;
		}
		
		String catDirPath = propPath+SystemProperties.getFileSeparator()+category;
		File catDir = new File(catDirPath);
		if(catDir!= null && catDir.exists() && catDir.isDirectory()) {
			retVal = catDir.list();
		} else {
			retVal = new String[1];
			retVal[0] = "Empty List";
		}

		for(int i = 0 ; i < retVal.length; i++) {
			if(!retVal[i].endsWith(".properties")) {
				retVal[i] = "";
			} else {
				// Only the last dot is cut, so a.b.properties yields a.b.
				retVal[i] = retVal[i].substring(0, retVal[i].lastIndexOf("."));
			}
		}
		
		return retVal;
	}
	
	/**
	 * Reads key from a plain file only, with no ResourceBundle fallback. propPath is joined to
	 * propName without a separator, so it must end in one. If that file is absent, the bare name
	 * is retried relative to the working directory. A missing file, a missing key or any exception
	 * leaves retVal null and returns defaultValue.
	 */
	public static String getValueFromFile(String propName ,String key, String defaultValue) {
		String retVal = null;
		File file = null;
		
		String propPath = DEFAULT_PROP_PATH;
		if(DEFAULT_PROP_PATH.equals(DIEBOLD_PROP_PATH)) {
			propPath = DIEBOLD_PROP_PATH;
		}
		
		try {
			String filename = propPath + propName + ".properties";
			file = new File(filename);
			if(!file.exists()) {
				filename = propName + ".properties";
			}
			file = new File(filename);
			if (file.exists()) {
				Properties prop = new Properties();
				InputStream is = new FileInputStream(filename);
				prop.load(is);
				
				retVal = prop.getProperty(key);
			}
		} catch (IOException ex) {
		} catch (Exception e) {
		}

		if(retVal == null) {
			retVal = defaultValue;
		}
		
		return retVal;
	}

	/**
	 * Resolves key from <path>/<category lowercased>/<propName>.properties, or from
	 * <path>/<propName>.properties when category is empty. It falls back to the classpath bundle
	 * propPackageUri + propName only when that file does not exist, so a key absent from an
	 * existing file is never looked up in the bundle. A null category, a missing bundle, or a key
	 * the bundle lacks (MissingResourceException) all end in defaultValue.
	 */
	public static String getDevicePropertyValue(String category, String propPackageUri, String propName ,String key, String defaultValue) {
		String retVal = null;
		File file = null;
		
		String propPath = DEVICE_PROP_PATH;
		if(DEFAULT_PROP_PATH.equals(DIEBOLD_PROP_PATH)) {
			propPath = DIEBOLD_DEVICE_PROP_PATH;
		}
		
		try {
			String filename = propPath + SystemProperties.getFileSeparator() + propName + ".properties";
			if(!category.equals("")) {
				filename = propPath + SystemProperties.getFileSeparator() + category.toLowerCase() + SystemProperties.getFileSeparator() + propName + ".properties";
			}
			
			file = new File(filename);
			if (file.exists()) {
				Properties prop = new Properties();
				InputStream is = new FileInputStream(filename);
				prop.load(is);
				
				retVal = prop.getProperty(key);
			} else {
				ResourceBundle bundle = null;
				bundle = ResourceBundle.getBundle(propPackageUri + propName);
				retVal = bundle.getString(key);
			}
		} catch (IOException ex) {
		} catch (Exception e) {
		}

		if(retVal == null) {
			retVal = defaultValue;
		}
		
		return retVal;
	}
	
	/**
	 * Uses the same file-then-bundle lookup as getDevicePropertyValue, without a category. With a
	 * non-empty propPath the file is <propPath><separator><propName>.properties; otherwise it is
	 * just <propName>.properties in the working directory.
	 */
	public static String getPropertyValue(String propPackageUri, String propName ,String key, String defaultValue) {
		String retVal = null;
		File file = null;
		String filename = propName + ".properties";
		String propPath = DEFAULT_PROP_PATH;
		if(DEFAULT_PROP_PATH.equals(DIEBOLD_PROP_PATH)) {
			propPath = DIEBOLD_PROP_PATH;
		}
		
		if(!propPath.equals("")) {
			filename = propPath + SystemProperties.getFileSeparator() + propName + ".properties";
		}
		
		try {
			file = new File(filename);
			if (file.exists()) {
				Properties prop = new Properties();
				InputStream is = new FileInputStream(filename);
				prop.load(is);
				
				retVal = prop.getProperty(key);
			} else {
				ResourceBundle bundle = null;
				bundle = ResourceBundle.getBundle(propPackageUri + propName);
				retVal = bundle.getString(key);
			}
		} catch (IOException ex) {
		} catch (Exception e) {
		}

		if(retVal == null) {
			retVal = defaultValue;
		}
		
		return retVal;
	}
	
	/**
	 * Returns the keys of the same file or bundle that getDevicePropertyValue would read, or null
	 * when the lookup fails, since there is no default here. File keys come from Properties.keys()
	 * as Objects while bundle keys are Strings, hence the wildcard type.
	 */
	public static Enumeration<?> getDevicePropertyKeys(String category, String propPackageUri, String propName) {
		Enumeration<?> retVal = null;
		File file = null;
		
		String propPath = DEVICE_PROP_PATH;
		if(DEFAULT_PROP_PATH.equals(DIEBOLD_PROP_PATH)) {
			propPath = DIEBOLD_DEVICE_PROP_PATH;
		}
		
		try {
			String filename = propPath + SystemProperties.getFileSeparator() + propName + ".properties";
			if(!category.equals("")) {
				filename = propPath + SystemProperties.getFileSeparator() + category.toLowerCase() + SystemProperties.getFileSeparator() + propName + ".properties";
			}
			
			file = new File(filename);
			if (file.exists()) {
				Properties prop = new Properties();
				InputStream is = new FileInputStream(filename);
				prop.load(is);
				
				retVal = prop.keys();
			} else {
				ResourceBundle bundle = null;
				bundle = ResourceBundle.getBundle(propPackageUri + propName);
				retVal = bundle.getKeys();
			}
		} catch (IOException ex) {
		} catch (Exception e) {
		}

		return retVal;
	}

	
	/**
	 * Checks only the classpath bundle, never a file on disk, so a key present only in an override
	 * file reports false. Any failure, including a missing bundle, also gives false.
	 */
	public static boolean hasKeyWithName(String category, String propPackageUri, String propName, String key) {
		ResourceBundle bundle = null;

		try {
			bundle = ResourceBundle.getBundle(propPackageUri + propName);

			Enumeration<String> list = bundle.getKeys();

			while (list.hasMoreElements()) {
				String keyString = list.nextElement();
				if (key.equals(keyString)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Writes a fresh filename.properties holding just this one entry, replacing any earlier
	 * contents. filename is used as given, with no directory prefix, and errors are dropped
	 * silently.
	 */
	public static void writeProperties(String filename, String key, String value) {
		Properties prop = null;
		FileOutputStream fos = null;

		try {
			prop = new Properties();
			fos = new FileOutputStream(filename + ".properties");
			prop.setProperty(key, value);
			prop.store(fos, "");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * Stores the whole set to propPath + filename + .properties, replacing the file; as in
	 * getValueFromFile, no separator is inserted after propPath.
	 */
	public static void writeProperties(String filename, Properties prop) {
		FileOutputStream fos = null;
		
		String propPath = DEFAULT_PROP_PATH;
		if(DEFAULT_PROP_PATH.equals(DIEBOLD_PROP_PATH)) {
			propPath = DIEBOLD_PROP_PATH;
		}
		
		try {
			fos = new FileOutputStream(propPath + filename + ".properties");
			prop.store(fos, "");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
}

/*
 * Looks up configuration values by key, first from a .properties file on disk named packageUri
 * plus ".properties" and resolved against the working directory, and otherwise from a classpath
 * ResourceBundle named baseUri + packageUri. Every read catches its exceptions and returns the
 * default or null instead of throwing, so callers must handle a missing value themselves. The
 * write methods create or truncate that same file, so a later read with the same packageUri finds
 * it ahead of any bundle.
 */
package com.bixolon.jpos.prop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class PropUtil {
	/**
	 * Bundle-name prefixes: getValue, getKeys and hasKeyWithName join them directly to a name such
	 * as "trace", so each ends in a dot.
	 */
	public static final String DevicePropertiesPackageUri = "com.bixolon.jpos.device.prop.";
	public static final String DeviceCommonPropName = "common";

	public static final String TracePropName = "trace";
	public static final String StatPropName = "stat";
	public static final String PortRangePropName = "portrange";
	public static final String CommonPropPackageUri = "com.bixolon.jpos.prop.";

	/**
	 * Reads only the on-disk file and never a bundle; def is returned when the file is absent,
	 * can't be read or lacks the key.
	 */
	public static String getValueFromFile(String packageUri, String key, String def)
	{
		try
		{
			if(new File(packageUri + ".properties").exists())
			{
				Properties props = new Properties();
				String value = null;
				try {
					FileInputStream fis = new FileInputStream(packageUri + ".properties");
					props.load(fis);
					value = props.getProperty(key);
				} catch (IOException ignore) {
				} catch (Exception ignore) {
				}
				if(value != null)
					return value;
				else
					return def;
			}
			else
			{
				return def;
			}
		}
		catch (Exception ignore) {}

		// Reached only when something in the outer block throws; the result is then null rather
		// than def.
		return null;
	}


	/**
	 * Returns the raw value with no default: null for a key missing from the file, or when the
	 * bundle or key can't be found. Once the file exists, the bundle is never consulted, even for
	 * keys the file lacks.
	 */
	@SuppressWarnings("unchecked")
	public static Object getValue(String baseUri, String packageUri, String key)
	{
		try
		{
			if(new File(packageUri + ".properties").exists())
			{
				Properties props = new Properties();
				Object value = null;
				try {
					FileInputStream fis = new FileInputStream(packageUri + ".properties");
					props.load(fis);
					value = props.getProperty(key);
				} catch (IOException ignore) {
				} catch (Exception ignore) {
				}
				return value;
			}
			else
			{
				ResourceBundle resource = null;
				Object value = null;
				try
				{
					// The bundle name is baseUri joined with packageUri, while the file check uses
					// packageUri alone, e.g. bundle "com.bixolon.jpos.prop.trace" versus file
					// "trace.properties".
					resource = ResourceBundle.getBundle(baseUri + packageUri);
					value = resource.getObject(key);
				}
				catch (Exception ignore) {}
				return value;
			}
		}
		catch (Exception ignore) {}

		return null;
	}

	/**
	 * Same lookup as the Object overload, but def replaces a missing key in either source;
	 * getString also throws, and is caught here, when the bundle value is not a String.
	 */
	public static String getValue(String baseUri, String packageUri, String key, String def)
	{
		try
		{
			if(new File(packageUri + ".properties").exists())
			{
				Properties props = new Properties();
				String value = null;
				try {
					FileInputStream fis = new FileInputStream(packageUri + ".properties");
					props.load(fis);
					value = props.getProperty(key);
				} catch (IOException ignore) {
				} catch (Exception ignore) {
				}
				if(value != null)
					return value;
				else
					return def;
			}
			else
			{
				ResourceBundle resource = null;

				String value = null;
				try
				{
					resource = ResourceBundle.getBundle(baseUri + packageUri);
					value = resource.getString(key);
				}
				catch (Exception ignore) {}

				// value is still null whenever getBundle or getString threw, so any bundle failure
				// falls back to def.
				if(value == null)
					value = def;
				return value;
			}
		}
		catch (Exception ignore) {}

		return null;
	}

	/**
	 * Returns the bundle's keys, or null if the bundle can't be loaded; the on-disk file is not
	 * consulted, so keys that exist only there are not listed.
	 */
	public static Enumeration getKeys(String baseUri, String propName)
	{
		try
		{
			Enumeration key;
			ResourceBundle resource = null;

			key = null;
			try
			{
				String packageUri = baseUri + propName;
				resource = ResourceBundle.getBundle(packageUri);
				key = resource.getKeys();
			}
			catch (Exception ignore) {}
			return key;
		}
		catch (Exception ignore) {}
		return null;
	}
	
	/**
	 * Walks the bundle's keys one by one; false when the bundle is missing. Like getKeys, this
	 * ignores the on-disk file.
	 */
	public static boolean hasKeyWithName(String baseUri, String propName, String keyName)
	{
		try
		{
			ResourceBundle resource = null;

			try 
			{
				String packageUri = baseUri + propName;
				resource = ResourceBundle.getBundle(packageUri);
				Enumeration keyList = resource.getKeys();
				
				while (keyList.hasMoreElements()) {
					String key = (String) keyList.nextElement();
					if (keyName.equals(key)) {
						return true;
					}
				}
				return false;
			}
			catch (Exception ignore) {}
			return false;
		}
		catch (Exception ignore) {}
		return false;
	}


	/**
	 * Replaces the whole file with this single key, so any keys it held before are dropped; open
	 * and write failures are ignored.
	 */
	public static void writeProperties(String packageUri, String key, String value)
	{
		FileOutputStream fos = null;
		try {
			Properties props = new Properties();
			fos = new FileOutputStream(packageUri + ".properties");

			props.setProperty(key, value);
			props.store(fos, "");
		} catch (FileNotFoundException ignore) {
		} catch (IOException ignore) {
		}
	}

	/**
	 * Stores props as the complete file content, replacing what was there.
	 */
	public static void writeProperties(String packageUri, Properties props)
	{
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(packageUri + ".properties");
			props.store(fos, "");
		} catch (FileNotFoundException ignore) {
		} catch (IOException ignore) {
		}

	}


}

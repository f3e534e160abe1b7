/*
 * Holds the output settings for a statistics dump, read once from the "stat" configuration when
 * the shared instance is first created, and writes the content string to a file in the configured
 * directory. The two set methods are gated by the posdevice and inventory flags, and writeFile
 * chooses the file name from the overwrite flag.
 */
package com.bixolon.jpos.stat;

import com.bixolon.jpos.prop.PropUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ServiceStatistical {
	private String propName = "";
	
	private String saveDirectory;
	private String fileName;
	private String fileExtension;
	private boolean posDevice;
	private boolean inventory;
	private boolean overwrite;
	
	private String content = "";

	private static ServiceStatistical instance;

	public static ServiceStatistical getInstance()
	{
		if (instance == null)
		{
			instance = new ServiceStatistical();
		}
		return instance;
	}

	private ServiceStatistical() 
	{
		
		propName = PropUtil.StatPropName;
		init();
	}
	
	private void init()
	{
		// Default is <working dir>/bxllog/; a configured value gets a trailing separator added
		// when it lacks one, so file names can be appended directly.
		String sysdir = System.getProperty("user.dir") + System.getProperty("file.separator")
				+ "bxl" + "log" + System.getProperty("file.separator");
		saveDirectory = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "SaveDirectory", sysdir);
		if (saveDirectory.endsWith(System.getProperty("file.separator")) == false)
		{
			saveDirectory += System.getProperty("file.separator");
		}
		
		fileName = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "Filename", "jpos.log");
		// Splits at the last dot only when it sits past index 0: "jpos.log" gives "jpos" and
		// ".log", while "jpos" or ".log" keep the whole string as the name with no extension.
		if (fileName.lastIndexOf(".") > 0)
		{
			fileExtension = fileName.substring(fileName.lastIndexOf("."));
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
		}
		else
			fileExtension = "";
		String posdev = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "posdevice", "false");
		posDevice = Boolean.parseBoolean(posdev);
		
		String inven = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "inventory", "false");
		inventory = Boolean.parseBoolean(inven);
		
		// Overwrite defaults to true; Boolean.parseBoolean treats anything but a case-insensitive
		// "true" as false.
		String overw = PropUtil.getValue(PropUtil.CommonPropPackageUri, propName, "overwrite", "true");
		overwrite = Boolean.parseBoolean(overw);
	}
	
	//================================================================================
	public void setBasicInformation(String data)
	{
		if (inventory)
		{
			System.out.println("");
		}
	}
	public void setPortInformation(String data)
	{
		if (posDevice)
		{
			System.out.println("");
		}
	}
	
	//================================================================================
	public void writeFile()
	{
		FileOutputStream fos = null;

		try
		{
			String absolutePath = "";
			// With overwrite off, each call targets a new name stamped to the second, e.g.
			// jpos_yyMMddHHmmss.log, so two calls within the same second still share one file.
			if (overwrite)
			{
				absolutePath = saveDirectory + fileName + fileExtension;
			}
			else
			{
				SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
				String fileTime = format.format(new Date());
				absolutePath = saveDirectory + fileName + "_" + fileTime + fileExtension;
			}
			File file = new File(absolutePath);
			// Append is false, so an existing file with the same name is truncated before content
			// is written.
			fos = new FileOutputStream(file, false);
			
			fos.write(content.getBytes());
			fos.flush();
			fos.close();
		}
		catch (IOException ignore) {}
	}
}

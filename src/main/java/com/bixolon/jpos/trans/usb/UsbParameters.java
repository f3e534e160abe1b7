/*
 * Holds USB connection settings read from a JposEntry. The vendor id, product id, vendor name and
 * model name serve the Windows path, and the printer model number and PnP name serve the Linux
 * path; UsbConnection.open picks one set by operating system.
 */
package com.bixolon.jpos.trans.usb;

import com.bixolon.jpos.trans.protocol.IPortParameters;

import jpos.config.JposEntry;

public class UsbParameters implements IPortParameters
{
	//Windows
    private String vid;
	private String pid;
	private String vendorName;
	private String modelName;
	
	//Linux
	private int printerModel;
	private String PnPName;
	
	public UsbParameters()
	{
	}
	
    public int getPrinterModel()
    {
        return printerModel;
    }
    
    public synchronized void setJposEntry(JposEntry jposEntry)
	{
        vid        = (String) jposEntry.getPropertyValue("vid");
        pid        = (String) jposEntry.getPropertyValue("pid");
		vendorName = (String) jposEntry.getPropertyValue("vendorName");
		modelName  = (String) jposEntry.getPropertyValue("NAME");
		// The printerModel property is turned to text and parsed, so it must be integer text such
		// as "3" or parseInt throws NumberFormatException.
		printerModel = Integer.parseInt(jposEntry.getPropertyValue("printerModel").toString());
		PnPName    = (String) jposEntry.getPropertyValue("PNP_NAME");
	}
	
    public String getVid()
    {
        return vid;
    }
    
    public String getPid()
    {
        return pid;
    }
    
    public String getVendorName()
    {
        return vendorName;
    }
    
    public String getModelName()
    {
        return modelName;
    }
    
    public String getPnPName()
    {
        return PnPName;
    }
}

/*
 * Holds the cash drawer property fields shared by the service classes, plus two checks on them.
 * The printer model setter derives duplexModel, and checkPreCondition turns the claim and enable
 * flags into JposException errors.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.common.BaseOfService;
import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;

public class CashdrawerPropertiesService extends BaseOfService {

	protected boolean autoDisable;

	protected boolean capCompareFirmwareVersion;

	protected int capPowerReporting;

	protected boolean capStatisticsReporting;

	protected boolean capUpdateStatistics;

	protected boolean capUpdateFirmware;

	protected String checkHealthText;

	protected boolean claimed;

	protected int dataCount;

	protected boolean dataEventEnabled;

	protected boolean deviceEnabled;

	protected boolean freezeEvents;

	protected int outputID;

	protected int powerNotify;

	protected int powerState;

	protected int state;

	protected String deviceControlDescription;

	protected int deviceControlVersion;

	protected String deviceServiceDescription;

	protected int deviceServiceVersion;

	protected String physicalDeviceDescription;

	protected String physicalDeviceName;

	protected boolean capStatus;

	protected boolean capStatusMultiDrawerDetect;

	protected boolean drawerOpened;

	protected int pinNumber;

	protected int onTime;

	protected int offTime;

	protected String closeStatusPhaser;

	protected int printerModel;

	protected boolean duplexModel = true;

	// checkPreCondition argument flags
	final int CHECK_CLAIMED = 1;
	/**
	 * CHECK_ENABLED equals 3, so it also carries the claim bit, and a caller passing it is checked
	 * for claim first.
	 */
	final int CHECK_ENABLED = 2 | CHECK_CLAIMED;
	final int CHECK_RESERVED = 4;
	
	public int getPrinterModel() {
		return printerModel;
	}

	public void setPrinterModel(int printerModel) {
		this.printerModel = printerModel;
		
		// A model whose remainder by 100 is 11, such as 11, 111 or 211, is not duplex. Any other
		// model is duplex, including -11, whose remainder is -11.
		if (printerModel % 100 == 11)
			duplexModel = false;
		else
			duplexModel = true;
	}
	
	public boolean isDuplexModel() {
		return duplexModel;
	}
	
	/**
	 * Passing CHECK_CLAIMED (1) tests only claimed, since 1 & 3 is not 3. Passing CHECK_ENABLED
	 * (3) tests claimed and then deviceEnabled. The CHECK_RESERVED bit is never tested.
	 */
	public void checkPreCondition(int pre) throws JposException 
	{
		if ((CHECK_CLAIMED & pre) == CHECK_CLAIMED)
		{
			if(!claimed)
			{
				ServiceTracer.getInstance().writeError(this, "device is not claim.");
				throw new JposException(JposConst.JPOS_E_NOTCLAIMED, "device is not claim");
			}
		}
		if ((CHECK_ENABLED & pre) == CHECK_ENABLED)
		{
			if(!deviceEnabled)
			{
				ServiceTracer.getInstance().writeError(this, "device is disabled.");
				throw new JposException(JposConst.JPOS_E_DISABLED, "device is not claim");
			}
		}		
	}
}

/*
 * Holds the cash drawer properties on top of the common property manager. Most accessors are
 * synchronized, so a value set on one thread is seen by another; waitForDrawerClose relies on this
 * while it polls drawerOpened.
 */
package com.bixolon.jpos.services.cashdrawer;

import com.bixolon.jpos.services.common.CommonPropertyManager;

public class CashdrawerPropertyManager extends CommonPropertyManager implements
		ICashdrawerPropertyManager {

	private boolean capStatus;
	private boolean capStatusMultiDrawerDetect;
	private boolean drawerOpened;
	private int pinNumber;
	private int onTime;
	private int offTime;
	/**
	 * Compared with HIGH_IS_CLOSE; it must be set before getCloseStatusIsHigh is called.
	 */
	private String closeStatusPhaser;
	
	public synchronized boolean isCapStatus() {
		return capStatus;
	}

	public synchronized void setCapStatus(boolean capStatus) {
		this.capStatus = capStatus;
	}

	public synchronized boolean isCapStatusMultiDrawerDetect() {
		return capStatusMultiDrawerDetect;
	}

	public synchronized void setCapStatusMultiDrawerDetect(
			boolean capStatusMultiDrawerDetect) {
		this.capStatusMultiDrawerDetect = capStatusMultiDrawerDetect;
	}

	public synchronized boolean isDrawerOpened() {
		return drawerOpened;
	}

	public synchronized void setDrawerOpened(boolean drawerOpended) {
		this.drawerOpened = drawerOpended;
	}

	public synchronized boolean getCloseStatusIsHigh() {
		// The comparison ignores case: "HIGH" or "high" gives true, while "low" or any other text
		// gives false.
		return closeStatusPhaser.equalsIgnoreCase(HIGH_IS_CLOSE)? true : false;
	}

	public void setCloseStatusPhaser(String closeStatusPhaser) {
		this.closeStatusPhaser = closeStatusPhaser;
	}

	public synchronized int getPinNumber() {
		return pinNumber;
	}

	public synchronized void setPinNumber(int pinNumber) {
		this.pinNumber = pinNumber;
	}

	public synchronized int getOffTime() {
		return offTime;
	}

	public synchronized void setOffTime(int offTime) {
		this.offTime = offTime;
	}

	public synchronized int getOnTime() {
		return onTime;
	}

	public synchronized void setOnTime(int onTime) {
		this.onTime = onTime;
	}
		
	public synchronized void setLinkedPrinterModel(int linkedPrinterModel) {
		// The linked printer model is stored in the inherited printer model field, so
		// getLinkedPrinterModel and the common printer model report one value.
		setPrinterModel(linkedPrinterModel);
	}

	public synchronized int getLinkedPrinterModel() {
		return printerModel;
	}

}

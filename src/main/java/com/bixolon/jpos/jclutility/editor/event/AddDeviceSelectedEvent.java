/*
 * Immutable event that carries the device name, category and linked logical device name of a
 * device chosen for adding. It is passed to DeviceSelectedEventListener, and its source is the
 * object that raised it.
 */
package com.bixolon.jpos.jclutility.editor.event;

import java.util.EventObject;

public class AddDeviceSelectedEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private String deviceName;
	private String deviceCategory;
	private String linkedLDN;

	public AddDeviceSelectedEvent(Object source, String deviceName, String deviceCategory, String linkedLDN) {
		super(source);
		this.deviceName = deviceName;
		this.deviceCategory = deviceCategory;
		this.linkedLDN = linkedLDN;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceCategory() {
		return deviceCategory;
	}
	
	public String getLinkedLDN() {
		return linkedLDN;
	}
}

/*
 * Callback that receives an AddDeviceSelectedEvent through addDeviceSelected.
 */
package com.bixolon.jpos.jclutility.editor.event;

import java.util.EventListener;

public interface DeviceSelectedEventListener extends EventListener {
	public void addDeviceSelected(AddDeviceSelectedEvent evt);
}

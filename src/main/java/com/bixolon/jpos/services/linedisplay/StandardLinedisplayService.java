/*
 * Concrete line display service at the end of the version chain. It adds power-state tracking with
 * event queuing, and conversion of text to bytes in the current character set.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.services.util.charset.CodePageManager;
import com.bixolon.jpos.trace.ServiceTracer;

import java.io.UnsupportedEncodingException;

import jpos.JposConst;
import jpos.events.StatusUpdateEvent;

public class StandardLinedisplayService extends LinedisplayService19 {

	/**
	 * Does nothing while the device is disabled or capPowerReporting is NONE. A repeated state
	 * queues nothing, and a changed state is stored even when powerNotify is disabled.
	 */
	public void checkPowerState(int currentPower) {
		if (deviceEnabled == false)
			return;

		if (capPowerReporting != JposConst.JPOS_PR_NONE) {
			if (this.powerState != currentPower) {
				this.powerState = currentPower;
				if (powerNotify == JposConst.JPOS_PN_ENABLED) {
					StatusUpdateEvent statusUpdateEvent = new StatusUpdateEvent(this, this.powerState);
					addEventQueue(statusUpdateEvent);
				}
			}
		}
	}

	public byte[] getMapCodepageByte(String srcStr) {
		return getMapCodepage(srcStr);
	}

	private byte[] getMapCodepage(String srcStr) {
		byte[] ret = null;

		// An empty string yields null rather than an empty array.
		if (srcStr.equals("")) {
			return ret;
		}

		try {
			ret = CodePageManager.getBytes(srcStr, this.getCharacterSet());
		} catch (UnsupportedEncodingException e) {
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"current Characterset : " + this.getCharacterSet());
			ServiceTracer.getInstance().writeLog(logicalName, this,
					"UnsupportedEncodingException in getMapCodepageByte : " + e.getMessage());
			// If the current character set has no encoding, this falls back to String.getBytes
			// with the platform default charset.
			ret = srcStr.getBytes();
		}
		return ret;
	}
}

/*
 * Adds the power-reporting properties on top of LinedisplayService12, reading fields held by the
 * base classes. setPowerNotify checks deviceEnabled, capPowerReporting and the requested value
 * before storing it. StandardLinedisplayService.checkPowerState later reads powerNotify to decide
 * whether to queue events.
 */
package com.bixolon.jpos.services.linedisplay;

import com.bixolon.jpos.trace.ServiceTracer;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.LineDisplayService13;

public class LinedisplayService13 extends LinedisplayService12 implements LineDisplayService13 {

	@Override
	public int getCapPowerReporting() throws JposException {
		return capPowerReporting;
	}

	@Override
	public int getPowerNotify() throws JposException {
		return powerNotify;
	}

	@Override
	public void setPowerNotify(int powerNotify) throws JposException {

		ServiceTracer.getInstance().writeLog(logicalName, this, "+setPowerNotify <powerNotify: " + powerNotify + ">");

		// All three checks run before a single checkResultCode call, so the last one that matches
		// sets the codes. For example, an invalid value reports extended code 301 even when
		// capPowerReporting is NONE, which alone would give 302.
		if (deviceEnabled == true
				|| ((powerNotify != JposConst.JPOS_PN_DISABLED) && (powerNotify != JposConst.JPOS_PN_ENABLED))) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
		}

		if (capPowerReporting == JposConst.JPOS_PR_NONE) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 302;
		}

		if ((powerNotify != JposConst.JPOS_PN_DISABLED) && (powerNotify != JposConst.JPOS_PN_ENABLED)) {
			resultCode = JposConst.JPOS_E_ILLEGAL;
			resultCodeExtended = 301;
		}

		checkResultCode();

		if (powerNotify == JposConst.JPOS_PN_ENABLED)
			setFreezeEvents(true);

		this.powerNotify = powerNotify;

		resultCode = JposConst.JPOS_SUCCESS;
		ServiceTracer.getInstance().writeLog(logicalName, this, "-setPowerNotify <powerNotify: " + powerNotify + ">");
	}

	@Override
	public int getPowerState() throws JposException {
		return powerState;
	}
}

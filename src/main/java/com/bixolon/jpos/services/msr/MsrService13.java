/*
 * Adds the JavaPOS 1.3 power-reporting properties as direct field access. The power state itself
 * changes only through setPowerState, as checkPowerState does.
 */
package com.bixolon.jpos.services.msr;

import jpos.services.MSRService13;

public class MsrService13 extends MsrService12 implements MSRService13 {

	public MsrService13() {

	}

	@Override
	public int getCapPowerReporting() {
		return capPowerReporting;
	}

	@Override
	public int getPowerNotify() {
		return powerNotify;
	}

	@Override
	public int getPowerState() {
		return powerState;
	}

	@Override
	public void setPowerNotify(int powerNotify) {
		this.powerNotify = powerNotify;
	}
}

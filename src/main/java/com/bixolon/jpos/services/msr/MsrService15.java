/*
 * Adds the JavaPOS 1.5 members as fixed replies: sentinel transmission reads false, track 4 data
 * is null, and the setter ignores its input.
 */
package com.bixolon.jpos.services.msr;

import jpos.services.MSRService15;

public class MsrService15 extends MsrService14 implements MSRService15 {
	public boolean getCapTransmitSentinels() {
		return false;
	}

	public boolean getTransmitSentinels() {
		return false;
	}

	public byte[] getTrack4Data() {
		return null;
	}

	public void setTransmitSentinels(boolean sentinels) {

	}
}

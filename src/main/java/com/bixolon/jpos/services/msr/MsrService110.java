/*
 * Adds the JavaPOS 1.10 MSR members as fixed replies: no writable tracks and an encoding length of
 * zero. setTracksToWrite and clearInputProperties do nothing, and writeTracks always throws
 * JPOS_E_ILLEGAL.
 */
package com.bixolon.jpos.services.msr;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService110;

public class MsrService110 extends MsrService19 implements MSRService110 {

	@Override
	public int getCapWritableTracks() {
		return 0;
	}

	@Override
	public int getEncodingMaxLength() {
		return 0;
	}

	@Override
	public int getTracksToWrite() {
		return 0;
	}

	@Override
	public void setTracksToWrite(int tracksToWrite) {

	}

	@Override
	public void clearInputProperties() {
	}

	@Override
	public void writeTracks(byte[][] data, int timeout) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}
}

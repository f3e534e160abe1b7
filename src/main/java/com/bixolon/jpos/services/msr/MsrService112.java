/*
 * Adds the JavaPOS 1.12 MSR security members as fixed replies. Apart from getWriteCardType, the
 * getters for capabilities, authentication and encrypted track data return 0, false or null. The
 * setters ignore their arguments. Every method that would act on the device, its card properties
 * or its keys throws a JposException with JPOS_E_ILLEGAL. Nothing here reads or changes device
 * state.
 */
package com.bixolon.jpos.services.msr;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService112;

public class MsrService112 extends MsrService111 implements MSRService112 {

	@Override
	public String getCapCardAuthentication() {
		return null;
	}

	@Override
	public int getCapDataEncryption() {
		return 0;
	}

	@Override
	public int getCapDeviceAuthentication() {
		return 0;
	}

	@Override
	public byte[] getAdditionalSecurityInformation() {
		return null;
	}

	@Override
	public boolean getCapTrackDataMasking() {
		return false;
	}

	@Override
	public byte[] getCardAuthenticationData() {
		return null;
	}

	@Override
	public int getCardAuthenticationDataLength() {
		return 0;
	}

	@Override
	public String getCardPropertyList() {
		return null;
	}

	@Override
	public String getCardType() {
		return null;
	}

	@Override
	public String getCardTypeList() {
		return null;
	}

	@Override
	public int getDataEncryptionAlgorithm() {
		return 0;
	}

	@Override
	public boolean getDeviceAuthenticated() {
		return false;
	}

	@Override
	public int getDeviceAuthenticationProtocol() {
		return 0;
	}

	/**
	 * Encrypted data for tracks 1 to 4 is always null with length 0, so callers see no encrypted
	 * copy of any track.
	 */
	@Override
	public byte[] getTrack1EncryptedData() {
		return null;
	}

	@Override
	public int getTrack1EncryptedDataLength() {
		return 0;
	}

	@Override
	public byte[] getTrack2EncryptedData() {
		return null;
	}

	@Override
	public int getTrack2EncryptedDataLength() {
		return 0;
	}

	@Override
	public byte[] getTrack3EncryptedData() {
		return null;
	}

	@Override
	public int getTrack3EncryptedDataLength() {
		return 0;
	}

	@Override
	public byte[] getTrack4EncryptedData() {
		return null;
	}

	@Override
	public int getTrack4EncryptedDataLength() {
		return 0;
	}

	/**
	 * This is the only getter here that reads a field. setWriteCardType below ignores its
	 * argument, so this returns whatever value the writeCardType field already holds.
	 */
	@Override
	public String getWriteCardType() {
		return writeCardType;
	}

	@Override
	public void retrieveCardProperty(String propertyName, String[] pProperty) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void retrieveDeviceAuthenticationData(byte[] data) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void authenticateDevice(byte[] bytes) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void deauthenticateDevice(byte[] bytes) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

	@Override
	public void setDataEncryptionAlgorithm(int cryptoAlgorithm) {

	}

	@Override
	public void setWriteCardType(String writeCardType) {
	}

	/**
	 * Key updates are refused like the other device operations, whatever key id or value is
	 * passed.
	 */
	@Override
	public void updateKey(String sKey_id, String sKey_value) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "Device does not support this method in current service");
	}

}

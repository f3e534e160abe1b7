/*
 * Implements the JavaPOS MSR 1.2 service contract on top of MsrBaseService, reading and writing
 * fields inherited from that base class. Getters hand back the current field values directly.
 * Setters store values as given, with two exceptions: clearing decodeData also clears
 * parseDecodeData, and errorReportingType accepts only 0 or 1. clearInput empties the queued data
 * and zeroes dataCount together.
 */
package com.bixolon.jpos.services.msr;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.MSRService12;

public class MsrService12 extends MsrBaseService implements MSRService12 {
	@Override
	public void clearInput() throws JposException {
		// The queue and dataCount are reset together so the reported count matches the now-empty
		// queue.
		msrDataQ.clear();
		dataCount = 0;
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public boolean getAutoDisable() {
		return autoDisable;
	}

	@Override
	public boolean getCapISO() {
		return capISO;
	}

	@Override
	public boolean getCapJISOne() {
		return capJISOne;
	}

	@Override
	public boolean getCapJISTwo() {
		return capJISTwo;
	}

	@Override
	public int getDataCount() {
		return dataCount;
	}

	@Override
	public boolean getDataEventEnabled() {
		return dataEventEnabled;
	}

	@Override
	public boolean getDecodeData() {
		return decodeData;
	}

	@Override
	public int getErrorReportingType() {
		return errorReportingType;
	}

	@Override
	public String getExpirationDate() {
		return expirationDate;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getMiddleInitial() {
		return middleInitial;
	}

	@Override
	public boolean getParseDecodeData() {
		return parseDecodeData;
	}

	@Override
	public String getServiceCode() {
		return serviceCode;
	}

	@Override
	public String getSuffix() {
		return suffix;
	}

	@Override
	public String getSurname() {
		return surname;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * The stored array itself is returned, so a caller holding it sees the same bytes the service
	 * holds.
	 */
	@Override
	public byte[] getTrack1Data() {
		return track1Data;
	}

	@Override
	public byte[] getTrack1DiscretionaryData() {
		return track1DiscretionaryData;
	}

	@Override
	public byte[] getTrack2Data() {
		return track2Data;
	}

	@Override
	public byte[] getTrack2DiscretionaryData() {
		return track2DiscretionaryData;
	}

	@Override
	public byte[] getTrack3Data() {
		return track3Data;
	}

	@Override
	public int getTracksToRead() {
		return this.tracksToRead;
	}

	@Override
	public void setAutoDisable(boolean autoDisable) {
		this.autoDisable = autoDisable;
	}

	@Override
	public void setDataEventEnabled(boolean dataEventEnabled) {
		this.dataEventEnabled = dataEventEnabled;
	}

	@Override
	public void setDecodeData(boolean decodeData) {
		// Turning decoding off forces parseDecodeData off, while turning it on leaves
		// parseDecodeData as it was.
		if (decodeData == false) {
			this.parseDecodeData = false;
		}
		this.decodeData = decodeData;
	}

	@Override
	public void setErrorReportingType(int errorReportingType) throws JposException {
		// For example, 2 or -1 throws JPOS_E_ILLEGAL and leaves the previous value in place.
		if (errorReportingType != 0 && errorReportingType != 1) {
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid errorReportingType<" + errorReportingType + ">");
		}
		this.errorReportingType = errorReportingType;
	}

	@Override
	public void setParseDecodeData(boolean parseDecodeData) {
		// No check against decodeData is made here, so this can become true while decodeData is
		// false.
		this.parseDecodeData = parseDecodeData;
	}

	@Override
	public void setTracksToRead(int tracksToRead) {
		// Any int is stored as given, with no range check.
		this.tracksToRead = tracksToRead;
	}
}

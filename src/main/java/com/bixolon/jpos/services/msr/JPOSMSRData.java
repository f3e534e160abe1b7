package com.bixolon.jpos.services.msr;

/**
 * One swipe waiting in the data queue of the MSR service until its DataEvent is delivered.
 * (Written for the build: no copy of this class stands in the first commit.)
 */
class JPOSMSRData {
	private String track1;
	private String track2;
	private String track3;
	private String track4;
	/**
	 * Track lengths, one per byte, with track 1 lowest. This is also the DataEvent status.
	 */
	private int status;
	/**
	 * Sequence number of this swipe's DataEvent. Stays 0 if no event was made.
	 */
	private long sequenceNumber;

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public void setTrack4(String track4) {
		this.track4 = track4;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}

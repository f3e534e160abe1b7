/*
 * Pairs a result code with its extended result code. The no-argument constructor sets both to
 * zero.
 */
package com.bixolon.jpos.services.labelprinter;

class ResultCodeData {
	public int resultCode;
	public int resultCodeExtended;

	public ResultCodeData() {
		resultCode = 0;
		resultCodeExtended = 0;
	}
	public ResultCodeData(int inResultCode, int inResultCodeExtended) {
		resultCode = inResultCode;
		resultCodeExtended = inResultCodeExtended;
	}
}

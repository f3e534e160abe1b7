/*
 * Bit-flag device type codes, distinct powers of two so sums combine.
 */
package com.bixolon.jpos.services.common;

public interface DeviceTypeConst {
	int POSPRINTER = 0x0001;
	int CASHDRAWER = 0x0002;
	int LINEDISPLAY = 0x0004;
	int MSR = 0x0008;
	int SMARTCARDRW = 0x0010;
}

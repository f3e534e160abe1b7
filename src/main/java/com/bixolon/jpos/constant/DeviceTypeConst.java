/*
 * Device type flags, each a different single bit, so OR-able into masks.
 */
package com.bixolon.jpos.constant;

public interface DeviceTypeConst
{
	int POSPRINTER = 0x00000001;
	int CASHDRAWER = 0x00000002;
	int LINEDISPLAY = 0x00000004;
	int MSR = 0x00000008;
	int SMARTCARDRW = 0x00000010;
	int LABELPRINTER = 0x00000020;
}

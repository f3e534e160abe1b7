/*
 * Port types are single-bit flags, so they can be combined with OR; for example SERIAL|USB gives
 * 0x05.
 */
package com.bixolon.jpos.jclutility.editor.constant;

public class PortTypeConst {
	public static final int SERIAL = 0x01;
	public static final int BLUETOOTH = 0x02;
	public static final int USB = 0x04;
	public static final int ETHERNET = 0x08;
	public static final int WIRELESSLAN = 0x10;
}

/*
 * Groups named int constants for printer property settings; every constant here is 0, so they can
 * be told apart only by name, not by value.
 */
package com.bixolon.jpos.test;

public class SetPropertyConst {

	public static final int MAP_MODE = 0;
	public static final int CHARACTER_SET = 0;
	public static final int MAP_CHARACTER_SET = 0;
	
	public static final int FLAG_WHEN_IDLE = 0;
	public static final int ROTATE_SPECIAL = 0;
	public static final int REC_LINE_CHAR = 0;
	public static final int REC_LINE_HEIGHT = 0;
	public static final int REC_LINE_SPACING = 0;
	public static final int REC_LINE_QUALITY = 0;
}

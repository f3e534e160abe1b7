/*
 * Holds one font's type, name, width, height, gap and ASCII cell size. The constructor sets all of
 * these fields, and all of them are public and mutable.
 */
package com.bixolon.jpos.services.labelprinter.command;

class LabelFont {
	public int fontType;
	public String fontName;
	public int fontWidth;
	public int fontHeight;
	public int fontGap;
	public int asciiWidth;
	public int asciiHeight;
	
	public LabelFont(int type, String name, int width, int height, int gap, int ascii_width, int ascii_height) {
		fontType = type;
		fontName = name;
		fontWidth = width;
		fontHeight = height;
		fontGap = gap;
		asciiWidth = ascii_width;
		asciiHeight = ascii_height;
	}

}

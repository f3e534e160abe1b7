/*
 * Stores the parameters for a barcode print request and validates them. checkValidateParameter
 * runs the station, alignment, size, text-position and empty-data checks in that order, so the
 * first failing check decides the exception.
 */
package com.bixolon.jpos.services.labelprinter.command;

import jpos.JposConst;
import jpos.JposException;

public class LabelBarcodeCommand extends LabelCommandGenerator {
	private int station;
	private String data;
	private int height;
	private int width;
	private int alignment;
	private int textPosition;
	private int recLineWidth;
	
	public LabelBarcodeCommand(int station, String data, int symbology, int height, int width, int alignment, int textPosition, int maxWidth) {
		this.station = station;
		this.data = data;
		this.height = height;
		this.width = width;
		this.alignment = alignment;
		this.textPosition = textPosition;
		this.recLineWidth = maxWidth;
	}
	
	private void checkWidthandHeight() throws JposException {
		// The width must be from 1 up to the maxWidth constructor argument. The height must be
		// from 1 to 255.
		if(width <= 0 || width > recLineWidth)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Width is invalid value");
		if(height <= 0 || height > 255 )
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Height is invalid value");
	}
	
	private void checkHRIPosition()	throws JposException {		
		// Valid text positions are 0 to 2 and -13 to -11. For example, -12 and 1 pass, while -5,
		// -14 and 3 fail.
		if( textPosition > 2 || textPosition < -13 || (textPosition > -11 && textPosition < 0) )
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Wrong textPosition");		
	}
	
	private void checkEmptyData() throws JposException {
		if( data.length() == 0 )
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode data is empty");
	}

	/**
	 * Overrides the base class's empty validation. The station and alignment checks come from
	 * LabelCommandGenerator.
	 */
	@Override
	public void checkValidateParameter() throws JposException {
		checkStation(station);
		checkAlignment(alignment);
		checkWidthandHeight();
		checkHRIPosition();
		checkEmptyData();
	}
}

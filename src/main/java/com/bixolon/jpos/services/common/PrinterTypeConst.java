package com.bixolon.jpos.services.common;

public interface PrinterTypeConst {
	/**
	 * Printer head type codes, with 1 for dot and 2 for thermal.
	 */
	int Dot = 1;
	
	/**
	 * Standard Thermal Printer.
	 */
	int Thermal = 2;
}

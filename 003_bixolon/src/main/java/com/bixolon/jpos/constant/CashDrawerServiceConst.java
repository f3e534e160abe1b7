/*
 * Cash drawer property names, setting keys, two pin numbers and low/high close values, added to
 * the inherited JposServiceConst constants.
 */
package com.bixolon.jpos.constant;

public interface CashDrawerServiceConst extends JposServiceConst{
	String CAPSTATUS = "CapStatus";
	String CAPSTATUSMULTIDRAWERDETECT = "CapStatusMultiDrawerDetect";
	String DRAWEROPENED = "DrawerOpened";
	
	int PIN_NUMBER_2 = 2;
	int PIN_NUMBER_5 = 5;
	String LOW_IS_CLOSE = "low";
	String HIGH_IS_CLOSE = "high";

	String PIN_NUMBER = "pinNumber";
	String CLOSE_STATUS_PHASER = "closeStatusPhaser";
	String ON_TIME = "onTime";
	String OFF_TIME = "offTime";

	/**
	 * Same text as JposServiceConst.PRINTERMODEL, so both constants name one key.
	 */
	String LINKED_PRINTER_NUMBER = "linkedPrinter";
	String LINKED_MODEL_NAME = "linkedModel";
}

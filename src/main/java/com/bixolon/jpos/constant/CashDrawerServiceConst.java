/*
 * Names and fixed values for a cash drawer service: string keys for its capabilities, its
 * drawer-state property and its settings, plus two pin numbers and two close-level words; as
 * interface fields each is implicitly public, static and final.
 */
package com.bixolon.jpos.constant;

public interface CashDrawerServiceConst extends JposServiceConst {

    /*Capabilities*/
    public static final String CAPSTATUS = "CapStatus";
    public static final String CAPSTATUSMULTIDRAWERDETECT = "CapStatusMultiDrawerDetect";

    /*Device Control Properties*/
    public static final String DRAWEROPENED = "DrawerOpened";

    /**
     * These are compile-time constants, which are copied into each class that uses them, so a
     * changed value takes effect only after those classes are recompiled.
     */
    public static final int PIN_NUMBER_2 = 2;
    public static final int PIN_NUMBER_5 = 5;
    public static final String LOW_IS_CLOSE = "low";
    public static final String HIGH_IS_CLOSE = "high";
    public static final String PIN_NUMBER = "pinNumber";
    public static final String CLOSE_STATUS_PHASER = "closeStatusPhaser";
    public static final String ON_TIME = "onTime";
    public static final String OFF_TIME = "offTime";
    public static final String LINKED_PRINTER_NUMBER= "linkedPrinter";
    public static final String LINKED_MODEL_NAME = "linkedModel";
    public static final String USE_REALTIME_COMMAND = "useRealTimeCommand";

}

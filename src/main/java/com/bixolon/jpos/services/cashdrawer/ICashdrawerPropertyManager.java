/*
 * Supplies pin numbers, close-level words and property key names for the cash drawer. Pins 2 and 5
 * are the only values openDrawer accepts, and getCloseStatusIsHigh compares against HIGH_IS_CLOSE.
 */
package com.bixolon.jpos.services.cashdrawer;

interface ICashdrawerPropertyManager {

    public final int PIN_NUMBER_2 = 0x02;
    public final int PIN_NUMBER_5 = 0x05;
    public final String LOW_IS_CLOSE = "low";
    public final String HIGH_IS_CLOSE = "high";

    public final String PIN_NUMBER = "pinNumber";
    public final String CLOSE_PHASER = "closeStatusPhaser";
    public final String ON_TIME = "onTime";
    public final String OFF_TIME = "offTime";

    public final String CAPSTATUS = "CapStatus";
    public final String CAPSTATUSMULTIDRAWERDETECT = "CapStatusMultiDrawerDetect";
    public final String DRAWEROPENED = "DrawerOpened";

}

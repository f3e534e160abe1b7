/*
 * Cash drawer service taking all its behaviour unchanged from BIXOLONCashDrawer.
 */
package com.torrafen.jpos.services.cashdrawer;

import com.bixolon.jpos.services.cashdrawer.BIXOLONCashDrawer;

public class SENORCashDrawer extends BIXOLONCashDrawer 
{
}

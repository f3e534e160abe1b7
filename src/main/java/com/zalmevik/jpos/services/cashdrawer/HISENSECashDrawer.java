/*
 * Cash drawer service taking all its behaviour unchanged from BIXOLONCashDrawer.
 */
package com.zalmevik.jpos.services.cashdrawer;

import com.bixolon.jpos.services.cashdrawer.BIXOLONCashDrawer;

public class HISENSECashDrawer extends BIXOLONCashDrawer 
{
}

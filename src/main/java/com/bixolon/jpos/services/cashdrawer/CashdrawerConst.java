/*
 * Gathers the general JavaPOS and cash drawer constants under one interface.
 */
package com.bixolon.jpos.services.cashdrawer;

import jpos.CashDrawerConst;
import jpos.JposConst;

public interface CashdrawerConst extends JposConst, CashDrawerConst {

}

package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService17;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService16
 * @see jpos.services.CashDrawerService17
 */
public class CashdrawerService17 extends CashdrawerService16 implements CashDrawerService17 {

}

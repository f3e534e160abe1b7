package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService16;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService15
 * @see jpos.services.CashDrawerService16
 */
public class CashdrawerService16 extends CashdrawerService15 implements CashDrawerService16 {

}

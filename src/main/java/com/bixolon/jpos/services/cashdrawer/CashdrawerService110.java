package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService110;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService19
 * @see jpos.services.CashDrawerService110
 */
public class CashdrawerService110 extends CashdrawerService19 implements CashDrawerService110 {

}

package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService111;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService110
 * @see jpos.services.CashDrawerService111
 */
public class CashdrawerService111 extends CashdrawerService110 implements CashDrawerService111 {

}

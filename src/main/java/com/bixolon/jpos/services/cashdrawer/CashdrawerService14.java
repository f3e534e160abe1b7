package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService14;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService13
 * @see jpos.services.CashDrawerService14
 */
public class CashdrawerService14 extends CashdrawerService13 implements CashDrawerService14 {

}

package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService113;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService112
 * @see jpos.services.CashDrawerService113
 */
public class CashdrawerService113 extends CashdrawerService112 implements CashDrawerService113 {

}

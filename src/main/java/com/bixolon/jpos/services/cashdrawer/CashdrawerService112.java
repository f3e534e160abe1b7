package com.bixolon.jpos.services.cashdrawer;

import jpos.services.CashDrawerService112;

/**
 * JavaPOS CashdrawerService Implementation
 * 
 * @see com.bixolon.jpos.services.cashdrawer.CashdrawerService111
 * @see jpos.services.CashDrawerService112
 */
public class CashdrawerService112 extends CashdrawerService111 implements CashDrawerService112 {

}

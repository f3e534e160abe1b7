/*
 * Adds no members; JavaPOS 1.6 support is inherited unchanged.
 */
package com.bixolon.jpos.services.msr;

import jpos.services.MSRService16;

public class MsrService16 extends MsrService15 implements MSRService16 {

}

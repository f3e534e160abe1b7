/*
 * Adds no members; JavaPOS 1.11 support is inherited unchanged.
 */
package com.bixolon.jpos.services.msr;

import jpos.services.MSRService111;

public class MsrService111 extends MsrService110 implements MSRService111 {

}

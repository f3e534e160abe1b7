/*
 * Adds no members; JavaPOS 1.4 support is inherited unchanged.
 */
package com.bixolon.jpos.services.msr;

import jpos.services.MSRService14;

public class MsrService14 extends MsrService13 implements MSRService14 {

}

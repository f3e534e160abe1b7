/*
 * Adds no members; JavaPOS 1.7 support is inherited unchanged.
 */
package com.bixolon.jpos.services.msr;

import jpos.services.MSRService17;

public class MsrService17 extends MsrService16 implements MSRService17 {
}

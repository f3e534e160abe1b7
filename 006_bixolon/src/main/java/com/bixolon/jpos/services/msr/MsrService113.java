package com.bixolon.jpos.services.msr;

import jpos.services.MSRService113;

public class MsrService113 extends MsrService112 implements MSRService113 {

}

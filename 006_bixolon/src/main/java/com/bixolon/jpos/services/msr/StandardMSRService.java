package com.bixolon.jpos.services.msr;

public class StandardMSRService extends MsrService113 {

}

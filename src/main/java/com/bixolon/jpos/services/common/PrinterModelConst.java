package com.bixolon.jpos.services.common;

public interface PrinterModelConst {

	
	String COMPANY = "BIXOLON";
	/**
	 * Built by concatenation of constants, so it stays a compile-time constant that always follows
	 * COMPANY.
	 */
	String COPYRIGHTS = ", (C) " + COMPANY;
	
	int BIXOLON = 0;
	int SRP350 = 0;
	int SRP350PLUS = 1;
	int SRP352PLUS = 2;
	int SRP275 = 3;
	int SRPF310 = 4;
	int SRPF312 = 5;
	int SRP350II = 6;
	int SRP350PLUSII = 7;
	int SRP352PLUSII = 8;
	int SRP275II = 9;
	int SRP330 = 10;
	int SPPR200 = 11;
	int SPPR200II = 12;
	int SPPR300 = 13;
	int SPPR400 = 14;
	int SRP350III = 15;
	int SRP352III = 16;
	int SRP350PLUSIII = 17;
	int SRP352PLUSIII = 18;
	int SPPR210 = 19;
	int STP103III = 20;
	int SRP275III = 21;
	int SRPF310II = 22;
	int SRPF312II = 23;
	int SRPF313II = 24;
	int SRP380 = 25;
	int SRP382 = 26;
	int SRPR200III = 27;
	int SRPR310 = 28;
	int SRPR318 = 29;
	int SRPR220 = 30;
	int SRPR215 = 31;
	int SRP340 = 32;
	int SRP330II = 33;
	int SRP332II = 34;
	int SRPS300 = 35;
	int SRP340II = 36;
	int SRP342II = 37;
	int[] modelList = {}; 
	
}

package com.bixolon.jpos.constant;

public interface PrinterModelConst
{
	static final String COMPANY = "BIXOLON";
	static final String COPYRIGHTS = ", (C) BIXOLON";
	/**
	 * Same value as SRP350, so a model value of 0 cannot tell the two apart.
	 */
	static final int  BIXOLON = 0x000;
	static final int	SRP350    = 0x00;	//SRP350
	static final int	SRP350PLUS = 0x01;	//SRP350 plus
	static final int	SRP352PLUS = 0x02;	//SRP352 plus
	static final int  SRP275    = 0x03;		//SRP275
	static final int	SRPF310 = 0x04;		//SRPF310
	static final int  SRPF312 = 0x05;		//SRPF312

	static final int	SRP350II    = 0x06;	//SRP350 II
	static final int	SRP350PLUSII = 0x07;	//SRP350 plus II
	static final int	SRP352PLUSII = 0x08;	//SRP352 plus II
	static final int  SRP275II    = 0x09;		//SRP275 II
	static final int  SRP330      = 0x0a;		//SRP330
	static final int	SPPR200        = 0x0b;	//SPP-R200
	static final int	SPPR200II        = 0x0c;	//SPP-R200II
	static final int	SPPR300        = 0x0d;	//SPP-R300
	static final int	SPPR400        = 0x0e;	//SPP-R400

	static final int	SRP350III    = 0x0f;	//SRP350 III
	static final int	SRP352III = 0x10;	//SRP352 III
	static final int	SRP350PLUSIII = 0x11;	//SRP350 plus III
	static final int	SRP352PLUSIII = 0x12;	//SRP352 plus III
	static final int	SPPR210        = 0x13;	//SPP-R210
	static final int	STP103III = 0x14;	//STP-103III
	static final int	SRP275III = 0x15;		//SRP275 III
	static final int  SRPF310II = 0x16;		//SRPF310 II
	static final int  SRPF312II = 0x17;		//SRPF312 II
	static final int  SRPF313II = 0x18;		//SRPF313 II

	static final int  SRP380		      = 0x19;	//SRP380
	static final int	SRP382 = 0x1a;	//SRP382
	static final int  SRPR200III = 0x1b;		//SRP-R200III
	static final int  SRPR310 = 0x1c;		//SRP-R310
	static final int  SRPR318 = 0x1d;		//SRP-R318
	static final int  SRPR220 = 0x1e;		//SRP-R220
	static final int  SRPR215 = 0x1f;		//SRP-R215
	static final int  SRP340 = 0x20;		//SRP340
	static final int  SRP330II = 0x21;	//SRP-330II
	static final int  SRP332II = 0x22;	//SRP-332II
	static final int  SRPS300 = 0x23;	//SRPS300
	static final int  SRP340II = 0x24;	//SRP340 II
	static final int  SRP342II = 0x25;	//SRP342 II
	static final int  SRP383 = 0x26;	//SRP383


	/**
	 * Ids jump from 0x26 to 0xaa here, so a range check over the printer ids above leaves these
	 * out.
	 */
	static final int  BCD2000 = 0xaa;		//BCD-2000
	static final int  BCD3000 = 0xab;		//BCD-3000
	/**
	 * Shares 0xc8 with BGT100P, so a switch on model values cannot list both as separate cases.
	 */
	static final int  BIXOLON_BGT          = 0xc8;	//200-BIXOLON BGT Series
	static final int  BGT100P				= 0xc8;	//BGT-100P
	static final int  BGT102P				= 0xc9;	//BGT-102P
	/**
	 * Always empty, because final fixes the reference and a zero-length array has no elements to
	 * set.
	 */
	static final int[] modelList = new int[] {};
}

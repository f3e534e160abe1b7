package com.bixolon.jpos.constant;

public interface PrinterModelConst {
    public static final String COMPANY     = "ACME";
    public static final String COPYRIGHTS  = ", (C) " + COMPANY;
    public static final String COMPANY_URL = "http://www.acme.example";
    /**
     * The maker id 0 equals the first model id below, and nothing in this type marks which kind an
     * int is, so callers must keep the two apart.
     */
    public static final int BIXOLON = 0;
    
    //Thermal
    public static final int SRP350 = 0;
    public static final int SRP350PLUS = 1;
    public static final int SRP352PLUS = 2;
    public static final int SRP275 = 3;
    public static final int SRPF310 = 4;
    public static final int SRPF312 = 5;

    public static final int SRP350II = 6;
    public static final int SRP350PLUSII = 7;
    public static final int SRP352PLUSII = 8;
    public static final int SRP275II = 9;
    public static final int SRP330 = 10;
    public static final int SPPR200 = 11;
    public static final int SPPR200II = 12;
    public static final int SPPR300 = 13;
    public static final int SPPR400 = 14;
    public static final int SRP350III = 15;
    public static final int SRP352III = 16;
    public static final int SRP350PLUSIII = 17;
    public static final int SRP352PLUSIII = 18;
    public static final int SPPR210 = 19;
    public static final int STP103III = 20;
    public static final int SRP275III = 21;
    public static final int SRPF310II = 22;
    public static final int SRPF312II = 23;    
    public static final int SRPF313II = 24;    
    public static final int SRP380 = 25;
    public static final int SRP382 = 26;
    public static final int SRPR200III = 27;
    public static final int SRPR310 = 28;
    public static final int SRPR318 = 29;
    public static final int SRPR220 = 30;
    public static final int SRPR215 = 31;
    public static final int SRP340 = 32;
    public static final int SRP330II = 33;
    public static final int SRP332II = 34;
    public static final int SRPS300=35;
    public static final int SRP340II = 36;
    public static final int SRP342II = 37;

    /**
     * The numbering jumps from 37 to 57 here. Any new id should avoid values already taken,
     * because two equal ids cannot be told apart.
     */
    public static final int SRP383 = 57;
    public static final int SRPQ200 = 58;
    public static final int BK3_31 = 75;
    public static final int BK3_21 = 76;
    public static final int BK5_31 = 77;
    public static final int SRP_S300II = 78;
    public static final int BK5_4  = 79;
    public static final int SRP_G300 = 80;

    public static final int SLP_DX420 = 101;
    public static final int SLP_DX423 = 102;
    public static final int SLP_DX220 = 103;
    public static final int SLP_DX223 = 104;
    
    public static final int SLP_DL410 = 105;
    public static final int SLP_DL413 = 106;

    /**
     * These ids, 107 and 108, fall inside the 101 to 121 block rather than forming a block of
     * their own.
     */
    public static final int SRP_770III = 107;
    public static final int SRP_E770III = 108;
    
    public static final int SLP_TX400 = 109;
    public static final int SLP_TX403 = 110;
    public static final int SLP_TX420 = 111;
    public static final int SLP_TX423 = 112;
    public static final int SLP_TX220 = 113;
    public static final int SLP_TX223 = 114;
    
    public static final int SPP_L3000 = 115;
    public static final int SPP_L310 = 116;
    public static final int SPP_L410 = 117; 

    public static final int XT5_40 = 118;
    public static final int XT5_43 = 119;
    public static final int XT5_46 = 120;

    public static final int XD3_40d = 121;

    //Reserved for POS Terminal Devices
    public static final int BCD2000 = 170;
    public static final int BCD3000 = 171;

    //BGT Series
    public static final int BIXOLON_BGT = 200;
    /**
     * The series id equals the first model id in the series, both 200, so a value of 200 matches
     * either constant.
     */
    public static final int BGT100P = 200;
    public static final int BGT102P = 201;

    public static final int modelList[] = {};
      
}

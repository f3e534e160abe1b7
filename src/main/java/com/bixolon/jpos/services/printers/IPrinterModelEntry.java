/*
 * Collects constants for printer services: the vendor name strings, two printer kinds, three
 * vendor bases spaced 100 apart and twelve model indices from 0 to 11.
 */
package com.bixolon.jpos.services.printers;

public interface IPrinterModelEntry {

    /**
     * the company of JPOS device
     */
    public static final String COMPANY = "EXAMPLEPOS";
    /**
     * the copyright of JPOS device
     */
    public static final String COPYRIGHTS = ", (C) 2006-2012 EXAMPLEPOS";

    public static final int Dot = 1;
    public static final int Thermal = 2;

    /**
     * 000 is an octal literal, so this equals 0, the same value as the first model index.
     */
    public static final int BIXOLON = 000;

    public static final int SENOR = 100;

    public static final int HISENSE = 200;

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
    public static final int SRP350III = 11;
}

/*
 * Collects int constants for the CIS code: version numbers 1 to 11 and the lengths of CISCOM
 * parameters. Each constant's value equals the number in its name, so PARM_LEN_28 is 28.
 */
package com.zallador.entirex.cis;

/**
 * Final with a private constructor, so the class can be neither subclassed nor instantiated.
 */
public final class CisConstants {

    private CisConstants() {
    }

    // CIS versions
    public static final int CIS_VERSION_V1 = 1;
    public static final int CIS_VERSION_V2 = 2;
    public static final int CIS_VERSION_V3 = 3;
    public static final int CIS_VERSION_V4 = 4;
    public static final int CIS_VERSION_V5 = 5;
    public static final int CIS_VERSION_V6 = 6;
    public static final int CIS_VERSION_V7 = 7;
    public static final int CIS_VERSION_V8 = 8;
    public static final int CIS_VERSION_V9 = 9;
    public static final int CIS_VERSION_V10 = 10;
    public static final int CIS_VERSION_V11 = 11;

    // Definitions of lengths of CISCOM parameters
    public static final int PARM_LEN_8 = 8;
    public static final int PARM_LEN_16 = 16;
    public static final int PARM_LEN_28 = 28;
    public static final int PARM_LEN_32 = 32;
    public static final int PARM_LEN_40 = 40;
    public static final int PARM_LEN_64 = 64;
    public static final int PARM_LEN_96 = 96;
    public static final int PARM_LEN_128 = 128;
    public static final int PARM_LEN_160 = 160;

}

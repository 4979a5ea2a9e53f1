/*
 * Shared protocol constants: header and prefix lengths, version limits, request flag bits,
 * character-set codes and shutdown modes, used as plain compile-time values.
 */
package com.zallador.entirex.directrpc;

public class Constants {
    public static final int MAGIC_SIGNATURE = 0x45424346;
    public static final byte MAX_SPFX_VERSION = (byte)13;
    public static final byte SEC_EXIT_NO = (byte)0;
    public static final byte SEC_EXIT_YES = (byte)-1;
    public static final byte SEC_EXIT_SAG = (byte)-18;    /* 0xEE */
    static final short SECURITY_TOKEN_LENGTH = 32;
    public static final int MAX_APIVERSION = 13;
    /**
     * Evaluates to "13", built once when the class loads.
     */
    public static final String MAX_APIVERSION_STRING = Integer.toString(MAX_APIVERSION);

    public static final int MAX_CIS_VERSION = 11;

    public static final int DEFAULT_BUFFER_SIZE = 29200;
    public static final int BUFFER_INCREMENT = 2048;

    public static final int TCP_SEND_HEADER_LEN = 44;
    public static final int SPFX_V3_LEN = 24;
    /**
     * 44 + 24 = 68.
     */
    public static final int MINIMUM_SEND_LEN =  TCP_SEND_HEADER_LEN + SPFX_V3_LEN;

    public static final int TCP_RECEIVE_HEADER_LEN = 20;

    /**
     * Each request flag is a distinct single bit, so flags can be combined with | and tested with
     * &. 0x80000000 is negative as an int.
     */
    public static final int KERNEL_SECURITY_REQUEST = 0x80000000;
    public static final int RECEIVE_ALL_REQUEST = 0x08000000;
    public static final int PUB_SUB_REQUEST = 0x40000000;
    public static final int APP_MON_REQUEST = 0x04000000;

    public static final byte ASCII_88591 = (byte) 0x80;
    public static final byte EBCDIC_IBM = (byte) 0x22;
    public static final byte EBCDIC_SNI = (byte) 0x42;


    public static final int SHUTDOWN_IMMED = 3;
    public static final int SHUTDOWN_QUIESCE = 4;


    static final short BIN_NEWPASSWORD = 3;
    static final short BIN_PASSWORD = 4;
    static final short BIN_SECTOKEN = 5;


}

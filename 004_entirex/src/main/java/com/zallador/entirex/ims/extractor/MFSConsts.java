/*
 * Holds the shared constants for parsing IMS MFS source: screen and model limits, statement
 * keywords, operand keywords, attribute and justify values, fill literals, system-literal names
 * and display labels. MFLD matches its tokens against these strings, so changing a value changes
 * which source text is recognised.
 */
package com.zallador.entirex.ims.extractor;

public class MFSConsts {
	public static final int iMFS_MIN_FLD_SIZE = 1;
	/**
	 * Column limits: 80 for the default screen, and 132 paired with the model number in iMFS_MOD5.
	 */
	public static final int iMFS_MAX_COL      = 80;
	public static final int iMFS_MOD5_MAX_COL = 132;
	public static final int iMFS_FMT_ATTR_ADJ = 1;
	public static final int iMFS_DFLT_MODEL_TYPE = 2; //MOD2
	public static final int iMFS_MOD5 = 5; 
	public static final String sMFS_TERM_3270 = "3270";
	public static final String sMFS_TERM_3270P = "3270P";
	
	
	/**
	 * Statement keywords that open or close MFS statements; sMFS_DOENDDO joins DO and ENDDO into
	 * DO_ENDDO.
	 */
	public static final String sMFS_FMT       = "FMT";
	public static final String sMFS_DEV       = "DEV";
	public static final String sMFS_DIV       = "DIV";
	public static final String sMFS_DPAGE     = "DPAGE";
	public static final String sMFS_DFLD      = "DFLD";
	public static final String sMFS_FMTEND    = "FMTEND";
	public static final String sMFS_MSG       = "MSG";
	public static final String sMFS_SEG       = "SEG";
	public static final String sMFS_MFLD      = "MFLD";
	public static final String sMFS_MSGEND    = "MSGEND";
	public static final String sMFS_EJECT     = "EJECT";
	public static final String sMFS_DO        = "DO";
	public static final String sMFS_ENDDO     = "ENDDO";
	public static final String sMFS_DOENDDO   = sMFS_DO+"_"+sMFS_ENDDO;
	public static final String sMFS_COPY      = "COPY";
	
	/**
	 * Operand keywords; MFLD looks in each token for ATTR, LTH, FILL and JUST followed by '='.
	 */
	public static final String sMFS_TYPE      = "TYPE";    
	public static final String sMFS_SYSMSG    = "SYSMSG";  
	public static final String sMFS_FEAT      = "FEAT";
	public static final String sMFS_CURSOR    = "CURSOR";
	public static final String sMFS_POS       = "POS";
	public static final String sMFS_ATTR      = "ATTR";
	public static final String sMFS_LTH       = "LTH";
	public static final String sMFS_OPT       = "OPT";
	public static final String sMFS_SOR       = "SOR";
	public static final String sMFS_NXT       = "NXT"; 
	public static final String sMFS_FILL	  = "FILL";
	public static final String sMFS_JUST	  = "JUST";
	
	public static final String sMFS_EATTR     = "EATTR";
	/**
	 * MFLD.setType compares the type against INPUT and OUTPUT to choose back-lite mode 2 or 1.
	 */
	public static final String sMFS_INPUT     = "INPUT";
	public static final String sMFS_OUTPUT    = "OUTPUT";
	public static final String sMFS_IGNORE    = "IGNORE";
	
	public static final String sMFS_PT        = "PT";
	public static final String sMFS_HI        = "HI";
	public static final String sMFS_MOD       = "MOD";
	public static final String sMFS_NODISP    = "NODISP";
	public static final String sMFS_PROT      = "PROT";
	public static final String sMFS_NOPROT    = "NOPROT";
	public static final String sMFS_NUM       = "NUM";
	
	public static final String sMFS_NO        = "NO";
	/**
	 * When MFLD finds YES in its attribute text, it reduces the field length by 2.
	 */
	public static final String sMFS_YES       = "YES";
	
	public static final String sMFS_R         = "R";
	public static final String sMFS_L         = "L";
	
	/**
	 * Fill values written in MFS literal notation.
	 */
	public static final String sMFS_X         = "X'40'";
	public static final String sMFS_C_SPACE   = "C' '";
	public static final String sMFS_C_ZERO    = "C'0'";
	public static final String sMFS_NULL      = "NULL";
	
	
	/**
	 * System-literal names; MFLD.setSystemLiteralLen gives each a length, for example 5 for LTSEQ,
	 * 8 for TIME, 6 for DATE1, 10 for DATEISO and 14 for LTMSG.
	 */
	public static final String sMFS_LTSEQ   = "LTSEQ";
	public static final String sMFS_LTNAME  = "LTNAME";
	public static final String sMFS_TIME    = "TIME";
	public static final String sMFS_DATE1   = "DATE1";
	public static final String sMFS_YYDDD   = "YYDDD";
	public static final String sMFS_DATE2   = "DATE2";
	public static final String sMFS_MMDDYY  = "MMDDYY";
	public static final String sMFS_DATE3   = "DATE3";
	public static final String sMFS_DDMMYY  = "DDMMYY";
	public static final String sMFS_DATE4   = "DATE4";
	public static final String sMFS_YYMMDD  = "YYMMDD";
	public static final String sMFS_DATE1Y4   = "DATE1Y4";
	public static final String sMFS_YYYYDDD   = "YYYYDDD";
	public static final String sMFS_DATEJUL   = "DATEJUL";
	public static final String sMFS_DATE2Y4   = "DATE2Y4";
	public static final String sMFS_MMDDYYYY  = "MMDDYYYY";
	public static final String sMFS_DATEUSA   = "DATEUSA";
	public static final String sMFS_DATE3Y4   = "DATE3Y4";
	public static final String sMFS_DDMMYYYY  = "DDMMYYYY";
	public static final String sMFS_DATEEUR   = "DATEEUR";
	public static final String sMFS_DATE4Y4   = "DATE4Y4";
	public static final String sMFS_YYYYMMDD  = "YYYYMMDD";
	public static final String sMFS_DATEISO   = "DATEISO"; 
	public static final String sMFS_LPAGENO  = "LPAGENO"; 
	public static final String sMFS_LTMSG    = "LTMSG"; 
	
	/**
	 * Text labels for a field's protection state.
	 */
	public static final String sMFS_PROTECTED   	= "Protected";
	public static final String sMFS_UNPROTECTED   	= "Unprotected";
	public static final String sMFS_STATIC      	= "Static";

	/**
	 * Name given to an MFLD that has a literal but no name of its own, or an empty name before the
	 * comma in a parenthesised operand.
	 */
	public static final String sMFS_DFLT_FLD = "TxDfltFld";
	public static final int iMFS_ADJUST_ATTR  = 2; // 1 byte attr 1 byte start field
	
}

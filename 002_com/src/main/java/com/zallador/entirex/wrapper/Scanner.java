/*
 * Splits IDL text into tokens, one for each scan() call. The value of each token is left in fields
 * that the getters read. Line ends are skipped, and a '*' token, or '/' followed by '*', drops the
 * rest of the line. After '(' the scanner is in type mode: the next word is split into a type
 * letter, option letters and a length, then checked by checkType, which also records protocol and
 * Kanji needs in the WrapperProtocolInfo. setWrapperProtocolInfo must therefore be called before
 * any type is scanned. ')' or '/' ends type mode, and every error becomes a ParseException that
 * carries the current line number.
 */
package com.zallador.entirex.wrapper;

import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.text.ParseException;
import java.util.Vector;

/**
 * Tokenizer for IDL files.
 * */

public class Scanner
{
    /**
     * Upper bound on an A, B or K length; a larger value is rejected as an illegal length.
     */
    protected static final int TYPE_MAXSIZE = 0x40000000;

    public final static int
	T_EOF = 0, T_NUMBER = 1, T_LPAR = 2, T_RPAR = 3, T_DIM = 4,
        T_DIM_SEP   = 5,
        T_STRING    = 6,
	T_WORD      = 7,
	T_DEC_POINT = 8,
	T_LIBRARY   = 9,
        T_IS        = 10,
	T_PROGRAM   = 11,
	T_DEFINE    = 12,
        T_DATA      = 13,
	T_PARAM     = 14,
	T_IN        = 15,
	T_OUT       = 16,
        T_END       = 17,
	T_TYPE      = 18,
        T_DIM_IND   = 19,
        T_STRUCT    = 20,
        T_SQUOTE    = 21,
        T_ALIGN     = 22;

    private StreamTokenizer  tokens;
    private int              lineNumber   = 0;
    private WrapperProtocolInfo wpInfo;
    /**
     * isType is true between '(' and ')' or '/'. lookAhead marks that the tokenizer already holds
     * the token after a lone '/'.
     */
    private boolean          isType       = false, lookAhead = false;
    private int    	     numberValue;
    private String 	     stringValue, stringIdlValue;
    private char   	     typeValue;
    private String           typeLen;
    private int    	     result;
    private Vector 	     vecOption = new Vector();

    public Scanner ( FileReader src )
    {
        // Line ends are made visible so comments can be cut at end of line. '\'', '*', '/' and '.'
        // become single-character tokens instead of StreamTokenizer's default quote, comment or
        // number handling. '_' and '#' may appear in identifiers.
        tokens = new StreamTokenizer( src );
        tokens.eolIsSignificant( true );
        tokens.ordinaryChar( (int)'\'' );
        tokens.ordinaryChar( (int)'*' );
        tokens.ordinaryChar( (int)'/' );
        tokens.ordinaryChar( (int)'.' );
        tokens.wordChars( (int)'_', (int)'_' );
        tokens.wordChars( (int)'#', (int)'#' );
    }

    private void checkType ( char type, String length ) throws ParseException
    {
	boolean err = false;
	int iLen = 0;

        //EntireX protocol check part 1.
        if( vecOption.size() > 0 ) wpInfo.incRequiredProtocol( 1140 );
        try{
            // A length that is not a plain integer leaves iLen at 0, which skips the A/B/K range
            // checks but fails the F, I, N and P checks.
            iLen = Integer.parseInt(length);
        }catch( NumberFormatException e ) { }
        switch( type )
	{
	    // K falls through into A, so Kanji fields get the same length checks after the protocol
	    // and Kanji flag are recorded.
	    case 'K' : wpInfo.incRequiredProtocol( 1120 );
                       wpInfo.hasKanji( true );
	    case 'A' : if( iLen > 0 )
                       {
                           if ( iLen > TYPE_MAXSIZE ) err = true;
                           if ( iLen > 253 )
				wpInfo.incRequiredProtocol( 1140 );
		       }
		       break;
            case 'B' : if( iLen > 0 )
                       {
                           if ( iLen > TYPE_MAXSIZE ) err = true;
                           if ( iLen > 126 )
				wpInfo.incRequiredProtocol( 1140 );
		       }
		       break;
	    case 'D' : case 'T' : //Allow type without explicit length.
		       // D and T must have no length, so typeLen must be empty here; resetAttributes gives
		       // that.
		       if( length.length() > 0 ) err = true;
		       break;
	    case 'F' : if( iLen!=4 && iLen!=8 ) err = true;
		       break;
	    case 'I' : if( iLen!=1 && iLen!=2 && iLen!=4 ) err = true;
		       break;
	    case 'L' : if( length.length() > 0 ) err = true;
		       break;
	    case 'N' : case 'P' :
                       if( iLen<1 || iLen>29 ) err = true;
                       break;

	    default  : raiseException("Syntax error: illegal type \""+type+'"');
	}
	if( err )
	{
		raiseException("Syntax error: illegal length / type combination \""+type+length+'"');
	}
    }

    public String getIdlString()
    {
        return stringIdlValue;
    }

    private static int getKeyWord ( String txt )
    {
	String kw = txt.toUpperCase();

	if( kw.equals("LIBRARY")     ) return T_LIBRARY;
	if( kw.equals("IS")          ) return T_IS;
	if( kw.equals("PROGRAM")     ) return T_PROGRAM;
	if( kw.equals("STRUCT")      ) return T_STRUCT;
	if( kw.equals("DEFINE")      ) return T_DEFINE;
	if( kw.equals("DATA")        ) return T_DATA;
	if( kw.equals("PARAMETER")   ) return T_PARAM;
	if( kw.equals("IN")          ) return T_IN;
	if( kw.equals("OUT")         ) return T_OUT;
        if( kw.equals("END-DEFINE")  ) return T_END;
        if( kw.equals("ALIGN")       ) return T_ALIGN;
	return T_WORD;
    }

    public int getNumber ()
    {
	return numberValue;
    }

    /**
     * The caller gets a copy, so later options added while scanning don't change a list already
     * handed out.
     */
    public Vector getOptionList()
    {
	return (Vector)vecOption.clone();
    }

    public String getString ()
    {
	return stringValue;
    }
    public int getToken ()
    {
	return result;
    }

    public char getType()
    {
        return typeValue;
    }

    public String getTypeLen()
    {
        return typeLen;
    }

    public void raiseException( String text ) throws ParseException
    {
	throw new ParseException ( text, lineNumber );
    }

    /**
     * Must run before each type is scanned. typeLen is only set when a length follows the type
     * letter, so without this a D, L or T field would be checked against the previous field's
     * length, and options would pile up.
     */
    public void resetAttributes ()
    {
        vecOption = new Vector();
        typeLen = "";
    }

    public int scan () throws ParseException
    {
	int c;

	// On the call after a lone '/', the token that was read past it is used first instead of
	// reading a new one.
	if( lookAhead )
	{
	    c = tokens.ttype;
	    lookAhead = false;
	} else
	{
	    // Starting as if at a line end makes the loop read at least one token and apply comment
	    // skipping to it.
	    c = StreamTokenizer.TT_EOL;
	}
	try {
	    while( c == StreamTokenizer.TT_EOL )
	    {
		c = tokens.nextToken();
		if ( c == '*' )
		{
		    while( (c!=StreamTokenizer.TT_EOL) && (c != StreamTokenizer.TT_EOF) )
		    {
			// Skip to end of line
			c = tokens.nextToken();
		    }
		} else if ( c == '/' )
		  {
	            c = tokens.nextToken();
		    if ( c == '*' )
		    {
			while( (c!=StreamTokenizer.TT_EOL) && (c != StreamTokenizer.TT_EOF) )
			{
			    // Skip to end of line
			    c = tokens.nextToken();
			}
		    } else
		      {
			//Store the look ahead token (could be EOL)
			lookAhead = true;
			//Scanned to far: Set token value to '/'
			c = '/';
			break;
		      }
		  }
	    }
	} catch( IOException e )
	{
            raiseException ( "Exception in nextToken: " + e );
	}
        // Taken after reading, so errors from the token switch report the line of the token just
        // read.
        lineNumber = tokens.lineno ();

	switch (c)
	{
	    case StreamTokenizer.TT_EOF :
		result = T_EOF;
		break;

	    case StreamTokenizer.TT_WORD :
		if (isType)
	        {
		    int typeLenOffset = 0;
		    // Examples: "AV50" gives type 'A', option "V" and length "50". "IU4" gives type 'I',
		    // option "P" and length "4". "A10" gives type 'A' and length "10".
		    typeValue = Character.toUpperCase(tokens.sval.charAt(0));
		    //Skip option marker.
                    if( tokens.sval.length() > 1 )
                    {
                    	char literal = Character.toUpperCase(tokens.sval.charAt(1));
                        switch( (int)typeValue )
			{
			    case 'A' : case 'B' : case 'K' :
				typeLenOffset = 1;
				if( literal == 'V' )
			    	{
				    vecOption.addElement ( new String("V") );
				    typeLenOffset = 2;
				}
				break;

			    case 'I' : case 'N' : case 'P' :
				typeLenOffset = 1;
				if( literal == 'U' )
				{
				    vecOption.addElement ( new String("P") );
				    typeLenOffset = 2;
				}
				break;

			    case 'D' : case 'L' : case 'T' :
			        typeLenOffset = 0;
			        break;

			    default :
				typeLenOffset = 1;
		    	}
		    }
		    // typeLen is left unchanged for D, L and T, and for a one-letter word such as "A".
		    if( typeLenOffset != 0 && tokens.sval.length() >= typeLenOffset )
		    {
			typeLen = tokens.sval.substring( typeLenOffset );
		    }
		    checkType ( typeValue, typeLen );

		    result = T_TYPE;
		} else
		{
		    stringIdlValue = new String (tokens.sval);
		    //Replace "#" character in identifier names
		    //without affecting the idl string.
		    stringValue = new String (tokens.sval.replace('#','_'));
		    // The keyword check uses the text with '#' kept, and it ignores case.
		    result = getKeyWord ( stringIdlValue );
		}
		break;

	    case StreamTokenizer.TT_NUMBER :
		// The tokenizer's double value is cut to an int, so any fraction is dropped.
		numberValue = new Double(tokens.nval).intValue();
		result = T_NUMBER;
		break;

            case '\'' :
		// In type mode a quoted name such as 'GRP' marks a group type: the name goes into the
		// string fields, the type becomes 'G' and option "S" is added. Outside type mode only
		// T_SQUOTE is returned.
		if( isType == true )
                {
		    try{
			c = tokens.nextToken();
			if( c!=StreamTokenizer.TT_WORD )
			{
			    raiseException( "Unexpected token. Expected string." );
                        }
                        stringIdlValue = new String (tokens.sval);
                        stringValue = new String (tokens.sval.replace('#','_'));
                        typeValue = 'G';
                        vecOption.addElement( new String("S") );
                        c = tokens.nextToken();
                        if( c!='\'' )
                        {
                            raiseException( "Unexpected token. Expected (')." );
                        }
                    }catch( IOException e )
                    {
			raiseException ( "Error while reading idl file. " );
                    }
                }
                result = T_SQUOTE;
                break;

	    case '('  : isType = true;  result = T_LPAR; break;

	    case ')'  : isType = false; result = T_RPAR; break;

	    // '/' returns T_DIM and also leaves type mode, as ')' does.
	    case '/'  : isType = false;
                        result = T_DIM;
                        break;

            case ':'  : result = T_DIM_IND; break;

            case ','  : result = T_DIM_SEP; break;

	    case '.'  : result = T_DEC_POINT; break;

            default:
		raiseException ( "Error: Illegal token "+(char)c+"("+c+")" );
       }
       return result;
    }

/**
 * @param expected to check for this token
 * */

    public void scan ( int expected ) throws ParseException
    {
	int token = scan();
	if( token != expected )
	{
	    syntaxException ( token, expected );
	}
    }

    public void setWrapperProtocolInfo( WrapperProtocolInfo theInfo )
    {
        wpInfo = theInfo;
    }

    public void syntaxException( int found, int expected ) throws ParseException
    {
	raiseException ( "Syntax Error: Found \""+tokenString(found)+
			 "\" instead of \""+tokenString(expected)+'"' );
    }

    public void syntaxException( int found, int expected, int expected2 )
    throws ParseException
    {
	raiseException ( "Syntax Error: Found \""+tokenString(found)+
			 " instead of " + tokenString(expected) +
			 " or "+tokenString(expected2) );
    }

    private String tokenString( int token )
    {
	// Tokens missing from this switch, such as T_SQUOTE or T_ALIGN's neighbours, give null, which
	// appears as "null" in messages.
	String txt = null;

	switch( token )
	{
	    case T_EOF   : txt = "end-of-file"; break;
	    case T_NUMBER: txt = "number";      break;
	    case T_LPAR  : txt = "(";		break;
	    case T_RPAR  : txt = ")";		break;
	    case T_DIM   : txt = "/";		break;
	    case T_DIM_SEP : txt = ",";         break;
	    case T_STRING: txt = "string";      break;
	    case T_WORD  : txt = "identifier";  break;
	    case T_DEC_POINT : txt = ".";       break;
	    case T_LIBRARY : txt = "library";   break;
	    case T_IS    : txt = "is";          break;
	    case T_PROGRAM : txt = "program";   break;
	    case T_STRUCT  : txt = "struct";    break;
	    case T_DEFINE  : txt = "define";    break;
	    case T_DATA    : txt = "data";      break;
	    case T_PARAM   : txt = "parameter"; break;
	    case T_IN      : txt = "in";        break;
	    case T_OUT     : txt = "out";       break;
	    case T_END     : txt = "end-define";break;
	    case T_TYPE    : txt = "type";      break;
            case T_DIM_IND : txt = ":";         break;
            case T_ALIGN   : txt = "align";     break;
	}
	return txt;
    }

    public void validateException( String section ) throws ParseException
    {
	raiseException( "Validation of " + section + " failed." );
    }
}

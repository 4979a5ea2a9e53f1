/*
 * Breaks a DTD file into tokens for a caller that pulls them one at a time with scan(). Input is
 * read line by line into sLine, and getChar() hands out characters from it through iLinePtr,
 * calling reload() to fetch the next line when the current one is used up. getToken() returns
 * either a single punctuation token or a word made of letters, digits and the characters ! # - .
 * :, and turns words that match a keyword string into that keyword's code. The word stays readable
 * through getText() until the next scan. After a COMMENT token the caller can call skipComment()
 * to read up to the closing marker.
 */
package com.zallador.entirex.xml.me;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Token scanner for DTD files.
 */
public class DTDScanner {

  /**
   * Codes returned by scan(): ILLEGAL for an unexpected visible character, EOF (0) when input runs
   * out before anything is read, STRING for a word that matches no keyword, and 2 to 17 for the
   * single punctuation characters recognised in getToken().
   */
  public static final int DTDSC_ILLEGAL                    = -1;
  public static final int DTDSC_EOF                        =  0;
  public static final int DTDSC_STRING                     =  1;
  public static final int DTDSC_START                      =  2; /* <    */
  public static final int DTDSC_END                        =  3; /*    > */
  public static final int DTDSC_ZEROONE                    =  4; /* ?    */
  public static final int DTDSC_ZEROMORE                   =  5; /* *    */
  public static final int DTDSC_ONEMORE                    =  6; /* +    */
  public static final int DTDSC_OPENBR                     =  7;
  public static final int DTDSC_CLOSEBR                    =  8;
  public static final int DTDSC_OR                         =  9; /* |    */
  public static final int DTDSC_COMMA                      = 10;
  public static final int DTDSC_PERCENT                    = 11;
  public static final int DTDSC_QUOTE                      = 12;
  public static final int DTDSC_DQUOTE                     = 13;
  public static final int DTDSC_EQUAL                      = 14;
  public static final int DTDSC_AMPERSAND                  = 15;
  public static final int DTDSC_SEMICOLON                  = 16;
  public static final int DTDSC_SLASH                      = 17;

  /**
   * Codes given to words whose text equals one of the *_STRING constants below. COMMENT is the
   * exception: it goes to any word that merely starts with the comment opener.
   */
  public static final int DTDSC_EMELEMENT                  = 100;
  public static final int DTDSC_EMATTLIST                  = 101;
  public static final int DTDSC_EMENTITY                   = 102;
  public static final int DTDSC_EMNOTATION                 = 103;
  public static final int DTDSC_COMMENT                    = 150;

  public static final int DTDSC_REQUIRED                   = 201;
  public static final int DTDSC_IMPLIED                    = 202;
  public static final int DTDSC_FIXED                      = 203;

  public static final int DTDSC_PCDATA                     = 250;
  public static final int DTDSC_CDATA                      = 251;
  public static final int DTDSC_EMPTY                      = 252;
  public static final int DTDSC_ANY                        = 253;

  public static final int DTDSC_ID                         = 300;
  public static final int DTDSC_IDREF                      = 301;
  public static final int DTDSC_IDREFS                     = 302;
  public static final int DTDSC_ENTITY                     = 303;
  public static final int DTDSC_ENTITIES                   = 304;
  public static final int DTDSC_NAME                       = 305;
  public static final int DTDSC_NMTOKEN                    = 306;
  public static final int DTDSC_NMTOKENS                   = 307;
  public static final int DTDSC_NUMBER                     = 308;
  public static final int DTDSC_NUMBERS                    = 309;
  public static final int DTDSC_NUTOKEN                    = 310;
  public static final int DTDSC_NUTOKENS                   = 311;
  public static final int DTDSC_NOTATION                   = 312;

  public static final int DTDSC_NDATA                      = 400;
  public static final int DTDSC_PUBLIC                     = 401;
  public static final int DTDSC_SYSTEM                     = 402;
  public static final int DTDSC_BASE                       = 403;
  public static final int DTDSC_URL                        = 404;
  public static final int DTDSC_OSFILE                     = 405;

  /**
   * Compared with equals, so matching is case-sensitive: "element" stays a plain STRING. The '!'
   * is part of the word, so "<!ELEMENT" scans as START followed by the word "!ELEMENT".
   */
  protected static final String DTDSC_EMELEMENT_STRING     = "!ELEMENT";
  protected static final String DTDSC_EMATTLIST_STRING     = "!ATTLIST";
  protected static final String DTDSC_EMENTITY_STRING      = "!ENTITY";
  protected static final String DTDSC_EMNOTATION_STRING    = "!NOTATION";

  /**
   * Used only as a prefix: since '-' is a word character, <!--note--> scans as START and then the
   * single word "!--note--".
   */
  protected static final String DTDSC_COMMENT_STRING       = "!--";

  protected static final String DTDSC_REQUIRED_STRING      = "#REQUIRED";
  protected static final String DTDSC_IMPLIED_STRING       = "#IMPLIED";
  protected static final String DTDSC_FIXED_STRING         = "#FIXED";

  protected static final String DTDSC_PCDATA_STRING        = "#PCDATA";
  protected static final String DTDSC_CDATA_STRING         = "CDATA";
  protected static final String DTDSC_EMPTY_STRING         = "EMPTY";
  protected static final String DTDSC_ANY_STRING           = "ANY";

  protected static final String DTDSC_ID_STRING            = "ID";
  protected static final String DTDSC_IDREF_STRING         = "IDREF";
  protected static final String DTDSC_IDREFS_STRING        = "IDREFS";
  protected static final String DTDSC_ENTITY_STRING        = "ENTITY";
  protected static final String DTDSC_ENTITIES_STRING      = "ENTITIES";
  protected static final String DTDSC_NAME_STRING          = "NAME";
  protected static final String DTDSC_NMTOKEN_STRING       = "NMTOKEN";
  protected static final String DTDSC_NMTOKENS_STRING      = "NMTOKENS";
  protected static final String DTDSC_NUMBER_STRING        = "NUMBER";
  protected static final String DTDSC_NUMBERS_STRING       = "NUMBERS";
  protected static final String DTDSC_NUTOKEN_STRING       = "NUTOKEN";
  protected static final String DTDSC_NUTOKENS_STRING      = "NUTOKENS";
  protected static final String DTDSC_NOTATION_STRING      = "NOTATION";

  protected static final String DTDSC_NDATA_STRING         = "NDATA";
  protected static final String DTDSC_PUBLIC_STRING        = "PUBLIC";
  protected static final String DTDSC_SYSTEM_STRING        = "SYSTEM";
  protected static final String DTDSC_BASE_STRING          = "base";
  protected static final String DTDSC_URL_STRING           = "url";
  protected static final String DTDSC_OSFILE_STRING        = "osfile";

  private File fDTD = null;
  private BufferedReader brReader = null;
  /**
   * Current input line, with a leading space added by reload(); it is null once the reader is
   * exhausted. iLinePtr indexes the next character to hand out.
   */
  private String sLine = "";
  private int iLinePtr = 0;

  /**
   * Code and text of the most recent token. sText only collects characters for word tokens and is
   * empty after punctuation.
   */
  private int iToken = 0;
  private String sText = "";

  /**
   * Optional trace stream; when it is set, scan() prints the name of each token it returns.
   */
  private PrintStream psOut = null;

  public DTDScanner(File fDTD) throws IOException {
    this(fDTD, null);
  }

  public DTDScanner(File fDTD, PrintStream o) throws IOException {
    this.fDTD = fDTD;
    // FileReader decodes with the platform default charset. A missing file makes the constructor
    // throw, so a constructed scanner always holds an open reader.
    brReader = new BufferedReader(new FileReader(fDTD));
    iToken = 0;
    sText = "";
    psOut = o;
  }

  /**
   * Returns 0 once the reader has no more lines; the loops in getToken() and skipComment() take 0
   * as end of input.
   */
  public char getChar() throws IOException {
    if (!reload()) {
      return 0;
    }
    // The post-increment leaves iLinePtr on the next unread character, which is what lets
    // getToken() push a delimiter back with a single decrement.
    return sLine.charAt(iLinePtr++);
  }

  /**
   * Text of the last word token, for example "note" after the name in <!ELEMENT note ...>; it is
   * empty after a punctuation token or EOF.
   */
  public String getText() { return sText; }

  /**
   * Characters up to and including space (code 32, so tabs as well) are skipped until something is
   * found. A run of word characters is then collected into sText and ends at the first non-word
   * character, which is pushed back. Otherwise the first visible character alone decides the
   * token. Trace for <!ELEMENT note (#PCDATA)>: START, EMELEMENT, STRING "note", OPENBR, PCDATA,
   * CLOSEBR, END.
   */
  private int getToken() {
    sText = "";
    char c;
    iToken = 0;
    int iOrChar = (' ');
    boolean bGotSomething = false;
    try {
      while ((c = getChar()) != 0) {
	// leading white space is skipped
	if (bGotSomething ||
		(c > iOrChar)) {
	  // Character.isLetterOrDigit also accepts non-ASCII letters and digits, and names such as
	  // xml:lang or a-b.c form one word.
	  if (Character.isLetterOrDigit(c) ||
	      (c == '!') ||
	      (c == '#') ||
	      (c == '-') ||
	      (c == '.') ||
	      (c == ':')) {
	    bGotSomething = true;
	    iToken = DTDSC_STRING;
	    sText += c;
	  }
	  else {
	    // The push-back stays inside sLine because getChar() has just moved iLinePtr past the
	    // delimiter. This holds even when the delimiter is the space that reload() put at the
	    // start of a new line.
	    if (bGotSomething) {
	      // push back the delimiter for the next call
	      iLinePtr--;
	      break;
	    }
	    switch (c) {
	      case '<': iToken = DTDSC_START;
			break;
	      case '>': iToken = DTDSC_END;
			break;
	      case '?': iToken = DTDSC_ZEROONE;
			break;
	      case '*': iToken = DTDSC_ZEROMORE;
			break;
	      case '+': iToken = DTDSC_ONEMORE;
			break;
	      case '(': iToken = DTDSC_OPENBR;
			break;
	      case ')': iToken = DTDSC_CLOSEBR;
			break;
	      case '|': iToken = DTDSC_OR;
			break;
	      case ',': iToken = DTDSC_COMMA;
			break;
	      case '%': iToken = DTDSC_PERCENT;
			break;
	      // Quotes come back as separate tokens and a quoted literal is not read as one piece. So
	      // "a b" arrives as DQUOTE, STRING a, STRING b, DQUOTE, and its spacing is lost.
	      case '\'': iToken = DTDSC_QUOTE;
			 break;
	      case '"': iToken = DTDSC_DQUOTE;
			break;
	      case '=': iToken = DTDSC_EQUAL;
			break;
	      case '&': iToken = DTDSC_AMPERSAND;
			break;
	      case ';': iToken = DTDSC_SEMICOLON;
			break;
	      case '/': iToken = DTDSC_SLASH;
			break;
	      // Any other visible character, for example '[' or '@', is consumed and gives ILLEGAL.
	      default: iToken = DTDSC_ILLEGAL;
	    } // switch
	    break;
	  }
	}
      } // while
      // The first exact match wins; a word that matches none keeps STRING.
      if (iToken == DTDSC_STRING) {
	if (sText.equals(DTDSC_EMELEMENT_STRING)) {
	  iToken = DTDSC_EMELEMENT;
	}
	else if (sText.equals(DTDSC_EMATTLIST_STRING)) {
	  iToken = DTDSC_EMATTLIST;
	}
	else if (sText.equals(DTDSC_EMENTITY_STRING)) {
	  iToken = DTDSC_EMENTITY;
	}
	else if (sText.equals(DTDSC_EMNOTATION_STRING)) {
	  iToken = DTDSC_EMNOTATION;
	}
	else if (sText.equals(DTDSC_REQUIRED_STRING)) {
	  iToken = DTDSC_REQUIRED;
	}
	else if (sText.equals(DTDSC_IMPLIED_STRING)) {
	  iToken = DTDSC_IMPLIED;
	}
	else if (sText.equals(DTDSC_FIXED_STRING)) {
	  iToken = DTDSC_FIXED;
	}
	else if (sText.equals(DTDSC_PCDATA_STRING)) {
	  iToken = DTDSC_PCDATA;
	}
	else if (sText.equals(DTDSC_CDATA_STRING)) {
	  iToken = DTDSC_CDATA;
	}
	else if (sText.equals(DTDSC_EMPTY_STRING)) {
	  iToken = DTDSC_EMPTY;
	}
	else if (sText.equals(DTDSC_ANY_STRING)) {
	  iToken = DTDSC_ANY;
	}
	else if (sText.equals(DTDSC_ID_STRING)) {
	  iToken = DTDSC_ID;
	}
	else if (sText.equals(DTDSC_IDREF_STRING)) {
	  iToken = DTDSC_IDREF;
	}
	else if (sText.equals(DTDSC_IDREFS_STRING)) {
	  iToken = DTDSC_IDREFS;
	}
	else if (sText.equals(DTDSC_ENTITY_STRING)) {
	  iToken = DTDSC_ENTITY;
	}
	else if (sText.equals(DTDSC_ENTITIES_STRING)) {
	  iToken = DTDSC_ENTITIES;
	}
	else if (sText.equals(DTDSC_NAME_STRING)) {
	  iToken = DTDSC_NAME;
	}
	else if (sText.equals(DTDSC_NMTOKEN_STRING)) {
	  iToken = DTDSC_NMTOKEN;
	}
	else if (sText.equals(DTDSC_NMTOKENS_STRING)) {
	  iToken = DTDSC_NMTOKENS;
	}
	else if (sText.equals(DTDSC_NUMBER_STRING)) {
	  iToken = DTDSC_NUMBER;
	}
	else if (sText.equals(DTDSC_NUMBERS_STRING)) {
	  iToken = DTDSC_NUMBERS;
	}
	else if (sText.equals(DTDSC_NUTOKEN_STRING)) {
	  iToken = DTDSC_NUTOKEN;
	}
	else if (sText.equals(DTDSC_NUTOKENS_STRING)) {
	  iToken = DTDSC_NUTOKENS;
	}
	else if (sText.equals(DTDSC_NOTATION_STRING)) {
	  iToken = DTDSC_NOTATION;
	}
	else if (sText.equals(DTDSC_NDATA_STRING)) {
	  iToken = DTDSC_NDATA;
	}
	else if (sText.equals(DTDSC_PUBLIC_STRING)) {
	  iToken = DTDSC_PUBLIC;
	}
	else if (sText.equals(DTDSC_SYSTEM_STRING)) {
	  iToken = DTDSC_SYSTEM;
	}
	else if (sText.equals(DTDSC_BASE_STRING)) {
	  iToken = DTDSC_BASE;
	}
	else if (sText.equals(DTDSC_URL_STRING)) {
	  iToken = DTDSC_URL;
	}
	else if (sText.equals(DTDSC_OSFILE_STRING)) {
	  iToken = DTDSC_OSFILE;
	}
        else if (sText.startsWith(DTDSC_COMMENT_STRING)) {
          iToken = DTDSC_COMMENT;
          // A word such as "!--x--", from <!--x-->, has already consumed the closing dashes,
          // leaving only the pushed-back '>' unread. Putting "--" back in front gives "-->", so
          // skipComment() still finds the close. The length test keeps the opener's own dashes
          // from counting: "!--" (length 3) and "!---" (length 4) insert nothing, while "!----"
          // from <!----> (length 5) does.
          if (sText.length() > 4 && sText.endsWith("--")) {
            insertText("--");
          }
        }
      } // if (iToken == DTDSC_STRING)
    }
    catch (IOException e) {
    }
    // A read failure is swallowed, so the caller just gets the code set so far, which is EOF if
    // nothing was read.
    return iToken;
  }

  /**
   * Display name for a token code, used by the trace in scan(). STRING gives the word "string"
   * rather than the token's text, and an unknown code gives "???".
   */
  public String getTokenString(int iToken) {
    String sToken = "???";
    switch (iToken) {
      case DTDSC_ILLEGAL:   sToken = "illegal"; break;
      case DTDSC_EOF:       sToken = "EOF"; break;
      case DTDSC_STRING:    sToken = "string"; break;
      case DTDSC_START:     sToken = "<"; break;
      case DTDSC_END:       sToken = ">"; break;
      case DTDSC_ZEROONE:   sToken = "?"; break;
      case DTDSC_ZEROMORE:  sToken = "*"; break;
      case DTDSC_ONEMORE:   sToken = "+"; break;
      case DTDSC_OPENBR:    sToken = "("; break;
      case DTDSC_CLOSEBR:   sToken = ")"; break;
      case DTDSC_OR:        sToken = "|"; break;
      case DTDSC_COMMA:     sToken = ","; break;
      case DTDSC_PERCENT:   sToken = "%"; break;
      case DTDSC_QUOTE:     sToken = "'"; break;
      case DTDSC_DQUOTE:    sToken = "\""; break;
      case DTDSC_EQUAL:     sToken = "="; break;
      case DTDSC_AMPERSAND: sToken = "&"; break;
      case DTDSC_SEMICOLON: sToken = ";"; break;
      case DTDSC_SLASH:     sToken = "/"; break;

      case DTDSC_EMELEMENT:  sToken = DTDSC_EMELEMENT_STRING; break;
      case DTDSC_EMATTLIST:  sToken = DTDSC_EMATTLIST_STRING; break;
      case DTDSC_EMENTITY:   sToken = DTDSC_EMENTITY_STRING; break;
      case DTDSC_EMNOTATION: sToken = DTDSC_EMNOTATION_STRING; break;
      case DTDSC_COMMENT:    sToken = DTDSC_COMMENT_STRING; break;

      case DTDSC_REQUIRED:   sToken = DTDSC_REQUIRED_STRING; break;
      case DTDSC_IMPLIED:    sToken = DTDSC_IMPLIED_STRING; break;
      case DTDSC_FIXED:      sToken = DTDSC_FIXED_STRING; break;

      case DTDSC_PCDATA:     sToken = DTDSC_PCDATA_STRING; break;
      case DTDSC_CDATA:      sToken = DTDSC_CDATA_STRING; break;
      case DTDSC_EMPTY:      sToken = DTDSC_EMPTY_STRING; break;
      case DTDSC_ANY:        sToken = DTDSC_ANY_STRING; break;

      case DTDSC_ID:         sToken = DTDSC_ID_STRING; break;
      case DTDSC_IDREF:      sToken = DTDSC_IDREF_STRING; break;
      case DTDSC_IDREFS:     sToken = DTDSC_IDREFS_STRING; break;
      case DTDSC_ENTITY:     sToken = DTDSC_ENTITY_STRING; break;
      case DTDSC_ENTITIES:   sToken = DTDSC_ENTITIES_STRING; break;
      case DTDSC_NAME:       sToken = DTDSC_NAME_STRING; break;
      case DTDSC_NMTOKEN:    sToken = DTDSC_NMTOKEN_STRING; break;
      case DTDSC_NMTOKENS:   sToken = DTDSC_NMTOKENS_STRING; break;
      case DTDSC_NUMBER:     sToken = DTDSC_NUMBER_STRING; break;
      case DTDSC_NUMBERS:    sToken = DTDSC_NUMBERS_STRING; break;
      case DTDSC_NUTOKEN:    sToken = DTDSC_NUTOKEN_STRING; break;
      case DTDSC_NUTOKENS:   sToken = DTDSC_NUTOKENS_STRING; break;
      case DTDSC_NOTATION:   sToken = DTDSC_NOTATION_STRING; break;

      case DTDSC_NDATA:      sToken = DTDSC_NDATA_STRING; break;
      case DTDSC_PUBLIC:     sToken = DTDSC_PUBLIC_STRING; break;
      case DTDSC_SYSTEM:     sToken = DTDSC_SYSTEM_STRING; break;
      case DTDSC_BASE:       sToken = DTDSC_BASE_STRING; break;
      case DTDSC_URL:        sToken = DTDSC_URL_STRING; break;
      case DTDSC_OSFILE:     sToken = DTDSC_OSFILE_STRING; break;
    }
    return sToken;
  }

  /**
   * Puts text in front of the unread rest of the current line and restarts reading there;
   * characters already consumed from the line are dropped. The parameter hides the field of the
   * same name, so the last token's text is left untouched.
   */
  public void insertText(String sText) {
    sLine = sText + sLine.substring(iLinePtr);
    iLinePtr = 0;
  }

  /**
   * Makes sure a character is available at iLinePtr. When a line is used up, the next one is read
   * and prefixed with a single space so the line break acts as a separator; an empty line thus
   * never yields an index past the end.
   */
  private boolean reload() throws IOException {
    // After end of input sLine is null. Turning it into "" lets the length check below pass, so
    // the reader is asked again and keeps returning null.
    if (sLine == null) {
      sLine = "";
    }
    if (iLinePtr >= sLine.length()) {
      sLine = brReader.readLine();
      if (sLine != null) {
        sLine = " " + sLine;
      }
      iLinePtr = 0;
    }
    if (sLine != null &&
	sLine.length() < 1) {
      sLine = " ";
    }
    return (sLine != null);
  }

  /**
   * Public entry point for reading tokens. Call getText() afterwards to get the word behind a
   * STRING or keyword code.
   */
  public int scan() {
    int iToken = getToken();
    if (psOut != null) {
      psOut.println("Token: " + getTokenString(iToken));
    }
    return iToken;
  }

  /**
   * Reads on after a COMMENT token until '-', '-' and '>' are read in direct succession, then
   * returns END. If the input ends first it returns EOF. The code is also stored as the current
   * token, while getText() still returns the comment word from the previous scan.
   */
  public int skipComment() {
    try {
      char c;
      iToken = DTDSC_EOF;
      while ( (c = getChar()) != 0) {
        if (c == '-') {
          if (getChar() == '-') {
            if (getChar() == '>') {
              iToken = DTDSC_END;
              break;
            }
          }
        }
      }
    }
    catch (IOException e) {
    }
    return iToken;
  }

} // class DTDScanner

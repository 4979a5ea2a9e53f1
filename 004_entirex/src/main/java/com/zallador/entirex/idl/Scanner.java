package com.zallador.entirex.idl;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * Overview: The scanner reads an IDL source and returns its tokens.
 * In case of errors, scanning is stopped immediately.
 *
 **/

@SuppressWarnings("all")
public class Scanner { //NO_UCD (use default)
  // Types
  final static int T_EOF          =0;
  /**
   * Token codes returned by scan() and getToken() and turned back into text by tokenString for
   * syntax errors; the numbers do not follow declaration order, since T_IN and T_OUT below take 15
   * and 16.
   */
  final static int T_NUMBER       =1;
  final static int T_LPAR         =2; // (
  final static int T_RPAR         =3; // )
  final static int T_DIM          =4; // /
  final static int T_DIM_SEP      =5; // ,
  final static int T_STRING       =6; // character string
  final static int T_WORD         =7; // identifier
  final static int T_DEC_POINT    =8; // Decimal pointing character
  final static int T_LIBRARY      =9; // LIBRARY
  final static int T_IS          =10; // IS
  final static int T_PROGRAM     =11; // PROGRAM
  final static int T_DEFINE      =12; // DEFINE
  final static int T_DATA        =13; // DATA
  final static int T_PARAM       =14; // PARAMETER
  final static int T_END         =17; // END-DEFINE
  /**
   * Returned when a word is read while isType is set, after the word has been split into getType,
   * getTypeLen and the option list.
   */
  final static int T_TYPE        =18; // (scanner intermediate: a type has been found)
  final static int T_DIM_IND     =19; // dimension indicator (:)
  final static int T_STRUCT      =20; // STRUCT
  final static int T_SQUOTE      =21; // '
  final static int T_ALIGNED     =22; // aligned
  final static int T_IMS         =24; // ims
  final static int T_IN          =15; // IN
  final static int T_OUT         =16; // OUT
  final static int T_INOUT       =23; // INOUT
  final static int T_CHOICE      =25; // CHOICE
  final static int T_UNDEFINED   =64; // undefined

  //max. size for A, U and B
  protected static final int TYPE_MAXSIZE     = 1 << 30;

  /**
   * Modes for setStreamTokenizerSettings; the active one is kept in currentTokenizerSetting so
   * comment and quoted-name reading can switch modes and then restore the previous one.
   */
  protected static final int ST_DEFAULT     = 0; //default
  protected static final int ST_NAME        = 1; //name
  protected static final int ST_TYPE        = 2; //type
  protected static final int ST_COMMENT     = 3; //comment
  protected static final int ST_KEYWORD     = 4; //keyword
  protected static final int ST_SQUOTENAME  = 5; //name in quotes

  /**
   * The stream used by the scanner.
   **/
  private final StreamTokenizer tokens;
  
  /**
   * All input passes through this reader, and the tokenizer reads from it; character positions,
   * line numbers, mark/reset and the preview mode used by scanTrailingComment and raiseException
   * all come from it.
   */
  private PositionAwareReader posReader=null;

  /**
   * Receives the protocol levels raised by checkType; it stays null until setWrapperProtocolInfo
   * is called.
   */
  private WrapperProtocolInfo wpInfo;

  /**
   * Line number of last recognized token.
   **/
  private int lineNumber=0;
  /**
   * Set by '(' and cleared by ')' or '/', so a word inside parentheses is parsed as a data type
   * instead of being looked up as a keyword.
   */
  private boolean isType;
  /**
   * Toggled by every single quote; while it is true, words come back as T_WORD without keyword
   * lookup, so a quoted END-DEFINE is an identifier.
   */
  private boolean isString=false;

  // Fields for token scanning:

  private boolean lookAhead=false;
  /**
   * Value fields filled by scan() for the getters; each keeps its value until a later token of the
   * same kind overwrites it.
   */
  private int numberValue;
  private String stringValue;
  /**
   * Raw text of the last plain word or quoted structure name; it is the text passed to getKeyWord.
   */
  private String stringIdlValue;
  private char typeValue;
  private String typeName;
  private String typeLen;
  /**
   * Code of the last token, returned by getToken(); it is left unchanged when scan() throws.
   */
  private int result;
  /**
   * Options collected while splitting type words: "V" for variable length, "P" for the NU and PU
   * forms, and "S=<length>,<name>" for quoted names. Only resetAttributes clears it, so options
   * accumulate until the caller resets them, and checkType inspects the whole vector.
   */
  private Vector<String> vecOption= new Vector<String>();

  // Begining of start position of current token.
  private long lCurrentStartPosition=0L;

  // End position of current token
  private long lCurrentEndPosition=0L;

  /**
   * A value of 0 means no comment start has been recorded; setCommentStartPos keeps the smallest
   * non-zero position.
   */
  private long lCommentStartPos=0L;
  private long lCommentEndPos=0L;
  /**
   * Uses the same 0-means-unset rule as lCommentStartPos, through setInlineCommentEndPos.
   */
  private long lInlineCommentEndPos=0L;
  /**
   * Position just before the last number token, moved forward to lCommentEndPos if a comment ended
   * later.
   */
  private long lLevelStartPos=0L;
  /**
   * -1 means unset; the first comment read after a reset stores the reader position at the end of
   * that comment line.
   */
  private long lNextCommentStartPos=-1L;
  /**
   * Reader position right after the most recent line break, or after the end of a trailing
   * comment.
   */
  private long lFirstColumnPosition=0L;

  /**
   * When set, a comment on the same line as the previous token goes into inlineComment instead of
   * lineComments.
   */
  private boolean fReadAsInlineComment=false;

  /**
   * The live vector returned by getLineComments, so a caller that keeps it sees later additions
   * until resetCommentLines replaces it.
   */
  private Vector<String> lineComments = new Vector<String>();
  private  String inlineComment     = "";

  void setReadAsInlineComment(boolean f)
  {
    fReadAsInlineComment = f;
  }

  int lineno()
  {
    return posReader.lineno();
  }

  /**
   * Taken at the entry to scan(), before comments and line breaks are skipped, so it marks where
   * scanning began rather than always the first character of the token.
   */
  long getCurrentStartPosition()
  {
    return lCurrentStartPosition;
  }

  private long getCurrentPosition()
  {
    return posReader.getCharPosition();
  }

  long getCurrentEndPosition()
  {
    return lCurrentEndPosition;
  }

  /**
   * The scanner starts in ST_DEFAULT; setWrapperProtocolInfo must be called before types that
   * checkType reports on are scanned.
   */
  public Scanner (Reader rdr)
  {
    isType = false;
    posReader = new PositionAwareReader (rdr);
    tokens = new StreamTokenizer(posReader);
    setStreamTokenizerSettings(ST_DEFAULT);
  }

  private int currentTokenizerSetting = ST_DEFAULT;

  protected int getTokenizerSetting ()
  {
    return currentTokenizerSetting;
  }

  protected void setTokenizerSetting (int ts)
  {
    currentTokenizerSetting = ts;
  }

  /**
   * resetSyntax first makes every character ordinary, so each case builds its table from nothing
   * and no class carries over from the previous mode; an unknown mode is still recorded and leaves
   * all characters ordinary.
   */
  protected void setStreamTokenizerSettings(int mode)
  {
    setTokenizerSetting(mode);
    tokens.resetSyntax();

    switch (mode)
    {
    // incl. case export keyword
    case ST_DEFAULT:
    case ST_KEYWORD:
      // Set whitespace Chars.
      tokens.whitespaceChars( 0, 28);
      tokens.whitespaceChars( 30, ' ');

      // parseNumbers runs before ordinaryChar('.'), which removes '.' from number parsing: "1.5"
      // arrives as number 1, T_DEC_POINT, then number 5.
      tokens.parseNumbers();

      // A single quote is a one-character token here, not a string delimiter, so scan() can toggle
      // isString itself.
      tokens.ordinaryChar('\'');

      tokens.ordinaryChar('\n');
      tokens.ordinaryChar('\r');

      tokens.ordinaryChar('/');
      tokens.ordinaryChar('.');
      tokens.ordinaryChar(',');
      tokens.ordinaryChar('(');
      tokens.ordinaryChar(')');
      tokens.ordinaryChar(':');

      // '-' and '#' are word characters so that END-DEFINE and names containing '#' stay one word.
      tokens.wordChars('_','_');
      tokens.wordChars('-','-');
      tokens.wordChars('#','#');

      tokens.wordChars('a','z');
      tokens.wordChars('A','Z');

      // With line ends significant, a line break comes back as TT_EOL, which equals '\n', and that
      // is the value the comment loop in scan() tests for.
      tokens.eolIsSignificant(true);
      break;

    // incl. case stub keyword
    case ST_NAME:
      // No parseNumbers here, and digits, '.', '/' and '-' are word characters, so a name such as
      // LIB.PGM/1 or one that starts with a digit is read as a single word; '*' stays ordinary so
      // comments are still recognised.
      tokens.whitespaceChars( 0, ' ');

      tokens.ordinaryChar('*');

      tokens.ordinaryChar('(');
      tokens.ordinaryChar(')');
      tokens.ordinaryChar(':');

      tokens.wordChars('a','z');
      tokens.wordChars('A','Z');
      tokens.wordChars('0','9');
      tokens.wordChars('.','.');
      tokens.wordChars('-','-');
      //allow @, _, /, $, &, # and + in program names
      tokens.wordChars('@','@');
      tokens.wordChars('_','_');
      tokens.wordChars('/','/');
      tokens.wordChars('$','$');
      tokens.wordChars(0x00a7,0x00a7); // section sign
      tokens.wordChars('&','&');
      tokens.wordChars('#','#');

      tokens.wordChars('+','+');
      //we need to allow special characters

      tokens.wordChars(0x00a3,0x00a3); // pound sign

      tokens.wordChars(0x00c6,0x00c6); // Æ
      tokens.wordChars(0x00e6,0x00e6); // æ

      tokens.wordChars(0x00d8,0x00d8); // Ø
      tokens.wordChars(0x00f8,0x00f8); // ø

      tokens.wordChars(0x00c5,0x00c5); // Å
      tokens.wordChars(0x00e5,0x00e5); // å

      tokens.ordinaryChar('\'');

      tokens.ordinaryChar('\n');
      tokens.ordinaryChar('\r');

      tokens.eolIsSignificant(true);
      break;

    // Tab and every code from space to 255 are word characters, so the rest of a line comes back
    // as one word with its inner spaces: after '*', the text " two words" arrives as a single
    // sval.
    case ST_COMMENT: //comment
      tokens.whitespaceChars( 0, 8);
      tokens.whitespaceChars( 10, 31);
      tokens.wordChars('\t','\t');
      tokens.wordChars( 32, 255);
      tokens.ordinaryChar('\n');
      tokens.ordinaryChar('\r');
      tokens.eolIsSignificant(true);
      break;

    // Letters and digits are word characters, so "A10" or "NU5" arrives as one word for the type
    // split in scan(); a token that starts with a digit is still parsed as a number.
    case ST_TYPE:
      // accept data type specifications incl. length

      // Set whitespace Chars.
      tokens.whitespaceChars( 0, ' ');

      tokens.whitespaceChars( 9, 9);

      tokens.parseNumbers();

      tokens.ordinaryChar('.');
      tokens.ordinaryChar('*');
      tokens.ordinaryChar('(');
      tokens.ordinaryChar(')');
      tokens.ordinaryChar(':');

      tokens.wordChars('_','_');
      tokens.wordChars('-','-');
      // '/' is ordinary, so "A10/5" splits at the slash into the type word and a dimension.
      tokens.ordinaryChar('/');
      tokens.wordChars('#','#');

      //allow 0-9
      tokens.wordChars('0','9');
      tokens.wordChars('a','z');
      tokens.wordChars('A','Z');

      tokens.ordinaryChar('\n');
      tokens.ordinaryChar('\r');

      tokens.ordinaryChar('\'');

      tokens.eolIsSignificant(true);
      break;

    // Every code from space to 255 except the quote (code 39, which lies between '&' and '(') is a
    // word character, so everything up to the closing quote, spaces included, forms one word.
    case ST_SQUOTENAME: //name in quotes

      tokens.whitespaceChars(0, 31);

      tokens.wordChars(' ', '&');
      tokens.wordChars('(', 255);

      tokens.ordinaryChar('\'');
      tokens.ordinaryChar('\n');
      tokens.ordinaryChar('\r');
      tokens.eolIsSignificant(true);
      break;

    default:
      break;
    }
  }

  /**
   * Return the value of a number token.
   **/
  int getNumber()
  {
    return numberValue;
  }

  /**
   * Return the value of a string token.
   **/
  String getString()
  {
    return stringValue;
  }

  /**
   * Return the value of a type token.
   **/
  char getType()
  {
    return typeValue;
  }

  String getTypeName()
  {
    return typeName;
  }

  /**
   * Return the value of a type length.
   **/
  String getTypeLen()
  {
    return typeLen;
  }

  /**
   * Return the value of the last token.
   **/
  int getToken()
  {
    return result;
  }

  /**
   * Return a Vector of attributes specified.
   **/
  Vector<String> getOptionList()
  {
    // Returns a shallow copy, so a caller that changes the returned vector does not change the
    // options that checkType will see.
    return (Vector<String>)vecOption.clone();
  }

  /**
   * Set the protocol version flags
   **/
  void setWrapperProtocolInfo(WrapperProtocolInfo info)
  {
    wpInfo = info;
  }

  /**
   * Reset attributes parsed so far.
   **/
  void resetAttributes()
  {
    // Must be called before each new type: typeLen is only assigned when length characters follow
    // the type letters, so without this a word like "AV" would keep the previous type's length.
    vecOption= new Vector<String>();
    typeLen = "";
    lNextCommentStartPos = -1;
  }

  protected void resetCommentLines()
  {
    // New objects are created instead of clearing the old ones, so vectors that were returned
    // earlier keep their content.
    lineComments = new Vector<String>();
    inlineComment     = "";
    lCommentStartPos = 0;
    lCommentEndPos = 0;
    lNextCommentStartPos = -1;
  }
  protected void addLineComment(String newLineComment)
  {
    lineComments.add (newLineComment);
  }

  /**
   * Parts are joined with one space: adding "*a" and then "*b" gives "*a *b".
   */
  protected void addInlineComment (String newInlineComment)
  {
    if ((inlineComment!=null) && (inlineComment.length()>0))
    {
      inlineComment += " ";
    }

    inlineComment += newInlineComment;
  }

  protected Vector<String> getLineComments()
  {
    return lineComments;
  }

  protected String getInlineComment()
  {
    return inlineComment;
  }

  protected void setCommentStartPos (long l)
  {
    // The first call always stores its value because 0 counts as unset; after that only smaller
    // positions replace it, so 40, 25, 60 leaves 25.
    if ((l < lCommentStartPos) || (lCommentStartPos==0))
    {
      lCommentStartPos = l;
    }
  }

  protected void setInlineCommentEndPos (long l)
  {
    if ((l < lInlineCommentEndPos) || (lInlineCommentEndPos==0))
    {
      lInlineCommentEndPos = l;
    }
  }

  long getCommentStartPos()
  {
    return lCommentStartPos;
  }

  long getCommentEndPos()
  {
    return lCommentEndPos;
  }

  long getInlineCommentEndPos()
  {
    return lInlineCommentEndPos;
  }

  long getLevelStartPos()
  {
    return lLevelStartPos;
  }

  long getNextCommentStartPos()
  {
    return lNextCommentStartPos;
  }

  void setNextCommentStartPos(long l)
  {
    lNextCommentStartPos = l;
  }

  long getFirstColumnPosition()
  {
    return lFirstColumnPosition;
  }

  /**
   * Scan a token.
   * Allows two different alternative tokens.
   **/
  protected int scan(int expectedToken1,int expectedToken2) throws ParserException
  {
    int token;

    // Reads one token and throws E_TOKEN_UNEXPECTED unless it matches either expected code; the
    // token read is returned so the caller can branch on which one it got.
    if (((token = scan()) != expectedToken1) &&
        (token != expectedToken2))
    {
      syntaxException(token, expectedToken1, expectedToken2);
    }

    return token;
  }

  /**
   * Scan a token.
   **/
  protected void scan(int expectedToken) throws ParserException
  {
    int token;

    // Same check as the two-token form, for a single expected code.
    if ((token = scan()) != expectedToken)
    {
      syntaxException(token, expectedToken);
    }
  }

  protected String scanTrailingComment()
  {
    boolean fComment = false;
    StringBuffer lastComment=new StringBuffer();
    int token = 0;
    long counter = 0;
    try
    {
      lastTokenizerSetting = getTokenizerSetting();
      setStreamTokenizerSettings(ST_TYPE);
      // In preview mode with a mark, the reader can go back to this point when no comment is
      // found; commitPreview keeps the consumed input when one is.
      posReader.setPreview(true);
      posReader.mark(500);

      // pushBack makes nextToken hand back tokens.ttype again, so the test starts with the token
      // already read, not with the next one.
      tokens.pushBack();
      token = tokens.nextToken();

      if (token==(int)'*')
      {
        fComment = true;
      }
      else if (token==(int)'/')
      {
        // A '/' counts only when a '*' follows directly; otherwise fComment stays false and the
        // reader is reset below.
        token = tokens.nextToken();
        if (token==(int)'*')
        {
          fComment = true;
        }
      }

      if (fComment)
      {
        while (token != (int) '\n' && token!=StreamTokenizer.TT_EOF)
        {
          setStreamTokenizerSettings(ST_COMMENT);
          token = tokens.nextToken();
          if ( tokens.sval != null)
          {
            counter += (long) (tokens.sval.length());
            lastComment.append(tokens.sval);
          }
          else
          {
            counter += (long) (""+token).length();
          }
          setStreamTokenizerSettings(lastTokenizerSetting);
        }
        lCommentEndPos = getCurrentPosition();
      }

      if (fComment)
      {
        posReader.commitPreview();
      }
      else
      {
        posReader.reset();
      }
      posReader.setPreview(false);
    }
    catch (Exception ex)
    {
      // ignored
    }

    if (fComment)
    {
      // The comment's end becomes the first-column position and its text is appended to
      // inlineComment.
      lFirstColumnPosition = lCommentEndPos;
      addInlineComment (lastComment.toString());
      lInlineCommentEndPos = getCurrentPosition();
      return lastComment.toString();
    }

    return null;
  }


  /**
   * Shared by scan(), scanTrailingComment and the quoted-name branch of scan(); each saves the
   * mode here before switching and restores it from here.
   */
  private int lastTokenizerSetting;
  protected int scan()
  throws ParserException
  {
    int previousToken;
    int token;
    long lStartPos = 0;
    boolean    bInternalReadAsInlineComment = true;
    boolean     bNoCommentInLine      = true;

    // The scanner's own copy of the reader position, taken before anything is read in this call.
    lCurrentStartPosition = posReader.getCharPosition() + 1;

    // A '/' that was not followed by '*' left the following token in tokens.ttype; that token is
    // used now instead of reading a new one.
    if (lookAhead)
    {
      lookAhead = false;
      token = tokens.ttype;
    }
    else
    {
      // Pretending a line break was just seen makes the loop below check for a comment before the
      // first real token.
      token = (int)'\n';  // to test for comments at beginning of line.
      lFirstColumnPosition = getCurrentPosition();
    }

    try
    {
      lastTokenizerSetting = getTokenizerSetting();

      // Is there a comment in front of token?
      while ( token == (int)'\n')
      {
        token = tokens.nextToken();

        if (bNoCommentInLine) bInternalReadAsInlineComment = true;

        // Crossing a line break means any comment that follows is not on the same line as the
        // previous token, so it is stored as a line comment and not an inline one.
        while (token == (int)'\r' || token == (int)'\n')
        {
          lFirstColumnPosition = getCurrentPosition();
          token = tokens.nextToken();
          bInternalReadAsInlineComment = false;
        }

        // A '*' as the next token starts a comment that runs to the end of the line.
        if ( token == (int)'*')
        {
          // One less than the reader position, so the recorded start includes the '*' itself.
          lStartPos = getCurrentPosition() - 1;
          bNoCommentInLine = false;
          setStreamTokenizerSettings(ST_COMMENT);

            if (!bInternalReadAsInlineComment)
            {
              setCommentStartPos(getCurrentPosition() - 1);
            }

          previousToken = 0;
          // In ST_COMMENT mode the rest of the line arrives as one word, followed by the line
          // break that ends the loop: "* hi" is stored as "* hi", while a bare "*" line stores "*"
          // because no word came before the break.
          while (token != (int)'\n' && token != StreamTokenizer.TT_EOF )
          {
            token = tokens.nextToken();

            if ((token==(int)'\n')||(token==(int)'\r'))
            {
              if (previousToken!=StreamTokenizer.TT_WORD)
              {
                addLineComment ("*");
              }

              lFirstColumnPosition=getCurrentPosition();
              bInternalReadAsInlineComment = false;
            }
            else
            {
              if (fReadAsInlineComment && bInternalReadAsInlineComment)
              {
                addInlineComment ("*"+tokens.sval);
              }
              else
              {
                addLineComment ("*"+tokens.sval);
              }
            }

            previousToken = token;
          }
          // The start from lStartPos is only recorded while no inline comment has been collected
          // yet.
          if (inlineComment.equals(""))
          {
            setCommentStartPos(lStartPos);
          }
          lCommentEndPos = getCurrentPosition();

          if (bInternalReadAsInlineComment)
          {
            lInlineCommentEndPos = getCurrentPosition();
          }

          // Only the first comment after resetAttributes or resetCommentLines sets this position.
          if (lNextCommentStartPos==-1)
          {
            lNextCommentStartPos = getCurrentPosition();
          }
        }
        else if (token == (int)'/')
        {
          token = tokens.nextToken();
          if (token == (int)'*')
          {
            // Two less than the reader position, so the recorded start covers both '/' and '*'.
            lStartPos = getCurrentPosition() - 2;
            bNoCommentInLine = false;

            if (!bInternalReadAsInlineComment)
            {
              setCommentStartPos(getCurrentPosition() - 2);
            }
            setStreamTokenizerSettings(ST_COMMENT);

            previousToken = 0;
            while (token != (int)'\n' && token != StreamTokenizer.TT_EOF )
            {
              token = tokens.nextToken();

              if ((token==(int)'\n')||(token==(int)'\r'))
              {
                if (previousToken!=StreamTokenizer.TT_WORD)
                {
                  addLineComment("/*");
                }
                lFirstColumnPosition = getCurrentPosition();
                bInternalReadAsInlineComment = false;
              }
              else
              {
                if (fReadAsInlineComment && bInternalReadAsInlineComment)
                {
                  addInlineComment ("/*"+tokens.sval);
                }
                else
                {
                  addLineComment ("/*"+tokens.sval);
                }
              }

              previousToken = token;
            }
            if (inlineComment.equals(""))
            {
              setCommentStartPos(lStartPos);
            }
            lCommentEndPos = getCurrentPosition();

            if (bInternalReadAsInlineComment)
            {
              lInlineCommentEndPos = getCurrentPosition();
            }

            if (lNextCommentStartPos==-1)
            {
              lNextCommentStartPos = getCurrentPosition();
            }
          }
          else
          {
            // Not a comment: the token after '/' has already been read, so lookAhead keeps it for
            // the next scan() call and this call returns T_DIM; for "A10/5", the 5 is returned
            // next.
            lookAhead = true;
            token = (int)'/';
          }
        }
        else
        {
          // Any other token ends the comment search, because token is no longer '\n' and the loop
          // condition fails.
          bNoCommentInLine = true;
        }
        // Restores the mode after each pass, since a comment branch switched to ST_COMMENT.
        setStreamTokenizerSettings(lastTokenizerSetting);
      } // while

      // Skips any line-break tokens still pending, so the switch below sees a real token.
      while (token == (int)'\r' || token == (int)'\n')
      {
        lFirstColumnPosition = getCurrentPosition();
        token = tokens.nextToken();
      } // while in
    }
    catch (IOException e)
    {
      // An IOException from the reader is turned into E_PARSING_ERROR with the line number of the
      // previous token.
      throw new ParserException(ParserException.E_PARSING_ERROR,null,null,
                                e.toString(),
                                lineNumber);
    }

    // for error messages
    lineNumber = lineno();

    switch (token)
    {
    case StreamTokenizer.TT_EOF:
      result = T_EOF;
      break;

    case StreamTokenizer.TT_NUMBER:
      // One before the start position, but never before the end of the last comment.
      lLevelStartPos = getCurrentStartPosition()-1;
      // We must check if lLevelStartPos is less then lCommentEndPos.
      if (lLevelStartPos < lCommentEndPos)
      {
        lLevelStartPos = lCommentEndPos;
      }

      // nval is a double and is truncated to int; because '.' is ordinary in the number-parsing
      // modes, number tokens hold whole values anyway.
      Double d = new Double(tokens.nval);
      numberValue = d.intValue();
      result = T_NUMBER;
      break;

    case StreamTokenizer.TT_WORD:
      if (isType)
      {
        int offset = 0;
        boolean fOptionalLength = false;
        boolean fRequiredLength = false;

        typeName = null;
        // The first letter, upper-cased, selects the type; the characters after the prefix are the
        // length.
        typeValue = Character.toUpperCase (tokens.sval.charAt(0));
        // A type word "error", in any case, ends scanning through raiseException with
        // E_UNSUPPORTED_DATATYPE.
        if (tokens.sval.equalsIgnoreCase("error"))
          raiseException (ParserException.E_UNSUPPORTED_DATATYPE);

        if (tokens.sval.length()>=1)
        {
          switch (typeValue)
          {
          // data types without length
          case 'T':
          case 'L':
          case 'D':
            offset = 0;
            fOptionalLength=false;
            fRequiredLength=false;
            break;

          case 'I':
          case 'F':
            offset = 1;
            fRequiredLength=true;
            fOptionalLength=false;
            break;

          // K, A, U and B need a length unless the second letter is V: "AV" adds option "V" and
          // moves the length start to index 2, where it may be empty.
          case 'K':
          case 'A':
          case 'U':
          case 'B':
            offset = 1;
            fRequiredLength=true;
            fOptionalLength=false;
            if ((tokens.sval.length()>1) &&
                (Character.toUpperCase(tokens.sval.charAt(1))=='V'))
            {
              vecOption.addElement("V");
              offset = 2;
              fRequiredLength = false;
              fOptionalLength = true;
            }

            break;

          // "NU5" adds option "P", and its length starts after "NU", so typeLen is "5"; a length
          // is still required.
          case 'N':
            offset = 1;
            fRequiredLength=true;
            fOptionalLength=false;
            if ((tokens.sval.length()>1) &&
                (Character.toUpperCase(tokens.sval.charAt(1))=='U'))
            {
              vecOption.addElement("P");
              offset = 2;
              fRequiredLength = true;
            }
            break;

          case 'P':
            offset = 1;
            fRequiredLength=true;
            fOptionalLength=false;
            if ((tokens.sval.length()>1) &&
                (Character.toUpperCase(tokens.sval.charAt(1))=='U'))
            {
              vecOption.addElement("P");
              offset = 2;
              fRequiredLength = true;
            }
            break;

          // Any other leading letter is rejected as an illegal type.
          default:
            throw new ParserException(ParserException.E_TYPE_ILLEGAL,
                                      new String[] { ""+typeValue },
                                      null,
                                      null,
                                      lineNumber);
          }
        }

        if (offset!=0)
        {
          // The word is longer than the prefix: "I4" gives typeLen "4" and "AV20" gives "20". When
          // nothing follows, "A" alone fails with E_TYPE_LENGTH_REQUIRED and the usage text for A,
          // while "AV" passes.
          if (tokens.sval.length()>=(offset+1))
          {
            if (fRequiredLength || fOptionalLength)
            {
              typeLen = tokens.sval.substring(offset);
            }
            else
            {
              throw new ParserException(ParserException.E_TYPE_LENGTH_DISALLOW,
                                        new String[] { ""+typeValue },
                                        null,
                                        null,
                                        lineNumber);
            }
          }
          else
          {
            if (fRequiredLength)
            {
              throw new ParserException(ParserException.E_TYPE_LENGTH_REQUIRED,
                                        new String[] { ""+typeValue },
                                        new String[] { ""+typeValue },
                                        IDLMessages.getString ("IDLException.type.usage."+typeValue),
                                        lineNumber);
            }
          }
        }
        else
        {
          // Data types without length must not be followed by further characters.
          if (tokens.sval.length()>1)
          {
            // T, L and D take no length, so "TX" or "D8" is rejected here.
            throw new ParserException(ParserException.E_TYPE_LENGTH_DISALLOW,
                                      new String[] { ""+typeValue },
                                      null,
                                      null,
                                      lineNumber);
          }
        }

        // The length range checks and protocol updates happen in checkType.
        checkType(typeValue,typeLen);
        result = T_TYPE;
      }
      else
      {
        // Outside a type, a word is kept as both stringValue and stringIdlValue; it is only looked
        // up as a keyword when it is not inside quotes.
        stringIdlValue = tokens.sval;
        if (isString)
        {
          stringValue = tokens.sval;
          result = T_WORD;
        }
        else
        {
          stringValue = tokens.sval;
          result = getKeyWord(stringIdlValue);
        }
      }
      break;

    case '\'':
      // Each quote flips isString, so words between an opening and a closing quote come back as
      // T_WORD.
      isString = !isString;
      if (isType)
      {
        lastTokenizerSetting = getTokenizerSetting();

        setStreamTokenizerSettings(ST_SQUOTENAME);

        try
        {
          token = tokens.nextToken();
          if (token==StreamTokenizer.TT_WORD)
          {
            // A quoted name inside parentheses is a structure reference: 'MY-STRUCT' sets
            // typeValue 'G' and typeName "MY-STRUCT", and adds option "S=9,MY-STRUCT".
            typeValue = 'G';
            vecOption.add ("S="+tokens.sval.length()+","+tokens.sval);

            stringIdlValue = tokens.sval;
            typeName = stringIdlValue;

            token = tokens.nextToken();
            //we expect another single quote
            if (token==(int)'\'')
            {
              // The closing quote flips isString back, so a complete quoted name leaves it as it
              // was before.
              isString = !isString;
            }
            //we have exactly one
            else
            {
              throw new ParserException(ParserException.E_TYPE_DECLARATION_INVALID,
                                        null,
                                        null,
                                        null,
                                        lineNumber);
            }
          }
          else
          {
            throw new ParserException(ParserException.E_STRUCTURE_REFERENCE_INVALID,
                                      null,
                                      null,
                                      null,
                                      lineNumber);
          }
        }
        catch (IOException e)
        {
          throw new ParserException(ParserException.E_PARSING_ERROR,null,null,
                                    e.toString(),
                                    lineNumber);
        }
        // Returns to the mode saved before ST_SQUOTENAME was switched on.
        setStreamTokenizerSettings(lastTokenizerSetting);
      }
      result = T_SQUOTE;
      break;

    case '(':
      isType = true;
      result = T_LPAR;
      break;

    case ')':
      isType = false;
      result = T_RPAR;
      break;

    case '/':
      isType = false;
      result = T_DIM;
      break;

    case ',':
      result = T_DIM_SEP;
      break;

    case '.':
      result = T_DEC_POINT;
      break;

    case ':':
      result = T_DIM_IND;
      break;

    // A character that no case handles, such as '@' in ST_DEFAULT, ends scanning with
    // E_TOKEN_ILLEGAL and reports the character and the line.
    default:
      throw new ParserException(ParserException.E_TOKEN_ILLEGAL,
                                new String[] { ""+(char)token,""+lineNumber},
                                null,
                                null,
                                lineNumber);
    }

    // Reader position after the token has been recognised, returned by getCurrentEndPosition.
    lCurrentEndPosition = posReader.getCharPosition();

    return result;
  }

  // Checks the length of a data type and raises the required protocol level.
  private void checkType(char type,String len)
  throws ParserException
  {
    boolean lenTypeError = false;
    int lenval = 0;
    // Any collected option raises the protocol to 1140, and options starting with U, S or P raise
    // it to 2000; "V" does neither of the latter.
    if (vecOption.size()>0)
    {
      wpInfo.incRequiredProtocol (1140);

      Enumeration<String> pEnum = vecOption.elements();
      while (pEnum.hasMoreElements())
      {
        String   sOption = pEnum.nextElement();
        switch (sOption.charAt(0))
        {
          case 'U' :
          case 'S' :
          case 'P' :
            wpInfo.incRequiredProtocol(2000);
            break;
            
          default:
            break;
        }
      }
      pEnum = null;
    }

    try
    {
      // len may be empty
      lenval = Integer.parseInt(len);
    }
    catch(NumberFormatException e)
    {
      // the corresponding if statements will handle errors
    }

    // lenval stays 0 when len is empty, is not a number, or is too large for an int, so those
    // cases reach the rules below as a missing length.
    switch (type)
    {
    case 'T':
    case 'L':
    case 'D':
      // T, L and D reject any non-empty length, including one left in typeLen from an earlier
      // type.
      if (len.length()>0)
      {
        throw new ParserException(ParserException.E_TYPE_LENGTH_DISALLOW,
                                  new String[] { ""+type },
                                  null,
                                  null,
                                  lineNumber);
      }
      break;

    case 'F':
      lenTypeError = lenval!=4 && lenval!=8;
      break;
    case 'I':
      lenTypeError = lenval!=1 && lenval!=2 && lenval!=4;
      break;
    case 'K':
      // Odd K lengths are rejected, so K3 fails and K4 passes; after the K-specific protocol
      // updates, there is no break, so the A rules below also apply.
      if ((lenval&0x1)!=0)
      {
        throw new ParserException(ParserException.E_LENGTH_MUST_BE_EVEN,
                                  new String[] { ""+type },
                                  null,
                                  null,
                                  lineNumber);
      }
      wpInfo.incRequiredProtocol(1120);
      wpInfo.hasKanji(true);
    case 'A':
      // A positive length may be up to TYPE_MAXSIZE (1073741824), and lengths above 253 raise the
      // protocol to 1140; without a positive length, only the "V" form with an empty length
      // passes, so "A0" fails.
      if (lenval>0)
      {
        if (lenval>TYPE_MAXSIZE) lenTypeError = true;
        if (lenval>253) wpInfo.incRequiredProtocol(1140);
      }
      else if (vecOption.contains("V"))
      {
        if (len.length()>0) lenTypeError=true;
      }
      else
      {
        lenTypeError = true;
      }
      break;
    case 'N':
    case 'P':
      // N and P lengths must lie in 0..99.
      lenTypeError = lenval<0 || lenval>99;
      break;
    case 'U':
      // U always raises the protocol to 2020 and then follows the same length rules as A, without
      // the 253 threshold.
      wpInfo.incRequiredProtocol(2020);
      if (lenval>0)
      {
        if (lenval>TYPE_MAXSIZE) lenTypeError = true;
      }
      else if (vecOption.contains("V"))
      {
        if (len.length()>0) lenTypeError=true;
      }
      else
      {
        lenTypeError = true;
      }
      break;
    case 'B':
      // B lengths above 126 raise the protocol to 1140; a zero length is not flagged here.
      if (lenval>0)
      {
        if (lenval>TYPE_MAXSIZE) lenTypeError = true;
        if (lenval>126) wpInfo.incRequiredProtocol(1140);
      }
      break;
    default:
      throw new ParserException(ParserException.E_TYPE_ILLEGAL,
                                new String [] {""+type},
                                null,
                                null,
                                lineNumber);
    }

    if (lenTypeError)
    {
      // The error carries the usage text looked up for this type letter.
      throw new ParserException(ParserException.E_TYPE_LENGTH_INVALID,
                                new String [] {Character.toString(type)},
                                new String [] {Character.toString(type)},
                                IDLMessages.getString ("IDLException.type.usage."+type),
                                lineNumber);
    }
  }

  protected void close()
  throws IOException
  {
    if (posReader!=null)
    {
      posReader.close();
    }
  }

  /**
   * Matching ignores case, so "end-define" and "END-DEFINE" both give T_END; any other word is
   * T_WORD.
   */
  private static int getKeyWord(String id)
  {
    if ( id.equalsIgnoreCase("LIBRARY") )
    {
      return T_LIBRARY;
    }

    if ( id.equalsIgnoreCase("IS") )
    {
      return T_IS;
    }

    if ( id.equalsIgnoreCase("PROGRAM") )
    {
      return T_PROGRAM;
    }

    if ( id.equalsIgnoreCase("STRUCT") )
    {
      return T_STRUCT;
    }

    if ( id.equalsIgnoreCase("DEFINE") )
    {
      return T_DEFINE;
    }

    if ( id.equalsIgnoreCase("DATA") )
    {
      return T_DATA;
    }

    if ( id.equalsIgnoreCase("PARAMETER") )
    {
      return T_PARAM;
    }

    if ( id.equalsIgnoreCase("IN") )
    {
      return T_IN;
    }

    if ( id.equalsIgnoreCase("OUT") )
    {
      return T_OUT;
    }

    if ( id.equalsIgnoreCase("INOUT") )
    {
      return T_INOUT;
    }

    if ( id.equalsIgnoreCase("END-DEFINE") )
    {
      return T_END;
    }

    if ( id.equalsIgnoreCase("ALIGNED") )
    {
      return T_ALIGNED;
    }

    if ( id.equalsIgnoreCase("IMS") )
    {
      return T_IMS;
    }

    if ( id.equalsIgnoreCase("CHOICE") )
    {
      return T_CHOICE;
    }
    else
    {
      return T_WORD;
    }
  }

  /**
   * Codes without a case, such as T_UNDEFINED, give null, which shows as "null" once concatenated
   * into a message.
   */
  private String tokenString(int token)
  {
    String s=null;

    switch (token)
    {
    case T_EOF:        s = "end-of-file"; break;
    case T_NUMBER:     s = "number"; break;
    case T_WORD:       s = "identifier"; break;
    case T_STRING:     s = "string"; break;
    case T_TYPE:       s = "type"; break;
    case T_LPAR:       s = "("; break;
    case T_RPAR:       s = ")"; break;
    case T_DIM:        s = "/"; break;
    case T_DIM_SEP:    s = ","; break;
    case T_DIM_IND:    s = ":"; break;
    case T_DEC_POINT:  s = "."; break;
    case T_LIBRARY:    s = "library"; break;
    case T_PROGRAM:    s = "program"; break;
    case T_IS:         s = "is"; break;
    case T_DEFINE:     s = "define"; break;
    case T_DATA:       s = "data"; break;
    case T_PARAM:      s = "parameter"; break;
    case T_IN:         s = "in"; break;
    case T_OUT:        s = "out"; break;
    case T_END:        s = "end-define"; break;
    case T_ALIGNED:    s = "aligned"; break;
    case T_STRUCT:     s = "struct"; break;
    case T_SQUOTE:     s = "'"; break;
    case T_INOUT:      s = "inout"; break;
    case T_IMS:        s = "ims"; break;
    case T_CHOICE:     s = "choice"; break;
    default : break;
    }
    return s;
  }

  @Deprecated
  public void raiseException (String s)
  throws ParserException
  {
    throw new ParserException(ParserException.JAVAPARSER_CLASS,
                              T_PROGRAM,
                              s,
                              lineNumber);
  }


  /**
   * For E_UNSUPPORTED_DATATYPE with no inline comment yet, the rest of the line is searched for a
   * comment so that its text is available in inlineComment before the exception is thrown.
   */
  void raiseException(int errornumber)
  throws ParserException
  {
    if (errornumber==ParserException.E_UNSUPPORTED_DATATYPE)
    {
      if ((inlineComment==null) || (inlineComment.length()==0))
      {
        try
        {
          // The read below is bracketed by this mark and the reset in finally.
          posReader.mark((int)lCurrentEndPosition);

          char [] cbuf = new char[512];
          int length = posReader.read(cbuf);
          if (length != -1)
          {
            int start = -1;
            for (int i=0; i < length; i++)
            {
              if ((start == -1) && ((cbuf[i] == '/') || (cbuf[i] == '*')))
              {
                start = i;
                for (int j = i + 1; j < length; j++)
                {
                  if ((cbuf[j] != '/') &&
                      (cbuf[j] != '*') &&
                      (!Character.isWhitespace( cbuf[j])))
                  {
                    start = j;
                    break;
                  }
                }
              }
              else if ((start!=-1) && ((cbuf[i]=='\r') || ( cbuf[i]=='\n')))
              {
                inlineComment = new String(cbuf, start, i - start).trim();
                break;
              }
            }
          }
        }
        catch (IOException io)
        {
          // ignore exception
        }
        finally
        {
          posReader.reset();
        }
      }
    }

    // The line number is taken from the reader at the moment of the error and is passed both as a
    // message argument and as the error line.
    throw new ParserException(errornumber,
                              new String[] {""+lineno()},
                              new String[] {""+lineno()},
                              null,
                              lineno());
  }

  /**
   * Needs at least one expected token, because the first element is read unconditionally.
   */
  void syntaxException(int actualToken, int [] expectedTokens)
  throws ParserException
  {
    int length = expectedTokens.length;

    // The separators carry their own quote marks: {T_WORD, T_NUMBER, T_EOF} gives identifier",
    // "number" or "end-of-file, leaving only the outer quotes to surround the whole text.
    String expectedString = ""+tokenString(expectedTokens[0]);
    if (length > 1)
    {
      for (int i=1; i<length-1; ++i)
      {
        expectedString += "\", \"";
        expectedString += tokenString(expectedTokens[i]);
      }
      expectedString += "\" or \"";
      expectedString += tokenString(expectedTokens[length-1]);
    }

    throw new ParserException(ParserException.E_TOKEN_UNEXPECTED,
                              new String [] {tokenString(actualToken),expectedString},
                              null,
                              null,
                              lineNumber);
  }

  void syntaxException(int actualToken, int expectedToken)
  throws ParserException
  {
    syntaxException(actualToken, new int[] { expectedToken });
  }

  void syntaxException(int actualToken, int expectedToken1,int expectedToken2)
  throws ParserException
  {
    syntaxException(actualToken, new int[] { expectedToken1, expectedToken2 });
  }

}

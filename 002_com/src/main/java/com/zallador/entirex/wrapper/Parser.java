package com.zallador.entirex.wrapper;

import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <code>Parser</code> is used for parsing the IDL loaded within
 * the input source.
 */
public class Parser
{
  private Scanner scanner;
  private MessageWriter out;
  private boolean oldFieldName;

  public WrapperProtocolInfo wrapperProtInfo;

  public Parser(Scanner scanner, MessageWriter out, boolean oldFieldName)
  {
    this.scanner = scanner;
    this.out = out;
    this.oldFieldName = oldFieldName;
  }

  /**
   * Parse the IDL - Parsing routine.
   * The parse operates on each library, then each program within
   * that library and the structures that are associated with it.
   * To parse the definition the vector 'libraryVector' will represent
   * what the parser is handling - each libraryRec is composed of
   * two vectors (progVector & structVector) which in turn represent the
   * collection of programs and structures under consideration.
   * @return Vector  Description of the IDL that was parsed.
   */
  public Vector parse() throws ParseException
  {
    Vector libraryVector = new Vector();
    Vector progVector;
    IDLLibrary libraryRec;
    Vector structVector;
    int token;

    token = scanner.scan();
    // Each pass of this loop reads one LIBRARY header and then every STRUCT or PROGRAM that
    // follows it.
    while (token == 9)
    {
      // LIBRARY
      scanner.scan(21);
      scanner.scan(7);      // identifier
      String libName = scanner.getString();
      String libAlias = null;
      out.println("  Reading library " + libName + " ...");
      scanner.scan(21);
      token = scanner.scan();
      if (token == 19)
      {
         // alias
         scanner.scan(21);
         scanner.scan(7);   // identifier
         libAlias = scanner.getString();
         scanner.scan(21);
         token = scanner.scan();
      }
      // Token 10 must follow the name, or the alias when one is present.
      if (token != 10)
      {
         scanner.syntaxException(token, 10);
      }
      token = scanner.scan();
      // A library must contain at least one STRUCT or PROGRAM; an empty library is a syntax error.
      if ((token != 11) && (token != 20))
      {
         scanner.syntaxException(token, 20, 11);
         // STRUCT or PROGRAM
      }
      progVector = new Vector();
      structVector = new Vector();
      
      do
      {
        switch (token)
        {
          case 20:
            // STRUCT
            parseStructure(structVector);
            break;
          case 11:
            // PROGRAM
            parseProgram(progVector);
            break;
        }
        // The loop stops on the first token that is neither PROGRAM nor STRUCT, and that token is
        // checked by the outer loop.
        token = scanner.scan();
      }
      while (token == 11 || token == 20);
      libraryRec = new IDLLibrary(libName,
        libAlias,
        progVector, structVector);
      libraryVector.addElement(libraryRec);
    }
    // After the last library only end of input (token 0) may follow.
    if (token != 0)
      scanner.syntaxException(token, 0); // EOF

    // At this point the programs and structures within
    // all libraries have been parsed, now we need to validate
    // the libraries contents.
    for (Enumeration e = libraryVector.elements(); e.hasMoreElements(); )
    {
      libraryRec = (IDLLibrary) e.nextElement();
      // Validation runs only after every library has been parsed, so a library can refer to
      // structures declared in a library read later.
      if (!libraryRec.validateStructures())
        scanner.validateException("structures");
      if (!libraryRec.validatePrograms())
        scanner.validateException("programs");
    }
    return libraryVector;
  }

  /**
   * Parse any parameters associated with a program or structure.
   * This method is responsible for deciphering any parameters
   * associated with program or structure and building up a vector
   * of descriptions.  Each parameter found will be represented by a
   * description of its attributes such as name, type, length,
   * dimensions, direction.
   * @param program     The program we are in the process of building.
   * @param struct      The structure we are in the process of building.
   * @param expectedLevel  The current level of lineage.
   * @param parent  The enclosing group parameter, or null at the top level.
   * @return Vector  The vector of classes describing the parameters;
   */
  private Vector parseParameters(
    RPCProgram program,
    RPCStructure struct,
    int expectedLevel,
    RPCParam parent) throws ParseException
  {
    int actLevel;
    Vector vec = new Vector();
    RPCParam attributeSet;
    int token;

    // The labelled loop reads one parameter line per pass; recursion handles nested groups, and
    // the loop ends at token 17 or when the level drops back.
    outer:
    do
    {
      token = scanner.getToken();
      if (token != 1)
        scanner.syntaxException(token, 1); // NUMBER
      actLevel = scanner.getNumber();
      // A lower level ends the current group, but only after the group already holds one field, so
      // an empty group is reported as a level mismatch instead.
      if (vec.isEmpty() == false
	 && actLevel < expectedLevel
	 && actLevel > 0)
      {
        // A lower level follows - this group is complete.
        break outer;
      }

      if (actLevel != expectedLevel)
         scanner.raiseException(
            "Error: actual level " +
            actLevel +
            " is different from expected level " +
            expectedLevel);
      attributeSet = new RPCParam();
      scanner.resetAttributes();
      // Every parameter starts as a group 'G'; a parameter with no type clause stays a group and
      // its nested fields are parsed below.
      attributeSet.setType('G');
      attributeSet.parent = parent;
      attributeSet.level = actLevel;
      scanner.scan(7);  // identifier
      
      attributeSet.idlName = scanner.getString();
      token = scanner.scan();
      if (token == 2)
      {
        token = scanner.scan();
        // TYPE
        if (token == 18)
        {
          attributeSet.setType(scanner.getType());
          try {
            // A length that is not numeric leaves len1 at its default without raising an error.
            attributeSet.len1 = Integer.parseInt(scanner.getTypeLen());
          } catch (NumberFormatException e) {}
          token = scanner.scan();
          if (token == 8) // "."
          {
            // Only types N and P may carry a fraction, for example N7.2 gives len1 7 and len2 2.
            if ((attributeSet.getType() != 'N') && (attributeSet.getType() != 'P'))
              scanner.raiseException("Illegal type syntax.");
            else
            {
              scanner.scan(1);   // number
              attributeSet.len2 = scanner.getNumber();
              // The total of digits may be at most 29, with at most 7 after the point, so N22.7
              // passes and N23.7 fails.
              if (((attributeSet.len1 + attributeSet.len2 > 29) ||
                (attributeSet.len2 > 7)))
                scanner.raiseException("Illegal Type "
                  + attributeSet.getType()
                  + attributeSet.len1 + '.'
                  + attributeSet.len2);
              token = scanner.scan();
            }
         }
       } else if (token == 21) {
         // A typename
         attributeSet.setType(scanner.getType());
         String typeName = scanner.getString();
         attributeSet.setTypeName(typeName);
         token = scanner.scan();
       }
       if (token == 4) // dimensions
       {
         token = scanner.scan();
         switch (token) {
            case 1:  //  NUMBER
            attributeSet.dim1 = scanner.getNumber();
            token = scanner.scan();
            if (token == 19) // upper bound follows
            {
              token = scanner.scan();
              switch (token)
              {
                case 1:       // NUMBER
                  // A lower:upper range is turned into an element count, for example 3:10 gives 10
                  // - 3 + 1 = 8.
                  attributeSet.dim1 =
                    scanner.getNumber() - attributeSet.dim1 + 1;
                  token = scanner.scan();
                 break;
                 case 7:        //  identifier - 'V*'
                   String row = new String(scanner.getString());
                   if (Character.toUpperCase(row.charAt(0)) != 'V')
                     scanner.raiseException("Syntax Error.");
                   // An upper bound written as V marks the dimension as variable; V20 with lower
                   // bound 1 gives 20 elements, and a bare V gives 0.
                   attributeSet.dim1_v = true;
                   if (row.length() > 1)
                     attributeSet.dim1 =
                       Integer.parseInt(
                         row.substring(1)) - attributeSet.dim1 + 1;
                   else
                     attributeSet.dim1 = 0;
                   token = scanner.scan();
                   break;
                 default:
                   scanner.raiseException("Syntax Error");
              }
            }
            break;
          case 7:        //  identifier - 'V*'
            // A dimension written only as V or Vn is variable with n elements, and 0 when no
            // number follows.
            attributeSet.dim1 = 0;
            String row = new String(scanner.getString());
            if (Character.toUpperCase(row.charAt(0)) != 'V')
              scanner.raiseException("Syntax Error.");
            attributeSet.dim1_v = true;
            if (row.length() > 1)
              attributeSet.dim1 = Integer.parseInt(row.substring(1));
            token = scanner.scan();
            break;
          default:
            scanner.raiseException("Syntax Error.");
        }
        if (token == 5) // ','
        {
          token = scanner.scan();
          switch (token)
          {
            case 1:                  // NUMBER
              attributeSet.dim2 = scanner.getNumber();
              if ((token = scanner.scan()) == 19)
              {
                switch (scanner.scan())
                {
                  case 1:       // NUMBER
                    attributeSet.dim2 =
                      scanner.getNumber() - attributeSet.dim2 + 1;
                    break;
                  case 7:        //  identifier - 'V*'
                    String row = new String(scanner.getString());
                    if (Character.toUpperCase(row.charAt(0)) != 'V')
                      scanner.raiseException("Syntax Error.");
                    if (row.length() > 1)
                      attributeSet.dim2 =
                        Integer.parseInt(row.substring(1))
                          - attributeSet.dim2 + 1;
                    else
                      attributeSet.dim2 = 0;
                    attributeSet.dim2_v = true;
                    break;
                  default:
                    scanner.raiseException("Syntax Error");
                }
                token = scanner.scan();
              }
              break;
            case 7:                  // 'V*'
              attributeSet.dim2 = 0;
              String row = new String(scanner.getString());
              if (Character.toUpperCase(row.charAt(0)) != 'V')
               scanner.raiseException("Syntax Error.");
              if (row.length() > 1)
                attributeSet.dim2 = Integer.parseInt(row.substring(1));
              // This branch sets the flag of the second dimension.
              attributeSet.dim2_v = true;
              token = scanner.scan();
              break;
            default:
              scanner.raiseException("Syntax Error.");
          }
          if (token == 5) // ','
          {
            token = scanner.scan();
            switch (token)
            {
              case 1:      // NUMBER
                attributeSet.dim3 = scanner.getNumber();
                if ((token = scanner.scan()) == 19)
                {
                  token = scanner.scan();
                  switch (token)
                  {
                    case 1:       // NUMBER
                      attributeSet.dim3 =
                        scanner.getNumber() - attributeSet.dim3 + 1;
                      token = scanner.scan();
                      break;
                    case 7:       // identifier - 'V*'
                      String row = new String(scanner.getString());
                      if (Character.toUpperCase(row.charAt(0)) != 'V')
                       scanner.raiseException("Syntax Error.");
                      if (row.length() > 1)
                        attributeSet.dim3 =
                          Integer.parseInt(row.substring(1))
                            - attributeSet.dim3 + 1;
                      else
                        attributeSet.dim3 = 0;
                    attributeSet.dim3_v = true;
                    token = scanner.scan();
                      break;
                    default:
                      scanner.raiseException("Syntax Error");
                  }
                }
                break;
              case 7:                  // 'V*'
                attributeSet.dim3 = 0;
                String row = new String(scanner.getString());
                if (Character.toUpperCase(row.charAt(0)) != 'V')
                  scanner.raiseException("Syntax Error.");
                if (row.length() > 1)
                  attributeSet.dim3 = Integer.parseInt(row.substring(1));
                // This branch sets the flag of the third dimension.
                attributeSet.dim3_v = true;
                token = scanner.scan();
                break;
              default:
                scanner.raiseException("Syntax Error.");
            }
          }
        }
      }
      if (token != 3)
        scanner.syntaxException(token, 3); // ")"
      token = scanner.scan();
      }

      // Any variable dimension adds option U to the parameter.
      if (attributeSet.dim1_v || attributeSet.dim2_v || attributeSet.dim3_v)
        attributeSet.addOption("U");


      //  Options and Direction

      boolean cont = true;
      // The direction starts blank so that IN followed by OUT, in either order, becomes 'M'.
      attributeSet.setDirection(' ');
      while (cont)
      {
        switch (token)
        {
          case 15:      //  INPUT
            if (attributeSet.getDirection() == 'O')
              attributeSet.setDirection('M');
            else
              attributeSet.setDirection('I');
            break;
          case 16:      // OUTPUT
            if (attributeSet.getDirection() == 'I')
              attributeSet.setDirection('M');
            else
              attributeSet.setDirection('O');
            break;
          case 22:      //  OPTION
            attributeSet.addOption(new String("A"));
            break;
          default:
            cont = false;
        }
        if (cont == true)
          token = scanner.scan();
      }
      attributeSet.addOptions(scanner.getOptionList());

      // With no direction given, the parameter defaults to 'M'.
      if (attributeSet.getDirection() == ' ')
        attributeSet.setDirection('M');
      // Nested fields always take the direction of their parent group, overriding anything written
      // on the line.
      if (actLevel > 1)
        attributeSet.setDirection(parent.getDirection());
      // complete runs only for programs; structure fields are left uncompleted here.
      if (program != null)
        attributeSet.complete(program, oldFieldName);
      if (attributeSet.numDims > 3)
       scanner.raiseException(
         "More than 3 dimensions for field " + attributeSet.name);

      vec.addElement(attributeSet);

      // A group parses its children one level deeper, and the token that ended them is read again
      // by the outer loop.
      if (attributeSet.getType() == 'G')
      {
        attributeSet.fields = parseParameters(
          program,
          struct,
          expectedLevel + 1,
          attributeSet);
        token = scanner.getToken();
      }
    }
    while (token != 17);
    return vec;
  }

  /**
   * This method is responsible for the syntax of a program.
   * The record 'wrapperProtInfo' is assembled while the
   * program is scanned and its required protocol is passed
   * on to the program.
   * @param programVector  The currently active set of programs
   */
  private void parseProgram(Vector programVector) throws ParseException
  {
    RPCProgram programRec;
    int token;

    // A fresh protocol record is handed to the scanner for each program, so protocol needs are
    // gathered per program.
    wrapperProtInfo = new WrapperProtocolInfo();
    scanner.setWrapperProtocolInfo(wrapperProtInfo);
    scanner.scan(21);
    scanner.scan(7);      // identifier
    String progName = scanner.getString();
    String progAlias = null;
    out.println("    Reading program " + progName + " ...");
    scanner.scan(21);
    token = scanner.scan();
    if (token == 19)
    {
      // alias
      scanner.scan(21);
      scanner.scan(7);    // identifier
      // The alias string is read right after the identifier token.
      progAlias = scanner.getString();
      scanner.scan(21);
      token = scanner.scan();
    }
    if (token != 10)
      scanner.syntaxException(token, 10);

    // A fixed sequence of tokens 12, 13, 14 and a number must open the parameter list before the
    // level-1 fields.
    scanner.scan(12);
    scanner.scan(13);
    scanner.scan(14);
    scanner.scan(1);

    programRec = new RPCProgram(progName, progAlias);
    Vector v0 = parseParameters(programRec, null, 1, null);
    programRec.complete(v0);

    // now copy those accumulated values into program...
    programRec.setRequiredProtocol(wrapperProtInfo.getRequiredProtocol());
    programVector.addElement(programRec);
  }

  /**
   * This method is responsible for the syntax definition of a structure.
   * As with a program definition this method relies on parseParameters to
   * manage each of the fields that reside within a structure
   * @param structVector  The currently active set of structures
   */
  private void parseStructure(Vector structVector) throws ParseException
  {
    RPCStructure structRec;
    int token;
    scanner.scan(21);
    scanner.scan(7);       // identifier
    String structName = new String(scanner.getString());
    out.println("    Reading structure " + structName + " ...");
    scanner.scan(21);
    token = scanner.scan();
    if (token != 10)
      scanner.syntaxException(token, 10);
    scanner.scan(12);
    scanner.scan(13);
    scanner.scan(14);
    scanner.scan(1);
    structRec = new RPCStructure(structName);
    Vector v1 = parseParameters(null, structRec, 1, null);
    structRec.complete(v1);
    structVector.addElement(structRec);
  }
}

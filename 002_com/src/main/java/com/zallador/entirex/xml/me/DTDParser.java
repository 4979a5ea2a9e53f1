/*
 * Recursive-descent parser that pulls tokens from a DTDScanner and builds a tree of DTDElement
 * nodes, with content models and attributes, created through a node factory. parse loops over
 * declarations and dispatches on the keyword after each "<" to the ELEMENT, ATTLIST, ENTITY or
 * NOTATION sub-parser. Each sub-parser returns the first token it did not consume, so its caller
 * can check that token, usually for ">". Shared fields carry state between these calls: the
 * element being declared, the content-model group and term being built, the text of the last
 * literal, and a table of entity literal values used to expand "%name;" inside content models. The
 * first ELEMENT declaration creates the root, and elements named after that are looked up through
 * the root.
 */
package com.zallador.entirex.xml.me;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Hashtable;

/**
 * Parses a scanned XML Document Type Definition (as contained in an XML
 * document or external resource).
 * <p /><b>CAUTION:</b>
 * <br /><li>The DTDParser does not handle conditional sections !</li>
 * <br /><li>The DTDParser skips comments !</li>
 */

public class DTDParser {                          

    /**
     * Flag or'ed into the token returned for a #PCDATA content model term
     */
    protected static final int DTDPA_PCDATA_FLAG = (1 << 12);

    /**
     * Source of tokens; getText gives the text of the last name token, and getChar reads raw
     * characters inside literals.
     */
    private DTDScanner                    pDTDScanner        = null;
    /**
     * Null until the first ELEMENT declaration, which sets it once; parse returns it, so a DTD
     * without an ELEMENT yields null.
     */
    private DTDElement                    pDTDRoot           = null; // 1st DTDElement declaration =DTD-root
    /**
     * Target of the current declaration: parseAttribute adds attributes to it and
     * parseContentModel sets its content model.
     */
    private DTDElement                    pDTDWrkElement     = null;
    /**
     * Group under construction; parseContentModelTerm saves and restores it around nested groups,
     * so after the outermost group it holds the element's model.
     */
    private DTDContentModel               pDTDExprCM         = null; // Content model expression (Choice or Seq)
    /**
     * Result of the last term; cleared at the start of every term, so a #PCDATA term leaves it
     * null and adds nothing to the group.
     */
    private DTDContentModel               pDTDTermCM         = null; // Content model term (fx. a?)
    private DTDAttribute                  pDTDAttribute      = null;
    /**
     * Trace nesting depth, raised by traceEnter and lowered by traceExit.
     */
    private int                           iLevel             = 0;
    /**
     * Trace stream set by parse; when null the trace helpers print nothing.
     */
    private PrintStream                   psOut              = null;
    /**
     * Overwritten by every literal read; callers read it right after parseLiteral returns, before
     * the next literal replaces it.
     */
    private String                        sParsedString      = "";
    /**
     * Filled by parseEntity for every literal entity, parameter or general, keyed by name only, so
     * a later declaration with the same name replaces the value.
     */
    private Hashtable                     pParEntHashtab     = null; // Entity literal values by name
    /**
     * Creates all nodes and all parse exceptions; fixed to DTDNodeFactory by the constructor.
     */
    private AnyDTDNodeFactory             pFactory           = null;

    /**
     * Stores the scanner without scanning; the first token is read by parse.
     */
    public DTDParser(DTDScanner s) {

        this.pDTDScanner = s;
        this.pDTDRoot       = null;
        this.pDTDWrkElement = null;
        pParEntHashtab = new Hashtable();                          // Create empty Hashtable
        pFactory       = new DTDNodeFactory();
    }

    /**
     * Holds the text of the most recent literal, or "" if no literal has been read yet.
     */
    public String getParsedString() {                    // Get last parsed string literal

        return this.sParsedString;
    }

    /**
     * Return if token is tokenized-type
     */
    protected boolean isTokenized(int t) {

        // True for exactly the twelve keyword types listed; CDATA, enumerations and NOTATION are
        // handled separately by parseAttribute before this is asked.
        if (
        t == DTDScanner.DTDSC_ID
              || t == DTDScanner.DTDSC_IDREF
              || t == DTDScanner.DTDSC_IDREFS
              || t == DTDScanner.DTDSC_ENTITY
              || t == DTDScanner.DTDSC_ENTITIES
              || t == DTDScanner.DTDSC_NAME
              || t == DTDScanner.DTDSC_NMTOKEN
              || t == DTDScanner.DTDSC_NMTOKENS
              || t == DTDScanner.DTDSC_NUMBER
              || t == DTDScanner.DTDSC_NUMBERS
              || t == DTDScanner.DTDSC_NUTOKEN
              || t == DTDScanner.DTDSC_NUTOKENS) {
            return true;
        }
        return false;
    }


    /**
     * Parse DTD.
     *
     * @param out  trace output, no tracing if null
     * @return DTDElement     root element of parsed DTD
     * @exception DTDParseException    if parse error occurs
     */
    public DTDElement parse (PrintStream out) throws DTDParseException {

        // Receives the token each declaration parser stops on, which must be ">".
        int token = -1;
        int t     = -1;
        // Kept in a field so the trace helpers called from every sub-parser can reach it.
        psOut =  out;
        traceEnter("parse");      

        // Each pass consumes one whole declaration "<!KEYWORD ... >".
        while (true) {                                        // While not EOF
            t = pDTDScanner.scan();
            if (t == DTDScanner.DTDSC_EOF) {                  // EOF
                traceText("===== EOF =====");
                break;
            }

            // Anything other than "<" between declarations, including stray text, is an error.
            if (t != DTDScanner.DTDSC_START) {                // If not "<" throw new DTDParseException
                throw pFactory.newDTDParseException("Start symbol \"<\" not found");
            }

            t = pDTDScanner.scan();                           // Scan next token
            if (t == DTDScanner.DTDSC_EMELEMENT) {
                token = parseElement();                         // Parse ELEMENT
            } else if (t == DTDScanner.DTDSC_EMATTLIST) {
                token = parseAttlist();                         // Parse ATTLIST
            } else if (t == DTDScanner.DTDSC_EMENTITY) {
                token = parseEntity();                          // Parse ENTITY
            } else if (t == DTDScanner.DTDSC_EMNOTATION) {
                token = parseNotation();                        // Parse NOTATION
            } else if (t == DTDScanner.DTDSC_COMMENT) {
                // A comment must also end on the ">" token, checked below like the other
                // declarations.
                token = pDTDScanner.skipComment();              // Skip comment
            } else {
                throw pFactory.newDTDParseException("Illegal declaration");
            }
            // Every sub-parser returns its lookahead token instead of consuming ">", so the check
            // happens once here.
            if (token != DTDScanner.DTDSC_END) {              // If not ">" throw new DTDParseException
                throw pFactory.newDTDParseException("End symbol \">\" not found");
            }
        }

        traceExit();
        return pDTDRoot;

    }


    /**
     * "<!ATTLIST"  Name Attdef... ">"
     */
    protected int parseAttlist () throws DTDParseException {

        int token = -1;
        traceEnter("parseAttlist");              

        token = pDTDScanner.scan();
        if (token != DTDScanner.DTDSC_STRING) {             // If not name throw new DTDParseException
            throw pFactory.newDTDParseException("Illegal ATTLIST declaration");
        }

        String elementName = pDTDScanner.getText();
        traceText (elementName);                 // Element NAme

        // Search for extisting or new DTD Element
        if (pDTDRoot == null) {
            throw pFactory.newDTDParseException("ATTLIST declaration before first ELEMENT declaration");
        }
        // Resolved by name from the root, passing the factory, so an ATTLIST may name an element
        // that has no ELEMENT declaration yet.
        pDTDWrkElement = pDTDRoot.getOrCreateDTDElement(elementName, pFactory);

        // This first token is handed to parseAttribute, which requires a name, so "<!ATTLIST a>"
        // with no attributes is rejected.
        token = pDTDScanner.scan();                         // Scan next token

        // parseAttribute returns the token after its default; another name starts the next
        // attribute, and anything else (expected ">") ends the list.
        do {                                                  // While 'token = name' (attribute def)
            token = parseAttribute(token);                   // Parse attribute
        }
        while (token == DTDScanner.DTDSC_STRING);

        traceExit();
        return token;

    }


    /**
     * Attdef     : Name Type Default
     */
    protected int parseAttribute (int t) throws DTDParseException {

        int token = -1;
        traceEnter("parseAttribute");          

        // t is the lookahead token from the caller, so the attribute name has already been
        // scanned.
        if (t != DTDScanner.DTDSC_STRING) {                 // If not Name throw new DTDParseException
            throw pFactory.newDTDParseException("Illegal attribute declaration in ATTLIST");
        }

        String attlist = pDTDScanner.getText();
        DTDAttribute attribute = pFactory.newDTDAttribute(attlist);
        // Attached before its type is checked; each attribute declaration adds a new node, so a
        // repeated name adds a second one.
        pDTDWrkElement.addAttribute(attribute);               // add attribute to parsed element

        token = pDTDScanner.scan();
        // setType is called only for CDATA in this method; the other accepted types leave the
        // attribute's type as the factory made it.
        if (token == DTDScanner.DTDSC_CDATA) {              // CDATA unparsed data
            attribute.setType(DTDAttribute.DTDAT_CDATA);
        } else if (token == DTDScanner.DTDSC_OPENBR) {      // Enumeration, e.g (Versoins | Epoche | Set0, ...
            if (parseChoice() != DTDScanner.DTDSC_CLOSEBR) {
                throw pFactory.newDTDParseException("Missing closing bracket in choice");
            }
        } else if (token == DTDScanner.DTDSC_NOTATION) {    // Notation
            // Short-circuit order matters: parseChoice runs only after "(" has been seen, as in
            // NOTATION (a|b).
            if (pDTDScanner.scan() != DTDScanner.DTDSC_OPENBR || parseChoice() != DTDScanner.DTDSC_CLOSEBR) {
                throw pFactory.newDTDParseException("Missing closing bracket in notation list");
            }
        } else if (!isTokenized(token)) {                   // Not a tokenized type
            throw pFactory.newDTDParseException("Illegal attribute type in ATTLIST");
        }
        // Default declaration; a plain quoted default without #FIXED, such as "x", falls through
        // to the error below.
        token = pDTDScanner.scan();
        if (token == DTDScanner.DTDSC_REQUIRED) {           // #REQUIRED
            attribute.setRequired(true);
            token = pDTDScanner.scan();
        } else if (token == DTDScanner.DTDSC_IMPLIED) {     // #IMPLIED
            attribute.setRequired(false);
            token = pDTDScanner.scan();
        } else if (token == DTDScanner.DTDSC_FIXED) {       // #FIXED
            // The literal is read with &entity; references dropped, parseLiteral returns the token
            // after the closing quote, and sParsedString then holds the value.
            token = parseLiteral('E', pDTDScanner.scan());
            attribute.setFixed(sParsedString);
        } else {
            throw pFactory.newDTDParseException("Illegal attribute constraint in ATTLIST");
        }

        traceExit();
        return token;                                                 // Exit

    }


    /**
     * Element reference with optional cardinality ('?', '*' or '+')
     */
    protected int parseCardinality(String name) throws DTDParseException {

        int t = -1;                                                                 
        traceEnter("parseCardinality");

        // Root is non-null here because this runs only inside an ELEMENT declaration, which sets
        // the root first.
        DTDElement pDTDElement = pDTDRoot.getOrCreateDTDElement(name, pFactory);
        // A fresh term for each reference, left in the shared field for
        // parseContentModelExpression to add to its group.
        pDTDTermCM                      = pFactory.newDTDContentModel(DTDContentModel.DTDCM_TERM);
        pDTDTermCM.setElement(pDTDElement);
        t = pDTDScanner.scan();

        // Max 0 encodes "unbounded": "?" gives 0..1, "*" gives 0..0, "+" gives 1..0; for "a+," the
        // term becomes 1..0 and COMMA is returned.
        if (t == DTDScanner.DTDSC_ZEROONE) {         // ?
            pDTDTermCM.setMin(0);
            pDTDTermCM.setMax(1);
            t = pDTDScanner.scan();
        } else if (t == DTDScanner.DTDSC_ZEROMORE) { // *
            pDTDTermCM.setMin(0);
            pDTDTermCM.setMax(0);
            t = pDTDScanner.scan();
        } else if (t == DTDScanner.DTDSC_ONEMORE) {  // +
            pDTDTermCM.setMin(1);
            pDTDTermCM.setMax(0);
            t = pDTDScanner.scan();
        }
        traceExit();
        return t;
    }

    /**
     * Choice  :  Name ('|' Name)...
     */
    protected int parseChoice () throws DTDParseException {

        int t = -1;
        int u = -1;
        traceEnter("parseChoice");

        // Each pass requires a name and then scans its separator; "(a|b)" reads a, "|", b, ")" and
        // returns the ")" token.
        do {
            t = pDTDScanner.scan();
            // "()" fails on the first pass; the message mentions ATTLIST even when called for a
            // NOTATION list.
            if (t != DTDScanner.DTDSC_STRING) {        // If not NAme throw new DTDParseException
                throw pFactory.newDTDParseException("Illegal attribute choice in ATTLIST");
            }
            u = pDTDScanner.scan();
        } while (u == DTDScanner.DTDSC_OR);         // '|' loop

        traceExit();
        return u;
    }

    /**
     * ContentModel : EMPTY | ANY | Expr
     */
    protected int parseContentModel () throws DTDParseException {

        int t;
        traceEnter("parseContentModel");

        t = pDTDScanner.scan();

        // EMPTY and ANY set no content model on the element; only the token after the keyword is
        // returned.
        if (t == DTDScanner.DTDSC_EMPTY) { // EMPTY
            t = pDTDScanner.scan();
        } else if (t == DTDScanner.DTDSC_ANY) { // ANY
            t = pDTDScanner.scan();
        } else {

            // The already-scanned token is passed on so the expression can require it to be "(".
            t = parseContentModelExpression(t) ;
            // After recursion has restored the field, pDTDExprCM is the outermost group of this
            // declaration.
            pDTDWrkElement.setContentModel(pDTDExprCM);

        }
        traceExit();
        return t;

    }

    /**
     * Expr : '(' Term (('|' | ',') Term)... ')' Cardinality
     */
    protected int parseContentModelExpression (int u) throws DTDParseException {

        int t = u;

        // Set to 0 on the first term not followed by "|" or ",".
        int loop = 1;
        // Stays NONE until the first separator decides CHOICE, SEQUENCE or MIXED.
        int type = DTDContentModel.DTDCM_NONE;
        int pcdataflag = 0;
        traceEnter("parseContentModelExpression");

        if (t != DTDScanner.DTDSC_OPENBR) {
            throw pFactory.newDTDParseException("Content Model declaration without opening bracket");
        }
        // Cleared so this group's node is created after its first term; a nested call has already
        // saved the outer group.
        this.pDTDExprCM = null;

        while (loop != 0) {
            // Returns the token after the term, with the #PCDATA bit set if the term was #PCDATA.
            t = parseContentModelTerm();
            if ((t & DTDPA_PCDATA_FLAG) != 0) { // #PCDATA term: mixed content
                // Clearing the bit leaves the separator token; for "#PCDATA|" t becomes the plain
                // "|" token.
                t = t & (~DTDPA_PCDATA_FLAG);
                pcdataflag = 1; // #PCDATA
                type = DTDContentModel.DTDCM_MIXED;
            }
            if (t == DTDScanner.DTDSC_OR) {     // '|'
                // "|" is allowed while the group is unset, a choice or mixed, so "(a,b|c)" fails
                // here because the group is already a sequence.
                if (type != DTDContentModel.DTDCM_NONE && type != DTDContentModel.DTDCM_CHOICE && type != DTDContentModel.DTDCM_MIXED) {
                    throw pFactory.newDTDParseException("Syntax error in Choice Content Model declaration");
                }
                // Once #PCDATA has been seen the group stays MIXED whatever follows.
                if (pcdataflag != 0) {
                    type = DTDContentModel.DTDCM_MIXED;
                } else if (type != DTDContentModel.DTDCM_MIXED) {
                    type = DTDContentModel.DTDCM_CHOICE;
                }
            } else if (t == DTDScanner.DTDSC_COMMA) { // ','
                // "," after "|" or after #PCDATA fails: "(#PCDATA,a)" is already MIXED when the
                // comma arrives.
                if (type != DTDContentModel.DTDCM_NONE && type != DTDContentModel.DTDCM_SEQUENCE) {
                    throw pFactory.newDTDParseException("Syntax error in Seq Content Model declaration");
                }
                type = DTDContentModel.DTDCM_SEQUENCE;
            } else {
                // Any other token ends the group; it is checked for ")" after the loop.
                loop = 0;
            }
            // Created once, after the first term, with the type known at that point: "(a|b)" gives
            // a CHOICE node, "(a)" a NONE node, and "(#PCDATA|a)" a MIXED node.
            if (this.pDTDExprCM == null) {
                this.pDTDExprCM = pFactory.newDTDContentModel(type);

            }
            // #PCDATA terms leave the term null, so only element references and nested groups are
            // added as children.
            if (this.pDTDTermCM != null) {
                this.pDTDExprCM.addContentModel(pDTDTermCM);
            }
        }

        if (t != DTDScanner.DTDSC_CLOSEBR) {
            throw pFactory.newDTDParseException("Content Model declaration without closing bracket");
        }

        // Group cardinality uses the same encoding as parseCardinality, with max 0 meaning
        // unbounded: "(a|b)*" gives 0..0.
        t = pDTDScanner.scan();
        if (t == DTDScanner.DTDSC_ZEROONE) {         // ?
            this.pDTDExprCM.setMin(0);
            this.pDTDExprCM.setMax(1);
            t = pDTDScanner.scan();
        } else if (t == DTDScanner.DTDSC_ZEROMORE) { // *
            this.pDTDExprCM.setMin(0);
            this.pDTDExprCM.setMax(0);
            t = pDTDScanner.scan();
        } else if (t == DTDScanner.DTDSC_ONEMORE) {  // +
            this.pDTDExprCM.setMin(1);
            this.pDTDExprCM.setMax(0);
            t = pDTDScanner.scan();
        }

        traceExit();
        return t;
    }

    /**
     * Term : ['%' Name ';'] (Expr | #PCDATA | Name Cardinality)
     */
    protected int parseContentModelTerm () throws DTDParseException {

        int t = -1;

        traceEnter("parseContentModelTerm");

        // Reset so that a #PCDATA term, which builds no node, is not mistaken for the previous
        // term.
        this.pDTDTermCM = null;

        t = pDTDScanner.scan();
        // For "%name;" the value comes from an earlier ENTITY literal, so the entity must be
        // declared before this reference.
        if (t == DTDScanner.DTDSC_PERCENT) {    // parameter entity ref: insert its value

            if (pDTDScanner.scan() != DTDScanner.DTDSC_STRING) {
                throw pFactory.newDTDParseException("Illegal Content Model parameter entity ref");
            }
            String ename = pDTDScanner.getText();
            if (pDTDScanner.scan() != DTDScanner.DTDSC_SEMICOLON) {
                throw pFactory.newDTDParseException("Illegal Content Model parameter entity ref");
            }
            String tt = (String) pParEntHashtab.get(ename);
            // The value is handed to the scanner just before the next scan, and the term is then
            // parsed from the token that scan returns.
            pDTDScanner.insertText(tt);
            t = pDTDScanner.scan();
        }
        if (t == DTDScanner.DTDSC_OPENBR) {
            // The nested call overwrites pDTDExprCM with its own group, so the outer group is
            // saved here.
            DTDContentModel previousCM = this.pDTDExprCM;
            // restore after recursion
            t = parseContentModelExpression(t);
            // The nested group becomes this term and the outer group is put back, so the caller
            // adds the inner group as a child.
            this.pDTDTermCM = this.pDTDExprCM;
            this.pDTDExprCM = previousCM;
        } else if (t == DTDScanner.DTDSC_PCDATA) {

            // #PCDATA: return the next token with the PCDATA flag or'ed in
            t = pDTDScanner.scan() | DTDPA_PCDATA_FLAG;
        } else if (t == DTDScanner.DTDSC_STRING) { // named element reference
            // Returns the token after the name and any "?", "*" or "+" suffix.
            t = parseCardinality(pDTDScanner.getText());

        } else {
            throw pFactory.newDTDParseException("Illegal Content Model declaration");
        }

        traceExit();
        return t;
    }

    /**
     * "<!ELEMENT"  Name ContentModel ">"
     */
    protected int parseElement () throws DTDParseException {

        int t = -1;
        traceEnter("parseElement");              

        t = pDTDScanner.scan();
        if (t != DTDScanner.DTDSC_STRING) {                           // If not Name throw new DTDParseException
            throw pFactory.newDTDParseException("Illegal ELEMENT declaration");
        } 
        String elementName = pDTDScanner.getText();
        traceText (elementName);                                 // Element NAme

        // The first ELEMENT declared, not the one used as document root, becomes the tree's root.
        if (pDTDRoot == null) {                                         // If 1st element being created make it root
            pDTDRoot = pFactory.newDTDElement(elementName);
            this.pDTDWrkElement = this.pDTDRoot;
        } else {
            // Search for extisting or create DTD Element
            this.pDTDWrkElement = pDTDRoot.getOrCreateDTDElement(elementName, pFactory);
        }

        // Returns the token after the model, which parse requires to be ">".
        t = parseContentModel();

        traceExit();
        return t;
    }

    /**
     * "&lt;!ENTITY"  ['%'] Name Literal
     * "&lt;!ENTITY"  ['%'] Name ExternalId [NDATA Name]
     */
    protected int parseEntity () throws DTDParseException {

        int t = -1;
        int u = -1;
        String ename = null;
        traceEnter("parseEntity");

        // Get <token>
        t = pDTDScanner.scan();

        // Check for parameter entity
        boolean pentity = false;                                 // Parameter entity false initially
        // The "%" only affects the NDATA check below; parameter and general entities are stored in
        // the same table.
        if (t == DTDScanner.DTDSC_PERCENT) {                      // "%" found
            pentity = true;
            t = pDTDScanner.scan();
        }

        // Check for entity definition name and get value
        if (t != DTDScanner.DTDSC_STRING) {                       // If not Name throw new DTDParseException
            throw pFactory.newDTDParseException("Illegal Entity name");
        } 
        ename = pDTDScanner.getText();
        traceText (ename);                                       // entity NAme

        t = pDTDScanner.scan();
        // The opening quote token is passed on; %refs inside the value are dropped, so "a%p;b" is
        // stored as "ab".
        if (t == DTDScanner.DTDSC_QUOTE || t == DTDScanner.DTDSC_DQUOTE) { // Literal value

            u = parseLiteral('P', t);
            pParEntHashtab.put(ename, sParsedString);           // store literal value

        } else if (t == DTDScanner.DTDSC_PUBLIC || t == DTDScanner.DTDSC_SYSTEM) { // External id
            // External ids are parsed for syntax only; nothing is stored for such entities.
            u = parseExternalId(t);                         // Parse System or Public ID

            // u is the token after the external id; NDATA is only valid on general entities.
            if (u == DTDScanner.DTDSC_NDATA) {               // NDATA possible only for non-parameter entities
                if (pentity) {
                    throw pFactory.newDTDParseException("NDATA not allowed in parameter entity declaration");
                }
                // The notation name is checked but not kept; u then becomes the token expected to
                // be ">".
                if (pDTDScanner.scan() != DTDScanner.DTDSC_STRING) {
                    throw pFactory.newDTDParseException("Illegal Entity NDATA declaration");
                }
                u = pDTDScanner.scan();
            }

        } else {
            throw pFactory.newDTDParseException("Illegal Entity declaration body");
        }
        traceExit();
        return u;
    }

    /**
     * PUBLIC Literal [SystemId]
     * SYSTEM SystemId
     */
    protected int parseExternalId (int t) throws DTDParseException {

        int u = -1;
        traceEnter("parseExternalId");

        // The public literal is read as is, with no entity handling, and parseLiteral returns the
        // token after it.
        if (t == DTDScanner.DTDSC_PUBLIC) {                     // PUBLIC
            u = parseLiteral('M', pDTDScanner.scan());
            // A quote right after the public literal begins the optional system id, as in PUBLIC
            // "p" "s".
            if (u == DTDScanner.DTDSC_QUOTE || u == DTDScanner.DTDSC_DQUOTE) {
                u = parseSystemId(u);                                                               
            // optional system id after public <xy Public "x" "ddd" NDATA>
            }
        } else {
            // SYSTEM must be followed by a system id starting with a quote.
            u = parseSystemId(pDTDScanner.scan());
        }
        traceExit();
        return u;
    }

    /**
     * Skips a formal system identifier.
     */
    protected int parseFSI (int t) throws DTDParseException {

        int u = -1;
        traceEnter("parseFSI");

        // Reached when "<" directly follows the opening quote of a system id.
        if (t != DTDScanner.DTDSC_START) {
            throw pFactory.newDTDParseException("Illegal file system id start");
        } 

        u = pDTDScanner.scan();                            // Item after Begin
        // Only URL or OSFILE may open the identifier; an optional BASE = name follows before ">".
        if (u == DTDScanner.DTDSC_URL
              || u == DTDScanner.DTDSC_OSFILE) {
            u = pDTDScanner.scan();                               // Scan base element if it exists
            if (u == DTDScanner.DTDSC_BASE) {
                // Short-circuit: the second scan happens only if "=" was found, and the base name
                // is not kept.
                if (pDTDScanner.scan() != DTDScanner.DTDSC_EQUAL
                      || pDTDScanner.scan() != DTDScanner.DTDSC_STRING) {
                    throw pFactory.newDTDParseException("Illegal file system id base assignment");
                }
                u = pDTDScanner.scan();
            }
        } else {
            throw pFactory.newDTDParseException("Illegal file system id");
        }

        // The opening tag must be closed by ">" before the quoted body.
        if (u != DTDScanner.DTDSC_END) {                                  // If not ">", throw new DTDParseException
            throw pFactory.newDTDParseException("Illegal file system id end");
        } 
        // The body literal is read with &refs dropped, and parseLiteral returns the token after
        // it, which must begin the end marker "</>".
        u = parseLiteral ('E',
                            pDTDScanner.scan());
        if (u != DTDScanner.DTDSC_START) {
            throw pFactory.newDTDParseException("Illegal file system id end marker");
        }
        if (pDTDScanner.scan() != DTDScanner.DTDSC_SLASH) { // Expect end marker
            throw pFactory.newDTDParseException("Illegal file system id end marker");
        }
        if (pDTDScanner.scan() != DTDScanner.DTDSC_END) { // Expect end marker
            throw pFactory.newDTDParseException("Illegal file system id end marker");
        }
        // The token after the end marker is returned to parseSystemId as its lookahead.
        u = pDTDScanner.scan();                               // next token
        traceExit();
        return u;
    }

    /**
     * parseLiteral
     *
     * <br /> type can be : <br> 'P'    parameter entity refs are skipped <br> 'E'    entity refs are skipped
     * <br> Others literal is read as is
     */
    protected int parseLiteral (char type, int t)
    throws DTDParseException {

        int u = -1;
        traceEnter("parseLiteral (" + type + ")");
        
        // t is the opening quote token, already scanned by the caller.
        if (t != DTDScanner.DTDSC_QUOTE
              && t != DTDScanner.DTDSC_DQUOTE) {
            throw pFactory.newDTDParseException("Syntax error in attribute literal");
        }

        u = t;

        // 'P' drops %refs, 'E' drops &refs, and any other type, such as 'M' used for public ids,
        // keeps the text as written.
        if (type == 'P') {
            u = parseLiteralWithPEntrefs(u);                     // %Parameter Entity refs skipped
        } else if (type == 'E') {
            u = parseLiteralWithEntrefs(u);                      // &Entity refs skipped
        } else {
            u = parseMLiteral(u);                               // No entity handling
        }

        // Final check

        if (u != t) {
            // Each reader returns the quote token it was given, so the literal is accepted only
            // when that matches the opening token.
            throw pFactory.newDTDParseException("Syntax error in attribute literal");
        }

        // After the closing quote the next token is scanned and returned, following the same
        // lookahead rule as the other parsers.
        u = pDTDScanner.scan();

        traceExit();
        return u;
    }

    /**
     * parseLiteralWithEntrefs
     *
     * <br /> 
     * Reads the literal up to its closing quote into sParsedString,
     * skipping &Entity; references
     */
    protected int parseLiteralWithEntrefs (int quote)
    throws DTDParseException {

        char c = 0;

        boolean loop = true;
        traceEnter("parseLiteralWithEntrefs");

        // Cleared first so the value does not include text from an earlier literal.
        sParsedString = "";

        // Only the quote type that opened the literal closes it, so the other quote character is
        // kept: 'say "hi"' keeps both double quotes.
        char delimiter = '\'';
        if (quote == DTDScanner.DTDSC_DQUOTE) {
            delimiter = '"';
        }

        try {
            while (loop) {
                c = pDTDScanner.getChar();
                // A control character below 32, such as a newline, also ends the literal, so "a",
                // newline, "b" yields "a".
                if (c < 32 || c == delimiter) {
                    loop = false;
                    continue;
                } else if (c == '&') {
                    // The name and ";" are read through the tokenizer and not copied, so "a&x;b"
                    // yields "ab".
                    if (pDTDScanner.scan() != DTDScanner.DTDSC_STRING) {
                        throw pFactory.newDTDParseException("Illegal entity name");
                    }
                    if (pDTDScanner.scan() != DTDScanner.DTDSC_SEMICOLON) {
                        throw pFactory.newDTDParseException("Illegal entity ref");
                    }
                } else {
                    sParsedString += c;
                }
            }
        } catch (IOException e) {
            // End of input inside a literal shows up as an IOException from getChar and is
            // reported as a parse error.
            throw pFactory.newDTDParseException("Unexpected end of file in literal");
        }

        traceExit();
        return quote;
    }

    /**
     * parseLiteralWithPEntrefs
     *
     * <br /> 
     * Reads the literal up to its closing quote into sParsedString,
     * skipping %Parameter Entity; references
     */
    protected int parseLiteralWithPEntrefs (int quote)
    throws DTDParseException {

        char c = 0;

        boolean loop = true;
        traceEnter("parseLiteralWithPEntrefs");

        // Cleared first so the value does not include text from an earlier literal.
        sParsedString = "";

        // Closing delimiter matches the opening quote, so the other quote character stays in the
        // value.
        char delimiter = '\'';
        if (quote == DTDScanner.DTDSC_DQUOTE) {
            delimiter = '"';
        }

        try {
            while (loop) {
                c = pDTDScanner.getChar();
                // A control character below 32 also ends the literal.
                if (c < 32 || c == delimiter) {
                    loop = false;
                    continue;
                } else if (c == '%') {
                    // The reference is consumed and left out, so "%p;x" yields "x"; & is kept as
                    // an ordinary character here.
                    if (pDTDScanner.scan() != DTDScanner.DTDSC_STRING) {
                        throw pFactory.newDTDParseException("Illegal parameter entity name");
                    }
                    if (pDTDScanner.scan() != DTDScanner.DTDSC_SEMICOLON) {
                        throw pFactory.newDTDParseException("Illegal parameter entity ref");
                    }
                } else {
                    sParsedString += c;
                }
            }
        } catch (IOException e) {
            // End of input inside a literal is reported as a parse error.
            throw pFactory.newDTDParseException("Unexpected end of file in literal");
        }

        traceExit();                                                  // EXIT
        return quote;
    }

    /**
     * parseMLiteral
     *
     * <br /> Reads the literal up to its closing quote into sParsedString, no entity handling
     */
    protected int parseMLiteral (int quote)
    throws DTDParseException {

        char c = 0;
        boolean loop = true;
        traceEnter("parseMLiteral");

        // Cleared first; every character up to the closing quote or a control character is copied,
        // including % and &.
        sParsedString = "";

        // Closing delimiter matches the opening quote, so the other quote character stays in the
        // value.
        char delimiter = '\'';
        if (quote == DTDScanner.DTDSC_DQUOTE) {
            delimiter = '"';
        }

        try {
            while (loop) {
                c = pDTDScanner.getChar();
                if (c < 32 || c == delimiter) {
                    loop = false;
                    continue;
                } else {
                    sParsedString += c;
                }
            }
        } catch (IOException e) {
            // End of input inside a literal is reported as a parse error.
            throw pFactory.newDTDParseException("Unexpected end of file in literal");
        }

        traceExit();                                                  // EXIT
        return quote;
    }

    /**
     * "<!NOTATION" Name ExternalId
     * 
     * The notation is skipped.
     */
    protected int parseNotation () throws DTDParseException {

        int t = -1;
        traceEnter("parseNotation");

        t = pDTDScanner.scan();
        // The notation name is checked but not stored.
        if (t != DTDScanner.DTDSC_STRING) {             // If not Name throw new DTDParseException
            throw pFactory.newDTDParseException("Illegal Notation name");
        } 
        t = pDTDScanner.scan();
        // The returned token must be ">", which parse checks.
        t = parseExternalId(t);

        traceExit();
        return t;
    }

    /**
     * SystemId    : Literal
     *             | FSI
     */
    protected int parseSystemId (int t) throws DTDParseException {

        int u = -1;
        traceEnter("parseSystemId");

        // t is the opening quote of the system id.
        if (t != DTDScanner.DTDSC_QUOTE
              && t != DTDScanner.DTDSC_DQUOTE) {
            throw pFactory.newDTDParseException("Illegal system id");
        }

        u = pDTDScanner.scan();                                 // Quote already scanned : next token
        // "<" right after the opening quote selects the formal system identifier form handled by
        // parseFSI.
        if (u == DTDScanner.DTDSC_START) {
            u = parseFSI(u);
        } else {
            // Otherwise the token scanned after the opening quote is handed to parseLiteral as its
            // opening delimiter, and the text is read with %refs dropped.
            u = parseLiteral('P', u);
        }
        traceExit();                                                  // EXIT
        return u;
    }

    /**
     * Parses the file with full tracing to standard output and then dumps the tree; parse and IO
     * errors are printed, not rethrown.
     */
    static public void test (File file) {

        try {
            DTDParser parser = new DTDParser(new DTDScanner(file));
            DTDElement pDTDRoot = parser.parse(System.out);
            pDTDRoot.dump(System.out);
        }
        catch (IOException e) {
            System.out.println("IO exception: " + e.getMessage());
        }
        catch (DTDParseException se) {
            System.out.println("DTD parser exception: " + se.getMessage());
        }
    }


    /**
     * Private methods
     */

    private void traceEnter (String text) {

        // Depth is raised before printing, so the first call prints ">>> (1) parse" indented by
        // three spaces.
        iLevel++;
        String t = traceIndent(iLevel) + ">>>" + " (" + iLevel + ") " + text;
        if (psOut != null) {
            psOut.println(t);
        }
    }

    /**
     * Prints "<<<" at the current depth and then lowers it, so each exit line lines up with its
     * entry line.
     */
    private void traceExit () {

        String t;
        int i;

        t = "";
        // Builds the same indentation as traceIndent for the current level.
        for (i = 0; i < iLevel; i++) {
            t += "   ";
        }
        t += "<<<";

        iLevel--;

        if (psOut != null) {
            psOut.println(t);
        }
    }

    /**
     * Three spaces per level: level 2 gives six spaces.
     */
    private String traceIndent (int l) {

        String t;
        int i;

        t = "";
        for (i = 0; i < l; i++) {
            t += "   ";
        }

        return t;
    }

    private void traceText (String text) {

        // Quoted so that names read during a declaration stand out in the trace at the current
        // depth.
        String t = traceIndent(iLevel) + "\"" + text + "\"";
        if (psOut != null) {
            psOut.println(t);
        }
    }
}

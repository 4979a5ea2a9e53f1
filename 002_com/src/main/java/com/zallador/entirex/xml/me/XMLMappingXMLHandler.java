/*
 * Acts as the SAX handler that reads an IDL-to-XML mapping file and turns it into XMLTreePart
 * trees linked to the parameters of loaded IDL programs. The parser drives everything through
 * startElement and endElement; characters is empty, so all data comes from attributes. An
 * EntireXMapDef start tag loads the IDL file and enables the other tags. Each method tag selects
 * an RPC program. Each inMapping or outMapping tag builds one tree from nested xmlNode and
 * xmlAttribute tags, using pActual as a cursor. The tree is registered with XMLStructure when that
 * tag closes, and mapDef entries inside a mapping section tie tree nodes to IDL parameters.
 * Problems are not thrown; they are appended as CheckValidityEntry objects to the caller's vector.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.wrapper.MessageWriter;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.awt.Frame;
import java.io.File;
import java.text.ParseException;
import java.util.Vector;

import javax.swing.JLabel;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;

/**
 * Java wrapper for EntireX - SAX Handler for the IDL/XML
 * mapping file.
*/
public class XMLMappingXMLHandler extends HandlerBase {


// ERROR REPORTING ==========================================================
// Error messages are collected in a vector of CheckValidityEntry.
// ==========================================================================

    private Frame   fFrame         = null;
    /**
     * Shown on every start and end tag when present; a null label simply skips the status update.
     */
    private JLabel  jlStatusBar    = null;
    /**
     * Library and program names from the current method tag, kept until the next method tag
     * replaces them.
     */
    private String  sLibrary;
    private String  sProgram;

// - State variables when parsing the IDL/XML mapping file
    private char    cDirection;
    /**
     * True between a mapping start tag and the end of mapping or mappingInfo; xmlNode,
     * xmlAttribute and mapDef are each checked against it.
     */
    private boolean bMappingSection = false;
    /**
     * Gate for every tag except EntireXMapDef; while false, any other start or end tag is reported
     * as unknown.
     */
    private boolean bXMLDef        = false;      // the definition tag of the file

    private boolean bOldStyle          = false;
    /**
     * Root of the tree for the current inMapping or outMapping block; reset to null at each
     * method, inMapping and outMapping start tag.
     */
    private XMLTreePart pRoot      = null;  // XMLTreePart containing the XML structure built from Parameters
    /**
     * Cursor into the tree: new xmlNode children are added under it, and the end of an xmlNode
     * moves it back to its father.
     */
    private XMLTreePart pActual = null;
    // tamino sxs information

    private TaminoMapping pTaminoMapping   = null;
    private ParseException pException      = null;

    /**
     * A non-empty value given to the constructor takes precedence over the relatedIDLfile
     * attribute in the document.
     */
    private String sIDLFile = "";
    private File   fInputIDLFile =null;      // resulting IDL file (to be returned)
    private File   fInputIDLXMLMapFile =null;// mapping file about to be parsed
    /**
     * Supplied by the caller and appended to without a null check, so it must be non-null whenever
     * a tag produces an error entry.
     */
    private Vector vCheckValidityEntries = null;
    private MessageWriter mwWriter = null;

//  ----------------------------------------------------------------------
    private RPCProgram pIDLProgram = null;
//  ----------------------------------------------------------------------
    /**
     * Constructor.
     */
    public XMLMappingXMLHandler(Frame frame,
                                JLabel jlStatusBar,
                                String sIDLFile,
                                File   fInputIDLXMLMapFile,
                                Vector vCheckValidityEntries,
                                boolean bOldStyle,
                                MessageWriter mwWriter) {
        this.fFrame         = frame;
        this.jlStatusBar    = jlStatusBar;
        this.sIDLFile       = sIDLFile;
        this.vCheckValidityEntries = vCheckValidityEntries;
        this.bOldStyle      = bOldStyle;
        this.mwWriter       = mwWriter;
        // Parsing starts outside any document and mapping section; the IDL file is only known
        // after the EntireXMapDef tag.
        bXMLDef = false;
        bMappingSection = false;
        fInputIDLFile = null;
        this.fInputIDLXMLMapFile = fInputIDLXMLMapFile;
    }

  //=======================================================================
  // Use the reader and process the end tags
  //=======================================================================

   // -----------------------
    public void characters(char charactersChar[], int start, int length)
    // -----------------------
    {
    } /* end of characters */

    // ---------------------------------
      public void endElement(String endTag)
    // ---------------------------------
    {
        if (jlStatusBar != null)
        {
            jlStatusBar.setText("Parsing IDL-to-XML mapping...");
        }

        // A document
        if ( endTag.equals("EntireXMapDef") )
          bXMLDef = false;

        // A method
        else if ( bXMLDef &&
                endTag.equals("method") )
        {
          // Clearing the direction here marks that no in or out mapping is open until the next
          // inMapping or outMapping tag.
          cDirection = ' ';
          if (sLibrary != null &&
              pIDLProgram != null &&
              pTaminoMapping != null )
          {
            // A negative index means no structure was registered for this library and program, for
            // example when neither inMapping nor outMapping produced one; the mapping is then
            // dropped.
            int iStructureIndex = XMLStructure.getStructureIndex(sLibrary,pIDLProgram);
            if (iStructureIndex >= 0)
            {
              XMLStructure.getStructure(iStructureIndex).setTaminoMapping(pTaminoMapping);
            }
          }
        }

        // A Request mapping
        else if ( bXMLDef &&
                endTag.equals("inMapping") )
        {
          cDirection = ' ';
          if  (pIDLProgram != null)
          {
            // Stores whatever tree the nested xmlNode tags built under direction 'I'; pRoot may
            // still be null if the block held no xmlNode.
            XMLStructure.addStructure(sLibrary,
                                      pIDLProgram,
                                      'I',
                                      pRoot);
          }
        }
        // A Reply mapping
        else if ( bXMLDef &&
                endTag.equals("outMapping") )
        {
          cDirection = ' ';
          if  (pIDLProgram != null)
            XMLStructure.addStructure(sLibrary,
                                      pIDLProgram,
                                      'O',
                                      pRoot);
        }

        // A node
        else if ( bXMLDef &&
                endTag.equals("xmlNode")   )
        {
          // An xmlNode closed inside a mapping section is reported rather than popped, since its
          // start tag was ignored there and never moved the cursor.
          if ( !bMappingSection )
          {
            if (pActual != null)
                pActual = pActual.getXMLFather();
          }
          else
          {
              // ignore mapping
              CheckValidityEntry pChkVal =
                  new CheckValidityEntry("Illegal position for tag "+endTag,
                                         null);
              vCheckValidityEntries.addElement(pChkVal)  ;
          }
        }
        // An attribute
        else if ( bXMLDef &&
                endTag.equals("xmlAttribute")   )
        {
          // Attributes never move the cursor, so outside a mapping section there is nothing to
          // undo; inside one, the tag is only reported.
          if ( bMappingSection )
          {
              // ignore mapping
              CheckValidityEntry pChkVal =
                  new CheckValidityEntry("Illegal position for tag "+endTag,
                                         null);
              vCheckValidityEntries.addElement(pChkVal)  ;
          }
        }
        // A Tamino Mapping Info
        else if ( bXMLDef &&
                endTag.equals("mappingInfo") )
        {
          bMappingSection = false;
        }
         // Element Mapping
        else if ( bXMLDef &&
                endTag.equals("mapping") )
        {
          bMappingSection = false;
        }

        // A Mapping entry
        else if ( bXMLDef &&
                endTag.equals("mapDef")   )
        {
          if ( !bMappingSection )
          {
            // ignore mapping
            CheckValidityEntry pChkVal =
                new CheckValidityEntry("Illegal position for tag "+endTag,
                                       null);
            vCheckValidityEntries.addElement(pChkVal)  ;
          }
        }

        // An undefined tag
        else
        {
            // ignore mapping
            CheckValidityEntry pChkVal =
                new CheckValidityEntry("Unknown end tag: "+endTag,
                                       null);
            // Reached both for unknown tag names and for any known tag closed while bXMLDef is
            // false.
            vCheckValidityEntries.addElement(pChkVal)  ;
        }

      } /* end of endElement */

    // ---------------------
    private String findAbsPathTo(String sRelative, File fFrom)
    // ---------------------
    {
        // Resolves against the folder of fFrom. For example, "../idl/x.idl" from a file in /a/b
        // strips one "../" to reach /a, appends "idl" in the slash loop, then appends "x.idl",
        // giving /a/idl/x.idl with the platform separator.
        String sAbsolute        = null;
        // a leading slash marks a path starting at the root;
        // the slash itself is dropped
        if ( sRelative.charAt(0) == '/' )
            sAbsolute = sRelative.substring(1);
        else
        {

            String sParentName = fFrom.getParent();
            File fActual =  new File(sParentName);

            while( sRelative.startsWith("../") )
            {
                sRelative = sRelative.substring(3);
                // At the filesystem root further "../" prefixes are still stripped, but the folder
                // no longer moves up.
                if (fActual.getParent() != null)
                    fActual = fActual.getParentFile();
            }
            // Each remaining slash-separated segment is re-joined with File.separator, so the
            // result uses the local separator even though the input uses '/'.
            sAbsolute = fActual.getAbsolutePath();
            // add absolute parts of the relative path to the absolute path
            int ixSlash = 0;
            while ( (ixSlash=sRelative.indexOf("/"))>= 0 )
            {
                String sPart = sRelative.substring(0,ixSlash);
                sRelative = sRelative.substring(ixSlash+1);
                sAbsolute += File.separator + sPart;
            }
            sAbsolute +=File.separator+ sRelative;
        }
        return sAbsolute;
    } /* end of findAbsPathTo */

    // ------------------------------
    public XMLTreePart getGeneratedXMLStructure()
    // ------------------------------
    {
        return pRoot;
    } /* end of getGeneratedXMLStructure */

    // -------------------------
    public File getInputIDLFile()
    // -------------------------
    {
        return fInputIDLFile;
    } /* end of getInputIDLFile */

  //=======================================================================
  // Use the reader and process the start tags
  //=======================================================================

    // ---------------------------------
    public void startElement(String startTag, AttributeList attrs)
    // ---------------------------------
    {
        if (jlStatusBar != null)
        {
            jlStatusBar.setText("Parsing IDL-to-XML mapping...");
        }

        // A document
        if ( startTag.equals("EntireXMapDef") )
        {
          attrs.getValue("version");

          // Only when no IDL file was supplied is the relatedIDLfile attribute used, resolved
          // relative to the folder of the mapping file being parsed.
          if ((sIDLFile == null) || (sIDLFile.length() <1))
          {
          // Get the related IDL file
          sIDLFile = findAbsPathTo(attrs.getValue("relatedIDLfile"),
                                   fInputIDLXMLMapFile);
          }
          bXMLDef = true;
          bMappingSection = false;
          cDirection = ' ';

          //    anchor the location of the IDL file in a variable to be queried later
          fInputIDLFile = new File(sIDLFile);
          // Runs once per EntireXMapDef, before any method tag; the later IDL.getProgram lookups
          // by library and program come after this load.
          IDLLoader.loadAndInstallIDL(fFrame, fInputIDLFile, bOldStyle,
                                      mwWriter);
        }
        // A method

        else if ( bXMLDef &&
                startTag.equals("method") )
        {
          bMappingSection = false;
          cDirection = ' ';
          sLibrary = attrs.getValue("relatedLibrary");
          sProgram = attrs.getValue("relatedProgram");

          // Can yield null when the program is not found; the end-of-method, inMapping, outMapping
          // and mapDef handling all check pIDLProgram before using it.
          pIDLProgram = com.zallador.entirex.xml.me.IDL.getProgram(sLibrary,
                                                                     sProgram);
          // A new method starts with an empty tree; the old tree stays only in XMLStructure if its
          // mapping block already registered it.
          pRoot = null;
          pActual = null;
          // Created for every method, keyed by library and program names joined without a
          // separator; it stays invalid unless a matching mappingInfo tag follows.
          pTaminoMapping = new TaminoMapping(sLibrary+sProgram, pIDLProgram);
        }

        // A Request mapping
        else if ( bXMLDef &&
                startTag.equals("inMapping") )
        {
          bMappingSection = false;
          // This direction is stamped on every XMLTreePart built until the block closes and
          // selects which parts the mapping looks up.
          cDirection = 'I';
          pRoot = null;
          pActual = null;
        }
        // A  Reply mapping
        else if ( bXMLDef &&
                startTag.equals("outMapping") )
        {
          bMappingSection = false;
          cDirection = 'O';
          pRoot = null;
          pActual = null;
        }

        // A node
        else if ( bXMLDef &&
                startTag.equals("xmlNode")   )
        {
          // Inside a mapping section the start tag is ignored silently; the error entry is added
          // when the tag closes.
          if ( !bMappingSection )
          {
            String sName        = attrs.getValue("name");
            RPCProgram pPr = IDL.getProgram(sLibrary, sProgram);
            XMLTreePart pPart = new XMLTreePart(sName,
                                    XMLTreePart.P_ELEMENT,
                                    cDirection,
                                    pPr, null);

            pPart.setFormat(attrs.getValue("format"));
            pPart.setLength(attrs.getValue("length"));
            pPart.setMinOccurrences(attrs.getValue("min"));
            pPart.setMaxOccurrences(attrs.getValue("max"));

            String sDefault = attrs.getValue("default");
            if (sDefault != null)
                pPart.setDefault(sDefault);
            //
            pPart.setEncoding(attrs.getValue("encoding"));
            String namespacePrefix = attrs.getValue("namespacePrefix");
            if( namespacePrefix != null )
                pPart.setNamespacePrefix(namespacePrefix);

            String namespaceURI = attrs.getValue("namespaceURI");
            if( namespaceURI != null )
                pPart.setNamespaceURI(namespaceURI);
            
            // Descending makes the new node the cursor, so nested xmlNode tags become its children
            // until endElement walks back up.
            if (pActual != null)
            {  // this one an addition as a son to the actual one
               pActual.addPart(pPart);
               pActual = pPart;
            }
            else
            {
               // this one the root
               pActual = pPart;
               pRoot = pActual;

               // Only takes effect if the mappingInfo tag came before the first xmlNode of the
               // block, because validity is checked just once, when the root is created.
               if ( pTaminoMapping.isValid() )
                   pRoot.setPartType(XMLTreePart.P_SPECIAL);
            }
          }
        }
        // An attribute
        else if ( bXMLDef &&
                startTag.equals("xmlAttribute")   )
        {
          if ( !bMappingSection)
          {
            // XMLMA attributes
            // - name
            String pPName      = attrs.getValue("name");
            String pPTypes     = attrs.getValue("type");
            String sFormat     = attrs.getValue("format");
               // Missing values fall back to fixed defaults: format "-", length "0", default ""
               // and namespace prefix "", so the setters below never get null.
               if (sFormat==null || (sFormat.length()<1)) sFormat="-";
            String sLength     = attrs.getValue("length");
               if (sLength==null || (sLength.length()<1))sLength="0";
            String sDefault    = attrs.getValue("default");
               if (sDefault==null) sDefault="";

            // additional content att namespace prefix
            String sNSPrefix    = attrs.getValue("namespacePrefix");
               if (sNSPrefix==null ) sNSPrefix="";
//
// - is it a Tamino attribute ?
            if ( (pPTypes  != null) && (pPTypes.equals("Tamino")) )
            {
                if ( pTaminoMapping != null)
                {
                    Part pPart = pTaminoMapping.getPartWithName(cDirection,
                                                                pPName);
                    if ( pPart != null)
                    {
                        pPart.setFormat(sFormat);
                        pPart.setLength(sLength);
                        pPart.setDefault(sDefault);
                    }
                }
            }
            else
            {
                // lets build an XMLTreePart for it
                XMLTreePart pPart1 = new XMLTreePart(pPName,
                                                  XMLTreePart.P_ATTRIBUTE,
                                                  cDirection,
                                                  pRoot.getIDLProgram(),
                                                  null);
                pPart1.setFormat(sFormat);
                pPart1.setLength(sLength);
                pPart1.setDefault(sDefault);
                pPart1.setNamespacePrefix(sNSPrefix);
                // Without a current node the attribute is built but not attached anywhere.
                if (pActual != null)
                    pActual.addPart(pPart1);
            }
          }
        }
        // A Tamino Mapping Info
        else if ( bXMLDef &&
                startTag.equals("mappingInfo") )
        {
          // Accepted only outside a mapping section and after a method tag has created the
          // mapping; otherwise an error entry is added.
          if ( !bMappingSection && pTaminoMapping != null )
          {
              String type      = attrs.getValue("type");
              String subtype   = attrs.getValue("subtype");
              String name      = attrs.getValue("name");
              String parameter = attrs.getValue("parameter");

                if ( type.equals("TaminoSxs") )
                {
                    pTaminoMapping.setValid(true);
                    pTaminoMapping.setSXSName(name);
                    pTaminoMapping.setNbrParam(parameter);
                    // For example, "Query" selects TMAP_QUERY, while any subtype not listed, such
                    // as "Foo", falls through to TMAP_MAP_IN.
                    if ( subtype.equals("MapOut") )
                        pTaminoMapping.setSXSType(XMLConstants.TMAP_MAP_OUT);
                    else if ( subtype.equals("Query") )
                        pTaminoMapping.setSXSType(XMLConstants.TMAP_QUERY);
                    else if ( subtype.equals("Delete") )
                        pTaminoMapping.setSXSType(XMLConstants.TMAP_DELETE);
                    else if ( subtype.equals("Event") )
                        pTaminoMapping.setSXSType(XMLConstants.TMAP_EVENT);
                    else
                        pTaminoMapping.setSXSType(XMLConstants.TMAP_MAP_IN);
                }
          }
          else
          {
              // ignore mapping
              CheckValidityEntry pChkVal =
                  new CheckValidityEntry("Illegal position for tag "+startTag,
                                         null);
              vCheckValidityEntries.addElement(pChkVal)  ;
          }
        }

        // An Element Mapping
        else if ( bXMLDef &&
                startTag.equals("mapping") )
        {
          // Stays set until the end of mapping or mappingInfo, so the mapDef children are accepted
          // and stray xmlNode or xmlAttribute tags are refused.
          bMappingSection = true;
        }

        // A Mapping entry
        else if ( bXMLDef &&
                startTag.equals("mapDef")   )
        {
          // An entry is usable only inside a mapping section and when the method resolved to a
          // real program; the else branch reports which condition failed.
          if ( bMappingSection &&
               pIDLProgram != null )
          {
            String sIDLPar  = attrs.getValue("parameterPath");
            String sIDLDim  = attrs.getValue("dimension");
            String sXMLPath = attrs.getValue("xmlObjectPath");
            if (pRoot != null)
                pRoot.setIDLProgram(pIDLProgram);

            // look only for mapping things
            if ( ( sIDLPar  != null) &&
                 ( sXMLPath  != null) )
            {
              RPCParam pField = IDL.getFromFullPath(pIDLProgram,
                                                                 sIDLPar);
              XMLTreePart pTree = (XMLTreePart)TreePart.getFromFullPath(pRoot, sXMLPath, false);
              // A path that names the program itself instead of a parameter maps the tree node to
              // the whole program, with no parameter attached.
              if (pField == null && pTree != null && sIDLPar.equals(pIDLProgram.getProgramName()) )
              { // a map on program level
                pTree.setIDLMapping(null);
                pTree.setIDLProgram(pIDLProgram);
                pTree.setIDLProgramMapping(true);
              }
              else if (pField == null)
              {
                  // ignore mapping
                  CheckValidityEntry pChkVal =
                      new CheckValidityEntry("Unknown IDL node full name in map: "+
                                             sIDLPar,
                                             null);
                  vCheckValidityEntries.addElement(pChkVal);
              }
              else if (pTree == null)
              {
                  // but maybe this is a tamino field
                  boolean bFound = false;

                  if ( pTaminoMapping != null )
                  {
                      Vector vElts = pTaminoMapping.getTaminoMappingParts(cDirection);
                      for (int counter = 0; counter < vElts.size(); counter++)
                      {
                          Part pPart = (TaminoMappingPart)vElts.elementAt(counter);
                          // compare with the part of the xml path after the last '@'
                          String sAtFreeXMLPath =
                              sXMLPath.substring(sXMLPath.lastIndexOf('@')+1);
                          if (("ino:"+pPart.getName()).equals(sAtFreeXMLPath))
                          {
                              bFound = true;
                              // The loop does not stop at the first hit, so every part with that
                              // name receives the parameter.
                              pPart.setIDLMapping(pField);
                          }
                      }
                  }
                  if (!bFound)
                  {
                      // ignore mapping
                      CheckValidityEntry pChkVal =
                          new CheckValidityEntry("Unknown xml node full name in map: "+
                                                 sXMLPath,
                                                 null);
                      vCheckValidityEntries.addElement(pChkVal)  ;
                  }
              }
              else
              {
                  // An empty or missing dimension keeps the parameter's own value; "2" sets
                  // numDims to 2, while a non-numeric value such as "x" sets it to 0.
                  if (sIDLDim != null && sIDLDim.length()>0)
                  {
                      try
                      {
                          pField.numDims =  (new Integer(
                                                        sIDLDim)).intValue();
                      }
                      catch (java.lang.NumberFormatException pException)
                      {
                          pField.numDims = 0;
                      }
                  }
                  pTree.setIDLMapping(pField);
                  pTree.setIDLProgram(pIDLProgram);
              }
            }
          }

          else
          {
              // Distinguishes the two failure causes of the entry condition: outside a mapping
              // section, or inside one with no resolved program.
              CheckValidityEntry pChkVal = null;
              if (!bMappingSection )
                  pChkVal = new CheckValidityEntry("Illegal position for tag "+startTag,
                                         null);
              else
                  pChkVal = new CheckValidityEntry("No associated RPC program for "+startTag,
                                         null);
              vCheckValidityEntries.addElement(pChkVal)  ;
          }
        }

        // An undefined tag
        else
        {
            // ignore mapping
            CheckValidityEntry pChkVal =
                new CheckValidityEntry("Unknown start tag: "+startTag,
                                       null);
            vCheckValidityEntries.addElement(pChkVal)  ;
        }
      } /* end of startElement */

}

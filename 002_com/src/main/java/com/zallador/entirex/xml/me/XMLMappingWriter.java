/*
 * Writes an XML mapping-definition file that links IDL programs and parameters to XML element and
 * attribute trees. writeMapping opens the output file and writes the XML header and the
 * EntireXMapDef root. It then emits one method element for each XMLStructure in XMLStructure's
 * static registry. Each method holds an info line, then an input and an output section; each
 * section has an element tree followed by a mapping block of mapDef lines. Every private writer
 * shares the one bwWriter field, so those writers can only run while writeXMLMapping has it open.
 */
package com.zallador.entirex.xml.me;

import com.zallador.entirex.aci.EntireXVersion;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * <b>Write XML mapping definitions for Mapping Engine (ME).</b> <p>
 * This class writes XML mapping objects to a file.
 */
public class XMLMappingWriter
{
/*==========================================================================
 * private instance data
 *==========================================================================*/

  private File          fLoadIDL  = null;        // input IDL file
  private File          fSaveMap  = null;        // output mapping file
  /**
   * Stays null until writeXMLMapping opens it; each writeMapping call replaces it with a new
   * writer on fSaveMap.
   */
  private BufferedWriter bwWriter = null;

  /**
   * Wraps every attribute value written by this class, so a value containing this character would
   * end the attribute early.
   */
  private String quoteChar = "\"";

/*==========================================================================
 * Construction
 *==========================================================================*/

  /** Construct mapping writer for the specified output mapping file.
    * @param loadIDLFile  original IDL file (to generate mapping for)
    * @param saveMapFile  output XML mapping file
    */
  public XMLMappingWriter(File loadIDLFile, File saveMapFile)
  {
    // Only stores the two files; nothing is opened or validated until writeMapping runs.
    fLoadIDL = loadIDLFile;
    fSaveMap = saveMapFile;
    bwWriter = null;
  }

/*==========================================================================
 * private utility methods
 *==========================================================================*/

  private String filter(String s)
  {
    // Returns its argument unchanged; every attribute value that is a name, path or default passes
    // through here before being written.
    return s;
  }

  // find relative path from IDL file to MAP file
  private String findRelativePathTo(File idlfile, File mapfile)
  {
    final String BACK = "../";
    // Fallback result, kept when the map file is null, either file has no parent, or the two paths
    // share no common ancestor.
    String s = "/" + idlfile.getAbsolutePath(); // absolute path of IDL file, used when no relative path can be found

    String  dotdot  = "";
    String  reldir  = "";

    if (mapfile != null)
    {
      // Both parents are needed because the search climbs from the IDL file's directory and from
      // the map file's directory.
      if ((idlfile.getParent() != null) && (mapfile.getParent() != null))
      {
        // first, find upmost equivalent dir

        File upmostdir1 = new File(idlfile.getParent());
        File upmostdir2 = new File(mapfile.getParent());

        boolean done  = false;

        // Climbs from the IDL directory until it meets the current map-side directory, collecting
        // the names passed in reldir. When the IDL side reaches a filesystem root without a match,
        // it restarts from the IDL directory and moves the map side up one level, adding "../".
        // For example, IDL /a/b/x.idl and map /a/c/m.map first fail against /a/c, then match at /a
        // after one "../", giving "../b/x.idl".
        while (!done)
        {
          if (upmostdir1.equals(upmostdir2))
          {
            done = true;
          }
          else
          if (upmostdir1.getParent() != null)
          {
            reldir = upmostdir1.getName() + "/" + reldir;
            upmostdir1 = upmostdir1.getParentFile();
          }
          else
          {
            upmostdir1 = new File(idlfile.getParent());
            reldir = "";

            if (upmostdir2.getParent() != null)
            {
              dotdot = dotdot + BACK;
              upmostdir2 = upmostdir2.getParentFile();
            }
            else
            {
              // The map side has run out of parents too, so done stays false and the absolute
              // fallback is returned.
              break;  // no match, so no relative path exists
            }
          }
        }

        if (done)
        {
          // set relative path
          s = dotdot + reldir + idlfile.getName();
        }
      }
    }
    return(s);
  }

/*==========================================================================
 * package utility methods
 *==========================================================================*/

  static String getXMLNamespace()
  {
    return "http://namespaces.zallador.com/entirex/xml/me";
  }

  // map java standard file encoding to XML equivalent
  static String getXMLStdEncoding()
  {
    // Compares on an upper-cased copy, so "Cp1252" and "CP1252" both match. Any encoding not
    // listed below is returned upper-cased as it stands.
    String s = System.getProperty("file.encoding").toUpperCase();

    if (s.startsWith("CP1252"))
    {
      s = "iso-8859-1";
    }
    else
    if (s.startsWith("CP1250"))
    {
      s = "windows-1250";
    }
    else
    if (s.startsWith("CP1251"))
    {
      s = "windows-1251";
    }
    else
    if (s.startsWith("CP1253"))
    {
      s = "iso-8859-7";
    }
    else
    if (s.startsWith("CP1254"))
    {
      s = "iso-8859-3";
    }
    else
    if (s.startsWith("CP1255"))
    {
      s = "iso-8859-8";
    }
    else
    if (s.startsWith("CP1256"))
    {
      s = "windows-1256";
    }
    else
    if (s.startsWith("CP1257"))
    {
      s = "iso-8859-4";
    }

    return(s);
  }

  static String getXMLVersion()
  {
    return "1.0";
  }

/*==========================================================================
 * private writing methods
 *==========================================================================*/

  private void writeIDLToTaminoMapping(XMLStructure structure, char direction) throws IOException
  {
    // A null or invalid mapping writes nothing, so structures without this extra mapping add no
    // lines to the mapping block.
    TaminoMapping mapping = structure.getTaminoMapping(); // Tamino nodes

    if ((mapping != null) && (mapping.isValid()))
    {
      Vector v = mapping.getTaminoMappingParts(direction); // Tamino nodes

      for (int i = 0; i < v.size(); i++)
      {
        TaminoMappingPart tnode = (TaminoMappingPart) v.elementAt(i);

        // Parts with no IDL mapping are skipped; the rest become mapDef lines whose object path
        // has the form root + "@ino:" + part name, for example "Order@ino:id".
        if (tnode.getIDLMapping() != null)
        {
          bwWriter.write  (
                          "<mapDef parameterPath="
                              + quoteChar
                              + filter(IDL.getFullPath(tnode.getIDLProgram(), tnode.getIDLMapping(), false))
                              + quoteChar
                          );

          bwWriter.write  (
                          " xmlObjectPath="
                              + quoteChar
                              + structure.getTaminoRootName()
                              + "@" + "ino"
                              + ":" + filter(tnode.getName())
                              + quoteChar
                          );
          bwWriter.write(" />");
          bwWriter.newLine();
        }
      }
    }
  }
  /**
   * Walks the XML tree depth first. It writes a mapDef for a node only when the node maps an IDL
   * parameter or is the program mapping itself, but it always descends into children.
   */
  private void writeIDLToXMLMapping(XMLTreePart part) throws IOException
  {
    RPCParam   param   = part.getIDLMapping();
    RPCProgram program = part.getIDLProgram();

    // For a program-level mapping param may be null, so IDL.getFullPath is passed a null parameter
    // in that case.
    if ((param != null) || (part.isIDLProgramMapping()))
    {
      bwWriter.write(
                    "<mapDef parameterPath="
                        + quoteChar
                        + filter(IDL.getFullPath(program, param, false))
                        + quoteChar
                    );
      // if array, write dimension
      if ((param != null) && (param.getNumberOfDimensions() > 1))
      {
        bwWriter.write    (
                          " dimension="
                              + quoteChar
                              + param.getNumberOfDimensions()
                              + quoteChar
                          );
      }
      bwWriter.write     (
                          " xmlObjectPath="
                              + quoteChar
                          );
      bwWriter.write     (
                          filter(part.getFullPath())
                          );
      bwWriter.write     (
                              quoteChar
                              + " />"
                          );
      bwWriter.newLine();
    }

    // write global mapping for children
    for (int i = 0; i < part.getNumberOfParts(); i++)
    {
      writeIDLToXMLMapping((XMLTreePart) part.getPart(i));
    }
  }

  /** Write mapping to file  */
  public void writeMapping() throws IOException
  {
    // Public entry point; it creates or overwrites the map file, and all output is produced in
    // this single call.
    writeXMLMapping();
  }

  private void writeTaminoNodes(TaminoMapping mapping, char direction) throws IOException
  {
    // An invalid mapping writes no attributes; each part otherwise becomes a self-closing
    // xmlAttribute with the fixed type and the "ino" prefix.
    if (mapping.isValid())
    {
      Vector v = mapping.getTaminoMappingParts(direction); // Tamino nodes
      for (int i = 0; i < v.size(); i++)
      {
        TaminoMappingPart tnode = (TaminoMappingPart) v.elementAt(i);
        bwWriter.write   (
                        "<xmlAttribute name=" + quoteChar + filter(tnode.getName()) + quoteChar
                        );
        bwWriter.write   (
                        " type=" + quoteChar + "Tamino" + quoteChar
                        );
        // format and default are optional, written only when present, while length is always
        // written.
        if (!tnode.isFormatVoid())
        {
          bwWriter.write (
                        " format=" + quoteChar + filter(tnode.getFormat()) + quoteChar
                        );
        }
        bwWriter.write   (
                        " length=" + quoteChar + filter(String.valueOf(tnode.getLength())) + quoteChar
                        );

        if ((tnode.getDefault() != null) && (tnode.getDefault().length() > 0))
        {
          bwWriter.write (
                        " default"  + "="+ quoteChar + filter(tnode.getDefault()) + quoteChar
                        );
        }
        bwWriter.write   (
                        " namespacePrefix="
                            + quoteChar
                            + "ino"
                            + quoteChar
                        );
        bwWriter.write(" />");
        bwWriter.newLine();
      }
    }
  }

  /**
   * Dereferences the mapping directly, so callers must pass a non-null mapping.
   */
  private void writeTaminoSXSInfo(TaminoMapping mapping) throws IOException
  {
    if (mapping.isValid())
    {
      bwWriter.write(
                    "<mappingInfo type=" + quoteChar + "TaminoSxs" + quoteChar + " "
                        + "subtype"
                        + "=" + quoteChar
                    );
      // Any SXS type value outside the four listed constants is written as the "Event" subtype.
      switch (mapping.getSXSType())
      {
        case XMLConstants.TMAP_MAP_IN : bwWriter.write("MapIn");
                                   break;
        case XMLConstants.TMAP_MAP_OUT : bwWriter.write("MapOut");
                                   break;
        case XMLConstants.TMAP_QUERY : bwWriter.write("Query");
                                   break;
        case XMLConstants.TMAP_DELETE : bwWriter.write("Delete");
                                   break;
        default                  : bwWriter.write("Event");
                                   break;
      }
      bwWriter.write(          quoteChar);
      bwWriter.write          (
                              " name=" + quoteChar + filter(mapping.getSXSName()) + quoteChar
                              );
      bwWriter.write          (
                              " parameter=" + quoteChar + mapping.getNbrParam() + quoteChar
                              );

      bwWriter.write(" />");
      bwWriter.newLine();
    }
  }

  /**
   * Fixed output order: XML declaration, root element, one method element per registered
   * structure, then the closing root tag. Within a method the order is SXS info, input side ('I'),
   * then output side ('O').
   */
  private void writeXMLMapping() throws IOException
  {
    bwWriter = new BufferedWriter(new FileWriter(fSaveMap));

    bwWriter.write  (
                    "<?xml version=" + quoteChar + getXMLVersion() + quoteChar + " "
                        + "encoding" + "="
                        + quoteChar
                        + getXMLStdEncoding()
                        + quoteChar
                        + " ?>"
                    );
    bwWriter.newLine();
    // Written as relatedIDLfile when no IDL file was given or its path is empty.
    String relfile = "(unknown)";
    if ((fLoadIDL != null) && (fLoadIDL.getPath() != null) && (fLoadIDL.getPath().length() > 0))
    {
      relfile = findRelativePathTo(fLoadIDL, fSaveMap);
    }

    String xmlns = getXMLNamespace();

    bwWriter.write  (
                    "<EntireXMapDef" // root node
                        + " xmlns="
                        + quoteChar
                        + filter(xmlns)
                        + quoteChar
                    );
    bwWriter.write  (
                    " version="
                        + quoteChar
                        + EntireXVersion.getVersion()
                        + quoteChar
                    );
    bwWriter.write  (
                    " relatedIDLfile="
                        + quoteChar
                        + filter(relfile)
                        + quoteChar
                        + " >"
                    );
    bwWriter.newLine();

    // Structures come from XMLStructure's static registry, so what is written depends on what was
    // registered there before this call.
    int n = XMLStructure.getNumberOfStructures();

    for (int i = 0; i < n; i++)
    {
      XMLStructure structure = XMLStructure.getStructure(i);
      bwWriter.write("<method");
      bwWriter.write  (
                      " relatedLibrary="
                          + quoteChar
                          + filter(structure.getLibrary())
                          + quoteChar
                          + " "
                      );
      bwWriter.write  (
                      "relatedProgram" + "="
                          + quoteChar
                          + filter(structure.getProgram().getProgramName())
                          + quoteChar
                          + " >"
                      );
      bwWriter.newLine();
      // Uses getTaminoMapping without a null check, so every registered structure needs a non-null
      // mapping object here.
      writeTaminoSXSInfo(structure.getTaminoMapping());
      writeXMLMappingForDirection(structure, 'I');
      writeXMLMappingForDirection(structure, 'O');
      bwWriter.write("</method>");
      bwWriter.newLine();
    }

    bwWriter.write("</EntireXMapDef>");
    bwWriter.newLine();

    // The writer is flushed and closed only on this normal path.
    bwWriter.flush();
    bwWriter.close();
  }

  /**
   * Attributes are always self-closing, so unlike elements they need no matching close tag.
   */
  private void writeXMLMappingForAttribute(XMLTreePart part) throws IOException
  {
    bwWriter.write(
                  "<xmlAttribute name="
                      + quoteChar
                      + filter(part.getName())
                      + quoteChar
                  );
    if (!part.isFormatVoid())
    {
      bwWriter.write(
                    " format="
                        + quoteChar
                        + filter(part.getFormat())
                        + quoteChar
                    );
    }
    bwWriter.write(
                  " length="
                      + quoteChar
                      + filter(String.valueOf(part.getLength()))
                      + quoteChar
                  );

    if ((part.getDefault() != null) && (part.getDefault().length() > 0))
    {
      bwWriter.write(
                    " default"  + "="
                        + quoteChar
                        + filter(part.getDefault())
                        + quoteChar
                    );
    }
    // The namespace prefix is taken from the part itself here, unlike the fixed "ino" used for
    // nodes written by writeTaminoNodes.
    if ((part.getNamespacePrefix() != null) && (part.getNamespacePrefix().length() > 0))
    {
      bwWriter.write(
                    " namespacePrefix="
                        + quoteChar
                        + filter(part.getNamespacePrefix())
                        + quoteChar
                    );
    }

    bwWriter.write(" />");
    bwWriter.newLine();
  }

  /**
   * Closes the xmlNode that writeXMLMappingForElement left open for this part, so each element
   * open is paired with the close written at the end of this call. Child elements are opened and
   * then recursed into, which nests their subtrees; attribute children are written inline.
   */
  private void writeXMLMappingForChildren(XMLTreePart part) throws IOException
  {
    part.getParts();

    for (int i = 0; i < part.getNumberOfParts(); i++)
    {
      XMLTreePart childpart = (XMLTreePart) part.getPart(i);

      if (childpart.isElement())
      {
        writeXMLMappingForElement(childpart);
        writeXMLMappingForChildren(childpart);
      }
      else
      {
        writeXMLMappingForAttribute(childpart);
      }
    }

    // Written even when the part has no children, closing the node opened just before this call.
    bwWriter.write("</xmlNode>");
    bwWriter.newLine();
  }

  /**
   * A structure with no root for the given direction produces no section at all.
   */
  private void writeXMLMappingForDirection(XMLStructure structure, char direction) throws IOException
  {
    if (structure.getRoot(direction) != null)
    {
      if (direction == 'I')
      {
        bwWriter.write("<inMapping>");
      }
      else
      {
        bwWriter.write("<outMapping>");
      }
      bwWriter.newLine();
      // The element tree is written before the mapping block because the mapDef lines refer to
      // paths within that tree.
      writeXMLMappingForSubtree(structure, direction);
      bwWriter.write("<mapping>");
      bwWriter.newLine();
      // Plain IDL-to-XML definitions come first, then those from the structure's TaminoMapping,
      // all inside one mapping element.
      writeIDLToXMLMapping(structure.getRoot(direction));
      writeIDLToTaminoMapping(structure, direction);
      bwWriter.write("</mapping>");
      bwWriter.newLine();
      if (direction == 'I')
      {
        bwWriter.write("</inMapping>");
      }
      else
      {
        bwWriter.write("</outMapping>");
      }
      bwWriter.newLine();
    }
  }

  /**
   * Leaves the xmlNode tag open by ending with " >"; writeXMLMappingForChildren must follow to
   * write the matching close tag.
   */
  private void writeXMLMappingForElement(XMLTreePart part) throws IOException
  {
    bwWriter.write  (
                    "<xmlNode name="
                        + quoteChar
                        + filter(part.getName())
                        + quoteChar
                    );
    if (!part.isFormatVoid())
    {
      bwWriter.write(" "
                        + "format" + "="
                        + quoteChar
                        + filter(part.getFormat())
                        + quoteChar
                    );
    }
    // This write leaves the min attribute's value open, and the next write supplies the value and
    // its closing quote.
    bwWriter.write  (
                    " length="
                        + quoteChar
                        + filter(String.valueOf(part.getLength()))
                        + quoteChar
                        + " "
                        + "min"
                        + "="
                        + quoteChar
                    );
    bwWriter.write(String.valueOf(part.getMinOccurrences()) + quoteChar + " "
                       + "max" + "="
                       + quoteChar
                  );
    // Any non-positive maximum is written as "V"; for example min 0 and max 0 give min="0"
    // max="V".
    if(part.getMaxOccurrences() > 0) {
      bwWriter.write(String.valueOf(part.getMaxOccurrences())
                       + quoteChar);
    }
    else { // no positive maximum: variable
      bwWriter.write("V" + quoteChar);
    }
    if ((part.getDefault() != null) && (part.getDefault().length() > 0))
    {
      bwWriter.write(" "
                        + "default" + "="
                        + quoteChar
                        + filter(part.getDefault())
                        + quoteChar
                    );
    }
    if ((part.getNamespacePrefix() != null) && (part.getNamespacePrefix().length() > 0))
    {
      bwWriter.write(" "
                        + "namespacePrefix" + "="
                        + quoteChar
                        + filter(part.getNamespacePrefix())
                        + quoteChar
                    );
    }
    if ((part.getNamespaceURI() != null) && (part.getNamespaceURI().length() > 0))
    {
      bwWriter.write(" "
                        + "namespaceURI" + "="
                        + quoteChar
                        + filter(part.getNamespaceURI())
                        + quoteChar
                    );
    }
    // encoding is emitted only for elements, never for attributes.
    if ((part.getEncoding() != null) && (part.getEncoding().length() > 0))
    {
      bwWriter.write(" "
                        + "encoding" + "="
                        + quoteChar
                        + filter(part.getEncoding())
                        + quoteChar
                    );
    }

    bwWriter.write(" >");

    bwWriter.newLine();
  }

  /**
   * Opens the root element and writes its TaminoMapping attributes straight after the root tag, so
   * they nest as attributes of the root. It then writes the root's children, which also closes the
   * root.
   */
  private void writeXMLMappingForSubtree(XMLStructure structure, char direction) throws IOException
  {
    writeXMLMappingForElement(structure.getRoot(direction));

    // Dereferences the mapping without a null check, unlike writeIDLToTaminoMapping, so it must
    // not be null here.
    if (structure.getTaminoMapping().isValid())
    {
      writeTaminoNodes(structure.getTaminoMapping(), direction);
    }
    writeXMLMappingForChildren(structure.getRoot(direction));
  }

}

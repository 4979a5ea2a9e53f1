/*
 * Writes a sample XML document for one direction of an XMLStructure to a file, filling each
 * element and attribute with a random value that fits its format. generate drives the run: it
 * opens bwWriter, writes the XML declaration, optionally wraps the content in a Tamino root with
 * ino elements, walks the tree recursively through writeSample, and finally flushes and closes the
 * writer. The private helpers share bwWriter, so they only work between its opening in generate
 * and generateTrailer.
 */
package com.zallador.entirex.xml.me;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public class SampleXMLGenerator {

  private File fXMLOutput = null;
  private XMLStructure pXMLStructure = null;
  private char cDirection = 'I';

  /**
   * Opened in generate and closed in generateTrailer. The header, Tamino and trailer helpers write
   * here, while writeSample writes to the writer passed in.
   */
  private BufferedWriter bwWriter = null;

  public SampleXMLGenerator(File fXMLOutput, XMLStructure pXMLStructure, char cDirection) {
    this.fXMLOutput = fXMLOutput;
    this.pXMLStructure = pXMLStructure;
    this.cDirection = cDirection;
  }

  /**
   * A non-empty default is used only for the string format. Any unlisted format, such as the void
   * "-", yields an empty string.
   */
  private String computeSampleValue(XMLTreePart pXMLTreePart, Random rRandom) {
    String sRandom = "";
    String sName = pXMLTreePart.getName();
    String sFormat = pXMLTreePart.getFormat();
    String sDefault = pXMLTreePart.getDefault();
    int iLength = pXMLTreePart.getLength();
    // Ranges per format: i1 gives -128 to 127 and i2 gives -32768 to 32767. i4/int and i8 append a
    // random 0-999 or 0-9999 to a fixed prefix as text, e.g. "1000000" + 42 = "100000042". Dates
    // use year 1990-2089, month 1-12 and day 1-28, unpadded.
    if (sFormat.equals("string")) {
      if (sDefault == null || sDefault.length() <= 0) {
        // Generate some random string
        // 1. Default with name
        // 2. Fill no string length with random characters
        int iNameLength = sName.length();
        // With no positive length, a random length from 1 to five times the name length is used.
        // The name is repeated length / nameLength times and the remainder is filled with random
        // capitals A-Z, e.g. name "id", length 5 gives "idid" plus one letter.
        if (iLength < 1)
          iLength = rRandom.nextInt(iNameLength * 5) + 1;
        // 1. Default with name
        for (int i = 0; i < (iLength / iNameLength); i++)
          sRandom = sRandom + sName;
        // 2. Fill no string length with random characters
        for (int i = 0; i < (iLength % iNameLength); i++) {
          sRandom = sRandom + (char)(65 + rRandom.nextInt(26));
        }
      }
      else sRandom = sDefault;
    }
    else if (sFormat.equals("i1"))
      sRandom = "" + (rRandom.nextInt(2*128) - 128);
    else if (sFormat.equals("i2"))
      sRandom = "" + (rRandom.nextInt(2*32768) - 32768);
    else if (sFormat.equals("i4")
    		||sFormat.equals("int"))
      sRandom = "1000000" + rRandom.nextInt(1000);
    else if (sFormat.equals("i8"))
      sRandom = "100000000000000" + rRandom.nextInt(10000);
    else if (sFormat.equals("date"))
      sRandom = "" + (1990 + rRandom.nextInt(100)) + "-" + (rRandom.nextInt(12)+1) + "-" + (rRandom.nextInt(28)+1);
    else if (sFormat.equals("time")) {
      // Hour is 0-23 and minutes and seconds are 10-59, none zero-padded, e.g. "7:15:42". Numbers
      // below are likewise two unpadded 0-99 parts, e.g. "42.7".
      sRandom = "" + rRandom.nextInt(24) + ":" + (rRandom.nextInt(50) + 10) + ":" + (rRandom.nextInt(50) + 10);
    }
    else if (sFormat.equals("float")
             || sFormat.equals("number")) {
      sRandom = "" + rRandom.nextInt(100) + "." + rRandom.nextInt(100);
    }
    else if (sFormat.equals("boolean"))
      sRandom = "" + rRandom.nextBoolean(); // normal true or false
    return sRandom;
  }

  public void generate() throws IOException {
    // 1. open output file writer
    bwWriter = new BufferedWriter(new FileWriter(fXMLOutput));

    // 2. Random number generator for the sample values
    Random rRandomNumbers = new Random();

    // 3. write header
    generateHeader();

    // 4.1 Optional Tamino header part
    // 4.2 write XSD root (according to direction)
    TaminoMapping pTaminoMapping = pXMLStructure.getTaminoMapping();
    XMLTreePart pRootPart = pXMLStructure.getRoot(cDirection);
    int iNoTaminoPrefix = 0;
    boolean bTamino = false;
    // The Tamino wrapper is used only when the mapping is valid and the root is special. The
    // special root is then replaced by its first child, indented one level under the Tamino root;
    // a special root with no children leaves only the Tamino root and the ino elements.
    if (pTaminoMapping.isValid() && pRootPart.isSpecial()) {
      bTamino = true;
      generateTaminoRoot();
      generateTaminoSample(pTaminoMapping, cDirection, rRandomNumbers);
      // Skip Tamino Root
      if (pRootPart.getParts().size() > 0)
        pRootPart = (XMLTreePart)pRootPart.getParts().elementAt(0);
      else pRootPart = null;
      iNoTaminoPrefix = 1;
    }
    // write Sample for XML Root

    if (pRootPart != null)
    writeSample(bwWriter, pRootPart, rRandomNumbers, iNoTaminoPrefix);
    // Close Tamino after completing XML Root
    if (bTamino) {
      // Close Tamino Root Tag
      bwWriter.write("</" + pXMLStructure.getTaminoRootName() + ">");
      bwWriter.newLine();
    }
    // 5. write trailer
    generateTrailer();

  }

  private void generateHeader() throws IOException {
    bwWriter.write("<?xml version=\"" + XMLMappingWriter.getXMLVersion() + "\" encoding=\"" + XMLMappingWriter.getXMLStdEncoding() + "\"?>");
    bwWriter.newLine();
  }

  private void generateTaminoRoot() throws IOException {
    // Declares the "ino" prefix used by generateTaminoSample. generate closes this tag after the
    // XML root.
    bwWriter.write("<" + pXMLStructure.getTaminoRootName() + " xmlns:" + "ino" + "=\"" + "http://namespaces.zallador.com/tamino" + "\" >");
    bwWriter.newLine();
  }

  private void generateTaminoSample(TaminoMapping pTaminoMapping, char cDirection, Random rRandomNumbers) throws IOException {
    // Parts without an IDL mapping are skipped, and each written part gets a random 0-999 as
    // content.
    if (!pTaminoMapping.isValid()) return;
    Vector vTaminoParts = pTaminoMapping.getTaminoMappingParts(cDirection);
    for(int i = 0; i < vTaminoParts.size(); i++) {
      TaminoMappingPart part = (TaminoMappingPart)vTaminoParts.elementAt(i);
      if (part.getIDLMapping() != null) {
        bwWriter.write("   <" + "ino" + ":" + part.getName() + ">");
        bwWriter.write("" + rRandomNumbers.nextInt(1000));
        bwWriter.write("</" + "ino" + ":" + part.getName() + ">");
        bwWriter.newLine();
      }
    }
  }

  private void generateTrailer() throws IOException {
    bwWriter.flush();
    bwWriter.close();
  }

  /**
   * indent counts levels of three spaces. An attribute goes inline into the caller's still-open
   * start tag, while an element gets a full start tag, content value and end tag.
   */
  public void writeSample(BufferedWriter bwWriter, XMLTreePart pXMLTreePart, Random rRandomNumbers, int indent) throws IOException {
    if (pXMLTreePart.isAttribute()) {
      // Attributes are written inline after the element name,
      // separated by a space
      bwWriter.write(" ");
      bwWriter.write(pXMLTreePart.getName());
      bwWriter.write("=\"" + computeSampleValue(pXMLTreePart, rRandomNumbers) + "\"");
    }
    else {
      // The element is written maxOccurs times, or minOccurs times when maxOccurs is below 1; if
      // both are below 1, nothing is written. E.g. maxOccurs 0 and minOccurs 2 give two copies
      // with fresh random values.
      int iMaxOccurs = pXMLTreePart.getMaxOccurrences();
      // Fall back to the minimum occurrences if no maximum is set
      if (iMaxOccurs < 1)
        iMaxOccurs = pXMLTreePart.getMinOccurrences();
      for (int i = 0; i < iMaxOccurs; i++) {
        for (int j = 0; j < indent; j++)
          bwWriter.write("   ");
        // OPEN TAG < ...
        bwWriter.write("<");
        String sPrefix = "";
        // Namespace
        String sDefaultNamespace = "";
        // A prefix with a URI adds an xmlns:prefix declaration but leaves the name unprefixed. A
        // prefix without a URI goes in front of the name in both the start and end tags.
        if (pXMLTreePart.getNamespacePrefix() != null && pXMLTreePart.getNamespacePrefix().length() > 0) {
          if (pXMLTreePart.getNamespaceURI() != null && pXMLTreePart.getNamespaceURI().length() > 0) {
            sDefaultNamespace = " xmlns:" + pXMLTreePart.getNamespacePrefix() + "=" + "\"" + pXMLTreePart.getNamespaceURI() + "\"";
          }
          else
            sPrefix = pXMLTreePart.getNamespacePrefix() + ":";
        }
        bwWriter.write(sPrefix + pXMLTreePart.getName());
        if (sDefaultNamespace.length() > 0)
          bwWriter.write(sDefaultNamespace);
        // Separate attributes from elements
        for (int j2 = 0; j2 < pXMLTreePart.getNumberOfParts(); j2++) {
          // Attributes must precede the '>' that closes the start tag, so children are scanned
          // twice: first for attributes, then for elements.
          XMLTreePart pAttributePart = (XMLTreePart)pXMLTreePart.getPart(j2);
          if (pAttributePart.isAttribute())
            writeSample(bwWriter, pAttributePart, rRandomNumbers, indent);
        }
        // ... > sampleContent </NAME>
        bwWriter.write(">");
        // Write random value for element content
        bwWriter.write(computeSampleValue(pXMLTreePart, rRandomNumbers));
        // Write children parts, add a line break before the first child element
        boolean bCRLF = false;
        // A line break precedes the first child element, and each child ends with its own newline,
        // so the end tag is indented only after children. Without child elements the element stays
        // on one line, e.g. <n>abc</n>.
        for (int j2 = 0; j2 < pXMLTreePart.getNumberOfParts(); j2++) {
          XMLTreePart pSimpleOrComplexPart = (XMLTreePart)pXMLTreePart.getPart(j2);
          if (pSimpleOrComplexPart.isElement()) {
            if (bCRLF == false) bwWriter.newLine();
            writeSample(bwWriter, pSimpleOrComplexPart, rRandomNumbers, indent + 1);
            bCRLF = true;
          }
        }
        // Again indentation before end tag
        if (bCRLF == true) {
          for (int j = 0; j < indent; j++)
            bwWriter.write("   ");
        }
        // write End Tag
        bwWriter.write("</" + sPrefix + pXMLTreePart.getName() + ">");
        // Next tag starts in new line anyway
        bwWriter.newLine();
      }
    }
  }
}

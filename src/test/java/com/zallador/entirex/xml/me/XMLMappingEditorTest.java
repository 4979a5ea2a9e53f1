package com.zallador.entirex.xml.me;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zallador.entirex.wrapper.IDLLibrary;
import com.zallador.entirex.wrapper.RPCParam;
import com.zallador.entirex.wrapper.RPCProgram;
import com.zallador.entirex.wrapper.SysOut;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLMappingEditorTest {

  @Test
  void elementPreferredMappingIsSavedReadBackAndRendered(@TempDir Path dir) throws Exception {
    File idl = dir.resolve("example.idl").toFile();
    try (InputStream in = getClass().getResourceAsStream("/example.idl")) {
      Files.copy(in, idl.toPath());
    }
    assertTrue(IDLLoader.loadAndInstallIDL(null, idl, false, new SysOut()));
    // what the editor's "Element generation preferred in all programs" builds per program and direction
    IDLLibrary lib = IDL.getLibrary(0);
    for (int p = 0; p < lib.getNumberOfProgs(); p++) {
      RPCProgram prog = (RPCProgram) lib.getProgs().elementAt(p);
      for (char direction : new char[] {'I', 'O'}) {
        XMLTreePart root = new XMLTreePart(prog.getProgramName(), 1, direction, prog, null);
        root.setFormatVoid();
        root.setIDLProgramMapping(true);
        new XMLElementPreferredBuildStrategy(prog, root, new IDLXMLMappingParameter()).buildXML(direction);
        XMLStructure.addStructure(lib.getLibName(), prog, direction, root);
      }
    }
    File map = dir.resolve("example.xml").toFile();
    new XMLMappingWriter(idl, map).writeMapping();
    String saved = Files.readString(map.toPath());
    assertTrue(saved.contains("<mapDef parameterPath=\"ORDERS/ITEMS\" xmlObjectPath=\"ORDERS/ITEMSs/ITEMS\" />"));

    // reopen: the loader reads the IDL named in the file again and rebuilds the structures
    Vector checks = new Vector();
    new XMLMappingLoader(null, map, idl.getPath()).loadXML(null, checks, false, false, new SysOut());
    assertTrue(XMLStructure.checkValidities(checks), checks.toString());
    File again = dir.resolve("again.xml").toFile();
    new XMLMappingWriter(idl, again).writeMapping();
    assertEquals(saved, Files.readString(again.toPath()));

    int orders = 1;
    assertEquals("ORDERS", XMLStructure.getStructure(orders).getProgram().getProgramName());
    File html = dir.resolve("example-ORDERS.html").toFile();
    new HTMLGenerator(html, idl, XMLStructure.getStructure(orders).getProgram(), XMLStructure.getStructure(orders)).generate();
    assertTrue(Files.readString(html.toPath()).contains("OUT: Array <strong>ITEMS</strong>   (A10 / 5)"));
    File sample = dir.resolve("sample-ORDERS.xml").toFile();
    new SampleXMLGenerator(sample, XMLStructure.getStructure(orders), 'O').generate();
    String xml = Files.readString(sample.toPath());
    assertEquals(5, xml.split("<ITEMS>").length - 1);
    assertTrue(xml.contains("<CUSTOMER>"));
  }

  /** The detail view of an IDL parameter shows its name, format and length (needs a display). */
  @Test
  void idlTreeDetailsShowTheParameter() {
    assumeFalse(GraphicsEnvironment.isHeadless());
    RPCParam param = new RPCParam();
    param.idlName = "CUST_ID";
    param.setType('N');
    param.len1 = 7;
    param.len2 = 2;
    IDLTreeDetails details = new IDLTreeDetails(null);
    details.setValues(param);
    Container fields = (Container) ((Container) details.getContentPane().getComponent(0)).getComponent(0);
    assertEquals("[Parameter:, CUST_ID, Level:, 0, Direction:, <--> In Out, Type:, Parameter, Format:, N (numeric unpacked), "
        + "Length:, 7.2, Dimension:, 0, Array bounds:, ]",
        Arrays.stream(fields.getComponents()).map(c -> ((JLabel) c).getText()).toList().toString());
    details.dispose();
  }

  /** Key 'a' on a node of a loaded mapping makes that node an attribute and keeps the rest of the mapping (needs a display). */
  @Test
  void keyAMakesTheSelectedNodeAnAttribute(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    elementPreferredMappingIsSavedReadBackAndRendered(dir);
    XMLMEFrame frame = new XMLMEFrame(false, dir.resolve("example.idl").toString(), dir.resolve("example.xml").toString());
    XMLTreePart loaded = XMLStructure.getRoot('I', 0);
    frame.jtXMLStructure.setSelectionRow(1);
    XMLTreePart node = (XMLTreePart) ((DefaultMutableTreeNode) frame.jtXMLStructure.getLastSelectedPathComponent()).getUserObject();
    for (KeyListener key : frame.jtXMLStructure.getKeyListeners()) {
      key.keyPressed(new KeyEvent(frame.jtXMLStructure, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
    }
    assertSame(loaded, XMLStructure.getRoot('I', 0));
    assertEquals(XMLTreePart.P_ATTRIBUTE, node.getPartType(), node.getName());
    frame.dispose();
  }

  @Test
  void dtdWithPlainCommentsAndAnAttributeListOverTwoLinesIsRead(@TempDir Path dir) throws Exception {
    // what "Open DTD" parses: a comment right against its dashes, an ATTLIST continued on the next line
    File dtd = Files.writeString(dir.resolve("ORDERS.dtd"), "<!--orders-->\n<!ELEMENT ORDERS (ITEMS+)>\n"
        + "<!ELEMENT ITEMS (#PCDATA)>\n<!ATTLIST ITEMS\nqty CDATA #REQUIRED>\n<!-- end -->\n").toFile();
    DTDElement root = new DTDParser(new DTDScanner(dtd)).parse(null);
    assertEquals("ORDERS", root.getName());
    DTDAttribute qty = (DTDAttribute) root.getDTDElement("ITEMS").getAttlist().elementAt(0);
    assertEquals("qty", qty.getName());
    assertTrue(qty.isRequired());
  }
}

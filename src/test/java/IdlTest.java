import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.zallador.entirex.TestServers;
import com.zallador.entirex.idl.IDLGenerator;
import com.zallador.entirex.idl.IDLLibrary;
import com.zallador.entirex.idl.IDLMerger;
import com.zallador.entirex.idl.IDLMetadata;
import com.zallador.entirex.idl.IDLRoot;
import com.zallador.entirex.idl.IDLtoProperties;
import com.zallador.entirex.idl.IdlModel;
import com.zallador.entirex.idl.ParserException;
import com.zallador.entirex.idl.RPCParam;
import com.zallador.entirex.idl.RPCProgram;
import com.zallador.entirex.idl.svm.SVMLoader;
import com.zallador.entirex.idl.svm.SVMValidator;

class IdlTest {

  /** Two programs, a group array, a structure and a few types. */
  static final String IDL = """
      /* example */
      library 'EXAMPLE' is   /* on the library line */
          program 'CALC' is
              define data parameter
              1 OPERATION        (A1)     In
              1 OPERAND_1        (I4)     In
              1 OPERAND_2        (I4)     In
              1 FUNCTION_RESULT  (I4)     Out
              end-define
          program 'ORDER' : 'placeOrder' is
              define data parameter
              1 CUSTOMER         (A20)    In
              1 ITEMS            (/5)     In Out
                2 ITEM-NO        (N6)
                2 AMOUNT         (P7.2)
              1 ADDRESS          ('ADDR') In
              1 CONFIRMED        (L)      Out
              end-define
          struct 'ADDR' is
              define data parameter
              1 STREET           (AV40)
              1 CITY             (A30)
              end-define
      """;

  static IDLRoot parse(String idl) throws ParserException {
    return IDLRoot.parse((java.io.PrintStream) null, new StringReader(idl), false);
  }

  static String generate(IDLRoot root) {
    return new IDLGenerator("    ").createIdl(root);
  }

  @Test
  void parseChangeRegenerateMergeAndDescribe(@TempDir Path dir) throws Exception {
    IdlModel model = new IdlModel(IDL);
    IDLLibrary lib = model.getRoot().getLibrary(0);
    RPCProgram ping = new RPCProgram("PING", null);
    RPCParam text = new RPCParam();
    text.setIdlName("TEXT");
    text.setType('A');
    text.len1 = 8;
    text.setLevel(1);
    text.setDirection('M');
    ping.addParameter(text);
    model.addProgram(ping, lib.getProgramByIDLName("ORDER"), 0);
    lib.complete();

    String generated = generate(model.getRoot());
    assertTrue(generated.contains("library 'EXAMPLE' is  /* on the library line */"), generated);
    assertTrue(generated.indexOf("program 'PING'") < generated.indexOf("program 'ORDER'"), generated);
    assertEquals(generated, generate(parse(generated)));

    Path first = dir.resolve("first.idl");
    Path second = dir.resolve("second.idl");
    Files.writeString(first, IDL);
    Files.writeString(second, generated);
    IDLMerger merger = new IDLMerger();
    merger.add(new String[] { first.toString(), second.toString(), first.toString() });
    IDLLibrary merged = merger.getRoot().getLibrary(0);
    assertEquals(3, merged.getNumberOfProgs());
    assertEquals(1, merged.getStructs().size());

    Properties descriptor = new IDLtoProperties().createDescriptor(model.getRoot());
    assertEquals("CALC[EXAMPLE],PING[EXAMPLE],ORDER(placeOrder)[EXAMPLE]", descriptor.getProperty("programs"));
    assertTrue(descriptor.getProperty("prog.ORDER").startsWith("CUSTOMER,ITEMS,ITEM-NO,AMOUNT,ADDRESS,STREET,CITY,CONFIRMED;"
        + "OA20,0MG1,1,5MN6,0MP7,2MG1,0OG(S=4,ADDR)1,1OA(V)40,0OA30,0OG1,0SL0,0.;"), descriptor.getProperty("prog.ORDER"));

    // the update of a program spelled in other letter case replaces the old entry
    String mergedText = IDLMetadata.merge(descriptorText(IDL.replace("'CALC'", "'Calc'").replace("(I4)     Out", "(I2)     Out")),
        descriptorText(IDL), null, null)[0];
    assertTrue(new IDLMetadata(mergedText, null).getProgramInfo("CALC").contains(";OA1,0OI4,0OI4,0SI2,0.;"), mergedText);
  }

  static String descriptorText(String idl) throws Exception {
    IDLtoProperties properties = new IDLtoProperties();
    properties.createDescriptor(parse(idl));
    return properties.idlPropertiesToString();
  }

  /** Generates the SVM of the IDL for a COBOL batch server and writes it to the file. */
  static void writeSvm(File file) throws Exception {
    Files.writeString(file.toPath(), TestServers.svm(IDL, 'B', writer -> { }));
  }

  static String idlMetadata(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      IDLMetadata.main(args);
    } finally {
      System.setOut(out);
    }
    return bytes.toString();
  }

  @Test
  void idlMetadataPrintsTheIdlWithCobolLayoutAndSvm(@TempDir Path dir) throws Exception {
    Path idl = dir.resolve("example.idl");
    Files.writeString(idl, IDL);
    String plain = idlMetadata(idl.toString());
    assertTrue(plain.contains("library 'EXAMPLE' is\n  program 'CALC' is\n    define data parameter\n    1 OPERATION (A1) In\n"), plain);
    assertTrue(plain.contains("  program 'ORDER':'placeOrder' is\n    define data parameter\n    1 CUSTOMER (A20) In\n    1 ITEMS (/5) In Out\n"
        + "      2 ITEM-NO (N6.0)\n      2 AMOUNT (P7.2)\n    1 ADDRESS (Struct=ADDR) In\n      2 STREET (AV40)\n"), plain);
    assertFalse(plain.contains("cl="), plain);

    String cobol = idlMetadata("-c", idl.toString());
    assertTrue(cobol.contains("1 CUSTOMER (A20) In /* cl=20 last=false offset=0 last=CONFIRMED in=145 out=56\n"
        + "    1 ITEMS (/5) In Out /* cl=55 last=false offset=20 last=CONFIRMED\n"
        + "      2 ITEM-NO (N6.0) /* cl=6 last=false offset=20 last=CONFIRMED\n"
        + "      2 AMOUNT (P7.2) /* cl=5 last=false offset=26 last=CONFIRMED\n"), cobol);

    writeSvm(dir.resolve("example.svm").toFile());
    String withSvm = idlMetadata(idl.toString());
    assertEquals(2, withSvm.split("from SVM/CVM data \\(TargetLanguage\\): COBOL").length - 1, withSvm);
    assertTrue(withSvm.contains("1 OPERAND_1 (I4 BigEndian) In /* cl=4 last=false offset=1"), withSvm);

    Path broken = dir.resolve("broken.idl");
    Files.writeString(broken, IDL.replace("(I4)     In", "(I3)     In"));
    String error = idlMetadata(broken.toString());
    assertTrue(error.contains("2001 0041 Invalid length\nThe length of data type \"I\" is not valid."), error);
  }

  @Test
  void svmGenerateWriteLoadValidate(@TempDir Path dir) throws Exception {
    File file = dir.resolve("example.svm").toFile();
    writeSvm(file);

    SVMLoader loader = new SVMLoader();
    loader.load(file);
    assertEquals(2, loader.getSize());
    assertTrue(loader.getLine("EXAMPLE", "CALC").contains("*FA*OA1,0OI(E=B)4,0OI(E=B)4,0SI(E=B)4,0."));
    assertEquals(2, loader.getIdlRoot().getLibrary(0).getNumberOfProgs());

    String[] lines = loader.getLines().toArray(new String[0]);
    assertTrue(new SVMValidator(parse(IDL), lines).isValid());
    SVMValidator changed = new SVMValidator(parse(IDL.replace("(L)", "(A1)")), lines);
    assertFalse(changed.isValid());
    assertEquals("Error: Program ORDER: the IDL parameter has type A, the SVM parameter type L.",
        changed.getMessages().get(0).getMessageString());
  }

  @Test
  void cutOffStructureRefsReachesEveryProgram() throws Exception {
    IDLRoot root = parse(IDL);
    RPCParam address = root.getLibrary(0).getProgramByIDLName("ORDER").getParams().get(2);
    assertEquals("ADDRESS", address.getIdlName());
    assertTrue(address.fields != null);
    root.cutOffStructureRefs(root.getLibrary(0));
    assertTrue(address.fields == null);
  }

  @Test
  void libraryChecksReportTheirErrors() {
    String undefined = IDL.replace("('ADDR')", "('ADDRESS')");
    ParserException e = assertThrows(ParserException.class, () -> parse(undefined));
    assertEquals(26, e.getErrorNumber());
    assertTrue(e.getMessage().startsWith("2001 0026 Structure not defined\nThe structure \"ADDRESS\""), e.getMessage());

    String twice = IDL + "    struct 'ADDR' is\n        define data parameter\n        1 ZIP (A5)\n        end-define\n";
    assertEquals(27, assertThrows(ParserException.class, () -> parse(twice)).getErrorNumber());

    String selfReference = IDL.replace("1 CITY             (A30)", "1 CITY             ('TOWN')")
        + "    struct 'TOWN' is\n        define data parameter\n        1 BACK ('ADDR')\n        end-define\n";
    assertEquals(28, assertThrows(ParserException.class, () -> parse(selfReference)).getErrorNumber());
    String selfReferenceBeforeGroup = selfReference.replace("1 BACK ('ADDR')", "1 BACK ('ADDR')\n        1 ZIP\n        2 CODE (A5)");
    assertEquals(28, assertThrows(ParserException.class, () -> parse(selfReferenceBeforeGroup)).getErrorNumber());

    String sameProgram = IDL.replace("'ORDER' : 'placeOrder'", "'CALC'");
    assertEquals(25, assertThrows(ParserException.class, () -> parse(sameProgram)).getErrorNumber());
  }
}

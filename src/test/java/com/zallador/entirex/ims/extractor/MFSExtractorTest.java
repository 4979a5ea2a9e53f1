package com.zallador.entirex.ims.extractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MFSExtractorTest {

  @TempDir
  Path dir;

  /** Runs the extractor on the lines and returns the IDL it writes, without the dated header. */
  private List<String> extract(String name, String... lines) throws Exception {
    Path mfs = dir.resolve(name);
    Files.write(mfs, Arrays.asList(lines));
    MFSExtractor.main(new String[] {mfs.toString()});
    List<String> idl = Files.readAllLines(dir.resolve(name + ".idl"));
    return idl.subList(2, idl.size());
  }

  @Test
  void writesOneProgramPerInputMessageWithTheOutputMessageAndItsDoBlock() throws Exception {
    List<String> idl = extract("PAYROLL.mfs",
        "PAYF     FMT",
        "         DEV   TYPE=(3270,2),FEAT=IGNORE",
        "         DFLD  'EMPLOYEE PAYROLL',POS=(1,30)",
        String.format("%-71sX", "NAME     DFLD  POS=(3,20),"),
        "               LTH=20,ATTR=(NOPROT)      employee name",
        "         DO    3",
        "ITEM     DFLD  POS=(5,2),LTH=10,ATTR=(NUM)",
        "         ENDDO",
        "         FMTEND",
        "PAYIN    MSG   TYPE=INPUT,SOR=(PAYF,IGNORE),NXT=PAYOUT",
        "         MFLD  NAME,LTH=20,FILL=C' '",
        "         MFLD  (ACTION,'ADD'),LTH=3",
        "         MSGEND",
        "PAYOUT   MSG   TYPE=OUTPUT,SOR=(PAYF,IGNORE)",
        "         MFLD  NAME,LTH=20,JUST=R",
        "         DO    3",
        "         MFLD  ITEM,LTH=10",
        "         ENDDO",
        "         MFLD  (,DATE2)",
        "         MSGEND",
        "         END");
    assertEquals(Arrays.asList(
        "Library 'PAYROLL' Is",
        "",
        "\tProgram 'PAYIN'  Is",
        "\t\tDefine Data Parameter",
        "\t\t\t 1 iNAME (A20) In  /*  minSize=20 optional filler=\" \"",
        "\t\t\t 1 iACTION (A3) In  /*  minSize=3 default=\"'ADD'\"",
        "\t\t\t 1 oNAME (A20) Out  /*  minSize=20 optional justify=\"right\"",
        "\t\t\t 1 oDoBlock1 (/3) Out",
        "\t\t\t\t 2 oITEM (A10)   /*  minSize=10 optional",
        "\t\t\t 1 oTxDfltFld0001 (A8) Out  /*  minSize=8 required",
        "\t\tEnd-Define"), idl);
  }

  @Test
  void skipsCommentsAndUnknownStatements() throws Exception {
    List<String> idl = extract("INQ.mfs",
        "* inquiry screen",
        "         PRINT NOGEN",
        "INQ      MSG   TYPE=INPUT,SOR=(F1,IGNORE)",
        "         FROB  X=1",
        "         MFLD  KEY,LTH=8",
        "         MSGEND");
    assertTrue(idl.contains("\tProgram 'INQ'  Is"), idl.toString());
    assertTrue(idl.contains("\t\t\t 1 iKEY (A8) In  /*  minSize=8 optional"), idl.toString());
    assertEquals(6, idl.size(), idl.toString());
  }

  @Test
  void blankLinesBetweenStatementsDoNotEndTheSource() throws Exception {
    List<String> idl = extract("BLANK.mfs",
        "A        MSG   TYPE=INPUT,SOR=(F1,IGNORE)",
        "         MFLD  KEY,LTH=8",
        "         MSGEND",
        "",
        String.format("%-72s%s", "", "00040000"),
        "B        MSG   TYPE=INPUT,SOR=(F1,IGNORE)",
        "         MFLD  CODE,LTH=4",
        "         MSGEND");
    assertTrue(idl.contains("\tProgram 'A'  Is"), idl.toString());
    assertTrue(idl.contains("\tProgram 'B'  Is"), idl.toString());
    assertTrue(idl.contains("\t\t\t 1 iCODE (A4) In  /*  minSize=4 optional"), idl.toString());
  }

  @Test
  void commentInsideDoBlocksIsSkipped() throws Exception {
    List<String> idl = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> extract("DOCMT.mfs",
        "F1       FMT",
        "         DO    2",
        "* one line per item",
        "ITEM     DFLD  POS=(5,2),LTH=10",
        "         ENDDO",
        "         FMTEND",
        "OUT      MSG   TYPE=OUTPUT,SOR=(F1,IGNORE)",
        "         DO    2",
        "* one line per item",
        "         MFLD  ITEM,LTH=10",
        "         ENDDO",
        "         MSGEND"));
    assertTrue(idl.contains("\t\t\t 1 oDoBlock1 (/2) Out"), idl.toString());
    assertTrue(idl.contains("\t\t\t\t 2 oITEM (A10)   /*  minSize=10 optional"), idl.toString());
  }
}

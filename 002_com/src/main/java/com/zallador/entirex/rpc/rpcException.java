/*
 * Holds the parts of an RPC client in one Exception subclass: error construction plus helper
 * routines. loadEntries turns a host:port or id/version string, an inline text starting with '<',
 * or a readable file into one string of '<'...'>' entries, and keeps the bytes in list for
 * getList. The boolean constructor can build two 256-entry byte translation tables that toASCII,
 * toEBCDIC and the file path of loadEntries on OS/390 index into. The other methods are
 * independent: hex dumps to standard output, message text for numeric return codes, upper-casing,
 * and writing zero-padded decimal digits into a byte array.
 */
package com.zallador.entirex.rpc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class rpcException
    extends Exception {

  /**
   * buf holds the raw input of loadEntries plus two spare bytes, and list holds its last result.
   */
  private byte[] buf, list;

  /**
   * Indexed by unsigned byte value; both stay null unless the boolean constructor got true.
   */
  public byte[] ASCII, EBCDIC;

  /**
   * Only with true are the tables built; toASCII and toEBCDIC read them, so objects made otherwise
   * must not call them.
   */
  public rpcException(boolean fullVerion) {

    if (fullVerion) {
      ASCII = this.getASCII();
      EBCDIC = this.getEBCDIC();
    }

  }

  /**
   * The message gets a newline and "- " in front, so "x" yields "\n- x" and nested messages stack
   * as a list.
   */
  public rpcException(String text) {
    super("\n- " + text);
  }

  /**
   * Also filled by the single-entry path of loadEntries, which returns before the list parsing.
   */
  public byte[] getList() throws rpcException {
    if (list == null) {
      throw new rpcException("loadEntries() must be invoked before getList()");
    }
    return list;
  }

  /**
   * A readable file is parsed as a list; any other text beginning with '<' is parsed the same way
   * from memory; everything else becomes one entry prefixed with the local host name. The returned
   * string is the same bytes as list.
   */
  public String loadEntries(String entryInfos) throws rpcException {

    // These locals hold the delimiter byte values the scans compare against; the OS/390 file
    // branch replaces them.
    int jj, cntLF = 0x0a, cntTAB = 0x09, cntGT = 0x3e, cntKL = 0x23,
        cntSP = 0x20, cntCR = 0x0d, cntLT = 0x3c, off1, off2, skip, len,
        cntPOS = 0;

    boolean isEBCDIC = false, FILE = false;

    String mySelf = "MySelf";

    // On OS/390 isEBCDIC is set, which switches the file scan below to EBCDIC code points and
    // translates the result at the end.
    if (System.getProperty("os.name").equals("OS/390")) {
      isEBCDIC = true;
    }
    // new File(null) throws NullPointerException, which leaves FILE false.
    try {
      File fs = new File(entryInfos);
      if (fs.exists() && fs.isFile() && fs.canRead()) {
        FILE = true;
      }
    }
    catch (NullPointerException epx) {
    }
    if (!FILE) {
      len = entryInfos.length();
      // entryInfos must be non-empty here, since its first character is read.
      if (!(entryInfos.charAt(0) == '<')) {
        char breaks = ' ';
        boolean brkPoint = false;
        String lhn;
        // Size is '<', host, '=', entry, '>' and one spare slot. With host "pc1" and "srv:1971" it
        // is 8 + 4 + 3 = 15, and the result is "<pc1=srv:1971> ".
        off1 = len + 4;
        try {
          lhn = InetAddress.getLocalHost().getHostName();
          off1 += lhn.length();
        }
        catch (UnknownHostException uhx) {
          throw new rpcException("Errornous LocalHostName");
        }
        list = new byte[off1];
        off2 = lhn.length();
        list[cntPOS++] = (byte) cntLT;
        for (jj = 0; jj < off2; jj++) {
          list[cntPOS++] = (byte) lhn.charAt(jj);
        }
        list[cntPOS++] = '=';
        // the last position stays blank unless the closing '>' lands there
        list[off1 - 1] = (byte) cntSP;
        // Every character is copied; skip and breaks remember the last ':' or '/' seen.
        for (jj = 0, skip = 0; jj < len; jj++) {
          if (entryInfos.charAt(jj) == ':' ||
              entryInfos.charAt(jj) == '/') {
            brkPoint = true;
            skip = jj;
            breaks = entryInfos.charAt(jj);
          }
          list[cntPOS++] = (byte) entryInfos.charAt(jj);
        }
        if (brkPoint) {
          if (breaks != '/') {
            // After a ':' only digits may follow, so "srv:19x1" is rejected.
            for (jj = skip + 1; jj < len; jj++) {
              if (entryInfos.charAt(jj) < '0' ||
                  entryInfos.charAt(jj) > '9') {
                brkPoint = false;
              }
            }
          }
          else {
            jj = skip + 1;
            if (jj < len) {
              breaks = entryInfos.charAt(jj++);
              // only a single version digit (or a blank) may follow the '/'
              if (jj < len ||
                  breaks != ' ' && (breaks > '9' || breaks < '1')) {
                brkPoint = false;
              }
            }
          }
          if (!brkPoint) {
            throw new rpcException(entryInfos +
                                   " is errornous.\nExpected: Host:Port or BKR_ID/Version\n");
          }
        }
        else if (jj == len && skip == 0) {
          list[cntPOS++] = '/';
        }
        // The '>' goes right after the copied text, so the spare slot is either the '/' or a
        // blank.
        list[cntPOS] = (byte) cntGT;
        if (isEBCDIC) {
          char listA[] = new char[off1];
          for (jj = 0; jj < off1; jj++) {
            listA[jj] = (char) list[jj];
          }
          return new String(listA);
        }
        else {
          return new String(list);
        }
      }
      // The two appended line feeds end the last line and keep reads at index len in range during
      // the scans.
      buf = new byte[len + 2];
      for (off1 = 0; off1 < len; off1++) {
        buf[off1] = (byte) entryInfos.charAt(off1);
      }
      buf[off1++] = (byte) cntLF;
      buf[off1] = (byte) cntLF;
    }
    else {
      if (isEBCDIC) {
        cntLF = 0x15;
        cntTAB = 0x05;
        cntCR = 0x0d;
        cntSP = 0x40;
        cntKL = 0x7b;
        cntGT = 0x6e;
        cntLT = 0x4c;
      }
      FileInputStream irx = null;
      try {
        irx = new FileInputStream(entryInfos);
        // The buffer is sized from available(); its two extra bytes stay zero and are only ever
        // read as terminators.
        len = irx.available();
        buf = new byte[len + 2];
        irx.read(buf, 0, len);
      }
      catch (FileNotFoundException fnx) {
        throw new rpcException("File:" + entryInfos + " NOT found");
      }
      catch (IOException ixp) {
        if (irx != null) {
          try {
            irx.close();
            irx = null;
          }
          catch (IOException ixx) {
            throw new rpcException("Close " + entryInfos + " failed\n");
          }
        }
        throw new rpcException("Access " + entryInfos + " failed\n");
      }
    }
    // An empty file, or a file whose read failed without an exception, stops here.
    if (len <= 0) {
      throw new rpcException(entryInfos + " is empty\n");
    }
    // first pass: find the first entry and compute the size of the list
    skip = 0;
    off1 = -1;
    // jj counts the result size, starting with 8 spare bytes; each entry line adds its token
    // length plus 2 for '<' and '>'.
    jj = 8;
    while (skip < len) {
      // A token ends at a blank, tab, CR, LF or cntKL byte; the rest of its line is skipped. An
      // empty line counts as a zero-length entry.
      if (buf[skip] != cntKL) {
        if (off1 < 0) {
          off1 = skip;
        }
        jj++;
        while (skip < len && (buf[skip] != cntSP) && (buf[skip] != cntKL) &&
               (buf[skip] != cntLF) && (buf[skip] != cntTAB) &&
               (buf[skip] != cntCR)) {
          skip++;
          jj++;
        }
        if (buf[skip] != cntLF) {
          skip++;
          while (skip < len && buf[skip] != cntLF) {
            skip++;
          }
        }
        skip++;
        jj++;
      }
      if (skip >= len) {
        break;
      }
      // A line starting with the cntKL byte is skipped entirely and adds nothing to jj.
      if (buf[skip] == cntKL) {
        skip++;
        while (skip < len) {
          if (buf[skip] == cntLF) {
            skip++;
            break;
          }
          skip++;
        }
      }
    }
    // jj still 8 means no entry line was found, for instance when every line starts with the cntKL
    // byte.
    if (jj == 8) {
      throw new rpcException("Errornous AgentList in:\n- " + entryInfos);
    }
    // second pass: copy every entry enclosed in '<' ... '>'
    list = new byte[jj];
    cntPOS = 0;
    // off2 keeps two bytes free so the closing '>' always fits.
    off2 = jj - 2;
    while (off1 < len && cntPOS < off2) {
      if (buf[off1] != cntKL) {
        // An entry that already starts with '<' keeps it; otherwise one is added, so "b" and "<b>"
        // both give "<b>".
        if (buf[off1] != cntLT) {
          list[cntPOS] = (byte) cntLT;
        }
        else {
          list[cntPOS] = buf[off1++];
        }
        cntPOS++;
        while (cntPOS < off2 && off1 < len &&
               (buf[off1] != cntSP) && (buf[off1] != cntKL) &&
               (buf[off1] != cntLF) && (buf[off1] != cntTAB) &&
               (buf[off1] != cntCR)) {
          list[cntPOS++] = buf[off1++];
        }
        // A '>' is added only if the token did not end with one, so each entry is closed exactly
        // once.
        if (list[cntPOS - 1] != cntGT) {
          list[cntPOS++] = (byte) cntGT;
        }
        if (buf[off1] != cntLF) {
          off1++;
          while (off1 < len && buf[off1] != cntLF) {
            off1++;
          }
        }
        off1++;
      }
      if (off1 >= len) {
        break;
      }
      if (buf[off1] == cntKL) {
        off1++;
        while (off1 < len) {
          if (buf[off1] == cntLF) {
            off1++;
            break;
          }
          off1++;
        }
      }
    }

    // The padding after this fills the unused slack, so the tokens "<a>" and "b" give "<a><b>"
    // followed by 10 blanks out of jj = 16.
    if (list[cntPOS - 1] != cntGT) {
      list[cntPOS++] = (byte) cntGT;
    }
    while (cntPOS < jj) {
      list[cntPOS++] = (byte) cntSP;
    }
    if (isEBCDIC) {
      // Only file contents are translated, using the ASCII table, so this path needs an object
      // built with true; string input is returned as read.
      if (FILE) {
        this.toASCII(list, 0, jj);
      }
      char listA[] = new char[jj];
      for (skip = 0; skip < jj; skip++) {
        listA[skip] = (char) list[skip];
      }
      return new String(listA);
    }
    else {
      return new String(list);
    }
  }

  /**
   * Each char is narrowed to its low byte before dumping.
   */
  public void dumpIt(String name, char[] arr) {

    byte[] arrA = new byte[arr.length];

    for (int j = 0; j < arr.length; j++) {
      arrA[j] = (byte) arr[j];
    }
    this.dumpIt(name, arrA);
  }

  /**
   * Prints 16 bytes per line as hex pairs with a blank after every fourth byte, followed by the
   * printable characters, with '.' for any byte outside 0x20..0x7e. Negative bytes count as
   * non-printable. A null array prints a notice instead.
   */
  public void dumpIt(String name, byte[] arr) {

    int off1, off2, len;
    byte[] cp = null;
    char lxx[], addr[];

    if (arr != null) {
      cp = arr;
      off1 = 0;
      off2 = 0;
      len = cp.length;
      System.out.println(" ");
      lxx = new char[16];
      // Sized for 16 pairs, three group blanks and one spare blank: 36 chars.
      addr = new char[2 * 16 + 4];
      int jj;
      for (jj = 0; jj < 16; jj++) {
        lxx[jj] = ' ';
        addr[jj] = ' ';
      }
      while (jj < 16 + 20) {
        addr[jj++] = ' ';
      }

      System.out.println("Dump of '" + name + "' (length = " + len + "):");
      for (int i = 0; i < len; i++) {
        // The signed byte is made unsigned for the hex digits, so -1 becomes 255 and prints "FF".
        int ij = (int) cp[i];
        if (ij < 0) {
          ij = 256 + ij;
        }
        if (cp[i] < 0x20 || cp[i] > 0x7e) {
          lxx[off1++] = 46;
        }
        else {
          lxx[off1++] = (char) cp[i];
        }

        char c1 = (char) (ij / 16);
        char c2 = (char) (ij % 16);

        if (c1 < 10) {
          c1 += 0x30;
        }
        else {
          c1 += 0x41 - 10;
        }
        if (c2 < 10) {
          c2 += 0x30;
        }
        else {
          c2 += 0x41 - 10;
        }
        addr[off2++] = c1;
        addr[off2++] = c2;
        // a blank after every group of four bytes
        if (off2 == 8 || off2 == 16 + 1 || off2 == 17 + 9) {
          addr[off2++] = ' ';
        }

        // After 16 bytes off2 reaches 35, since 32 digits plus 3 blanks exceed 34, so the line is
        // printed and both buffers are reset to blanks.
        if (off2 > 2 * 16 + 2) {
          System.out.println("   " + new String(addr) + "  " +
                             new String(lxx));
          off1 = 0;
          off2 = 0;
          int jk;
          for (jk = 0; jk < 16; jk++) {
            lxx[jk] = ' ';
            addr[jk] = ' ';
          }
          while (jk < 16 + 20) {
            addr[jk++] = ' ';
          }
        }
      }
      // A last partial line prints with blank padding left from the reset.
      if (off2 > 0) {
        System.out.println("   " + new String(addr) + "  " +
                           new String(lxx));
      }
      System.out.println("End of '" + name + "'");
    }
    else {
      System.out.println("No DATA found, unable to dumpIt!");
    }
  }

  /**
   * Builds a 256-entry table that is identity for indexes 0..15 and zero elsewhere, then
   * overwrites the listed indexes, some of them below 16. Negative literals are values 0x80 and up
   * in signed form. Any index not assigned translates to 0.
   */
  private byte[] getEBCDIC() {
    byte xx[] = new byte[256];

    int xk;
    for (xk = 0; xk < 16; xk++) {
      xx[xk] = (byte) xk;
    }
    while (xk < 256) {
      xx[xk++] = 0;
    }
    xx[0x08] = 0x16;
    xx[0x09] = 0x05;
    xx[0x0A] = 0x15;
    xx[0x17] = 0x26;
    xx[0x1B] = 0x27;
    xx[0x07] = 0x2F;
    xx[0x20] = 0x40;
    xx[0x21] = 0x5a;
    xx[0x22] = 0x7f;
    xx[0x23] = 0x7b;
    xx[0x24] = 0x5b;
    xx[0x25] = 0x6c;
    xx[0x26] = 0x50;
    xx[0x27] = 0x7d;
    xx[0x28] = 0x4d;
    xx[0x29] = 0x5d;
    xx[0x2a] = 0x5c;
    xx[0x2b] = 0x4e;
    xx[0x2c] = 0x6b;
    xx[0x2d] = 0x60;
    xx[0x2e] = 0x4b;
    xx[0x2f] = 0x61;
    xx[0x30] = -16;
    xx[0x31] = -15;
    xx[0x32] = -14;
    xx[0x33] = -13;
    xx[0x34] = -12;
    xx[0x35] = -11;
    xx[0x36] = -10;
    xx[0x37] = -9;
    xx[0x38] = -8;
    xx[0x39] = -7;

    xx[0x3A] = 0x7a;
    xx[0x3B] = 0x5e;
    xx[0x3c] = 0x4c;
    xx[0x3d] = 0x7e;
    xx[0x3e] = 0x6e;
    xx[0x3f] = 0x6f;
    xx[0x40] = 0x7c;
    xx[0x41] = -63;
    xx[0x42] = -62;
    xx[0x43] = -61;
    xx[0x44] = -60;
    xx[0x45] = -59;
    xx[0x46] = -58;
    xx[0x47] = -57;
    xx[0x48] = -56;
    xx[0x49] = -55;
    xx[0x4a] = -47;
    xx[0x4b] = -46;
    xx[0x4c] = -45;
    xx[0x4d] = -44;
    xx[0x4e] = -43;
    xx[0x4f] = -42;
    xx[0x50] = -41;
    xx[0x51] = -40;
    xx[0x52] = -39;
    xx[0x53] = -30;
    xx[0x54] = -29;
    xx[0x55] = -28;
    xx[0x56] = -27;
    xx[0x57] = -26;
    xx[0x58] = -25;
    xx[0x59] = -24;
    xx[0x5a] = -23;
    xx[0x5b] = -83;
    xx[0x5c] = -32;
    xx[0x5d] = -67;
    xx[0x5e] = 0x5f;
    xx[0x5f] = 0x6d;
    xx[0x60] = 0x79;
    xx[0x61] = -127;
    xx[0x62] = -126;
    xx[0x63] = -125;
    xx[0x64] = -124;
    xx[0x65] = -123;
    xx[0x66] = -122;
    xx[0x67] = -121;
    xx[0x68] = -120;
    xx[0x69] = -119;
    xx[0x6a] = -111;
    xx[0x6b] = -110;
    xx[0x6c] = -109;
    xx[0x6d] = -108;
    xx[0x6e] = -107;
    xx[0x6f] = -106;
    xx[0x70] = -105;
    xx[0x71] = -104;
    xx[0x72] = -103;
    xx[0x73] = -94;
    xx[0x74] = -93;
    xx[0x75] = -92;
    xx[0x76] = -91;
    xx[0x77] = -90;
    xx[0x78] = -89;
    xx[0x79] = -88;
    xx[0x7a] = -87;
    xx[0x7b] = -64;
    xx[0x7c] = 0x4f;
    xx[0x7d] = -48;
    xx[0x7e] = -95;

    return xx;
  }

  /**
   * Built the same way as getEBCDIC, identity for 0..15 and zero elsewhere, before the listed
   * indexes are overwritten; any index without an entry translates to 0.
   */
  private byte[] getASCII() {
    byte xx[] = new byte[256];

    int xk;
    for (xk = 0; xk < 16; xk++) {
      xx[xk] = (byte) xk;
    }
    while (xk < 256) {
      xx[xk++] = 0;
    }
    xx[0x16] = 0x08;
    xx[0x05] = 0x09;
    xx[0x15] = 0x0a;
    xx[0x26] = 0x17;
    xx[0x27] = 0x1b;
    xx[0x2F] = 0x07;
    xx[0x40] = 0x20;

    xx[0x4b] = 0x2e;
    xx[0x4c] = 0x3c;
    xx[0x4d] = 0x28;
    xx[0x4e] = 0x2b;
    xx[0x4f] = 0x7c;

    xx[0x50] = (byte) 0x26;
    xx[0x5a] = 0x21;
    xx[0x5b] = 0x24;
    xx[0x5c] = 0x2a;
    xx[0x5d] = 0x29;
    xx[0x5e] = 0x3b;
    xx[0x60] = 0x2d;
    xx[0x61] = 0x2f;

    xx[0x6b] = 0x2c;
    xx[0x6c] = 0x25;
    xx[0x6d] = 0x5f;
    xx[0x6e] = 0x3e;
    xx[0x6f] = 0x3f;

    xx[0x79] = 0x60;
    xx[0x7a] = 0x3a;
    xx[0x7b] = 0x23;
    xx[0x7c] = (byte) 0x40;
    xx[0x7d] = 0x27;
    xx[0x7e] = (byte) 0x3d;
    xx[0x7f] = 0x22;

    xx[0x81] = 0x61;
    xx[0x82] = 0x62;
    xx[0x83] = 0x63;
    xx[0x84] = 0x64;
    xx[0x85] = 0x65;
    xx[0x86] = 0x66;
    xx[0x87] = 0x67;
    xx[0x88] = 0x68;
    xx[0x89] = 0x69;

    xx[0x91] = 0x6a;
    xx[0x92] = 0x6b;
    xx[0x93] = 0x6c;
    xx[0x94] = 0x6d;
    xx[0x95] = 0x6e;
    xx[0x96] = 0x6f;
    xx[0x97] = 0x70;
    xx[0x98] = 0x71;
    xx[0x99] = 0x72;

    xx[0xa1] = 0x7e;
    xx[0xa2] = 0x73;
    xx[0xa3] = 0x74;
    xx[0xa4] = 0x75;
    xx[0xa5] = 0x76;
    xx[0xa6] = 0x77;
    xx[0xa7] = 0x78;
    xx[0xa8] = 0x79;
    xx[0xa9] = 0x7a;

    xx[0xad] = 0x5b;
    xx[0xbd] = 0x5d;
    xx[0xc0] = 0x7b;
    xx[0xc1] = 0x41;
    xx[0xc2] = 0x42;
    xx[0xc3] = 0x43;
    xx[0xc4] = 0x44;
    xx[0xc5] = 0x45;
    xx[0xc6] = 0x46;
    xx[0xc7] = 0x47;
    xx[0xc8] = 0x48;
    xx[0xc9] = 0x49;

    xx[0xd0] = 0x7d;
    xx[0xd1] = 0x4a;
    xx[0xd2] = 0x4b;
    xx[0xd3] = 0x4c;
    xx[0xd4] = 0x4d;
    xx[0xd5] = 0x4e;
    xx[0xd6] = 0x4f;
    xx[0xd7] = 0x50;
    xx[0xd8] = 0x51;
    xx[0xd9] = 0x52;

    xx[0xe0] = 0x5c;

    xx[0xe2] = 0x53;
    xx[0xe3] = 0x54;
    xx[0xe4] = 0x55;
    xx[0xe5] = 0x56;
    xx[0xe6] = 0x57;
    xx[0xe7] = 0x58;
    xx[0xe8] = 0x59;
    xx[0xe9] = 0x5a;

    xx[0xf0] = 0x30;
    xx[0xf1] = 0x31;
    xx[0xf2] = 0x32;
    xx[0xf3] = 0x33;
    xx[0xf4] = 0x34;
    xx[0xf5] = 0x35;
    xx[0xf6] = 0x36;
    xx[0xf7] = 0x37;
    xx[0xf8] = 0x38;
    xx[0xf9] = 0x39;

    return xx;
  }

  /**
   * The code is parsed as an integer and the digits are echoed after "NC", so "02" gives "NC02:
   * Server NOT active". Text that does not parse leaves rc at 0, which falls to the default text;
   * version appears only for codes 8 and 14.
   */
  public String RPCerror(String error, char version) {

    int rc = 0;
    try {
      rc = new Integer(error).intValue();
    }
    catch (NumberFormatException nfx) {
    }
    switch (rc) {
      case 1:
        return ("NC" + error + ": CS product not define");
      case 2:
        return ("NC" + error + ": Server NOT active");
      case 3:
        return ("NC" + error + ": Node NOT active");
      case 4:
        return ("NC" + error + ": Sent data exceeds max.buffer of 31KB");
      case 5:
        return ("NC" + error + ": RPC working buffer too small");
      case 6:
        return (
            "NC" + error + ": Backout transport resources/reinit");
      case 7:
        return ("NC" + error + ": Internal error");
      case 8:
        return ("NC" + error + ": Invalid RPC version: " + version);
      case 9:
        return ("NC" + error + ": Invalid format buffer");
      case 10:
        return ("NC" + error + ": Invalid value buffer");
      case 11:
        return ("NC" + error + ": Invalid call type");
      case 12:
        return ("NC" + error + ": Problems on calling *NAT0082");
      case 13:
        return ("NC" + error + ": No match with pattern");
      case 14:
        return ("NC" + error + ": Wrong RPC version (" + version +
                ") of sysrpc");
      case 15:
        return ("NC" + error + ": Recursive RPC tried");
      case 20:
        return ("NC" + error + ": Conversation already opened");
      case 21:
        return ("NC" + error + ": Conversation already closed");
      case 22:
        return (
            "NC" + error + ": NON conversational rejected due to open conversational");
      case 30:
        return ("NC" + error + ": Invalid architechture byte");
      case 100:
        return (
            "NC" + error + ": NO clients arrived. Repeat LISTEN");
      case 101:
        return (
            "NC" + error + ": TIME-OUT retry..."
                );
      case 102:
        return (
            "NC" + error + ": Conversational TIME-OUT...Restart");
      case 103:
        return (
            "NC" + error + ": Busy Transport...retry");
      case 999:
        return ("NC" + error + ": Error from NAT3GCAN pending");
      default:
        return ("Unknown RPC's error: NC" + error);
    }
  }

  /**
   * Letters a..z are upper-cased by clearing bit 0x20, but only before the first ':', so
   * "host:port" becomes "HOST:port". Without a ':' the whole string is converted and the copy loop
   * below does nothing.
   */
  public String toUP(String str) throws rpcException {
    if (str != null) {
      int len = str.length();
      char str1[] = new char[len];
      int ix = 0;
      // upper-case only the part before the first ':'
      while (ix < len) {
        if (str.charAt(ix) == ':') {
          str1[ix] = str.charAt(ix);
          break;
        }
        if (str.charAt(ix) >= 'a' && str.charAt(ix) <= 'z') {
          str1[ix] = (char) ( (int) str.charAt(ix) & 0xdf);
        }
        else {
          str1[ix] = str.charAt(ix);
        }
        ix++;
      }
      while (++ix < len) {
        str1[ix] = str.charAt(ix);
      }
      return new String(str1);
    }
    throw new rpcException("String Parameter mustn't be a null");
  }

  /**
   * Writes lxx as zero-padded decimal digits starting at Arr[off1]: 3 digits up to 999, 4 up to
   * 9999, else 5, keeping only the lowest five. For lxx 42 at offset 10 it writes "042" and
   * returns 13.
   */
  public int insertL(byte Arr[], int off1, int lxx) {
    int off2 = off1;
    int lv = off1 + 2;
    if (lxx > 999) {
      if (lxx > 9999) {
        lv = off1 + 4;
      }
      else {
        lv = off1 + 3;
      }
    }
    // digits are written right to left; returns the offset behind them
    while (lv >= off2) {
      Arr[lv] = (byte) (lxx % 10 + (int) '0');
      lxx /= 10;
      lv--;
      off1++;
    }
    return off1;
  }

  /**
   * Translates buf[from] up to buf[to - 1] in place; to is the end offset, not a length.
   */
  public void toEBCDIC(byte[] buf, int from, int to) {

    int jj = 0, ij;

    while (from < to) {
      if ( (ij = (int) buf[from]) < 0) {
        ij = 256 + ij;
      }
      buf[from++] = this.EBCDIC[ij];
    }
  }

  /**
   * Uses the ASCII table; to is an end offset as in toEBCDIC, and a byte such as -64 is looked up
   * at index 192.
   */
  public void toASCII(byte[] buf, int from, int to) {

    int jj = 0, ij;

    while (from < to) {
      if ( (ij = (int) buf[from]) < 0) {
        ij = 256 + ij;
      }
      buf[from++] = this.ASCII[ij];
    }
  }
}

package com.zallador.entirex.aci;

import java.io.IOException;

/**
 * Writes an error reply frame of class 0013 to the client of a transport, in the layout the Broker
 * uses for its replies: 20-byte header, SPFX and the reply string "EC=0013nnnn,TXT=...".
 */
final class BrokerTransportError {

  private static final int TXT_LEN = 40;

  private BrokerTransportError() {
  }

  /**
   * @param out stream to the client
   * @param err local error number, e.g. 903
   */
  static void error(BrokerOutputStream out, int err) throws IOException {
    String code = String.format("%04d", err);
    String text = new BrokerIOException(code, null).getMessage();
    if (text == null) {
      text = "";
    }
    StringBuilder sb = new StringBuilder("EC=0013").append(code).append(",TXT=");
    text = text.replace(',', ' ');
    if (text.length() > TXT_LEN) {
      text = text.substring(0, TXT_LEN);
    }
    sb.append(text);
    for (int i = text.length(); i < TXT_LEN; i++) {
      sb.append(' ');
    }
    sb.append('.');
    byte[] aci = sb.toString().getBytes("ISO-8859-1");
    int spfxLen = 24;
    out.writeInt(BrokerImplTransport.RECV_HEADER_LEN + spfxLen + aci.length);
    out.writeInt(BrokerImplTransport.TCP_SIG);
    out.writeInt(0);
    out.writeInt(0x01010002);
    out.writeInt(0);
    // SPFX: ASCII, big endian, version 1
    out.writeInt(0x80010118);
    out.writeInt(spfxLen);
    out.writeInt(0);
    out.writeInt(0x5CC1D5E2);
    out.writeInt(0);
    out.writeInt(spfxLen + aci.length);
    out.write(aci, 0, aci.length);
  }
}

package com.zallador.entirex.aci;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.entirex.base.ByteConstants;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * The value buffer of each IDL type, and the RPC message of each version the handlers cover.
 */
class RPCMessageTest {

    private static final ByteConstants EBCDIC = ByteConstants.getInstance("Cp1047");

    @Test
    void marshalRoundTripsEachType() throws Exception {
        Marshal m = new Marshal(2000, EBCDIC);
        m.addDataA("abc", 5);
        m.addDataAV("Grüße");
        m.addDataB(new byte[] { 1, (byte) 0xFF }, 3);
        m.addDataBV(new byte[] { 10 });
        m.addDataD("2024-02-29", 8);
        m.addDataD(LocalDateTime.of(2024, 2, 29, 13, 14, 15, 600000000));
        m.addDataF("3.25", 6);
        m.addDataF("-1.5E10", 15);
        m.addDataI("-42", 4);
        m.addDataI("+1234", 6);
        m.addDataI("-2147483648", 11);
        m.addDataN(new BigDecimal("-123.456"), 5, 2);
        m.addDataA("X", 1);
        m.addDataU("Ωx", 3);
        m.addDataUV("€");
        m.addArrayIndex(2);
        byte[] buffer = m.toByteArray();
        assertEquals("abc  5,Grüße6,01FF002,0A2024022920240229131415" + "6+3.250000E+00-1.500000000000000E+10-042+01234"
                + "-2147483648-0012346X12,03A900780020" + "4,20AC2,", new String(buffer, EBCDIC.getCharset()));

        m.setBuffer(buffer, 0);
        assertEquals("abc  ", m.getDataA(5));
        assertEquals("Grüße", m.getDataAV());
        assertArrayEquals(new byte[] { 1, (byte) 0xFF, 0 }, m.getDataB(3));
        assertArrayEquals(new byte[] { 10 }, m.getDataBV());
        assertEquals("2024-02-29", m.getDataDString(8));
        assertEquals(LocalDateTime.of(2024, 2, 29, 13, 14, 15, 600000000), m.getDataLocalDateTime());
        assertEquals(3.25f, m.getDataF4());
        assertEquals(-1.5e10, m.getDataF8());
        assertEquals(-42, m.getDataI1());
        assertEquals(1234, m.getDataI2());
        assertEquals(Integer.MIN_VALUE, m.getDataI4());
        assertEquals(new BigDecimal("-123.46"), m.getDataN(5, 2));
        assertEquals(true, m.getDataL());
        assertEquals("Ωx ", m.getDataU(3));
        assertEquals("€", m.getDataUV());
        assertEquals(2, m.getArrayIndex());
        assertThrows(BrokerException.class, () -> m.getDataA(1));
        assertThrows(NumberFormatException.class, () -> m.addDataN(new BigDecimal("123456"), 5, 0));
    }

    @Test
    void eachVersionParsesWhatItBuilds() throws Exception {
        ByteConstants ascii = ByteConstants.getInstance("ISO-8859-1");
        byte[] format = "OI4,0SAV0,0.".getBytes(ascii.getCharset());
        byte[] values = "+00000000424,text".getBytes(ascii.getCharset());
        for (int version : new int[] { 1110, 1120, 1130, 1140, 2000, 2010, 2020, 2030, 2040, 2050 }) {
            Properties p = new Properties();
            p.put("LB", "EXAMPLE");
            p.put("PM", "CALC");
            p.put("UID", "USER1");
            p.put("XY", "entry");
            RPCMessage sent = new RPCMessage(format, values, p, version, ascii);
            sent.setNumberParameter(2);
            RPCMessage request = new RPCMessage(sent.getRPCMessage(), ascii);
            String v = Integer.toString(version);
            assertEquals(version, request.getRPCVersion(), v);
            assertEquals("EXAMPLE/CALC/USER1", request.getLibraryName() + '/' + request.getProgramName() + '/' + request.getUserID(), v);
            assertEquals(5, request.getPacketType(), v);
            assertEquals(2, request.getNumberParameter(), v);
            assertEquals("OI4,0SAV0,0.", request.getRPCFormatbufferString(), v);
            assertArrayEquals(values, request.getRPCValuebuffer(), v);
            assertEquals("entry", request.getProperties().getProperty("XY"), v);

            RPCMessage reply = new RPCMessage(request.createResponse("4,done".getBytes()).getRPCMessage(), ascii, true);
            assertEquals("CALC 4,done", reply.getProgramName() + ' ' + reply.getRPCValuebufferString(), v);

            byte[] error = RPCMessage.createRPCServerErrorMessage("1001", "0013", "Program gone", version, ascii).getRPCMessage();
            RPCMessageException e = assertThrows(RPCMessageException.class, () -> new RPCMessage(error, ascii, true));
            assertEquals(13, e.getRPCProtocolError(), v);
            assertEquals("Program gone", e.getErrorMessage(), v);
        }
        assertThrows(InvalidRPCMessageException.class, () -> new RPCMessage("HTTP/1.1 200".getBytes(), ascii));
    }

    @Test
    void elevenVersionsKeepEveryByteOfAUserIdInUtf8() throws Exception {
        ByteConstants utf8 = ByteConstants.getInstance("UTF-8");
        for (int version : new int[] { 1110, 1120, 1130, 1140 }) {
            Properties p = new Properties();
            p.put("LB", "EXAMPLE");
            p.put("PM", "CALC");
            p.put("UID", "MÜLLER");
            RPCMessage sent = new RPCMessage("OI4,0.".getBytes(), "+00000000424".getBytes(), p, version, utf8);
            assertEquals("MÜLLER", new RPCMessage(sent.getRPCMessage(), utf8).getUserID(), Integer.toString(version));
        }
    }

    @Test
    void version1110WithoutCompressionSendsOutParametersAsInOut() {
        ByteConstants ascii = ByteConstants.getInstance("ISO-8859-1");
        FormatBuffer fb = new FormatBuffer(ascii);
        fb.setFormat("OI4,0SAV0,0.".getBytes(ascii.getCharset()), "2");
        fb.processFormat(1110, false, false);
        assertEquals("OI4,0MAV0,0.", new String(fb.getFormat(), ascii.getCharset()));
    }

    @Test
    void receivedVersion2050TakesServerLogonFromNL() throws Exception {
        ByteConstants ascii = ByteConstants.getInstance("ISO-8859-1");
        Properties p = new Properties();
        p.put("NS", "token");
        byte[] sent = new RPCMessageHandler2000("OI4,0.".getBytes(), "+00000000424".getBytes(), p, ascii, 2050).getRPCMessage();
        assertEquals(false, new RPCMessageHandler2000(sent, ascii, false, 2050).getServerLogon());
    }
}

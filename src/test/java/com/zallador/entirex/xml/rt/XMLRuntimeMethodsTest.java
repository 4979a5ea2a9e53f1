package com.zallador.entirex.xml.rt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The date and time values of an XML document: stored in the internal form
 * yyyyMMddHHmmssS on the way to RPC, and written back in the element's format.
 */
class XMLRuntimeMethodsTest {

    @Test
    void dateAndTimeRoundTrip() throws Exception {
        String date = XMLRuntimeMethods.convertValueFromXml("2026-12-13", 4, null);
        assertEquals("2026-12-13", XMLRuntimeMethods.convertValueToXml(date, 4, null, "en", false, "UTF-8"));
        String time = XMLRuntimeMethods.convertValueFromXml("10:20:30", 6, null);
        assertEquals("10:20:30", XMLRuntimeMethods.convertValueToXml(time, 6, null, "en", false, "UTF-8"));
    }
}

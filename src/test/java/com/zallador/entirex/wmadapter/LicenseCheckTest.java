package com.zallador.entirex.wmadapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The adapter's licence check stays closed behind the refusing licence library. */
class LicenseCheckTest {

    @Test
    void refusedLicenceGrantsNoComponentAndReportsWhy(@TempDir Path dir) throws Exception {
        LicenseCheck missing = new LicenseCheck(dir.resolve("none.xml").toString());
        missing.checkLicense();
        assertTrue(missing.getLicenseFileErrormessage().startsWith("1008 0001: License key file "),
            missing.getLicenseFileErrormessage());

        Path key = Files.writeString(dir.resolve("exx99.xml"), "<LicenseKey/>");
        LicenseCheck present = new LicenseCheck(key.toString());
        present.checkLicense();
        assertEquals("1008 0005: License key invalid", present.getLicenseFileErrormessage());
        assertEquals(present.getLicenseFileErrormessage(), present.getDirectRpcErrormessage());
        assertEquals(present.getLicenseFileErrormessage(), present.getCICSErrormessage());
        assertFalse(present.hasBrokerLicense() || present.hasCICSLicense() || present.hasIMSLicense()
            || present.hasDirectRpcLicense() || present.hasCobolConverterLicense());
        assertEquals("-", present.getExpirationDate());
    }
}

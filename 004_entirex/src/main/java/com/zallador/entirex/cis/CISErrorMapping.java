/*
 * Turns a numeric CIS return code into a JACI broker error by choosing a four-digit message number
 * and passing it to BrokerExceptionFactory.throwJACIBrokerException. Some codes are accepted and
 * return without any call. A code with no case is reported under message 0608 with the code itself
 * as parameter.
 */
package com.zallador.entirex.cis;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.BrokerExceptionFactory;

public class CISErrorMapping {

    // Prevent instantiation
    private CISErrorMapping() {
    }

    /**
     * rc is matched exactly as an int with no masking, so negative values or values above 0x49
     * fall to the default case.
     */
    public static void checkErrorCode(int rc) throws BrokerException {
        switch (rc) {
            case 0x00: break; // no error
            // For the low codes the message numbers do not follow the code: 0x01 gives 0618, while
            // 0x02 to 0x0A give 0600 to 0607 in order with 0x04 skipped.
            case 0x01: BrokerExceptionFactory.throwJACIBrokerException("0618", null);
            case 0x02: BrokerExceptionFactory.throwJACIBrokerException("0600", null);
            case 0x03: BrokerExceptionFactory.throwJACIBrokerException("0601", null);
            // 0x04 is accepted like 0x00 and produces no message.
            case 0x04: break;
            case 0x05: BrokerExceptionFactory.throwJACIBrokerException("0602", null);
            case 0x06: BrokerExceptionFactory.throwJACIBrokerException("0603", null);
            case 0x07: BrokerExceptionFactory.throwJACIBrokerException("0604", null); break;
            case 0x08: BrokerExceptionFactory.throwJACIBrokerException("0605", null);
            case 0x09: BrokerExceptionFactory.throwJACIBrokerException("0606", null);
            case 0x0A: BrokerExceptionFactory.throwJACIBrokerException("0607", null);
            // Codes 0x14 to 0x19 map to 0609 to 0614 in order; 0x0B to 0x13 have no case and reach
            // the default.
            case 0x14: BrokerExceptionFactory.throwJACIBrokerException("0609", null);
            case 0x15: BrokerExceptionFactory.throwJACIBrokerException("0610", null);
            case 0x16: BrokerExceptionFactory.throwJACIBrokerException("0611", null);
            case 0x17: BrokerExceptionFactory.throwJACIBrokerException("0612", null);
            case 0x18: BrokerExceptionFactory.throwJACIBrokerException("0613", null);
            case 0x19: BrokerExceptionFactory.throwJACIBrokerException("0614", null);
            // From 0x1A upward the message number is 600 plus the code in decimal, for example
            // 0x2A is 42 and gives 0642, and 0x49 is 73 and gives 0673.
            case 0x1A: BrokerExceptionFactory.throwJACIBrokerException("0626", null);
            case 0x1B: BrokerExceptionFactory.throwJACIBrokerException("0627", null);
            case 0x1C: BrokerExceptionFactory.throwJACIBrokerException("0628", null);
            case 0x1D: BrokerExceptionFactory.throwJACIBrokerException("0629", null);
            case 0x1E: BrokerExceptionFactory.throwJACIBrokerException("0630", null);
            case 0x1F: BrokerExceptionFactory.throwJACIBrokerException("0631", null);
            case 0x20: BrokerExceptionFactory.throwJACIBrokerException("0632", null);
            case 0x21: BrokerExceptionFactory.throwJACIBrokerException("0633", null);
            case 0x22: BrokerExceptionFactory.throwJACIBrokerException("0634", null);
            case 0x23: BrokerExceptionFactory.throwJACIBrokerException("0635", null);
            case 0x24: BrokerExceptionFactory.throwJACIBrokerException("0636", null);
            case 0x25: BrokerExceptionFactory.throwJACIBrokerException("0637", null);
            case 0x26: BrokerExceptionFactory.throwJACIBrokerException("0638", null);
            case 0x27: BrokerExceptionFactory.throwJACIBrokerException("0639", null);
            case 0x28: BrokerExceptionFactory.throwJACIBrokerException("0640", null);
            case 0x29: BrokerExceptionFactory.throwJACIBrokerException("0641", null);
            case 0x2A: BrokerExceptionFactory.throwJACIBrokerException("0642", null);
            case 0x2B: BrokerExceptionFactory.throwJACIBrokerException("0643", null);
            case 0x2C: BrokerExceptionFactory.throwJACIBrokerException("0644", null);
            case 0x2D: BrokerExceptionFactory.throwJACIBrokerException("0645", null);
            case 0x2E: BrokerExceptionFactory.throwJACIBrokerException("0646", null);
            case 0x2F: BrokerExceptionFactory.throwJACIBrokerException("0647", null);
            case 0x30: BrokerExceptionFactory.throwJACIBrokerException("0648", null);
            // 0x31, 0x32, 0x38, 0x3A, 0x3E, 0x40 to 0x44 and 0x48 are accepted without a call;
            // 0x37 and 0x45 to 0x47 have no case and reach the default.
            case 0x31: break;
            case 0x32: break;
            case 0x33: BrokerExceptionFactory.throwJACIBrokerException("0651", null);
            case 0x34: BrokerExceptionFactory.throwJACIBrokerException("0652", null);
            case 0x35: BrokerExceptionFactory.throwJACIBrokerException("0653", null);
            case 0x36: BrokerExceptionFactory.throwJACIBrokerException("0654", null); break;
            case 0x38: break;
            case 0x39: BrokerExceptionFactory.throwJACIBrokerException("0657", null); break;
            case 0x3A: break;
            case 0x3B: BrokerExceptionFactory.throwJACIBrokerException("0659", null);
            case 0x3C: BrokerExceptionFactory.throwJACIBrokerException("0660", null);
            case 0x3D: BrokerExceptionFactory.throwJACIBrokerException("0661", null); break;
            case 0x3E: break;
            case 0x3F: BrokerExceptionFactory.throwJACIBrokerException("0663", null); break;
            case 0x40: break;
            case 0x41: break;
            case 0x42: break;
            case 0x43: break;
            case 0x44: break;
            case 0x48: break;
            case 0x49: BrokerExceptionFactory.throwJACIBrokerException("0673", null); break;
            default: {
                // The code is passed as a decimal string, so rc 0x4A is reported with the
                // parameter "74".
                String[] p = { Integer.toString(rc) };
                BrokerExceptionFactory.throwJACIBrokerException("0608", p);
            }
        }
    }

}

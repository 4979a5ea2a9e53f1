package com.zallador.entirex.aci;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the IDL tester (Tester2) from the bundle com.zallador.entirex.aci.testermessages.
 */
final class TesterMessages {

    private static final String BUNDLE_NAME = "com.zallador.entirex.aci.testermessages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private TesterMessages() {
    }

    static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Fills the placeholder {0} of the text.
     */
    static String getString(String key, String param) {
        return MessageFormat.format(getString(key), param);
    }

    /**
     * Fills the placeholders {0} and {1} of the text.
     */
    static String getString(String key, String param1, String param2) {
        return MessageFormat.format(getString(key), param1, param2);
    }
}

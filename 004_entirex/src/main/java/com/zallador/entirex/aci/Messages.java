package com.zallador.entirex.aci;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the aci package from the bundle com.zallador.entirex.aci.messages.
 */
final class Messages {

  private static final String BUNDLE_NAME = "com.zallador.entirex.aci.messages";

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
  }

  static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }

  static String getString(String key, int param) {
    return MessageFormat.format(getString(key), Integer.toString(param));
  }
}

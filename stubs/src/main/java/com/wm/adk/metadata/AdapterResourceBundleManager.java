/*
 * Stand-in for the integration-server host's access to an adapter's resource bundle, handed to the
 * descriptors so they can look up display names and descriptions (a type the adapter never names).
 */
package com.wm.adk.metadata;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AdapterResourceBundleManager {

    private final String bundleName;

    public AdapterResourceBundleManager(String bundleName) {
        this.bundleName = bundleName;
    }

    /** The text under the key, or null. */
    public String getString(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle(bundleName, locale).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}

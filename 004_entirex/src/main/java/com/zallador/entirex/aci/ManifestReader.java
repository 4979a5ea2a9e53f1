/*
 * Reads the build version and build date from the main attributes of the first
 * META-INF/MANIFEST.MF on the thread's context class loader whose Implementation-Title contains
 * "EntireX". Both getVersion and getDate go through the synchronized lazy loader. The loader
 * stores the matching attributes in a field shared by later calls. Either getter yields "N/A" when
 * no such manifest or key exists.
 */
package com.zallador.entirex.aci;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Reads entries from jar file META-INF/manifest.mf
 *
 */
public class ManifestReader implements IManifestReader {

    private static final String IMPLEMENTATION_TITLE_KEY = "Implementation-Title";
    private static final String VERSION_KEY = "Build-Version";
    private static final String DATE_KEY = "Build-Date";

    private Attributes manifestAttributes;

    /**
     * Gets entry for Build-Version key.
     *
     * @return value of Build-Version key or N/A if key is not found
     */
    @Override
    public String getVersion() {
        Attributes attributes = getManifestAttributes();
        return getAttributeValue(attributes, VERSION_KEY);
    }

    /**
     * Gets entry for Build-Date key.
     *
     * @return value of Build-Date key or N/A if key is not found
     */
    @Override
    public String getDate() {
        Attributes attributes = getManifestAttributes();
        return getAttributeValue(attributes, DATE_KEY);
    }

    /**
     * A null attributes object, meaning no matching manifest was found, and an absent key both
     * give "N/A" rather than null.
     */
    private String getAttributeValue(Attributes attributes, String attributeName) {
        String attributeValue = null;
        if (attributes != null) {
            attributeValue = attributes.getValue(attributeName);
        }
        return attributeValue == null
                ? "N/A"
                : attributeValue;
    }

    /**
     * Synchronized so concurrent first calls do not search and assign the cached field at once.
     * Only a successful match sets the field, so when none is found the search runs again on every
     * call.
     */
    private synchronized Attributes getManifestAttributes() {
        if (manifestAttributes == null) {
            try {
                ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
                if (contextClassLoader != null) {
                    // The enumeration may hold manifests from several jars. The break below keeps
                    // the first one, in loader order, whose title matches.
                    Enumeration<URL> resources = contextClassLoader.getResources("META-INF/MANIFEST.MF");
                    while (resources.hasMoreElements()) {
                        URL manifestUrl = resources.nextElement();
                        // Try-with-resources closes each stream, including the one left by the
                        // break.
                        try (InputStream is = manifestUrl.openStream()) {

                            Manifest manifest = new Manifest(is);
                            Attributes tmpAttributes = manifest.getMainAttributes();
                            String implementationTitle = tmpAttributes.getValue(IMPLEMENTATION_TITLE_KEY);
                            if (implementationTitle != null && implementationTitle.contains("EntireX")) {
                                manifestAttributes = tmpAttributes;
                                break;
                            }
                        }
                    }
                }
            } catch (SecurityException | IOException ignored) {
            }
        }
        return manifestAttributes;
    }
}

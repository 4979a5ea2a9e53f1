package com.zallador.entirex.tools;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The Class ManifestReader.
 */
public class ManifestReader implements IManifestReader
{

    /** The Constant VERSION_KEY. */
    private static final String VERSION_KEY = "Build-Version";

    /** The Constant DATE_KEY. */
    private static final String DATE_KEY    ="Build-Date";

    /** The manifest attributes. */
    private Attributes manifestAttributes;

    /**
     * Constructor
     */
    public ManifestReader()
    {
        final ClassLoader cl = EntireXTrace.class.getClassLoader();
        if (cl != null)
        {
            // Find the manifest file of the class path entry holding EntireXTrace.
            final URL url = findManifest(cl);

            if (url != null)
            {
                try
                {
                    // Read the manifest file.
                    try (InputStream is = url.openStream())
                    {
                        final Manifest manifest = new Manifest(is);

                        manifestAttributes = manifest.getMainAttributes();
                    }
                }
                catch (final SecurityException | IOException e)
                {
                    // Manifest could not be read so no attributes available.
                    System.err.println("ManifestReader failed: " + e);
                }
            }
        }
    }

    /**
     * Finds the manifest of the class path entry that contains EntireXTrace.
     *
     * @param cl The class loader of EntireXTrace.
     * @return The manifest URL, or null if none was found.
     */
    private static URL findManifest(final ClassLoader cl)
    {
        final String classResource = EntireXTrace.class.getName().replace('.', '/') + ".class";
        final URL classUrl = cl.getResource(classResource);
        if (classUrl != null)
        {
            final String path = classUrl.toString();
            if (path.endsWith(classResource))
            {
                try
                {
                    return new URL(path.substring(0, path.length() - classResource.length()) + "META-INF/MANIFEST.MF");
                }
                catch (final MalformedURLException e)
                {
                    // Use the class path lookup below.
                }
            }
        }
        return cl.getResource("META-INF/MANIFEST.MF");
    }

    /**
     * Returns the attribute assigned to the given name.
     * If it was not found, the answer will be N/A.
     *
     * @param attributeName The attribute name.
     * @return The assigned attribute.
     */
    private String getAttributeValue(final String attributeName)
    {
        String attributeValue= null;

        if (manifestAttributes != null)
            attributeValue = manifestAttributes.getValue(attributeName);
        if (attributeValue == null)
            attributeValue = "N/A";

        return attributeValue;
    }

    /**
     * Gets the copyright end year.
     *
     * @return the copyright end year
     */
    public String getCopyrightEndYear()
    {
        String buildDate = this.getDate();
        final String[] splitBuildDate = buildDate.split(" ");
        // Returns the last space-separated part of the build date; with no date this is "N/A".
        return splitBuildDate[splitBuildDate.length - 1];
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    @Override
    public String getVersion()
    {
        return getAttributeValue(VERSION_KEY);
    }

    /**
     * Gets the date.
     *
     * @return the date
     */
    @Override
    public String getDate()
    {
        return getAttributeValue(DATE_KEY);
    }
}

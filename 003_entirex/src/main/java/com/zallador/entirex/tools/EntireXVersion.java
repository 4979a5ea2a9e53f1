package com.zallador.entirex.tools;

/**
 * Class EntireXVersion - Utility functions for product version and build date
 * 
 */
public final class EntireXVersion {
    private static String productName = "EntireX";
    private static String componentName = "Trace Utility";

    /**
     * Always non-null after class initialisation, because the static block installs the default
     * reader.
     */
    private static IManifestReader manifestReader;

    static {
        setManifestReader(null);
    }

    /**
     * Passing null restores the default ManifestReader, and any other value replaces it, for
     * example a stub.
     */
    static synchronized void setManifestReader(IManifestReader testManifestReader) {
        if (testManifestReader == null) {
            manifestReader = new ManifestReader();
        }
        else {
            manifestReader = testManifestReader;
        }
    }

    private EntireXVersion() // hide the default constructor
    {
    }

    /**
     * Gets a string representation of the product name, component name, version and date.
     * 
     * @return string representation of package or class version
     */
    public static String getVersionString() {
        StringBuilder version = new StringBuilder();

        version.append(productName);
        version.append(" ");
        version.append(componentName);
        version.append(", Version: ");
        version.append(getProductVersion());
        version.append(", Date: ");
        version.append(getProductDate());

        return version.toString();
    }

    static String getProductDate() {
        return manifestReader.getDate();
    }

    /**
     * Sets the component name and gets a representation of the package or class version.
     * 
     * @param compName
     *            Component Name
     */
    public static String getVersionString(String compName) {
        // This changes the shared static component name, so later calls to getVersionString() with
        // no argument also use it.
        setComponentName(compName);
        return getVersionString();
    }

    /**
     * Display version info
     * 
     * @param argv
     *            (not used)
     */
    public static void main(String[] argv) {
        setComponentName("Java Package");
        System.out.println(EntireXVersion.getVersionString());
    }

    private static void setComponentName(String name) {
        // Null or empty names are ignored and the previous name is kept.
        if (name != null && !name.isEmpty()) {
            componentName = name;
        }
    }

    /**
     * Gets product version.
     * 
     * @return string representation of product version
     */
    public static String getProductVersion() {
        return manifestReader.getVersion();
    }
}
